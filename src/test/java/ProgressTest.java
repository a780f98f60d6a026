/*
 * Drives story mode through Phone with memory-backed stores. Fields such as maxCountry, startEvent
 * and firstPlaceFlags are set before toRace, keys and waits move through the screens, and the
 * asserts read the resulting unlock and completion fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Unlocks, the end screen and the lost country, in story mode. */
public class ProgressTest {

    /** Starts the hurdles of the furthest country and passes them. */
    private static Phone passHurdles(int country) throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        // Setting maxCountry to the given country makes it the furthest one, and startEvent 4 is
        // the event the javadoc calls the hurdles. Passing that event therefore either unlocks the
        // next country or ends the game.
        phone.set("ProgressData.maxCountry", country);
        phone.set("ProgressData.startEvent", 4);
        phone.toRace();
        phone.startEvent();
        phone.passTry();
        phone.waitFor("levelDone", true);
        phone.waitUntil(() -> !phone.flag("screenEntering"));
        phone.press(53);
        return phone;
    }

    @Test
    public void hurdlesOfTheFurthestCountryUnlockTheNext() throws Exception {
        Phone phone = passHurdles(0);
        // Waits for the map to scroll to mapScrollMax before reading the unlock fields. Starting
        // from maxCountry 0, all three country values are expected to become 1.
        phone.waitUntil(() -> phone.num("levelScrollY") == phone.num("mapScrollMax"));
        assertEquals(1, phone.num("unlockedCountry"));
        assertEquals(1, phone.num("countryIndex"));
        assertEquals(1, phone.num("ProgressData.maxCountry"));
        assertTrue(phone.flag("newUnlock"));
    }

    @Test
    public void hurdlesOfCountryFiveShowTheEndScreen() throws Exception {
        Phone phone = passHurdles(5);
        phone.waitFor("endScreen", true);
        assertEquals(1, phone.num("ProgressData.gameCompleted"));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("screenId", 12);
    }

    @Test
    public void firstPlacesUnlockTheBonusCountries() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        phone.set("ProgressData.gameCompleted", 1);
        phone.set("ProgressData.maxCountry", 5);
        // This is the array held by ProgressData, so writes through it change what the race screen
        // reads, including the later flags[4][2] = 1.
        int[][] flags = (int[][]) phone.get("ProgressData.firstPlaceFlags");
        for (int country = 0; country < 6; country++) {
            flags[country] = new int[]{1, 1, 1, 1, 1};
        }
        // Countries 3-5 lack one first place: only country 6 opens.
        flags[4][2] = 0;
        phone.toRace();
        assertEquals(6, phone.num("unlockedCountry"));
        assertEquals(1, phone.num("ProgressData.bonus1Unlocked"));
        assertEquals(0, phone.num("ProgressData.bonus2Unlocked"));
        // With every first place, the next start of the race screen opens country 7.
        flags[4][2] = 1;
        // Leaves through the quit dialog to screen 12 and waits for panelOffset to settle. That
        // way toRace enters the race screen afresh and rereads the flags.
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("dialogProgress", 122);
        phone.press(53);
        phone.waitFor("screenId", 12);
        phone.waitUntil(() -> phone.num("panelOffset") == 0);
        phone.toRace();
        assertEquals(7, phone.num("unlockedCountry"));
        // Each press of 54 must move one country on, from 0 up to 7, so both bonus countries can
        // be selected.
        for (int country = 1; country <= 7; country++) {
            phone.press(54);
            assertEquals(country, phone.num("countryIndex"));
        }
    }

    @Test
    public void threeFailsLoseTheCountry() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        // Event 3 is the high jump named below. The round loop plays it twice: in the first round
        // confirm returns to the country page, in the second cancel goes to the main menu.
        phone.set("ProgressData.startEvent", 3);
        phone.toRace();
        for (int round = 0; round < 2; round++) {
            phone.startEvent();
            // Three high jumps that never take off.
            for (int trial = 0; trial < 3; trial++) {
                phone.waitFor("trialIndex", trial);
                phone.waitUntil(() -> phone.num("frontOffset") == 0 && !phone.flag("screenEntering"));
                phone.press(53);
                phone.waitFor("trialActive", true);
                // With no jump key pressed, the run-up is stepped until trackPosition reaches
                // 4000, after which the trial is expected to end by itself.
                phone.stepWhile(() -> phone.num("trackPosition") < 4000);
                phone.waitFor("trialActive", false);
            }
            phone.waitFor("raceActive", true);
            phone.waitFor("dialogProgress", 122);
            if (round == 0) {
                // Confirm tries again: the race screen's country page.
                phone.press(53);
                phone.waitFor("raceActive", false);
                phone.waitUntil(() -> phone.num("screenId") == 90 && phone.num("levelScrollY") == phone.num("mapScrollMax")
                        && !phone.flag("screenEntering"));
                assertEquals(3, phone.num("eventIndex"));
            } else {
                // Cancel goes to the main menu.
                phone.press(Phone.SOFT_RIGHT);
                phone.waitFor("screenId", 12);
            }
        }
    }
}
