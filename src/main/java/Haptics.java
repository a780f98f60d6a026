import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's sound channels, despite the name: one MIDI player per channel, from the resource
 * /soundN.mid.
 */
public final class Haptics {

    public boolean enabled = true;

    /**
     * Channels run 0..9. A higher channel throws inside the try, so play only logs it and stop
     * ignores it.
     */
    private Player[] players = new Player[10];

    /**
     * Plays a channel at level 0..100, loops times (-1 for ever). Does nothing while disabled, and
     * never throws: it is called from the game loop and the key handlers.
     */
    public void play(int channel, int level, int loops) {
        if (!enabled) {
            return;
        }
        try {
            Player player = players[channel];
            if (player == null) {
                InputStream in = "".getClass().getResourceAsStream("/sound" + channel + ".mid");
                player = Manager.createPlayer(in, "audio/midi");
                player.realize();
                // The player is cached only after realize succeeds. A missing resource makes
                // createPlayer throw, and the next call tries to load it again.
                players[channel] = player;
            }
            // Stopping first lets a channel that is already playing restart from the beginning
            // with the new level and loop count.
            player.stop();
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
            player.setLoopCount(loops);
            player.setMediaTime(0);
            player.start();
        } catch (Exception e) {
            System.out.println("sound " + channel + ": " + e);
        }
    }

    /**
     * Never throws, and does nothing for a channel that has not been played yet.
     */
    public void stop(int channel) {
        try {
            if (players[channel] != null) {
                players[channel].stop();
            }
        } catch (Exception e) {
        }
    }
}
