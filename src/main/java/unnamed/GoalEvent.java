package unnamed;

/**
 * One match event of a kind (1/2 goal home/away, 3/4 red card, 5/6 yellow card, 14 kick-off),
 * with the running score after it.
 */
public final class GoalEvent {
    public int kind;
    /**
     * Kept as text and shown as given, followed by an apostrophe on the live screen.
     */
    public String minute;
    public String scorer;
    public String team;
    public String detail;
    public String extra;
    public int homeCount;
    public int awayCount;
}
