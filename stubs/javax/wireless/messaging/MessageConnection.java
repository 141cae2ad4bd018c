/*
 * Stand-in for the Wireless Messaging API (JSR 120): an SMS connection, opened by
 * Connector.open("sms://NUMBER") to send or "sms://:PORT" to receive. See stubs/README.md.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;

    Message receive() throws IOException;

    void setMessageListener(MessageListener listener) throws IOException;
}
