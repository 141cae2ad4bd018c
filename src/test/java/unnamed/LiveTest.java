/*
 * Runs Live!, its refresh, its league filter and the score alert, plus the subscription by e-mail,
 * on one phone started for the whole class. The data server answers unpaid unless a test switches
 * it to paid, so the unpaid test sees scores as ?-? and the paid one sees digits. backToMenu
 * returns to the main menu before every test. lastLiveRequest finds the newest LIVE_DATA URL the
 * server has logged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.command;
import static unnamed.Phone.current;
import static unnamed.Phone.screen;
import static unnamed.Phone.select;
import static unnamed.Phone.server;
import static unnamed.Phone.text;
import static unnamed.Phone.waitFor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import dataserver.DataServer;

/** Live! and the subscription, which the data server answers unpaid unless a test pays. */
public class LiveTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Phone.followAndOpenFirstLeague();
    }

    @Before
    public void backToMenu() throws Exception {
        Phone.menu();
    }

    private static String lastLiveRequest() {
        String last = "";
        // Holds the list's lock while walking it. The last LIVE_DATA URL found wins, and the
        // result is "" if there is none.
        synchronized (server.requests) {
            for (String url : server.requests) {
                last = url.contains("content=LIVE_DATA") ? url : last;
            }
        }
        return last;
    }

    @Test
    public void liveHidesScoresWhileUnpaidRefreshesAndLeavesLeaguesOut() throws Exception {
        select(Strings.Live);
        LiveMatches.LiveScreen live = screen(LiveMatches.LiveScreen.class);
        waitFor(() -> text(live).contains(Strings.NotSubscribingScoreHidden));
        assertTrue(text(live).contains("Holloway FC - Easton City  ?-?"));
        assertTrue(text(live).contains("Kilby Rangers"));
        assertFalse(LeagueService.getEnabled());

        String before = lastLiveRequest();
        command(Strings.Refresh);
        waitFor(() -> lastLiveRequest() != before);

        command(Strings.AvailableLeagues);
        LeagueChoiceForm form = screen(LeagueChoiceForm.class);
        // form.get(0) throws until the form holds its choice group; waitFor takes that as not
        // ready yet and tries again.
        ChoiceGroup leagues = waitFor(() -> (ChoiceGroup) form.get(0));
        assertEquals("First Division", leagues.getString(1));
        leagues.setSelectedIndex(1, true);
        // MIDP does not call the item listener for a selection made in code, so the form is told
        // directly. Ticking index 1 excludes league 2, which is stored as "2".
        form.itemStateChanged(leagues);
        assertEquals("2", Settings.getInstance().getExcludedLeagues());
        command(Strings.Back);
        // Leaving the form fetches Live! again with &exl=2, and the row naming Kilby Rangers drops
        // off the screen.
        waitFor(() -> current() == live && lastLiveRequest().contains("&exl=2") && !text(live).contains("Kilby Rangers"));

        command(Strings.ScoreAlert);
        SmsConfirmForm confirm = screen(SmsConfirmForm.class);
        assertTrue(text(confirm).contains("Send BALL to 2004"));
        command("Ja");
        waitFor(() -> text(confirm).contains(Strings.SmsSentConfirmation));
    }

    @Test
    public void livePaidShowsTheScores() throws Exception {
        DataServer.setPaid(true);
        try {
            select(Strings.Live);
            LiveMatches.LiveScreen live = screen(LiveMatches.LiveScreen.class);
            waitFor(() -> LeagueService.getEnabled() && text(live).matches("(?s).*Holloway FC - Easton City  [0-9]+-[0-9]+.*"));
            assertFalse(text(live).contains(Strings.NotSubscribingScoreHidden));
        } finally {
            DataServer.setPaid(false);
        }
    }

    @Test
    public void subscriptionIsAnsweredUnpaid() throws Exception {
        select(Strings.Subscription);
        EmailForm form = screen(EmailForm.class);
        form.emailField.setString("fan@example.org");
        command(Strings.Ok);
        Alert alert = screen(Alert.class);
        assertEquals(Strings.EmailUnknownMessage, alert.getString());
        assertTrue(server.requests.toString().contains("content=HSUB"));
        // The address reaches the server encoded, with @ as %40 and even the dot as %2e.
        assertTrue(server.requests.toString().contains("email=fan%40example%2eorg"));
    }

}
