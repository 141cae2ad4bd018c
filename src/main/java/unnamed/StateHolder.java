/*
 * Two parallel vectors in which index i pairs a title with its address; put appends to both and
 * clear empties both, keeping them aligned.
 */
package unnamed;

import java.util.Vector;

/**
 * Ordered title/url pairs of the news feed list.
 */
public final class StateHolder {
    public Vector keys = new Vector();
    public Vector values = new Vector();

    public final void clear() {
        keys.removeAllElements();
        values.removeAllElements();
    }

    public final void put(String key, String value) {
        keys.addElement(key);
        values.addElement(value);
    }
}
