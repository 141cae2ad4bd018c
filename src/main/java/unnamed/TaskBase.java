/*
 * A base class for precondition checks: a failed check throws AppError with the given text.
 * checkState runs before every test and does nothing here.
 */
package unnamed;

public class TaskBase {

    public final void requireNotNull(Object obj) {
        requireNotNullWithName(null, obj);
    }

    public final void requireNotNullWithName(String name, Object obj) {
        this.requireTrue(name, obj != null);
    }

    public final void requireTrue(String error, boolean test) {
        this.checkState();
        if (!test) {
            TaskBase.fail(error);
        }
    }

    public static void fail(String string) {
        throw new AppError(string);
    }

    public void checkState() {
    }
}
