/*
 * A form where you enter a phone number and a message to recommend the app. Send builds the SMS
 * text, adds the download links and hands it to SmsSender on a new thread. showResult then shows
 * an alert and returns to this form. Back returns to the screen that was current when the form was
 * built.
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

/**
 * Form for texting a friend a recommendation; it is told through SmsResultListener when the send
 * finishes.
 */
public final class TipAFriendScreen extends Form implements CommandListener, SmsResultListener {

    private final Display display;
    private final Displayable previousScreen;

    public TextField phoneField;
    public TextField messageField;

    public Command backCommand = new Command(Strings.Back, Command.BACK, 1);
    public Command sendCommand = new Command(Strings.Send, Command.OK, 2);

    /**
     * Field initializers run before the constructor body, so LeagueService.currentLeague must already be set
     * when this screen is created.
     */
    public String shareText = Strings.UsefulProgramForFollowing + " " + LeagueService.currentLeague.leagueId;
    private final String smsText;
    private MIDlet midlet;

    public TipAFriendScreen(Display display, MIDlet m) {
        super(Strings.TipFriend);
        this.midlet = m;
        this.phoneField = new TextField("", "", 15, TextField.ANY);
        // Leagues of type 2 replace the default text with one that leaves out the league id.
        if (LeagueService.currentLeague.type == 2) {
            this.shareText = Strings.UsefulProgram;
        }
        this.smsText = Strings.Send + " " + LeagueService.sportType + " to 2004";
        // The field's capacity leaves room for smsText within 600 characters, e.g. a 20-character
        // smsText leaves 580.
        this.messageField = new TextField("", "", 600 - this.smsText.length(), TextField.ANY);

        this.previousScreen = display.getCurrent();
        this.display = display;
        try {
            buildForm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showResult() {
        Alert alert = new Alert("Matchday");
        alert.setTimeout(Alert.FOREVER);
        alert.setString("SMS " + Strings.Sent);
        // The alert stays until dismissed, then this form is shown again.
        Display.getDisplay(midlet).setCurrent(alert, this);
    }

    private void buildForm() throws Exception {
        this.setCommandListener(this);

        this.addCommand(this.backCommand);
        this.addCommand(this.sendCommand);

        this.phoneField.setLabel(Strings.Phonenumber + ":");
        this.phoneField.setConstraints(TextField.PHONENUMBER);
        this.messageField.setLabel(Strings.Message + ":");
        this.messageField.setString(this.shareText);
        this.append(this.phoneField);
        this.append(this.messageField);
    }

    public final void commandAction(final Command c, final Displayable d) {
        if (c == this.sendCommand) {
            String message = "";
            // An empty message field falls back to the default share text.
            if (this.messageField.getString().equals("")) {
                message += this.shareText + "\n";
            } else {
                message += this.messageField.getString() + "\n";
            }

            Settings.save();
            // The sport-type line is added only when the language code is "no".
            if (Strings.LanguageCode.equals("no")) {
                message += this.smsText + '\n';
            }

            message += "Java enabled phone\nhttp://www.scoreline.example/get_app.jsp?type=j2me&lang=" + Strings.LanguageCode;
            message += "\nWindows Mobile\nhttp://www.scoreline.example/get_app.jsp?type=WM&lang=" + Strings.LanguageCode;

            SmsSender sender = new SmsSender(this.phoneField.getString(), message, this);
            // The send runs on its own thread, so commandAction returns at once and the result
            // arrives later through showResult.
            Thread thread = new Thread(sender);
            thread.start();
        } else if (c == this.backCommand) {
            this.display.setCurrent(this.previousScreen);
        }
    }
}
