/*
 * Checks the sound channels of the running game by reading the private Haptics players array
 * through reflection: channel 0 must be started and looping once the menu is reached, and no
 * channel may be playing after the sound prompt is answered no.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class HapticsTest {

    private static Object player(Phone phone, int channel) throws Exception {
        Object sound = phone.get("sound");
        Field players = sound.getClass().getDeclaredField("players");
        players.setAccessible(true);
        return ((Object[]) players.get(sound))[channel];
    }

    private static int state(Object player) throws Exception {
        return ((Player) player).getState();
    }

    @Test
    public void titleAndMenuLoopChannelZero() throws Exception {
        Phone phone = Phone.atMenu("--rms", "memory");
        Object player = player(phone, 0);
        assertEquals(Player.STARTED, state(player));
        // iLoopCount is the emulator player's own field; -1 means the channel loops for ever.
        Field loops = player.getClass().getDeclaredField("iLoopCount");
        loops.setAccessible(true);
        assertEquals(-1, loops.get(player));
    }

    @Test
    public void noOnTheSoundPromptLeavesEveryPlaySilent() throws Exception {
        Phone phone = Phone.start("--rms", "memory");
        phone.toMenu(Phone.SOFT_RIGHT);
        for (int channel : new int[]{0, 1, 2, 3, 9}) {
            Object player = player(phone, channel);
            // A channel never played has no player yet.
            assertTrue(player == null || state(player) != Player.STARTED);
        }
    }
}
