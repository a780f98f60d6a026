import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceScreenTest {

    @Test
    public void countriesEventTableAndQuitDialog() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        phone.set("ProgressData.maxCountry", 2);
        phone.set("ProgressData.startEvent", 3);
        phone.toRace();
        assertEquals(2, phone.num("countryIndex"));
        assertEquals(3, phone.num("eventIndex"));
        // 6 at the furthest country stays; 4 goes back a country, to its first event.
        phone.press(54);
        assertEquals(2, phone.num("countryIndex"));
        phone.press(52);
        assertEquals(1, phone.num("countryIndex"));
        assertEquals(0, phone.num("eventIndex"));
        // Going forward again restores event 3, so the start event belongs only to the furthest
        // country.
        phone.press(54);
        assertEquals(2, phone.num("countryIndex"));
        assertEquals(3, phone.num("eventIndex"));
        // Confirm shows the event table; the right soft key goes back to the country page.
        phone.press(53);
        // levelScrollY equals topBgHeight when the event table shows and mapScrollMax when the
        // country page shows.
        phone.waitUntil(() -> phone.num("levelScrollY") == phone.num("topBgHeight"));
        assertTrue(phone.flag("onMap"));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitUntil(() -> phone.num("levelScrollY") == phone.num("mapScrollMax"));
        // There it opens the quit dialog: cancel closes it, confirm goes to the main menu.
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("dialogProgress", 122);
        // The same dialog serves several purposes; pauseQuit tells which one is open.
        assertTrue(phone.flag("pauseQuit"));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("dialogProgress", 0);
        assertEquals(false, phone.flag("pauseQuit"));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("dialogProgress", 122);
        phone.press(53);
        phone.waitFor("screenId", 12);
    }

    @Test
    public void pauseMenuDuringARun() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        // midRun places the phone in a running event, so the left soft key opens the pause menu.
        phone.midRun();
        phone.press(Phone.SOFT_LEFT);
        assertTrue(phone.flag("canvas.pauseMenuOpen"));
        // Continue.
        phone.press(53);
        assertEquals(false, phone.flag("canvas.pauseMenuOpen"));
        // Hiding and showing the game opens it too.
        Object canvas = phone.get("midlet.canvas");
        // Calls what the platform calls when the game loses and regains the screen.
        canvas.getClass().getMethod("hideNotify").invoke(canvas);
        canvas.getClass().getMethod("showNotify").invoke(canvas);
        assertTrue(phone.flag("canvas.pauseMenuOpen"));
        // Options and back.
        phone.press(56, 56, 53);
        assertTrue(phone.flag("optionsOpen"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(false, phone.flag("optionsOpen"));
        // Quit: cancel returns to the pause menu, confirm goes to the main menu.
        phone.press(50, 53);
        phone.waitFor("dialogProgress", 122);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("dialogProgress", 0);
        // Cancelling quit leaves the pause menu open, not the run.
        assertTrue(phone.flag("canvas.pauseMenuOpen"));
        phone.press(53);
        phone.waitFor("dialogProgress", 122);
        phone.press(53);
        phone.waitFor("screenId", 12);
    }
}
