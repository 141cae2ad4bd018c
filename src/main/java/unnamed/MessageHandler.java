package unnamed;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Receives one incoming SMS and parses its text as live data.
 */
public final class MessageHandler implements Runnable {
    private MessageConnection connection;

    /**
     * With now set the message is read before the constructor returns, so what the caller shows
     * next holds it; otherwise it is read on a thread of its own.
     */
    public MessageHandler(MessageConnection connection, boolean now) {
        this.connection = connection;
        if (now) {
            // receive blocks until a message arrives, so with now the caller waits on its own
            // thread.
            run();
        } else {
            new Thread(this).start();
        }
    }

    public final void run() {
        try {
            Message message = connection.receive();
            if (message instanceof TextMessage) {
                // The parser is kept only for what it stores; a message that is not text is
                // dropped.
                new LiveMatchParser(((TextMessage) message).getPayloadText());
            }
        } catch (Exception e) {
            LeagueService.logError("SMS: " + e.getMessage());
        }
    }
}
