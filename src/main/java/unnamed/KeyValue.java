/*
 * Holds a key and value pair that can be built from, or encoded back to, one string joined by a
 * pipe.
 */
package unnamed;

import java.util.Vector;

public final class KeyValue {

    public String key = "";
    public String value = "";
    public Vector entries = new Vector();

    public KeyValue(String s, String s1) {
        key = s;
        value = s1;
    }

    public KeyValue(String s) {
        // Splits at the first pipe only; with no pipe or a leading pipe, as in "|x", both fields
        // stay empty.
        int i = s.indexOf("|");
        if (i > 0) {
            key = s.substring(0, i);
            value = s.substring(i + 1);
        }
    }

    public String encode() {
        return key + "|" + value;
    }
}
