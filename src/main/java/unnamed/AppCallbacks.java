/*
 * Callbacks that report a task's progress, completion, update check and errors.
 */
package unnamed;

public interface AppCallbacks {
    public void OnProgress(String currentTask, int progress);

    public void OnFinished();

    public void OnShouldUpdate(int currentVersion, int lastVersion);

    public void OnLAError(String message);
}
