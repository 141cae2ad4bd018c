/*
 * Shows the news feed titles in an implicit list. The constructor makes the list current and
 * starts a download of the feed list, and onLoaded parses the answer and fills the list from
 * LeagueService.rssFeeds.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the news feeds; choosing one asks the platform to open its address.
 */
public final class RssScreen extends List implements CommandListener, LoadCallback {
    private MainMidlet midlet;
    private Command backCommand = new Command(Strings.Back, Command.BACK, 1);

    public RssScreen(MainMidlet midlet) {
        super(Strings.RssNews, List.IMPLICIT);
        this.midlet = midlet;
        addCommand(backCommand);
        setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(this);
        new Thread(new Downloader(this, LeagueService.buildRssListUrl())).start();
    }

    public final void onStart() {
        setTitle(Strings.Connecting);
    }

    public final void onFinish() {
        setTitle(Strings.FetchingData);
    }

    public final void onError(String message) {
        setTitle(Strings.RssNews);
        LeagueService.logError(message);
    }

    public final void onLoaded(Downloader downloader) {
        // The parser itself is not kept; the titles are read from LeagueService.rssFeeds
        // afterwards and replace whatever the list held.
        new LiveMatchParser(downloader.text);
        setTitle(Strings.RssNews);
        deleteAll();
        for (int i = 0; i < LeagueService.rssFeeds.keys.size(); i++) {
            append((String) LeagueService.rssFeeds.keys.elementAt(i), null);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            Display.getDisplay(midlet).setCurrent(midlet.menuList);
        } else if (c == List.SELECT_COMMAND && getSelectedIndex() != -1) {
            try {
                // keys and values are parallel, so the chosen row's index gives its address;
                // platformRequest returning true means the MIDlet must exit before the platform
                // opens it, hence notifyDestroyed.
                if (midlet.platformRequest((String) LeagueService.rssFeeds.values.elementAt(getSelectedIndex()))) {
                    midlet.notifyDestroyed();
                }
            } catch (Exception e) {
                LeagueService.logError(e.getMessage());
            }
        }
    }
}
