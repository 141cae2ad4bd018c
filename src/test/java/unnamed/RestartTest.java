/*
 * Checks that a second start of the phone reuses the league data saved by the first instead of
 * downloading it again. Each start runs unnamed.Phone in a fresh JVM, and both use one temporary
 * folder as user.home, while this process holds the server and reads the URLs it recorded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** The phone started twice, each time in a process of its own, with the record store kept on disk. */
public class RestartTest {
    /**
     * Both runs get the same home, so the second JVM sees what the first left on disk. Output and
     * errors go to one log per step, and that log becomes the assertion message when the exit code
     * is not 0.
     */
    private static String run(File home, String jadPhone, String step) throws Exception {
        ProcessBuilder phone = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "unnamed.Phone",
                System.getProperty("http.proxyPort"), jadPhone, step).redirectErrorStream(true);
        File log = new File(home, step + ".log");
        int exit = phone.redirectOutput(log).start().waitFor();
        String output = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertEquals(output, 0, exit);
        return output;
    }

    /**
     * Keeps only the URLs that carry the given content parameter, in the order they arrived.
     */
    private static List<String> requests(String content) {
        return Phone.server.requests.stream().filter(url -> url.contains("content=" + content)).collect(Collectors.toList());
    }

    @Test
    public void theNextStartLoadsTheLeagueFromTheStoreWithoutADownload() throws Exception {
        Phone.startServer();
        File home = Files.createTempDirectory("phone").toFile();
        assertTrue(run(home, "4711111111", "first").contains("VOLUME 30 LEAGUES 2"));
        assertEquals(1, requests("LEAGUE_DATA").size());
        assertTrue(run(home, "4722222222", "again").contains("VOLUME 30 LEAGUES 2"));
        assertEquals("no round has started since", 1, requests("LEAGUE_DATA").size());

        // This is the earliest CURRENT_TABLE URL recorded by either run.
        String download = requests("CURRENT_TABLE").get(0);
        assertTrue("the JAD's new phone is sent: " + download, download.contains("&Phone=4722222222&"));
        assertFalse("the refused address was not stored: " + download, download.contains("email="));
    }
}
