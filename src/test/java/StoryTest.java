import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {

    /** Main menu item 0: the intro text, paged with 4/6, then the tutorial dialog. */
    private static Phone atTutorialDialog() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        phone.openScreen(0, 60);
        phone.press(54);
        // One press of 6 moves the text 60 (5 * 12) up; 4 moves it back to 0.
        assertEquals(-5 * 12, phone.num("textOffset"));
        phone.press(52);
        assertEquals(0, phone.num("textOffset"));
        phone.press(53);
        phone.waitFor("dialogProgress", 122);
        // The tutorial question uses the exitConfirm flag.
        assertTrue(phone.flag("exitConfirm"));
        return phone;
    }

    @Test
    public void cancellingTheTutorialGoesToTheRaceScreen() throws Exception {
        Phone phone = atTutorialDialog();
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("screenId", 90);
        assertEquals(false, phone.flag("tutorialMode"));
        // Cancelling opens the race screen on its country page, not on the event table.
        assertEquals(false, phone.flag("onMap"));
    }

    @Test
    public void theTutorialPagesPracticeRunsAndLeadsOnToTheRace() throws Exception {
        Phone phone = atTutorialDialog();
        phone.press(53);
        phone.waitFor("screenId", 90);
        assertTrue(phone.flag("tutorialMode"));
        // A wrong key (the left soft key) does not turn the page.
        phone.press(Phone.SOFT_LEFT);
        assertEquals(0, phone.num("tutorialStep"));
        // Each press of the right soft key turns exactly one page.
        for (int step = 1; step <= 4; step++) {
            phone.press(Phone.SOFT_RIGHT);
            assertEquals(step, phone.num("tutorialStep"));
        }
        // Practice run: the dog bites once the runner is far enough.
        assertTrue(phone.flag("trialActive"));
        // The game is stepped without keys until the dog bites.
        phone.stepWhile(() -> !phone.flag("dogBiteState"));
        phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        assertEquals(6, phone.num("tutorialStep"));
        // The second practice run: a full boost bar and 5 shake the dog off.
        phone.stepWhile(() -> phone.num("boostMeter") < 100);
        phone.press(53);
        assertEquals(false, phone.flag("dogBiteState"));
        assertTrue(phone.flag("tutorialSignal"));
        phone.pressUntil(Phone.SOFT_RIGHT, "tutorialStep", 10);
        phone.waitFor("tutorialMode", false);
        phone.waitFor("screenId", 90);
        // After the last page the race screen opens on its country page.
        phone.waitUntil(() -> phone.num("levelScrollY") == phone.num("mapScrollMax"));
    }
}
