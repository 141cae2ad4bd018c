package unnamed;

/**
 * A table row: the id of the team in that position.
 */
public final class ListItem {
    /**
     * The position is not stored; it is the item's place in its list.
     */
    public int id;

    public ListItem(int id) {
        this.id = id;
    }
}
