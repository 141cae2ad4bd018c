/*
 * Feeds LiveMatchParser hand-written answers and checks the static LeagueService state it fills,
 * as well as the fields on the parser itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The tags LiveMatchParser reads, and what it does with a malformed record or an unfinished tag. */
public class ParserTest {
    /**
     * Three teams, two rounds with matches 501 to 503, results for 501 and 502, a three-row table
     * and two scorers. Each test parses this first, so the state it starts from is known.
     */
    static final String LEAGUE = "<LU>2026:7:2026:10:Test League</LU><TL>11:Alpha:ALP|12:Beta:BET|13:Gamma:GAM</TL>"
            + "<RS>1:501:11:12:11071800,502:13:11:11081800#2:503:12:13:11141800</RS><MD>501:11071800#502:11081800#503:11141800#</MD>"
            + "<MS>501:2:1#502:0:0#</MS><CT>11:1:1:0:4#13:0:1:0:1#12:0:0:1:0#</CT><TS>A. Scorer:2#B. Scorer:1#</TS>";

    @Test
    public void leagueDataFillsLeagueTeamsRoundsResultsTableAndScorers() {
        new LiveMatchParser(LEAGUE);
        assertEquals("Test League", LeagueService.currentLeague.leagueName);
        assertEquals(2026, LeagueService.currentLeague.seasonId);
        assertEquals(3, LeagueService.teams.size());
        assertEquals(2, LeagueService.schedule.roundCount());
        MatchEntry first = LeagueService.schedule.findMatch(501);
        assertEquals("Alpha", first.homeTeam.name);
        assertEquals(2, first.homeScore);
        assertEquals(1, first.awayScore);
        // Kickoff 11071800 gives month 10, one less than the 11 written.
        assertEquals(10, first.startTime.month);
        assertEquals(13, ((ListItem) LeagueService.tableRows.elementAt(1)).id);
        TeamStats alpha = LeagueService.teams.findTeam(11).detail;
        // From 11:1:1:0:4, played is won plus drawn plus lost, 1+1+0 = 2, and points is the last
        // field, 4.
        assertEquals(2, alpha.played);
        assertEquals(4, alpha.points);
        assertEquals("A. Scorer", LeagueService.scorerNames[0]);
        assertEquals(1, LeagueService.scorerGoals[1]);
    }

    @Test
    public void aMalformedRecordStopsTheParse() {
        new LiveMatchParser(LEAGUE);
        try {
            // The NumberFormatException from "one" is not caught inside the constructor.
            new LiveMatchParser("<LH>2026:7</LH><CT>11:one:1:0:4#</CT>");
            fail("a table row with a word for a number parsed");
        } catch (NumberFormatException expected) {
            // DownloadScreen reports it as a failed download
        }
    }

    @Test
    public void anUnfinishedTagIsLeftAlone() {
        new LiveMatchParser(LEAGUE);
        // Without a closing tag the record is ignored, so the league from LEAGUE stays.
        new LiveMatchParser("<LU>2026:8:2026:10:Other League");
        assertEquals("Test League", LeagueService.currentLeague.leagueName);
        LiveMatchParser parser = new LiveMatchParser("<APP_SUB>yes</APP_SUB><M>Hello</M>");
        // A non-numeric APP_SUB value gives -2.
        assertEquals(-2, parser.appSub);
        assertEquals("Hello", parser.liveMess);
    }

    @Test
    public void feedListKeepsWholePairsOnly() {
        new LiveMatchParser("<RL>News|http://a.example/n|Odd</RL>");
        // Fields are taken in name|URL pairs; the third field has no partner and is dropped.
        assertEquals(1, LeagueService.rssFeeds.keys.size());
        assertEquals("http://a.example/n", LeagueService.rssFeeds.values.elementAt(0));
    }

    @Test
    public void goalsCountTheRunningScoreAndOwnGoals() {
        LiveMatchParser parser = new LiveMatchParser("<GD>14:0:18:00:9#1:12:OG:Alpha:9#2:40::Smith:9#6:50::Jones:9#</GD>");
        // Four records give four entries, the first one included.
        assertEquals(4, parser.goalArray.length);
        assertEquals("Alpha (Own goal)", parser.goalArray[1].scorer);
        // By the third entry, after the Alpha own goal and Smith's goal, the home and away counts
        // are 1 each.
        assertEquals(1, parser.goalArray[2].homeCount);
        assertEquals(1, parser.goalArray[2].awayCount);
        assertEquals("Jones", parser.goalArray[3].team);
    }
}
