import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the music tracks /music/N.mid with a MIDI Player, one at a time.
 */
public class SoundPlayer {
    Player player = null;
    int volume;

    public void setVolume(int volume) {
        this.volume = volume;
        if (player != null) {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
        }
    }

    /**
     * Stops the current track and starts the given one. Track -1 only stops; loopCount -1 loops
     * for ever.
     */
    public void play(byte track, int loopCount) {
        if (player != null) {
            player.close();
            player = null;
        }
        if (track < 0) {
            return;
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + track + ".mid"), "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
            setVolume(volume);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }
}
