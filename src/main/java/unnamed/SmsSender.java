package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
        implements Runnable {
    private String phoneNumber;
    private String messageText;
    private SmsResultListener listener;

    public SmsSender(String number, String text, SmsResultListener listener) {
        this.listener = listener;
        this.phoneNumber = number;
        this.messageText = text;
    }

    private void sendSms() {
        MessageConnection connection = null;
        try {
            String address = new StringBuffer()
                    .append("sms://")
                    .append(phoneNumber)
                    .toString();
            System.out.println(new StringBuffer()
                    .append("Sending sms: ")
                    .append(address).toString());
            connection = (MessageConnection) Connector.open(address);
            TextMessage textmessage = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            textmessage.setPayloadText(messageText);
            connection.send(textmessage);
            System.out.println("SMS Sent");
            // The listener is called only after send returns, and before the connection is closed.
            listener.showResult();
            connection.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            // A send that failed after the connection opened still releases it.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception closing) {
                }
            }
        }
    }

    public final void run() {
        try {
            sendSms();
        } catch (Exception e) {
            // Ignore. Error has been handled before.
        }
    }
}
