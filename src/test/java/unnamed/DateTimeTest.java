/*
 * Checks how DateTime.parse reads month, day, hour and minute from a digit string, and how
 * DateTime compares two times.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateTimeTest {
    @Test
    public void monthsBeforeTheSeasonStartRollIntoTheNextYear() {
        // March comes before month 7, so the year 2026 becomes 2027, while December further down
        // keeps 2026. The month field holds 2 for "03", one less than written.
        DateTime march = DateTime.parse("03141530", 2026, 7, 0);
        assertEquals(2027, march.year);
        assertEquals(2, march.month);
        assertEquals(14, march.day);
        assertEquals(15, march.hour);
        assertEquals(30, march.minute);
        assertEquals(2026, DateTime.parse("12011800", 2026, 7, 0).year);
        // Four digits carry no hour, so parse gives null.
        assertNull(DateTime.parse("0314", 2026, 7, 0));
    }

    @Test
    public void theServerHoursAheadAreTakenOff() {
        // Hour 15 minus the 2 passed last gives 13, and a string without minutes still parses.
        assertEquals(13, DateTime.parse("031415", 2026, 0, 2).hour);
    }

    @Test
    public void equalTimesAreAfterOnlyWhenAsked() {
        DateTime a = DateTime.parse("03141530", 2026, 0, 0);
        DateTime b = DateTime.parse("03141530", 2026, 0, 0);
        assertTrue(a.isAfter(b, true));
        assertFalse(a.isAfter(b, false));
        assertTrue(DateTime.parse("03141531", 2026, 0, 0).isAfter(b, false));
        // With the flag set, a time on March 14 is still not after April 1.
        assertFalse(b.isAfter(DateTime.parse("04010000", 2026, 0, 0), true));
        assertTrue(a.isSameDay(DateTime.parse("03140900", 2026, 0, 0)));
    }
}
