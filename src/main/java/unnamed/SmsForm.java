/*
 * Asks for a phone number and sends the given message text to it on a separate thread through
 * SmsSender, which reports back to showResult. Back returns to the screen that was current when
 * the form was built.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SmsForm extends Form implements CommandListener, SmsResultListener
{
	private Command sendCommand = new Command(Strings.Send, Command.OK, 1);
	private Command backCommand = new Command(Strings.Back, Command.BACK, 1);

	/**
	 * The phone number entered by the user, limited to 15
	 * characters.
	 */
	public TextField numberField = new TextField(Strings.Phonenumber, "", 15, TextField.PHONENUMBER);

	private String messageText;
	private Displayable previous;
	private Display display;

	public SmsForm(Display display, String messageText)
	{
		super(Strings.Send + " " + Strings.Sms);

		this.messageText = messageText;
		// Captured at construction, so the form must be created before it is shown.
		previous = display.getCurrent();
		this.display = display;

		append(numberField);
		addCommand(sendCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command com, Displayable disp)
	{
		if (com == sendCommand)
		{
			SmsSender sender = new SmsSender(numberField.getString(), messageText,
					this);

			// The send runs on a new thread so the UI thread stays free while it happens.
			Thread thread = new Thread(sender);

			thread.start();
		}
		else if (com == backCommand)
		{
			display.setCurrent(previous);
		}
	}

	/**
	 * Adds a confirmation line to the form; each send adds another line.
	 */
	public final void showResult()
	{
		append("SMS " + Strings.Sent);
	}
}
