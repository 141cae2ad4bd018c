/*
 * Stand-in for the phone's SMS device, which MicroEmulator does not have. MicroEmulator's
 * Connector.open("sms://...") creates this class. Sending ("sms://NUMBER") prints the number and
 * the text on standard output, where the person running the app sees it; a message with no number
 * is refused, as a phone refuses it. Receiving
 * ("sms://:PORT") listens on 127.0.0.1:PORT: each TCP connection's text becomes one incoming
 * TextMessage, and the listener is told. See stubs/README.md.
 */
package org.microemu.cldc.sms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * open() gives a receiving Server for an address that starts with a colon and a sending Client
 * otherwise. Each Server runs a daemon thread that queues one message per accepted peer, and
 * receive() returns them oldest first, checking every second whether the socket has closed.
 */
public class Connection implements ClosedConnection {

    public javax.microedition.io.Connection open(String name) throws IOException {
        String address = name.startsWith("sms://") ? name.substring(6) : name;
        if (address.startsWith(":")) {
            return new Server(Integer.parseInt(address.substring(1)));
        }
        return new Client(address);
    }

    static final class Text implements TextMessage {
        private final String address;
        private String text;

        Text(String address, String text) {
            this.address = address;
            this.text = text;
        }

        public String getAddress() {
            return address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }

    static class Client implements MessageConnection {
        private final String number;

        Client(String number) {
            this.number = number;
        }

        /**
         * The type argument is ignored and a text message is always returned, whereas the JSR 120
         * API throws IllegalArgumentException for a type it does not define.
         */
        public Message newMessage(String type) {
            return new Text(number, null);
        }

        public void send(Message message) throws IOException {
            if (message.getAddress() == null || message.getAddress().equals("")) {
                throw new IllegalArgumentException("The message has no address");
            }
            System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
            System.out.flush();
        }

        public Message receive() throws IOException {
            throw new IOException("A client connection receives nothing");
        }

        public void setMessageListener(MessageListener listener) throws IOException {
            throw new IOException("A client connection receives nothing");
        }

        public void close() {
        }
    }

    static final class Server extends Client implements Runnable {
        private final ServerSocket socket;
        private final Vector inbox = new Vector();
        private MessageListener listener;

        Server(int port) throws IOException {
            super("");
            socket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
            Thread thread = new Thread(this, "sms-port-" + port);
            thread.setDaemon(true);
            thread.start();
        }

        public void run() {
            while (!socket.isClosed()) {
                try (Socket peer = socket.accept()) {
                    InputStream in = peer.getInputStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int read; (read = in.read(buffer)) != -1;) {
                        text.write(buffer, 0, read);
                    }
                    MessageListener told;
                    synchronized (this) {
                        inbox.addElement(new Text(peer.getInetAddress().getHostAddress(), text.toString("UTF-8")));
                        notifyAll();
                        told = listener;
                    }
                    if (told != null) {
                        told.notifyIncomingMessage(this);
                    }
                } catch (IOException e) {
                    // closed, or one sender broke off: wait for the next
                }
            }
        }

        public synchronized Message receive() throws IOException {
            while (inbox.isEmpty()) {
                if (socket.isClosed()) {
                    throw new IOException("Connection closed");
                }
                try {
                    wait(1000);
                } catch (InterruptedException e) {
                    throw new IOException("Interrupted");
                }
            }
            Message message = (Message) inbox.elementAt(0);
            inbox.removeElementAt(0);
            return message;
        }

        public synchronized void setMessageListener(MessageListener listener) {
            this.listener = listener;
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
