package unnamed;

/**
 * One fixture: both teams, score and start time, whether it has started and is over (fullTime 1),
 * and the kind of its last change (0/1 home/away goal, 3 full time, 4 kick-off), -1 until then.
 */
public final class MatchEntry {
    public int matchId;
    public int homeScore;
    public int awayScore;
    public int fullTime;
    public int lastChange = -1;
    public DateTime startTime;
    public League homeTeam;
    public League awayTeam;
    public boolean started;

    public MatchEntry(int id, League home, League away) {
        matchId = id;
        homeTeam = home;
        awayTeam = away;
    }
}
