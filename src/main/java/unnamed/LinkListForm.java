/*
 * Checks for newer versions and offers them as links. The constructor shows a waiting message and
 * runs a Downloader on its own thread, which reports back through onLoaded or onError. onLoaded
 * splits the reply into entries and shows them in an implicit list. Picking an entry hands its URL
 * to the platform and, if the request is accepted, ends the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class LinkListForm extends Form implements CommandListener, LoadCallback {
    private Display display;
    private Displayable previous;
    private Downloader loader = null;
    private MIDlet midlet;
    
    private List linkList = null;
    
    private Command backCommand;
    private Command openCommand;

    /**
     * Holds the URL for each list row, at the same index as that row.
     */
    private static class Entry {
        public String url;        
    }
    private Entry [] entries;
        
    /**
     * A simple form
     */
    public LinkListForm(Display display, Displayable previous, MIDlet midlet) {
        super(Strings.CheckForNewVersion);
        backCommand = new Command(Strings.Back, Command.BACK, 2);
        openCommand = new Command(Strings.Upgrade, Command.OK, 1);

        this.display = display;
        this.previous = previous;
        this.midlet = midlet;

        this.display.setCurrent(this);
        
        this.addCommand(backCommand);
        this.setCommandListener(this);
    
        this.append(Strings.CheckingForNewVersion + "...");
        
        String url = LeagueService.buildVersionCheckUrl();
        loader = new Downloader(this, url);
        
        Thread t = new Thread(loader);
        t.start();
    }

     /**
    *   Command Listener
    */
    public final void commandAction(Command command, Displayable d) {
        if (command == this.backCommand) {
            this.display.setCurrent(this.previous);
            return;
        }

        // Only choices from the link list are handled; the range check guards against an index
        // with no entry, and against -1 when the list is empty.
        if (d == this.linkList) {
            if (this.entries != null && this.linkList.getSelectedIndex() >= 0 && this.entries.length > this.linkList.getSelectedIndex()) {
                String url = this.entries[this.linkList.getSelectedIndex()].url;

                try {
                    // The platform call's result decides what happens next: on false the list
                    // stays on screen; on true the MIDlet is destroyed.
                    boolean platFormServed = midlet.platformRequest(url);
                    
                    if (!platFormServed) {
                        return;
                    }
                    
                    this.midlet.notifyDestroyed();
                }
                catch (Exception e) {
                    LeagueService.logError(Strings.UpgradeError + ":" + e.getMessage());
                    this.display.setCurrent(this.previous);
                }
            }
            else {
                // Logs the failure and shows this form again in place of the list.
                LeagueService.logError(Strings.UpgradeError + "commandAction failed");
                this.display.setCurrent(this);
                return;
            }
        }        
    }
    
    public final void onLoaded(Downloader downloader) {
        this.deleteAll();
        String s = downloader.text;
        
        // An empty reply means no newer version, which is reported on this form.
        if (s.equals("")) {
            this.append(Strings.LatestVersion + "!");
            return;
        }
        
        Tokenizer tokens = null;
        // The list is built and shown before parsing, so entries appear on a list that is already
        // visible.
        linkList = new List(Strings.AvailableVersions, List.IMPLICIT);
        this.linkList.setCommandListener(this);
        this.linkList.addCommand(this.openCommand);
        this.linkList.addCommand(this.backCommand);
        this.display.setCurrent(this.linkList);
        
        try {
            // Records are separated by "#", and each record holds three "|"-separated fields: two
            // label parts and the link.
            tokens = new Tokenizer(s, "#");
                    
            // The array is sized from the record count before any record is read, so its slots
            // line up with the list rows.
            this.entries = new Entry[tokens.countTokens()];

            int k=0;
            while ( tokens.hasMoreTokens() ) {
                String line = tokens.nextToken();
                Tokenizer field = new Tokenizer(line, "|");
                String liga= field.nextToken();
                String team = field.nextToken();
                final String link = field.nextToken();

                // An anonymous subclass sets url in an instance initializer from the final local
                // link.
                Entry entry = new Entry() {{url = link;}};
                this.entries[k] = entry;
                linkList.append(liga + " " + team, null);
                k++;
            }

        }
        catch (Exception e) {
            this.deleteAll();
            this.append(e.getMessage());
        }
    }

    public final void onError(String err) {
        this.deleteAll();
        this.append(Strings.UpgradeError + " : " + err);
    }
    
    public final void onStart() {}
    
    public final void onFinish() {}

}
