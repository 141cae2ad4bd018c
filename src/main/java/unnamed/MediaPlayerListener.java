/*
 * Releases a media Player once it is done. On a stop, a stop at a set time or an error, the player
 * is deallocated and closed; on end of media this happens only after loopCount ends have been
 * counted. When the audio device is lost the player is stopped, and when it returns the player is
 * started again. Each event name is printed, and any exception is printed rather than thrown.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MediaPlayerListener
        implements PlayerListener {
    /**
     * Defaults to 1, so the first end of media closes the player; with 3, the third end does.
     */
    private int loopCount = 1;
    private int playedCount = 0;

    public MediaPlayerListener() {

    }

    public MediaPlayerListener(int loops) {
        loopCount = loops;
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        try {
            if (event.equals(PlayerListener.STOPPED) ||
                    event.equals("stoppedAtTime") ||
                    event.equals(PlayerListener.ERROR)) {
                player.deallocate();
                player.close();
            } else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
                player.stop();
            } else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
                player.start();
            } else if (event.equals(PlayerListener.END_OF_MEDIA)) {
                playedCount++;
                if (playedCount >= loopCount) {
                    player.deallocate();
                    player.close();
                }
            }
            System.out.println(event);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
