package unnamed;

/**
 * One team's table counts, drawn as the points, played, won, drawn and lost columns; all start at
 * zero.
 */
public final class TeamStats {
    public int  played;
    public int  drawn;
    public int  won;
    public int  lost;
    public int  points;
}
