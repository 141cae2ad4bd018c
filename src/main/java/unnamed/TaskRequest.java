package unnamed;

/**
 * What an AbstractTask hands to its dispatch; a task with nothing to pass gets null.
 */
public final class TaskRequest {
}
