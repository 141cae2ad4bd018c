/*
 * A full-screen splash canvas that shows a progress bar, a message above it, optional images and a
 * status line. Callers change progress or message through setMessage or setProgress, and both
 * repaint. progress is a percentage that scales the bar's width. Images load only when
 * imagesEnabled is set, and the version text is drawn only when the tile image loaded.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressForm extends Canvas {

    public int progress = 0;
    private String message = "";
    public String statusText = "";
    public Image logoImage = null;
    public Image tileImage;
    private String versionName;
    private Font font;
    private boolean imagesEnabled;

    public ProgressForm(String version, boolean imagesEnabled) {
        this.setFullScreenMode(true);
        this.versionName = version;
        this.imagesEnabled = imagesEnabled;
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        if (this.versionName == null) {
            this.versionName = "";
        }

        try {
            if (imagesEnabled) {
                // A failed load is swallowed and leaves the images null, and paint then skips
                // them.
                logoImage = Image.createImage("/images/soccer.png");
                tileImage = Image.createImage("/images/tl.png");
            }
        } catch (Exception e) {
        }
    }

    public final void setMessage(String msg) {
        this.message = msg;
        this.repaint();
    }

    public final void setProgress(int progress, String msg) {
        this.progress = progress;
        this.message = msg;
        this.repaint();
    }

    public final void paint(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        // The bar is inset 10% of the width on each side and sits two thirds of the way down.
        int pi = (width * 1) / 10;
        int py = (height * 2) / 3;

        Font boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);

        // background
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);

        // text
        g.setColor(0, 0, 0);
        if (this.tileImage != null) {
            g.drawImage(this.tileImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            // version
            g.setColor(0, 0, 0);
            g.drawString("v" + this.versionName, width - 2, 2, Graphics.RIGHT | Graphics.TOP);
        }

        if (this.logoImage != null) {
            g.drawImage(this.logoImage, 5, 5, Graphics.TOP | Graphics.LEFT);
        }

        // progress box
        g.setColor(0, 0, 0);
        g.drawRect(pi, py, width - 2 * pi, 5);

        // Draw bar
        g.setColor(0, 200, 0);
        // Scales the inner width by progress, e.g. width 240 gives pi 24 and 190 inner pixels, so
        // 50% draws 95 px.
        g.drawRect(pi + 1, py + 1, ((width - 2 - 2 * pi) * progress) / 100, 3);

        // Draw text
        g.setColor(0, 0, 0);
        // Anchored at its bottom to py, so the message sits just above the bar.
        g.drawString(message, pi, py, Graphics.BOTTOM | Graphics.LEFT);

        if (this.imagesEnabled) {
            g.setColor(123, 0, 0);
            // The status text is drawn only in images mode, just below the bar.
            g.drawString(this.statusText, width / 2, py + 10, Graphics.TOP | Graphics.HCENTER);
        }

        g.getFont();
        g.setFont(this.font);
        g.setColor(0, 0, 0);
        g.drawString(Strings.SiteAddress, 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
    }
}
