/*
 * Stand-in for the Wireless Messaging API (JSR 120): a text SMS. See stubs/README.md.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
