package unnamed;

/**
 * Interface defines the addItem signature.
 */
public interface ItemContainer {

    /**
     * Provides the count of element
     */
    public int count();

    /**
     * Adds a TaskListener item to the container.
     */
    public void addItem(TaskListener p);
}
