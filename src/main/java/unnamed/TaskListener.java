package unnamed;

import java.util.Vector;

/**
 * Runs the tasks handed to it one by one and counts each in Stats: passed, failed (AppError) or
 * error (anything else thrown), keeping a LoadError for each task that did not pass.
 */
public final class TaskListener {
    /** Set to stop a CompositeNode before its next task. */
    public boolean cancelled = false;
    public Vector errors = new Vector();

    public final void attach(AbstractTask task) {
        // The total grows before the task runs, so a task that throws is still counted.
        Stats.addTotal(task.count());
        try {
            task.execute();
            Stats.recordPass();
        } catch (AppError failure) {
            Stats.recordFailure();
            errors.addElement(new LoadError(task, failure));
        } catch (Throwable error) {
            Stats.recordError();
            errors.addElement(new LoadError(task, error));
        }
        // Counted as run whatever the outcome; the task is notified after Stats is updated.
        Stats.recordRun();
        task.notifyListener();
    }

    public final void onNotify() {
        Stats.updateElapsed();
    }
}
