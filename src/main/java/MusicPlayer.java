/*
 * Keeps the file, loop count and volume set beforehand, and builds a new MIDI player from the
 * class-path resource on each play call. stop halts the current player, and close releases it and
 * clears the reference. The setters must run before play to take effect.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 通过 MMAPI 播放 jar 内的 MIDI 音乐。
 */
public final class MusicPlayer {
    Player player;
    private String file;
    private int loops = 1;
    private int volume = 100;

    public void setFile(String name) {
        file = name;
    }

    public void setLoops(int count) {
        loops = count;
    }

    public void setVolume(int v) {
        volume = v;
    }

    public void play() {
        try {
            InputStream is = MusicPlayer.class.getResourceAsStream(file);
            player = Manager.createPlayer(is, "audio/midi");
            // The player is realized first so its loop count and volume control can be set before
            // it starts.
            player.realize();
            player.setLoopCount(loops);
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            // Devices that offer no volume control play at their default level.
            if (vc != null) {
                vc.setLevel(volume);
            }
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
