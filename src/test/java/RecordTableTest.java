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
        System.arraycopy(before, 0, table, 0, 5);
        phone.waitFor("levelDone", true);
        assertArrayEquals(new int[]{time - 20, time - 10, time, time + 10, time + 20}, table);
    }
}
