package unnamed;

import java.util.Date;

/**
 * Turns values into the text the store keeps, and back.
 */
public final class StringCodec {
    public static String encode(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * A stored time (milliseconds) as the text of DateTime.format(true).
     */
    public static String decode(String stored) {
        // Stored text that is not a number throws NumberFormatException.
        return DateTime.fromDate(new Date(Long.parseLong(stored))).format(true);
    }

    /**
     * Whole hours by which the given clock is ahead of the phone's, rounded to the nearest hour.
     */
    public static int hoursAhead(Date date) {
        long ahead = date.getTime() - System.currentTimeMillis();
        // Rounds half away from zero: 1.5 h ahead (5,400,000 ms) gives 2, 1.5 h behind gives -2,
        // 29 minutes gives 0.
        long hours = (Math.abs(ahead) + 1800000L) / 3600000L;
        return (int) (ahead < 0 ? -hours : hours);
    }
}
