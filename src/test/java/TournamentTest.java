/*
 * Plays the tournament reached from main menu item 1, starting each event from the event table
 * once it rests. The tests check that each event allows one try, that its score lands in
 * bonusScores, and how the run ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TournamentTest {

    /** From the main menu: the tournament (item 1), its text confirmed, on to the event table. */
    private static Phone atTournament() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        phone.openScreen(1, 60);
        assertTrue(phone.flag("bonusMode"));
        phone.press(53);
        phone.waitFor("screenId", 90);
        return phone;
    }

    /** Waits for the event table to rest on the event, then starts it. */
    private static void startEvent(Phone phone, int event) throws InterruptedException {
        // Presses only once the table shows the event, no transition is running, the scroll sits
        // at topBgHeight and no screen is entering.
        phone.waitUntil(() -> phone.num("eventIndex") == event && phone.num("transitionProgress") == 0
                && phone.num("levelScrollY") == phone.num("topBgHeight") && !phone.flag("screenEntering"));
        phone.press(53);
    }

    @Test
    public void fiveEventsOneTryEachThenTheRankingScreen() throws Exception {
        Phone phone = atTournament();
        int score = 0;
        for (int event = 0; event < 5; event++) {
            startEvent(phone, event);
            phone.waitUntil(() -> phone.num("slideX") == 176 && phone.num("frontOffset") == 0);
            phone.passTry();
            phone.waitFor("levelDone", true);
            assertEquals(0, phone.num("trialIndex"));
            // The total score must grow after every event, and after the fifth it must equal
            // ranking[1] on screen 50.
            assertTrue(phone.num("score") > score);
            score = phone.num("score");
            assertEquals(phone.num("trialScore"), ((int[]) phone.get("ProgressData.bonusScores"))[event]);
            phone.press(53);
        }
        phone.waitFor("endScreen", true);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("screenId", 50);
        Object progress = phone.get("progress");
        assertEquals(score, ((int[]) progress.getClass().getField("ranking").get(progress))[1]);
    }

    @Test
    public void hundredMetresWithoutAKeyEndsAndLeadsOnToTheLongJump() throws Exception {
        Phone phone = atTournament();
        startEvent(phone, 0);
        phone.waitFor("trialActive", true);
        // About 50 s with no key: the try ends on its own.
        phone.waitFor("trialEnded", true);
        // A try that ends on its own leaves trackPosition at 0 and a stored score of 0, and
        // confirming then moves on to event 1.
        assertEquals(0, phone.num("trackPosition"));
        phone.waitFor("levelDone", true);
        assertEquals(0, ((int[]) phone.get("ProgressData.bonusScores"))[0]);
        phone.press(53);
        phone.waitFor("eventIndex", 1);
    }
}
