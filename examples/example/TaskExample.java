package example;

import javax.microedition.lcdui.Display;

import jmunit.framework.cldc10.Test;
import unnamed.AbstractTask;
import unnamed.CompositeNode;
import unnamed.ResultCanvas;
import unnamed.TaskListener;
import unnamed.TaskRequest;

/**
 * A short example of the on-device test library: three tasks, one that passes, one whose
 * requirement fails and one that throws. Choose Test on the result screen to run them.
 */
public class TaskExample extends Test {
    private ResultCanvas canvas;

    public void startApp() {
        // The canvas is made once, so when the app resumes after pauseApp the same result screen
        // comes back.
        if (canvas == null) {
            canvas = new ResultCanvas("Task example", this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void test() {
        CompositeNode suite = new CompositeNode();
        suite.add(new AbstractTask() {
            public void dispatch(TaskRequest request) {
                requireTrue("two and two", 2 + 2 == 4);
            }
        });
        suite.add(new AbstractTask() {
            public void dispatch(TaskRequest request) {
                // This requirement is false, so this task counts as failed.
                requireTrue("an empty text has a length", "".length() > 0);
            }
        });
        suite.add(new AbstractTask() {
            public void dispatch(TaskRequest request) {
                // An exception that is not an AppError counts as an error, not a failure.
                throw new IllegalStateException("thrown on purpose");
            }
        });
        suite.run(new TaskListener());
        // Repaint after run returns, so the screen is redrawn once all three tasks have been
        // counted.
        canvas.repaint();
    }
}
