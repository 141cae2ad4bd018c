package unnamed;

/**
 * One fixture: both teams, score, minute and start time; cardMinute starts at -1.
 */
public final class MatchEntry {
    public int matchId;
    public int homeScore;
    public int awayScore;
    public int minute;
    public int cardMinute = -1;
    public DateTime startTime;
    public League homeTeam;
    public League awayTeam;
    public boolean finished;

    public MatchEntry(int id, League home, League away) {
        matchId = id;
        homeTeam = home;
        awayTeam = away;
    }
}
