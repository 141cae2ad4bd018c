/*
 * Formats a millisecond count as its digits followed by "ms", so 250 gives "250ms".
 */
package unnamed;

public final class TimeFormat {
    public static String formatMillis(long millis) {
        return new StringBuffer()
                .append(millis)
                .append("ms")
                .toString();
    }

}
