/*
 * Drives the main menu through Phone by key codes: 50, 52, 54 and 56 are keys 2, 4, 6 and 8, 53 is
 * key 5. Each test starts at the resting menu on an in-memory record store and ends on screen 12
 * or at the exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu and its help, options, about and exit items. */
public class MenuTest {

    private static void step(Phone phone, int key, int item) throws Exception {
        phone.press(key);
        assertEquals(item, phone.num("selectedItem"));
        // Waiting for menuSlideWidth to return to 50 lets each step's scroll finish before the
        // next key, as Phone.openMenuItem does.
        phone.waitUntil(() -> phone.num("menuSlideWidth") == 50);
    }

    /** Waits for the goodbye screen, then for the game loop to stop (destroyApp). */
    private static void goodbye(Phone phone) throws Exception {
        phone.waitFor("screenId", 20);
        phone.waitUntil(() -> {
            // An unchanged frameCounter over 300 ms shows the game loop has stopped.
            int frame = phone.num("frameCounter");
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return frame == phone.num("frameCounter");
        });
    }

    @Test
    public void stepsThroughTheSevenItemsAndWraps() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        // From item 0, key 4 wraps to item 6 and key 6 back to 0; 8 and 2 move like 6 and 4.
        step(phone, 52, 6);
        step(phone, 54, 0);
        step(phone, 56, 1);
        step(phone, 50, 0);
        // Keys that are not 2/4/6/8 leave the selection alone.
        step(phone, 57, 0);
        step(phone, 48, 0);
    }

    @Test
    public void helpSectionsPagesAndBack() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        phone.openScreen(3, 41);
        phone.press(56, 56, 56);
        assertEquals(2, phone.num("helpSection"));
        phone.press(50, 50);
        assertEquals(0, phone.num("helpSection"));
        phone.press(53);
        assertTrue(phone.flag("helpSectionOpen"));
        phone.press(54);
        // One press of 6 pages section 0 to -120, while section 2 pages only to -84.
        assertEquals(-120, phone.num("textOffset"));
        phone.press(52);
        assertEquals(0, phone.num("textOffset"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(false, phone.flag("helpSectionOpen"));
        phone.press(56, 56, 53, 54);
        assertEquals(-84, phone.num("textOffset"));
        phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        phone.waitFor("screenId", 12);
    }

    @Test
    public void optionsSoundLevelAndVibration() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        phone.openScreen(4, 70);
        // Three presses of 6 reach level 4 and five of 4 stop at 0, which turns Haptics.enabled
        // off; one more 6 turns it back on.
        phone.press(54, 54, 54);
        assertEquals(4, phone.num("soundLevel"));
        phone.press(52, 52, 52, 52, 52);
        assertEquals(0, phone.num("soundLevel"));
        Object sound = phone.get("sound");
        assertEquals(false, sound.getClass().getField("enabled").get(sound));
        phone.press(54);
        assertEquals(1, phone.num("soundLevel"));
        assertEquals(true, sound.getClass().getField("enabled").get(sound));
        // Key 8 moves to the vibration row, where each 5 toggles vibrationOff.
        phone.press(56, 53);
        assertEquals(1, phone.num("vibrationOff"));
        phone.press(53);
        assertEquals(0, phone.num("vibrationOff"));
        phone.press(56, 56);
        assertEquals(0, phone.num("menuIndex"));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("screenId", 12);
    }

    @Test
    public void aboutAndBack() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        phone.openScreen(5, 42);
        phone.press(54);
        assertEquals(42, phone.num("screenId"));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("screenId", 12);
    }

    @Test
    public void exitDialogCancelThenConfirm() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        phone.openMenuItem(6);
        // dialogProgress 122 and menuSlideY -176 mark the exit dialog as fully open; soft right
        // cancels it, and 5 on the rested menu opens it again.
        phone.waitFor("dialogProgress", 122);
        phone.waitFor("menuSlideY", -176);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("screenId", 12);
        phone.waitUntil(() -> phone.num("dialogProgress") == 0 && phone.num("panelOffset") == 0);
        phone.press(53);
        phone.waitFor("dialogProgress", 122);
        phone.waitFor("menuSlideY", -176);
        phone.press(53);
        goodbye(phone);
    }

    @Test
    public void exitFromThePauseMenu() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        phone.midRun();
        // Soft left opens the pause menu, three 8 presses reach its exit item and 5 opens the same
        // dialog.
        phone.press(Phone.SOFT_LEFT, 56, 56, 56, 53);
        phone.waitFor("dialogProgress", 122);
        phone.press(53);
        goodbye(phone);
    }
}
