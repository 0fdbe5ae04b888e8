/*
 * Exercises DateTimeUtil's date arithmetic and formatting with fixed dates so that each result is
 * exact. The daylight-saving test switches the JVM default zone to New York around the 2024 clock
 * changes. The other tests build dates in UTC or in the default zone and check day and hour
 * differences, range overlap, the ordering message, overdue checks, month clamping, the start of
 * the week and elapsed-time text.
 */
package gw.gtapi.util.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DateTimeUtilTest {

    @Test
    public void addDaysKeepsMidnightAcrossDaylightSavingChanges() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so the finally block restores it.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            Date beforeSpring = DateTimeUtil.newDateInDefaultTimeZone(2024, Month.MARCH, 9, 15, 30);
            // With truncation, one day after 15:30 on 9 March lands at midnight on 10 March, the
            // day the clocks spring forward.
            assertEquals(DateTimeUtil.newDateInDefaultTimeZone(2024, Month.MARCH, 10), DateTimeUtil.addDays(beforeSpring, 1, true));
            // addDaysByMS returns epoch milliseconds, hence getTime() on the expected date.
            // Because 10 March has only 23 hours, a flat 48 hours from midnight on the 9th would
            // end at 01:00 on the 11th, but midnight is expected.
            assertEquals(DateTimeUtil.newDateInDefaultTimeZone(2024, Month.MARCH, 11).getTime(), DateTimeUtil.addDaysByMS(beforeSpring, 2, true));
            Date beforeFall = DateTimeUtil.newDateInDefaultTimeZone(2024, Month.NOVEMBER, 2, 15, 30);
            // Because 3 November has 25 hours, a flat 48 hours from midnight on the 2nd would end
            // at 23:00 on the 3rd; midnight on the 4th is still expected.
            assertEquals(DateTimeUtil.newDateInDefaultTimeZone(2024, Month.NOVEMBER, 4).getTime(), DateTimeUtil.addDaysByMS(beforeFall, 2, true));
            // Without truncation the time of day, 15:30, is kept.
            assertEquals(DateTimeUtil.newDateInDefaultTimeZone(2024, Month.NOVEMBER, 3, 15, 30), DateTimeUtil.addDays(beforeFall, 1, false));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void differencesOrderingAndDueDates() {
        Date start = DateTimeUtil.newDateInUTCTimeZone(2024, Month.JANUARY, 1, 0, 0);
        // 53 hours is 2 days and 5 hours, and the next two assertions split it into those parts.
        Date later = DateTimeUtil.addHours(start, 53);
        assertEquals(2, DateTimeUtil.getDifference(later, start).getDays());
        assertEquals(5, DateTimeUtil.getDifference(later, start).getHours());
        // Reversing the arguments makes the difference negative.
        assertEquals(-2, DateTimeUtil.getDifference(start, later).getDays());
        // Counted from one day before the start, the gap is 77 hours, which gives 3 days.
        assertEquals(3, DateTimeUtil.getDifferenceInDays(later, DateTimeUtil.addDays(start, -1, false)));

        Date tenOClock = DateTimeUtil.addHours(start, 10);
        // Ranges that only touch at ten o'clock do not count as overlapping.
        assertFalse(DateTimeUtil.dateRangesOverlap(start, tenOClock, tenOClock, later));
        // These arguments put the later date first, and the call returns the supplied message.
        assertEquals("late", DateTimeUtil.validateDateTimeOrdering(later, start, "late"));
        // A gap of five hours between the two dates is not overdue, but a gap of one day is.
        assertFalse(DateTimeUtil.isOverdue(start, DateTimeUtil.addHours(start, 5)));
        assertTrue(DateTimeUtil.isOverdue(start, DateTimeUtil.addDays(start, 1, false)));
        // 31 January plus one month clamps to 29 February 2024.
        assertEquals(DateTimeUtil.newDateInDefaultTimeZone(2024, Month.FEBRUARY, 29),
                DateTimeUtil.addMonths(DateTimeUtil.newDateInDefaultTimeZone(2024, Month.JANUARY, 31), 1));
    }

    @Test
    public void weekStartDateIsThisWeeksSunday() {
        // Converting in the system zone makes the local date comparable with LocalDate.now().
        LocalDate weekStart = DateTimeUtil.getWeekStartDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        long daysAgo = ChronoUnit.DAYS.between(weekStart, LocalDate.now());
        assertTrue(weekStart.getDayOfWeek() == DayOfWeek.SUNDAY && daysAgo >= 0 && daysAgo < 7);
    }

    @Test
    public void secondsToElapsedTime() {
        // Units appear only from the largest non-zero one down. The leading unit is unpadded and
        // the rest take two digits, so 86461 seconds (1 day, 0 hours, 1 minute, 1 second) prints
        // as 1:00:01:01.
        assertEquals("0:05", DateTimeUtil.secondsToElapsedTime(5));
        assertEquals("1:01", DateTimeUtil.secondsToElapsedTime(61));
        assertEquals("1:01:01", DateTimeUtil.secondsToElapsedTime(3661));
        assertEquals("1:01:01:01", DateTimeUtil.secondsToElapsedTime(90061));
        assertEquals("1:00:01:01", DateTimeUtil.secondsToElapsedTime(86461));
    }
}
