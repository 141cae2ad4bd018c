/*
 * Fetches one address on a thread of its own and reports progress through the LoadCallback
 * methods, which set the two text lines of this form. On success the downloaded text goes to
 * LiveMatchParser, and a parse failure is turned into onError. Either way the optional
 * UpdateCallback hears the outcome, and the screen given as next is made current unless the
 * callback was told to choose it.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * Downloads one URL, parses the answer with LiveMatchParser (which stores what it reads) and
 * hands the parser to the callback; then the next screen is shown.
 */
public final class DownloadScreen extends Form implements LoadCallback {
    private Display display;
    private Displayable next;
    private UpdateCallback callback;
    private boolean callbackShowsNext;
    /**
     * Two lines: progress shows the connection stage and status shows the parsing stage; both
     * start empty.
     */
    private StringItem progressItem = new StringItem("", "");
    private StringItem statusItem = new StringItem("", "");

    /**
     * No callback, so the next screen is shown once the load ends, whether it succeeded or failed.
     */
    public DownloadScreen(Display display, MIDlet midlet, Displayable next, String url, boolean showProgress) {
        this(display, midlet, next, url, showProgress, null, false);
    }

    public DownloadScreen(Display display, MIDlet midlet, Displayable next, String url, boolean showProgress, UpdateCallback callback) {
        this(display, midlet, next, url, showProgress, callback, false);
    }

    /**
     * showProgress makes this screen current while loading; otherwise the download runs behind the
     * current screen. With callbackShowsNext the callback picks the screen that follows.
     */
    public DownloadScreen(Display display, MIDlet midlet, Displayable next, String url, boolean showProgress, UpdateCallback callback, boolean callbackShowsNext) {
        super(Strings.FetchingData);
        this.display = display;
        this.next = next;
        this.callback = callback;
        this.callbackShowsNext = callbackShowsNext;
        append(progressItem);
        append(statusItem);
        if (showProgress) {
            display.setCurrent(this);
        }
        // Started last, once both items are on the form and every field is set, so the load's
        // callbacks find them ready.
        new Thread(new Downloader(this, url, this)).start();
    }

    public final void showProgress(String message) {
        progressItem.setText(message);
    }

    public final void showStatus(String message) {
        statusItem.setText(message);
    }

    public final void onStart() {
        showProgress(Strings.Connecting);
    }

    public final void onFinish() {
        showProgress(Strings.Connected);
    }

    public final void onLoaded(Downloader downloader) {
        showStatus(Strings.ParsingData);
        LiveMatchParser parser;
        try {
            parser = new LiveMatchParser(this, downloader.text);
        } catch (Exception e) {
            // A parse failure takes the error path, so the callback gets onFailure instead of
            // onLoaded and the next screen still appears.
            onError(Strings.ErrorOccurred + ": " + e.getMessage());
            return;
        }
        showStatus(Strings.DataUpdated);
        if (callback != null) {
            callback.onLoaded(parser);
        }
        // With callbackShowsNext the display is left as it is, and the callback must switch it
        // itself.
        if (!callbackShowsNext) {
            display.setCurrent(next);
        }
    }

    public final void onError(String message) {
        LeagueService.logError(message);
        if (callback != null) {
            callback.onFailure(message);
        }
        if (!callbackShowsNext) {
            display.setCurrent(next);
        }
    }
}
