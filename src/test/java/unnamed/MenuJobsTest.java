/*
 * Runs each job of the main menu on one phone that followed the leagues, opened the first, and was
 * then switched to paid. Every test starts from the main menu. The helpers count the server's
 * requests by content, push text into the app's SMS port, and count goals among match events. Many
 * checks compare what the app holds with what the data server answers, fetched again past the app
 * through Phone.serverAnswer and split with Phone.records. Help and news are checked by the URLs
 * the platform is asked to open, which the Message listener gathers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.command;
import static unnamed.Phone.current;
import static unnamed.Phone.key;
import static unnamed.Phone.screen;
import static unnamed.Phone.select;
import static unnamed.Phone.server;
import static unnamed.Phone.text;
import static unnamed.Phone.waitFor;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * The jobs of the main menu, each started from the menu of a phone that follows the leagues and
 * has opened the first, as a new user would.
 */
public class MenuJobsTest {
    /**
     * Texts that MicroEmulator reports through its Message listener. The help and feed URLs the
     * app asks the platform to open show up here.
     */
    private static final List<String> platformRequests = new ArrayList<>();

    @BeforeClass
    public static void startPhone() throws Exception {
        Message.addListener((level, title, text, e) -> platformRequests.add(text));
        Phone.start();
        Phone.followAndOpenFirstLeague();
        // Paid, so match details in these tests load their events.
        Phone.pay();
    }

    @Before
    public void backToMenu() throws Exception {
        Phone.menu();
    }

    private static int requests(String content) {
        int count = 0;
        synchronized (server.requests) {
            for (String url : server.requests) {
                // This is a prefix match, so "TOP" would also count the content=TOP_SCORER
                // requests.
                count += url.contains("content=" + content) ? 1 : 0;
            }
        }
        return count;
    }

    private static void sms(String text) throws Exception {
        // Sends the text as UTF-8 to the SMS port written in the JAD, one connection per message,
        // closed when the try ends.
        try (Socket socket = new Socket("127.0.0.1", Phone.smsPort); OutputStream out = socket.getOutputStream()) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private static int goals(GoalEvent[] events) {
        int goals = 0;
        for (GoalEvent e : events) {
            // Only kinds 1 and 2 count as goals, so the total can be set against homeScore plus
            // awayScore.
            goals += e.kind == 1 || e.kind == 2 ? 1 : 0;
        }
        return goals;
    }

    @Test
    public void tableWithDetailsTeamFixturesAndMatchEvents() throws Exception {
        int downloads = requests("CURRENT_TABLE");
        select(Strings.Download);
        // Download is done once a new CURRENT_TABLE request is logged and the menu is back.
        waitFor(() -> requests("CURRENT_TABLE") > downloads && current() == Phone.midlet.menuList);
        select(Strings.Table);
        LeagueTableCanvas table = screen(LeagueTableCanvas.class);
        int before = requests("CURRENT_TABLE");
        command(Strings.UpdateData);
        // UpdateData fetches the table again and stays on the same table canvas.
        waitFor(() -> requests("CURRENT_TABLE") > before && current() == table);
        String[][] rows = Phone.records(Phone.serverAnswer("CURRENT_TABLE"), "CT");
        assertEquals(rows.length, LeagueService.tableRows.size());
        for (int i = 0; i < rows.length; i++) {
            ListItem item = (ListItem) LeagueService.tableRows.elementAt(i);
            TeamStats row = LeagueService.teams.findTeam(item.id).detail;
            // Each server row is id:won:drawn:lost:points, and the app's rows must match them in
            // the same order.
            assertEquals("the table as the server sent it", String.join(":", rows[i]),
                    item.id + ":" + row.won + ":" + row.drawn + ":" + row.lost + ":" + row.points);
        }

        // KEY_NUM5 on the table opens a match list titled with the name of the top team.
        key(Canvas.KEY_NUM5);
        MatchListCanvas fixtures = screen(MatchListCanvas.class);
        League top = LeagueService.teams.findTeam(((ListItem) LeagueService.tableRows.elementAt(0)).id);
        assertEquals(top.name, fixtures.getTitle());
        int round = fixtures.selectedIndex;
        // The list counts from 0, so round 6 is entry 5.
        assertEquals("the round Fixtures opens on", 6 - 1, round);
        key(Canvas.KEY_NUM2);
        key(Canvas.KEY_NUM2);
        // Two KEY_NUM2 presses move the selection two entries back, from 5 to 3.
        waitFor(() -> fixtures.selectedIndex == round - 2);
        command(Strings.MatchDetails);
        MatchDetailsCanvas details = screen(MatchDetailsCanvas.class);
        waitFor(() -> details.events);
        MatchEntry match = LeagueService.schedule.findMatch(details.matchIndex);
        assertTrue(match.homeTeam == top || match.awayTeam == top);
        // The goal events of the details add up to the match's final score.
        assertEquals(match.homeScore + match.awayScore, goals(details.events));
    }

    @Test
    public void fixturesRoundsDetailsTipAndSendToFriend() throws Exception {
        select(Strings.Fixtures);
        FixturesScreen fixtures = screen(FixturesScreen.class);
        // Fixtures opens on round 6. The second Next leaves it at 7, so paging forward stops
        // there, and two PreviousCommand presses go from 7 to 5.
        assertEquals("today's round", 6, fixtures.currentRound);
        command(Strings.Next);
        command(Strings.Next);
        assertEquals(7, fixtures.currentRound);
        command(Strings.PreviousCommand);
        command(Strings.PreviousCommand);
        assertEquals(5, fixtures.currentRound);
        key(Canvas.KEY_NUM8);
        waitFor(() -> fixtures.selectedRow == 0);
        // getRound counts from 0, so round 5 is getRound(4); row 0 is the match selected just
        // above.
        MatchEntry match = LeagueService.schedule.getRound(4).getMatch(0);

        command(Strings.TipResult);
        TipForm tip = screen(TipForm.class);
        tip.homeField.setString("2");
        tip.awayField.setString("1");
        command("Send tipset");
        waitFor(() -> tip.statusItem.getText().contains("is saved"));
        // The server keys a tip by match id and the JAD's Phone, here Phone.jadPhone's default
        // 4799999999.
        assertEquals("2-1", server.tips.get(match.matchId + ":4799999999"));
        tip.homeField.setString("3");
        tip.awayField.setString("0");
        command("Send tipset");
        // A second tip for the same match is reported with its new score, 3-0.
        waitFor(() -> tip.statusItem.getText().contains("Tip 3-0"));
        command("Tilbake");

        screen(FixturesScreen.class);
        command(Strings.MatchDetails);
        MatchDetailsCanvas details = screen(MatchDetailsCanvas.class);
        waitFor(() -> details.events);
        // The details belong to the match the tip was sent for.
        assertEquals(match.matchId, details.matchIndex);
        command(Strings.Back);

        screen(FixturesScreen.class);
        command(Strings.SendToFriend);
        SmsForm sms = screen(SmsForm.class);
        sms.numberField.setString("4712345678");
        command(Strings.Send);
        waitFor(() -> text(sms).contains("SMS " + Strings.Sent));
    }

    @Test
    public void topScorersRefreshShowsTheServersScorers() throws Exception {
        select(Strings.TopScorers);
        RankingCanvas ranking = screen(RankingCanvas.class);
        waitFor(() -> !ranking.loading);
        // A fresh empty array, so the wait below passes only after the refresh has filled the
        // names in again.
        LeagueService.scorerNames = new String[5];
        command(Strings.Refresh);
        waitFor(() -> !ranking.loading && LeagueService.scorerNames[0] != null);
        String[][] scorers = Phone.records(Phone.serverAnswer("TOP_SCORER"), "TS");
        for (int i = 0; i < 5; i++) {
            // Each server record is name:goals and is compared with the app's two arrays for the
            // first five places.
            assertEquals(String.join(":", scorers[i]), LeagueService.scorerNames[i] + ":" + LeagueService.scorerGoals[i]);
        }
    }

    @Test
    public void downloadFetchesTheTableAndReturnsToTheMenu() throws Exception {
        int before = requests("CURRENT_TABLE");
        select(Strings.Download);
        waitFor(() -> requests("CURRENT_TABLE") > before && current() == Phone.midlet.menuList);
    }

    @Test
    public void newVersionListsTheVersions() throws Exception {
        select(Strings.NewVersion);
        waitFor(() -> current() instanceof javax.microedition.lcdui.List && ((javax.microedition.lcdui.List) current()).size() == 8);
        assertTrue(text(current()).contains("Premier Division Ashford Athletic"));

        Displayable versions = current();
        // Building a LinkListForm by hand switches the display to another List, which the next
        // wait checks.
        LinkListForm form = new LinkListForm(Display.getDisplay(Phone.midlet), Phone.midlet.menuList, Phone.midlet);
        waitFor(() -> current() != versions && current() instanceof javax.microedition.lcdui.List);
        // A hand-made Downloader carrying "Premier Division" goes straight to onLoaded, with no
        // request to the server. The list it leads to is empty.
        Downloader answer = new Downloader(form, LeagueService.buildVersionCheckUrl());
        answer.text = "Premier Division";
        form.onLoaded(answer);
        waitFor(() -> current() instanceof javax.microedition.lcdui.List && ((javax.microedition.lcdui.List) current()).size() == 0);
        // Upgrade on that empty list returns to the form.
        command(Strings.Upgrade);
        waitFor(() -> current() == form);
    }

    @Test
    public void newsListsTheFeedsAndOpensOne() throws Exception {
        select(Strings.RssNews);
        waitFor(() -> current() instanceof RssScreen && ((RssScreen) current()).size() == 2);
        select("Transfers");
        waitFor(() -> platformRequests.toString().contains("rss/transfers.xml"));
    }

    @Test
    public void settingsKeepTheVolumeAndThePickedTeams() throws Exception {
        select(Strings.Settings);
        CacheSettingsForm form = screen(CacheSettingsForm.class);
        Gauge volume = (Gauge) form.get(0);
        volume.setValue(4);
        form.itemStateChanged(volume);
        // Gauge value 4 is stored as volume 40.
        assertEquals(40, Settings.getInstance().getVolume());

        form.alertChoice.setSelectedIndex(1, true);
        form.itemStateChanged(form.alertChoice);
        assertFalse(Settings.isAlertAll());
        // Turning off alerts for all leads to the favorite-team form, whose first choice group
        // carries the open league's name as its label.
        Form links = waitFor(() -> current() instanceof Form && current().getTitle().equals(Strings.FavoriteTeam) ? (Form) current() : null);
        ChoiceGroup teams = (ChoiceGroup) links.get(0);
        assertEquals("Premier Division", teams.getLabel());
        teams.setSelectedIndex(1, true);
        teams.setSelectedIndex(2, true);
        command(Strings.Ok);
        // Indexes 1 and 2 of the Premier Division teams are saved as ids 102 and 103, separated by
        // a comma.
        assertEquals("102,103", Settings.getInstance().getSelections());
        assertTrue(LeagueService.isSelected(102));
    }

    @Test
    public void tipAFriendSendsAnSms() throws Exception {
        select(Strings.TipFriend);
        TipAFriendScreen tip = screen(TipAFriendScreen.class);
        assertTrue(tip.messageField.getString().startsWith(Strings.UsefulProgramForFollowing + " 1"));
        tip.phoneField.setString("4787654321");
        command(Strings.Send);
        Alert alert = screen(Alert.class);
        assertEquals("SMS " + Strings.Sent, alert.getString());
    }

    @Test
    public void tipAFriendToNoNumberShowsNoSent() throws Exception {
        select(Strings.TipFriend);
        TipAFriendScreen tip = screen(TipAFriendScreen.class);
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // The failed send is only written to System.err, so the stream is captured here and the
        // original put back in finally. The screen must stay on the form.
        System.setErr(new PrintStream(errors, true));
        try {
            command(Strings.Send);
            waitFor(() -> errors.toString().contains("no address"));
        } finally {
            System.setErr(stderr);
        }
        assertEquals("no alert says Sent", tip, current());
    }

    @Test
    public void helpOpensTheHelpPage() throws Exception {
        select(Strings.Help);
        waitFor(() -> platformRequests.toString().contains("help.jsp?lang=en"));
    }

    @Test
    public void smsShowsTheTableItCarries() throws Exception {
        // Each CT record is id:won:drawn:lost:points, listed top to bottom. Team 108 comes first
        // with 9 wins and 27 points, and 101 comes last with 9 losses and 0 points.
        sms("<LH>2026:1</LH><CT>108:9:0:0:27#107:8:0:1:24#106:7:0:2:21#105:6:0:3:18#104:5:0:4:15#103:4:0:5:12#102:3:0:6:9#101:0:0:9:0#</CT>");
        // An SMS that carries a table switches the display to the table canvas.
        waitFor(() -> current() instanceof LeagueTableCanvas && ((ListItem) LeagueService.tableRows.elementAt(0)).id == 108);
        assertEquals(27, LeagueService.teams.findTeam(108).detail.points);
        assertEquals(101, ((ListItem) LeagueService.tableRows.elementAt(7)).id);
    }

    @Test
    public void logShowsAnErrorAndIsDeleted() throws Exception {
        // A season tag with a word where a number belongs fails to parse. The error is logged, and
        // Show log appears in the menu.
        sms("<LH>2026:one</LH>");
        waitFor(() -> current() instanceof LeagueTableCanvas && text(Phone.midlet.menuList).contains(Strings.ShowLog));
        Phone.midlet.ShowMainMenu();
        Phone.midlet.ShowMainMenu();
        select(Strings.ShowLog);
        Form log = screen(Form.class);
        // The log entry is marked as coming from an SMS.
        assertTrue(text(log).contains("SMS: "));
        command(Strings.DeleteLog);
        waitFor(() -> current() == Phone.midlet.menuList);
        // Deleting the log also takes Show log off the menu.
        assertFalse(text(Phone.midlet.menuList).contains(Strings.ShowLog));
    }

}
