/*
 * Stand-in for the Wireless Messaging API (JSR 120), which neither MicroEmulator nor any
 * registry serves: the members the app calls, no more. See stubs/README.md.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
