/*
 * Exits through the menu command, then checks that the MIDlet is gone and that nothing listens any
 * longer on the SMS port it was given.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.net.Socket;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheAppAndClosesItsSmsPort() throws Exception {
        Phone.start();
        Phone.followAndOpenFirstLeague();
        Phone.command(Strings.Exit);
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet));
        try (Socket sms = new Socket("127.0.0.1", Phone.smsPort)) {
            fail("the SMS port is still open");
        } catch (ConnectException expected) {
            // closed by destroyApp
        }
    }
}
