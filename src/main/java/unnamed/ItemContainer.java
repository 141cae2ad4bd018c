package unnamed;

/**
 * A task, or a group of tasks, that can be counted and run.
 */
public interface ItemContainer {

    /**
     * The number of tasks it holds.
     */
    public int count();

    /**
     * Runs the task or tasks, each counted by the listener.
     */
    public void run(TaskListener listener);
}
