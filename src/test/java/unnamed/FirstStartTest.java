/*
 * Starts one phone for the whole class and checks the first start: two leagues followed, the
 * Premier Division open with eight teams, and its season cached. A played match is then opened
 * twice through the fixtures. While unpaid, the details show the not-subscribing text and no
 * MATCH_DATA request goes out. After Phone.pay, the match events arrive.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** A new phone: it follows the leagues, opens one, and is unpaid until the server answers paid. */
public class FirstStartTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Phone.followAndOpenFirstLeague();
    }

    @Test
    public void firstStartFollowsTheLeaguesAndOpensOne() throws Exception {
        assertEquals(2, Settings.getInstance().leagues.size());
        assertEquals("Premier Division", LeagueService.currentLeague.leagueName);
        assertEquals(8, LeagueService.teams.size());
        assertTrue(Settings.getInstance().hasCached(2026, 1));
    }

    private static MatchDetailsCanvas openPlayedMatch() throws Exception {
        Phone.menu();
        Phone.select(Strings.Fixtures);
        FixturesScreen fixtures = Phone.screen(FixturesScreen.class);
        Phone.command(Strings.PreviousCommand);
        // Fixtures opens on the current round. After stepping back one round, KEY_NUM8 has to
        // bring the selection onto row 0 before details can open.
        Phone.key(Canvas.KEY_NUM8);
        Phone.waitFor(() -> fixtures.selectedRow == 0);
        Phone.command(Strings.MatchDetails);
        return Phone.screen(MatchDetailsCanvas.class);
    }

    @Test
    public void aNewPhoneIsUnpaidUntilTheServerAnswersPaid() throws Exception {
        assertFalse(LeagueService.getEnabled());
        MatchDetailsCanvas details = openPlayedMatch();
        // statusText is private, so it is read by reflection.
        Field status = MatchDetailsCanvas.class.getDeclaredField("statusText");
        status.setAccessible(true);
        assertEquals(Strings.NotSubscribing, status.get(details));
        assertFalse(Phone.server.requests.toString().contains("content=MATCH_DATA"));

        Phone.pay();
        MatchDetailsCanvas paid = openPlayedMatch();
        Phone.waitFor(() -> paid.events);
    }
}
