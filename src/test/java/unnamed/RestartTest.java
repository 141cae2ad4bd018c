package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The phone started twice, each time in a process of its own, with the record store kept on disk. */
public class RestartTest {
    private static String run(File home, String step) throws Exception {
        ProcessBuilder phone = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "unnamed.Phone",
                System.getProperty("http.proxyPort"), step).redirectErrorStream(true);
        File log = new File(home, step + ".log");
        int exit = phone.redirectOutput(log).start().waitFor();
        String output = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertEquals(output, 0, exit);
        return output;
    }

    private static int leagueDataRequests() {
        return (int) Phone.server.requests.stream().filter(url -> url.contains("content=LEAGUE_DATA")).count();
    }

    @Test
    public void theNextStartLoadsTheLeagueFromTheStoreWithoutADownload() throws Exception {
        Phone.startServer();
        File home = Files.createTempDirectory("phone").toFile();
        assertTrue(run(home, "first").contains("VOLUME 30 LEAGUES 2"));
        assertEquals(1, leagueDataRequests());
        assertTrue(run(home, "again").contains("VOLUME 30 LEAGUES 2"));
        assertEquals("no round has started since", 1, leagueDataRequests());
    }
}
