/*
 * Launches the app with the proxy pointing at a port nothing listens on. It then checks the alert
 * that asks the user to contact support, and the connection error in the log.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class NoServerTest {
    @Test
    public void aFailedDownloadIsReportedAndLogged() throws Exception {
        // The socket is bound to a free port and closed at once, so connections to that port are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Phone.launch();
        Alert alert = Phone.screen(Alert.class);
        assertTrue(alert.getString().contains(Strings.ContactSupport));
        Phone.waitFor(() -> Phone.text(Phone.midlet.menuList).contains(Strings.ShowLog));
        Phone.menu();
        Phone.select(Strings.ShowLog);
        assertTrue(Phone.text(Phone.screen(javax.microedition.lcdui.Form.class)).contains(Strings.ErrorConnecting));
    }
}
