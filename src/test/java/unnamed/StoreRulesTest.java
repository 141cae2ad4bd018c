/*
 * Feeds tagged text straight to LiveMatchParser and reads the results back from LeagueService,
 * Settings and ConfigStore, all in the one phone started for the class. The update test loads a
 * small league and a stored update time, then waits for the first callback of an UpdateTask.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules that rest on the phone's store: live alerts and the check for a newer round. */
public class StoreRulesTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /**
     * Builds one match, 77, with team 10 at home and team 20 away, the given score and the given
     * state letter.
     */
    private static String live(int home, int away, String state) {
        return "<EM>77:10:Home:HOM:20:Away:AWY:" + home + ":" + away + ":" + state + "#</EM>";
    }

    @Test
    public void aGoalAlertsForEveryMatchOrOnlyForPickedTeams() {
        Settings.setAlertAll(true);
        new LiveMatchParser(live(0, 0, "S"));
        assertTrue(new LiveMatchParser(live(1, 0, "S")).changedStats);
        assertEquals(0, LeagueService.changedMatch.lastChange);

        Settings.setAlertAll(false);
        LeagueService.clearSelections();
        // With no team picked, the 1-1 raises no change. Picking 20, the away side in live(),
        // makes the full-time parse count.
        assertFalse(new LiveMatchParser(live(1, 1, "S")).changedStats);
        LeagueService.addSelection(20);
        LiveMatchParser fullTime = new LiveMatchParser(live(1, 1, "F"));
        assertTrue(fullTime.changedStats);
        assertEquals(3, LeagueService.changedMatch.lastChange);
    }

    @Test
    public void aMalformedLiveMatchKeepsTheLastList() {
        new LiveMatchParser(live(0, 0, "S"));
        // Match 78's home score is the word one, so the whole message must leave the earlier 0-0
        // list in place, including match 77's 1-0.
        new LiveMatchParser("<EM>77:10:Home:HOM:20:Away:AWY:1:0:S#78:11:Other:OTH:21:Rest:RST:one:0:S#</EM>");
        assertEquals(1, LeagueService.todaysMatches.length);
        assertEquals(0, LeagueService.todaysMatches[0].homeScore);
        // This <ES> message is only required not to throw.
        new LiveMatchParser("<ES>78:1:0:S#</ES>");
    }

    /** Loads a league whose last round kicked off an hour ago, with the update kept at the given time. */
    private static String check(long updated) throws Exception {
        // MMddHHmm has no year. The season field is the year ten days back plus the month of
        // played minus one, so a played of 03150930 gives that year and 2.
        SimpleDateFormat date = new SimpleDateFormat("MMddHHmm");
        long now = System.currentTimeMillis();
        String played = date.format(new Date(now - 10 * 86400000L));
        String started = date.format(new Date(now - 3600000L));
        String season = new SimpleDateFormat("yyyy:").format(new Date(now - 10 * 86400000L))
                + (Integer.parseInt(played.substring(0, 2)) - 1);
        new LiveMatchParser("<LU>2030:9:" + season + ":Check League</LU><TL>1:One:ONE|2:Two:TWO</TL><RS>1:901:1:2:" + played
                + "#2:902:2:1:" + started + "</RS><MD>901:" + played + "#902:" + started + "#</MD><MS>901:1:0#</MS><CT>1:1:0:0:3#2:0:0:1:0#</CT>");
        // Stores the last-update time, in milliseconds, under the key for season 2030, league 9.
        ConfigStore.getInstance(null).setValue("UP.2030.9", String.valueOf(updated));
        final BlockingQueue<String> calls = new ArrayBlockingQueue<>(5);
        new UpdateTask(2030, 9, "Check League", new AppCallbacks() {
            public void OnProgress(String task, int progress) {
            }

            public void OnFinished() {
                calls.add("finished");
            }

            public void OnShouldUpdate(int seasonId, int leagueId) {
                calls.add("update " + seasonId + ":" + leagueId);
            }

            public void OnLAError(String message) {
                calls.add("error " + message);
            }
        });
        // Returns the first callback made within ten seconds, or null if none came.
        return calls.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aRoundStartedSinceTheLastUpdateAsksForADownload() throws Exception {
        Settings.getInstance().setUpdateCheckEnabled(true);
        // An update two days ago comes before the kick-off one hour ago, so a download is asked
        // for. An update time of now comes after it, so the task just finishes.
        assertEquals("update 2030:9", check(System.currentTimeMillis() - 2 * 86400000L));
        assertEquals("finished", check(System.currentTimeMillis()));
    }
}
