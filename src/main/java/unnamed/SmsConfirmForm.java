/*
 * Asks whether to send a given text to a given number as an SMS. The constructor fills %1 with the
 * text and %2 with the number in the template, shows the form at once, and offers yes and no. Yes
 * starts an SmsSender on its own thread with this form as its listener. After a send, the sender
 * calls showResult, which swaps the message for the confirmation and the yes and no commands for
 * back. No and back return to the screen passed in as disp.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class SmsConfirmForm
        extends Form
        implements CommandListener, SmsResultListener {
    private String messageText;
    private String phoneNumber;
    private Command okCommand = new Command("Ja", Command.SCREEN, 1);
    private Command noCommand = new Command("Nei", Command.STOP, 1);
    private Command backCommand = new Command("Tilbake", Command.BACK, 1);
    private Display display;
    private Displayable previous;
    private StringItem messageItem;

    public SmsConfirmForm(String number, String text, Displayable disp, Display disp2) {
        super(Strings.Subscription);
        previous = disp;
        display = disp2;
        phoneNumber = number;
        messageText = text;

        String message = Strings.InvalidSubscriptionTemplate;

        message = Formatter.replace(message, "%1", text);
        message = Formatter.replace(message, "%2", number);

        messageItem = new StringItem("", message);
        this.append(messageItem);

        this.addCommand(okCommand);
        this.addCommand(noCommand);
        this.setCommandListener(this);

        display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == noCommand || c == backCommand) {
            display.setCurrent(previous);
        }
        if (c == okCommand) {
            SmsSender sender = new SmsSender(phoneNumber, messageText, this);
            Thread t = new Thread(sender);
            t.start();
        }
    }

    /**
     * Called from the sender's thread once the message has gone out.
     */
    public final void showResult() {
        this.deleteAll();
        this.append(Strings.SmsSentConfirmation);
        this.removeCommand(okCommand);
        this.removeCommand(noCommand);
        this.addCommand(backCommand);
    }
}
