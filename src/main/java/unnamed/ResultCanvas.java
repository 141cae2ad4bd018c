/*
 * Shows test results on a full-screen canvas: paint reads the shared static Stats counters to draw
 * a pass/fail progress bar plus pass, fail, error, total and elapsed-time values. Every layout
 * position is a fixed fraction of the screen size, taken when the canvas is built. The Test
 * command runs the wrapped Test on a new thread through run, and Exit destroys and ends the MIDlet
 * through that same Test.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jmunit.framework.cldc10.Test;

public final class ResultCanvas extends Canvas implements CommandListener, Runnable {

    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    private final int width = getWidth();
    private final int height = getHeight();
    /**
     * The bar spans three quarters of the width starting one eighth in, so it is centred; labels
     * start at barX and values at 60% of the width.
     */
    private final int barX = width / 8;
    private final int valueX = width * 6 / 10;
    private final int barY = height / 3;
    private final int barWidth = width * 3 / 4;
    private final int barHeight = height / 20;

    // Y coordinates for each text value.
    private final int passY = height * 45 / 100;
    private final int failY = height * 55 / 100;
    private final int errorY = height * 65 / 100;
    private final int totalY = height * 75 / 100;
    private final int timeY = height * 85 / 100;

    // Application name location
    private final int appNameX = (width - font.stringWidth(Version.getVersion())) / 2;
    private final int appNameY = height / 8;

    // Test task name location
    private String title;
    private int titleX;
    private int titleY;

    // Test
    private Test test;

    public ResultCanvas(String title, Test test) {
        this.title = title;
        this.test = test;

        // Centres the title in the bold large font; a title wider than the screen gives a negative
        // x and is clipped on both sides.
        titleX = (width - font.stringWidth(title)) / 2;
        titleY = height / 5;

        setCommandListener(this);
        addCommand(new Command("Exit", Command.EXIT, 0));
        addCommand(new Command("Test", Command.OK, 1));
    }

    // Here be painting
    public void paint(Graphics g) {
        // Clear screen
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        // Pass/Fail bar
        if (Stats.isPassing()) {
            g.setColor(0, 255, 0);
        } else {
            g.setColor(255, 0, 0);
        }
        // Skips the fill when no tests are counted, since the width below would divide by zero.
        if (Stats.getTotal() != 0) {
            // Multiplies before dividing so integer math keeps the fraction: with barWidth 180 and
            // 3 of 12 tests run, the fill is 180*3/12 = 45 pixels.
            g.fillRect(barX, barY,
                    barWidth * Stats.getRunCount() / Stats.getTotal(), barHeight);
        }
        g.setColor(0x000000);
        g.drawRect(barX, barY, barWidth, barHeight);

        // Texts
        g.setFont(font);

        g.drawString(Version.getVersion(), appNameX, appNameY, Graphics.TOP | Graphics.LEFT);

        g.drawString(title, titleX, titleY, Graphics.TOP | Graphics.LEFT);

        g.drawString("Pass:", barX, passY, Graphics.TOP | Graphics.LEFT);
        g.drawString("Fail:", barX, failY, Graphics.TOP | Graphics.LEFT);
        g.drawString("Error:", barX, errorY, Graphics.TOP | Graphics.LEFT);
        g.drawString("Total:", barX, totalY, Graphics.TOP | Graphics.LEFT);
        g.drawString("Time:", barX, timeY, Graphics.TOP | Graphics.LEFT);

        g.drawString(String.valueOf(Stats.getPassCount()), valueX, passY, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(Stats.getFailureCount()), valueX, failY, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(Stats.getErrorCount()), valueX, errorY, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(Stats.getTotal()), valueX, totalY, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(Stats.getElapsedMillis()) + "ms", valueX, timeY, Graphics.TOP | Graphics.LEFT);
    }

    // Commands
    public void commandAction(Command c, Displayable d) {
        // Commands are told apart by label, so renaming "Exit" in the constructor must be matched
        // here; every other command starts a run.
        if (c.getLabel().equals("Exit")) {
            test.destroyApp(true);
            test.notifyDestroyed();
        } else {
            // The test runs on its own thread so commandAction returns without blocking the UI
            // event thread.
            Thread t = new Thread(this);
            t.start();
        }
    }

    // Test run
    public void run() {
        Stats.start();
        test.test();
    }

}
