/*
 * Collects an e-mail address, sends it in a subscribe request and reacts to the status code that
 * comes back. The save command checks the address, stores it in Settings.email and starts a
 * DownloadScreen with this form as its callback. onLoaded feeds the parser's appSub value into
 * showStatus, which either shows an alert over this form or, on success, saves the address and
 * moves on. The second constructor runs showStatus straight away with a code the caller already
 * has.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class EmailForm extends Form implements CommandListener, UpdateCallback {

    public Command exitCommand = new Command(Strings.Exit, Command.EXIT, 1);
    public Command saveCommand = new Command(Strings.Ok, Command.OK, 1);
    public TextField emailField = new TextField(Strings.Email, "", 50, TextField.ANY );

    private MIDlet midlet;
    private Displayable returnTo;
    private CommandListener listener;
    
    public EmailForm(MIDlet midlet, CommandListener listener) {
        super(Strings.Register);
        // Captures whatever is on screen when the form is built, so a later success can return
        // there when no listener is set.
        this.returnTo = Display.getDisplay(midlet).getCurrent();
        this.midlet = midlet;
        addCommand(exitCommand);
        addCommand(saveCommand);
        append(this.emailField);
        append(Strings.EnterPurchaseEmail);
        this.listener = listener;
        setCommandListener(this);

        Settings settings = Settings.getInstance();
        // Prefills the field only with a stored address that contains "@"; anything else leaves it
        // empty.
        if (settings.email.indexOf("@") != -1) {
            this.emailField.setString(settings.email);
        }
    }
    
    /**
     * With a null listener, success goes back to returnTo and exit destroys the MIDlet.
     */
    public EmailForm(MIDlet midlet, int action, Displayable returnTo) {
        this(midlet, (CommandListener)null);
        this.returnTo = returnTo;
        showStatus(action);
    }
    
    public void commandAction(Command command, Displayable d) {
        if (command == this.saveCommand) {
            // An address counts as valid only if it is non-empty and contains "@"; there is no
            // other check.
            if (this.emailField.getString().equals("")  || this.emailField.getString().indexOf("@") == -1) {
                showInvalidEmail();
                return;
            }
            saveAndSend();
        }
        
        // Save never matches this test, so a save can never also run the exit branch.
        if (command == this.exitCommand) {
            if (listener == null) {
                midlet.notifyDestroyed();
            }
            else {
                listener.commandAction(command, d);
            }
        }
    }

    private void saveAndSend() {
        Settings settings = Settings.getInstance();
        
        // Only the in-memory setting changes here; it is made permanent through saveEmail only
        // when the server answers with status 1.
        settings.email = this.emailField.getString();
        
        String url = LeagueService.buildSubscribeUrl();
        // The request URL comes from LeagueService, and this form is passed as the callback, so
        // the reply comes back through onLoaded or onFailure.
        DownloadScreen downloadScreen = new DownloadScreen(Display.getDisplay(midlet), midlet, this, url, false, this, true); 
    }

    

    public final void onFailure(String error) {
        Alert alert = new Alert(Strings.UpgradeError);
        alert.setTimeout(Alert.FOREVER);
        alert.setString(error);
        Display.getDisplay(midlet).setCurrent(alert, this);
    }
    
    /**
     * The parser's appSub value is the status code that showStatus switches on.
     */
    public final void onLoaded(LiveMatchParser liveMatchParser) {
        showStatus(liveMatchParser.appSub);
    }

    private void showStatus(int status) {
        // Removes every item after the first two (the e-mail field and the prompt text), working
        // from the end so the indexes still to delete do not move. For example, with size 4 it
        // deletes index 3 and then index 2.
        for (int i = size() - 1; i > 1; i--) {
            this.delete(i);
        }
        
        // Codes -1, 0, 2, 4 and 5 show an alert over this form, and 1 counts as success; any other
        // code only trims the form.
        switch (status) {
            case -1: {
                Alert alert = new Alert(Strings.UnableToActivate);
                alert.setTimeout(Alert.FOREVER);
                alert.setString(Strings.UnableToActivateMessage);
                Display.getDisplay(midlet).setCurrent(alert, this);
            
                break;
            }
            case 0: {
                Alert alert = new Alert(Strings.UnknownEmail);
                alert.setTimeout(Alert.FOREVER);
                alert.setString(Strings.EmailUnknownMessage);
                Display.getDisplay(midlet).setCurrent(alert, this);
                break;
            }
            case 5: {
                Alert alert = new Alert(Strings.InvalidEmail);
                alert.setTimeout(Alert.FOREVER);
                alert.setString(Strings.ActivationEmailFailed);
                Display.getDisplay(midlet).setCurrent(alert, this);
                break;
            }
            // On success the address is saved permanently, then the listener gets the save command
            // as if it had been pressed; with no listener, the display goes back to returnTo.
            case 1: {
                Settings settings = Settings.getInstance();
                settings.saveEmail(settings.email);

                if (listener != null) {
                    listener.commandAction(this.saveCommand, this);
                }
                else {
                    Display.getDisplay(midlet).setCurrent(returnTo);
                }

                break;
            }
            case 4: {
                Alert alert = new Alert(Strings.SubscriptionExpired);
                alert.setTimeout(Alert.FOREVER);
                alert.setString(Strings.SubscriptionExpiredMessage);
                Display.getDisplay(midlet).setCurrent(alert, this);
                break;
            }
            case 2: {
                Alert alert = new Alert(Strings.EmailAlreadyInUse);
                alert.setTimeout(Alert.FOREVER);
                // Puts the typed address in place of the %1 marker in the message.
                alert.setString(Formatter.replace(Strings.EmailAlreadyActivatedMessage, "%1", this.emailField.getString()));
                Display.getDisplay(midlet).setCurrent(alert, this);
                break;
            }

        }
    }

    private void showInvalidEmail() {
        Alert alert = new Alert(Strings.InvalidEmail);
        alert.setTimeout(Alert.FOREVER);
        alert.setString(Strings.EnterValidEmail);
        Display.getDisplay(midlet).setCurrent(alert, this);
    }
}
