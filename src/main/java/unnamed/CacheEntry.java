package unnamed;

/**
 * A stored team list: its label, the store key it lies under and its length.
 */
public final class CacheEntry {
    public String label;
    public String path;
    /**
     * Length in characters (String.length) of the stored text; Settings.readCache cuts to it.
     */
    public int size;

    public CacheEntry(String label, String path, int size) {
        this.label = label;
        this.path = path;
        this.size = size;
    }
}
