/*
 * Plays one bundled audio resource through an MMAPI Player when run, applying the chosen volume if
 * the player offers volume control and writing failures to an optional status item.
 */
package unnamed;

import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable {

    private String resourcePath;
    private String mimeType;
    private StringItem statusItem;
    private int loopCount;
    private int volume = 100;

    public SoundPlayer(String resourcePath, String mimeType, int volume) {
        this.resourcePath = resourcePath;
        this.mimeType = mimeType;
        // Plays once; the player listener is given the same loop count.
        loopCount = 1;
        this.volume = volume;

    }

    // Plays the sound.
    public void run() {
        Player p = null;
        try {
            // The resource is looked up relative to this class, so resourcePath must match the
            // packaged location.
            p = Manager.createPlayer(getClass().getResourceAsStream(resourcePath), mimeType);
            p.setLoopCount(loopCount);
            p.addPlayerListener(new MediaPlayerListener(loopCount));
            p.realize();
            // Set the volume
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(volume);
            } else if (statusItem != null) {
                statusItem.setText("Does not support volume control");
            }
            p.prefetch();
            p.start();
        } catch (Exception ex) {
            if (statusItem != null) {
                statusItem.setText("ERROR: " + ex.getMessage());
            }
            // A player that failed to realize, prefetch or start is released here.
            if (p != null) {
                p.close();
            }
        }
    }
}
