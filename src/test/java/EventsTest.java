import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The five events of story mode in country 0, each to a failed and a passed try. */
public class EventsTest {

    private static Phone atEvent(int event) throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        // Set before toRace so the race screen opens on this event; the assert checks that it did.
        phone.set("ProgressData.startEvent", event);
        phone.toRace();
        assertEquals(event, phone.num("eventIndex"));
        phone.startEvent();
        return phone;
    }

    private static int mark(Phone phone, int event) {
        // Place 4 of country 0 is the event's PASS_MARK, the level to beat.
        return ((int[][][]) phone.get("ProgressData.records"))[0][event][4];
    }

    private static int[] results(Phone phone) {
        return (int[]) phone.get("trialResults");
    }

    /** Steps at full speed up to the last 1000 units of a jump event (where steps stop counting). */
    private static void runUp(Phone phone) throws Exception {
        // Key 5 (code 53) starts a jump event's run-up. The 100 m and hurdles start on their own.
        phone.press(53);
        phone.waitFor("trialActive", true);
        phone.stepWhile(() -> phone.num("trackPosition") < 4000);
    }

    @Test
    public void hundredMetres() throws Exception {
        Phone phone = atEvent(0);
        // A slow runner: one step, then nothing; the dog bites and the time misses the mark.
        phone.waitFor("trialActive", true);
        phone.stepWhile(() -> phone.num("trackPosition") == 0);
        phone.waitFor("dogBiteState", true);
        phone.waitUntil(() -> results(phone)[0] != -1);
        // trialResults holds -1 while a try is unplayed, 0 for a failed try and 1 for a passed
        // one.
        assertEquals(0, results(phone)[0]);
        phone.nextTry(1);
        phone.passTry();
        assertEquals(1, results(phone)[1]);
        // Runs are times, so passing means at or under the mark.
        assertTrue(phone.num("trialScore") <= mark(phone, 0));
        phone.waitFor("levelDone", true);
        // The winning time becomes the new best (place 0) record of country 0.
        assertEquals(phone.num("trialScore"), ((int[][][]) phone.get("ProgressData.records"))[0][0][0]);
        assertTrue(phone.num("ProgressData.totalScore") > 0);
    }

    /** A jump event: running past without the action key fails, then two good tries pass it. */
    private static void jumpEvent(int event) throws Exception {
        Phone phone = atEvent(event);
        runUp(phone);
        phone.waitUntil(() -> results(phone)[0] != -1);
        assertEquals(0, results(phone)[0]);
        for (int trial = 1; trial < 3; trial++) {
            phone.nextTry(trial);
            phone.passTry();
            assertEquals(1, results(phone)[trial]);
        }
        phone.waitFor("levelDone", true);
        // Jumps are distances, so passing means at or over the mark.
        assertTrue(phone.num("trialScore") >= mark(phone, event));
    }

    @Test
    public void longJump() throws Exception {
        jumpEvent(1);
    }

    @Test
    public void tripleJump() throws Exception {
        jumpEvent(2);
    }

    @Test
    public void highJump() throws Exception {
        jumpEvent(3);
    }

    @Test
    public void hurdles() throws Exception {
        Phone phone = atEvent(4);
        phone.waitFor("trialActive", true);
        // Stepping without jumping trips on the first obstacle; the runner stays down.
        phone.stepWhile(() -> !phone.flag("fallState"));
        assertTrue(phone.num("trackPosition") > 1000);
        // Getting up takes a wait and a correct step, then every obstacle is jumped.
        phone.waitFor("shitState", 5);
        phone.passTry();
        assertEquals(1, results(phone)[0]);
        phone.waitFor("levelDone", true);
        assertTrue(phone.num("trialScore") <= mark(phone, 4));
    }
}
