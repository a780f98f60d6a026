/*
 * Starts a phone and steps from screen 10 through 11 to 12, checking that item 0 is selected
 * there.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashLeadsToSoundPromptTitleAndMenu() throws Exception {
        Phone phone = Phone.start("--rms", "memory");
        phone.waitFor("screenId", 10);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("screenId", 11);
        phone.pressUntil(53, "screenId", 12);
        assertEquals(0, phone.num("selectedItem"));
    }
}
