/*
 * Checks where a fresh result lands in the five-entry record tables of ProgressData. It covers a
 * time (event 0, where lower is better) and a distance (event 1, where higher is better).
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class RecordTableTest {

    @Test
    public void aResultInTheMiddleShiftsTheLowerPlacesDown() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        phone.toRace();
        phone.startEvent();
        phone.passTry();
        int time = phone.num("trialScore");
        int[] table = ((int[][][]) phone.get("ProgressData.records"))[0][0];
        int[] before = {time - 20, time - 10, time + 10, time + 20, time + 30};
        // The table is filled after the try but before levelDone, so the insertion that follows
        // works on these values. The old 5th entry, time + 30, falls off the end.
        System.arraycopy(before, 0, table, 0, 5);
        phone.waitFor("levelDone", true);
        assertArrayEquals(new int[]{time - 20, time - 10, time, time + 10, time + 20}, table);
    }

    /** Distances rank the other way round: a jump into 4th place keeps the old 4th as 5th. */
    @Test
    public void aJumpInTheMiddleShiftsTheLowerPlacesDown() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        phone.set("ProgressData.startEvent", 1);
        phone.toRace();
        phone.startEvent();
        for (int trial = 0; trial < 3; trial++) {
            phone.nextTry(trial);
            phone.passTry();
        }
        // The score after the third try is the one expected in the table.
        int distance = phone.num("trialScore");
        int[] table = ((int[][][]) phone.get("ProgressData.records"))[0][1];
        int[] before = {distance + 30, distance + 20, distance + 10, distance - 10, distance - 20};
        System.arraycopy(before, 0, table, 0, 5);
        phone.waitFor("levelDone", true);
        assertArrayEquals(new int[]{distance + 30, distance + 20, distance + 10, distance, distance - 10}, table);
    }
}
