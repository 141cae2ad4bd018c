/*
 * Exercises the task runner with tasks built in place: CompositeNode trees run against a
 * TaskListener, with Stats holding the counts. The TaskExample MIDlet is also run twice in a
 * headless MicroEmulator.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import example.TaskExample;

/** The on-device test library counts passes, failures and errors. */
public class TaskLibraryTest {
    /**
     * Builds a task that throws thrown when one is given, and otherwise passes or fails through
     * requireTrue.
     */
    static AbstractTask task(final Throwable thrown, final boolean passes) {
        return new AbstractTask() {
            public void dispatch(TaskRequest request) throws Throwable {
                if (thrown != null) {
                    throw thrown;
                }
                requireTrue("required", passes);
            }
        };
    }

    @Test
    public void passesFailuresAndErrorsAreCounted() {
        CompositeNode suite = new CompositeNode();
        suite.add(task(null, true));
        suite.add(task(null, false));
        CompositeNode nested = new CompositeNode();
        nested.add(task(new IllegalStateException("boom"), true));
        suite.add(nested);
        // The count includes the task inside the nested node.
        assertEquals(3, suite.count());

        Stats.start();
        TaskListener listener = new TaskListener();
        suite.run(listener);
        assertEquals(1, Stats.getPassCount());
        assertEquals(1, Stats.getFailureCount());
        assertEquals(1, Stats.getErrorCount());
        assertEquals(3, Stats.getRunCount());
        assertEquals(3, Stats.getTotal());
        assertFalse(Stats.isPassing());
        // The listener records both the failure and the error, the error second.
        assertEquals(2, listener.errors.size());
        assertTrue(listener.errors.elementAt(1).toString().endsWith(": boom"));
    }

    @Test
    public void aSecondTestRunOfTheExampleCountsTheSameTotal() throws Exception {
        // Starts the example in the system class loader, so the Stats counts read below are the
        // ones the canvas run sets.
        Headless.main(new String[] {"--usesystemclassloader", "example.TaskExample"});
        MIDlet example = Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof TaskExample ? MIDletBridge.getCurrentMIDlet() : null);
        ResultCanvas canvas = Phone.waitFor(() -> (ResultCanvas) Display.getDisplay(example).getCurrent());
        // Each run must give the same 1 pass, 1 failure and 1 error out of 3, so counts from the
        // first run must not carry into the second.
        for (int run = 1; run <= 2; run++) {
            canvas.run();
            assertEquals("run " + run, "1 1 1 3", Stats.getPassCount() + " " + Stats.getFailureCount() + " "
                    + Stats.getErrorCount() + " " + Stats.getTotal());
        }
    }

    @Test
    public void aCancelledListenerRunsNoMoreTasks() {
        CompositeNode suite = new CompositeNode();
        suite.add(task(null, true));
        Stats.start();
        TaskListener listener = new TaskListener();
        // The listener is cancelled before the run, so the suite's only task never runs and
        // nothing fails.
        listener.cancelled = true;
        suite.run(listener);
        assertEquals(0, Stats.getRunCount());
        assertTrue(Stats.isPassing());
    }
}
