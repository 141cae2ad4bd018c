/*
 * Drives the league chooser on a phone that has followed both leagues and opened the first. It
 * opens the second league, returns to the first, stops following the second and then removes the
 * last one. Each step goes back through the main menu with leagueList. openedLeague waits until
 * the menu title, the team list and the eight-row table all belong to the chosen league, and only
 * then opens its table canvas. Counting LEAGUE_DATA requests per league tells a download from a
 * load out of the record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.Phone.command;
import static unnamed.Phone.current;
import static unnamed.Phone.screen;
import static unnamed.Phone.select;
import static unnamed.Phone.waitFor;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Choose league: open another saved league, go back to one from the store, leave one out, remove one. */
public class ChooseLeagueTest {
    private static List leagueList() throws Exception {
        Phone.menu();
        select(Strings.ChooseLeague);
        return waitFor(() -> current() instanceof List && current().getTitle().equals(Strings.ChooseLeague) ? (List) current() : null);
    }

    /**
     * The "&" on both sides of the number keeps L=1 from also matching a request for L=10 or L=12.
     */
    private static long leagueDataRequests(int league) {
        return Phone.server.requests.stream().filter(url -> url.contains("content=LEAGUE_DATA") && url.contains("&L=" + league + "&")).count();
    }

    /** Waits for the menu named after the league, with the league's eight teams in the table. */
    private static void openedLeague(String name, int firstTeam) throws Exception {
        waitFor(() -> current() == Phone.midlet.menuList && name.equals(Phone.midlet.menuList.getTitle())
                && LeagueService.teams.findTeam(firstTeam) != null && LeagueService.tableRows.size() == 8
                && LeagueService.teams.findTeam(((ListItem) LeagueService.tableRows.elementAt(0)).id) != null);
        select(Strings.Table);
        screen(LeagueTableCanvas.class);
    }

    @Test
    public void openAnotherGoBackFromTheStoreLeaveOneOutAndRemoveOne() throws Exception {
        Phone.start();
        Phone.followAndOpenFirstLeague();

        leagueList();
        select("First Division");
        openedLeague("First Division", 201);
        // The first opening of league 2 costs exactly one download.
        assertEquals(1, leagueDataRequests(2));

        leagueList();
        select("Premier Division");
        openedLeague("Premier Division", 101);
        // League 1 still shows only the one request from the first start, so switching back read
        // it from the store and not from the server.
        assertEquals("loaded from the store", 1, leagueDataRequests(1));

        leagueList();
        command(Strings.AvailableLeagues + " ...");
        Form form = waitFor(() -> current() instanceof Form && current().getTitle().equals(Strings.ActivateLeague) ? (Form) current() : null);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, false);
        command(Strings.Choose);
        waitFor(() -> current() instanceof List && ((List) current()).size() == 1);
        assertEquals(1, Settings.getInstance().leagues.size());
        assertNull(Settings.getInstance().leagues.find(2));

        command(Strings.RemoveLeague);
        waitFor(() -> ((List) current()).size() == 0);
        assertEquals(0, Settings.getInstance().leagues.size());
    }
}
