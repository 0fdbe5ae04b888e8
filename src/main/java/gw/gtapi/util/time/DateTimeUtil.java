package gw.gtapi.util.time;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

import karate.org.antlr.v4.runtime.misc.NotNull;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;

/**
 * Utility class for date and time business logic
 */
public abstract class DateTimeUtil
{
  /**
   * Long literals keep these products in long arithmetic.
   */
  public static final long SECONDS_PER_MINUTE = 60L;
  public static final long SECONDS_PER_HOUR = 60L * 60;
  public static final long SECONDS_PER_DAY = 24L * 60 * 60;

  public static final long MILLIS_PER_SECOND = 1000L;
  public static final long MILLIS_PER_MINUTE = 1000L * 60;
  public static final long MILLIS_PER_HOUR = 1000L * 60 * 60;
  public static final long MILLIS_IN_DAY = 1000L * 60 * 60 * 24;

  public static final long NANOS_PER_MILLISECOND = 1000000L;

  /**
   * Creates a new date from the specified year, month, and day in the default TimeZone.
   */
  @NotNull
  public static Date newDateInDefaultTimeZone(int year, @NotNull Month month, int dayOfMonth) {
    return newDate(year, month, dayOfMonth, ZoneId.systemDefault());
  }

  /**
   * Creates a new date from the specified year, month, and day in the UTC TimeZone.
   */
  @NotNull
  public static Date newDateInUTCTimeZone(int year, @NotNull Month month, int dayOfMonth) {
    return newDate(year, month, dayOfMonth, ZoneOffset.UTC);
  }

  /**
   * Creates a new date from the specified year, month, and day in the specified TimeZone.
   */
  @NotNull
  private static Date newDate(int year, @NotNull Month month, int dayOfMonth, @NotNull ZoneId zoneId) {
    return newDate(year, month, dayOfMonth, 0, 0, 0, zoneId);
  }

  /**
   * Creates a new date from the specified year, month, day, hour, and minute in the default TimeZone.
   */
  @NotNull
  public static Date newDateInDefaultTimeZone(int year, @NotNull Month month, int dayOfMonth, int hours, int minutes) {
    return newDate(year, month, dayOfMonth, hours, minutes, 0, ZoneId.systemDefault());
  }

  /**
   * Creates a new date from the specified year, month, day, hour, minute, and second in the default TimeZone.
   */
  @NotNull
  public static Date newDateInDefaultTimeZone(int year, @NotNull Month month, int dayOfMonth, int hours, int minutes, int seconds) {
    return newDate(year, month, dayOfMonth, hours, minutes, seconds, ZoneId.systemDefault());
  }

  /**
   * Creates a new date from the specified year, month, day, hour, and minute in the UTC TimeZone.
   */
  @NotNull
  public static Date newDateInUTCTimeZone(int year, @NotNull Month month, int dayOfMonth, int hours, int minutes) {
    return newDate(year, month, dayOfMonth, hours, minutes, 0, ZoneOffset.UTC);
  }

  /**
   * Creates a new date from the specified year, month, day, hour, minute, and second in the UTC TimeZone.
   */
  @NotNull
  public static Date newDateInUTCTimeZone(int year, @NotNull Month month, int dayOfMonth, int hours, int minutes, int seconds) {
    return newDate(year, month, dayOfMonth, hours, minutes, seconds, ZoneOffset.UTC);
  }

  /**
   * Creates a new date from the specified year, month, day, hour, minute, and second in the specified TimeZone
   */
  @NotNull
  private static Date newDate(int year, @NotNull Month month, int dayOfMonth, int hours, int minutes, int seconds, @NotNull ZoneId zoneId) {
    LocalDateTime localDateTime = LocalDateTime.of(year, month, dayOfMonth, hours, minutes, seconds);
    // A local time inside a daylight saving gap is moved later by the gap length. Out-of-range
    // fields throw DateTimeException from LocalDateTime.of.
    return Date.from(localDateTime.atZone(zoneId).toInstant());
  }

  /**
   * Creates a date from a 1-based month, the day and the year.
   */
  @Deprecated
  public static Date newDate(int month, int day, int year) {
    // The month is 1-based here and is shifted to the 0-based Calendar month.
    return new GregorianCalendar(year, month - 1, day).getTime();
  }

  @Deprecated
  public static Date newDateTime(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
    // Unlike newDate above, the month goes to GregorianCalendar unchanged, so it is 0-based here.
    return new GregorianCalendar(year, month, dayOfMonth, hourOfDay, minute, second).getTime();
  }

  public static Calendar newCalendar(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return cal;
  }

  /**
   * Does the given timestamp look like a valid one?
   */
  public static boolean isValidTimestamp(long timestamp) {
    // Zero, the epoch itself, counts as valid.
    return timestamp >= 0L;
  }


  public static Date convertTimestampToDate(Timestamp timestamp) {
    return timestamp == null ? null : new Date(timestamp.getTime());
  }

  /**
   * Convert date to sql.Timestamp.
   *
   * @param date The date to convert.
   * @return A Timestamp that set to the date. Null if the date is null.
   */
  public static Timestamp convertDateToTimestamp(Date date) {
    Timestamp t;
    // A Timestamp input is returned as the same instance, not a new one.
    if (date instanceof Timestamp) {
      t = (Timestamp) date;
    }
    else if (date == null) {
      t = null;
    }
    else {
      t = new Timestamp(date.getTime());
    }
    return t;
  }

  /**
   * Finds a future date that is a number of days after today's date (doesn't include time).
   *
   * @param numDays Number of days in the future to find a date for
   * @return the date that is n days in the future
   */
  public static Date getDateNumberOfDaysAfterToday(int numDays) {
    return addDays(getTodaysDate(), numDays, false);
  }

  /**
   * Finds a future date that is a number of days after today's date
   *
   * @param numDays Number of days in the future to find a date for
   * @param trim    true to trim the date to day; false to leave the time alone
   * @return the date that is n days in the future
   */
  public static Date getDateNumberOfDaysAfterToday(int numDays, boolean trim) {
    return addDays(getTodaysDate(), numDays, trim);
  }

  /**
   * Add seconds, and millisecond to a date value.
   *
   * @param d            the date or null
   * @param seconds      number of seconds to add to the date
   * @param milliseconds number of milliseconds to add to the date
   * @return the updated date. If null was input, null is returned.
   */
  public static Date addSeconds(Date d, int seconds, int milliseconds) {
    if (d == null) {
      return null;
    }

    Calendar cal = newCalendar(d);
    cal.add(Calendar.SECOND, seconds);
    cal.add(Calendar.MILLISECOND, milliseconds);
    return cal.getTime();
  }

  /**
   * Add minutes to a date value.
   *
   * @param d       the date or null
   * @param minutes number of minutes to add to the date
   * @return the updated date. If null was input, null is returned.
   */
  public static Date addMinutes(Date d, int minutes) {
    if (d == null) {
      return null;
    }

    Calendar cal = newCalendar(d);
    cal.add(Calendar.MINUTE, minutes);
    return cal.getTime();
  }

  /**
   * Add hours to a date value.
   *
   * @param d     the date or null
   * @param hours number of hours to add to the date
   * @return the updated date. If null was input, null is returned.
   */
  public static Date addHours(Date d, int hours) {
    if (d == null) {
      return null;
    }

    Calendar cal = newCalendar(d);
    cal.add(Calendar.HOUR_OF_DAY, hours);
    return cal.getTime();
  }

  /**
   * Add days to a date value.
   *
   * @param d       the date or null
   * @param numDays number of days to add to the date
   * @param trim    true to trim the date to day; false to leave the time alone
   * @return the updated date. If null was input, null is returned.
   */
  public static Date addDays(Date d, int numDays, boolean trim) {
    return addDays(d, numDays, 0, trim);
  }

  /**
   * Add days and hours to a date value.
   *
   * @param d        the date or null
   * @param numDays  number of days to add to the date
   * @param numHours number of hours to add to the date
   * @param trim     true to trim the date to day; false to leave the time alone
   * @return the updated date. If null was input, null is returned.
   */
  public static Date addDays(Date d, int numDays, int numHours, boolean trim) {
    if (d == null) {
      return null;
    }

    Calendar cal = newCalendar(d);
    cal.add(Calendar.DATE, numDays);
    // Trimming happens after the days are added but before the hours. addDays(d, 1, 6, true) gives
    // 06:00 on the next day.
    if (trim) {
      trimToDay(cal);
    }

    if (numHours != 0) {
      cal.add(Calendar.HOUR, numHours);
    }
    return cal.getTime();
  }

  /**
   * Add days, hours, and minutes to a date value.
   *
   * @param d          the date or null
   * @param numDays    number of days to add to the date
   * @param numHours   number of hours to add to the date
   * @param numMinutes number of minutes to add to the date
   * @return the updated date. If null was input, null is returned.
   */
  public static Date addDays(Date d, int numDays, int numHours, int numMinutes) {
    // This overload never trims, so the time of d is kept.
    if (d == null) {
      return null;
    }

    Calendar cal = newCalendar(d);
    cal.add(Calendar.DATE, numDays);

    cal.add(Calendar.HOUR, numHours);
    cal.add(Calendar.MINUTE, numMinutes);
    return cal.getTime();
  }

  /**
   * Add months to a date value.
   *
   * @param d         date or null
   * @param numMonths number of months to add to the date
   * @return the updated date. If null was input, null is returned.
   */
  public static Date addMonths(Date d, int numMonths) {
    if (d == null) {
      return null;
    }

    Calendar cal = newCalendar(d);
    // Calendar.add clamps the day to the end of the shorter month. Jan 31 plus one month gives the
    // last day of February.
    cal.add(Calendar.MONTH, numMonths);
    return cal.getTime();
  }

  /**
   * Add years to a date value.
   *
   * @param d        the date or null
   * @param numYears number of years to add to the date
   * @return the updated date. If null was input, null is returned.
   */
  public static Date addYears(Date d, int numYears) {
    if (d == null) {
      return null;
    }

    Calendar cal = newCalendar(d);
    cal.add(Calendar.YEAR, numYears);
    return cal.getTime();
  }

  /**
   * test to see if two date ranges overlap in time
   * note that touching end points will not (by this definition) overlap
   *
   * @return true if range A [beginA to endA] overlaps range B [beginB to endB]
   */
  public static boolean dateRangesOverlap(Date beginA, Date endA, Date beginB, Date endB) {
    Objects.requireNonNull(beginA, "beginA");
    Objects.requireNonNull(endA, "endA");
    Objects.requireNonNull(beginB, "beginB");
    Objects.requireNonNull(endB, "endB");

    // Strict comparisons: if A ends at 10:00 and B begins at 10:00, the result is false.
    return beginA.compareTo(endB) < 0 && endA.compareTo(beginB) > 0;
  }

  public static class Difference {
    private int _days;
    private int _hours;

    private Difference(int days, int hours) {
      _days = days;
      _hours = hours;
    }

    public int getDays() {
      return _days;
    }

    public int getHours() {
      return _hours;
    }
  }

  /**
   * Finds the difference between two dates. Computed by subtracting date2 from date1, so the result
   * will be negative if date2 > date1.
   *
   * @param date1 First date
   * @param date2 Second date
   * @return result of date1 - date2, returned in days and hours
   */
  public static Difference getDifference(Date date1, Date date2) {
    DateTime d1 = new DateTime(date1);
    DateTime d2 = new DateTime(date2);

    // Whole days first, then the leftover hours. A 53-hour gap gives 2 days and 53 - 48 = 5 hours.
    // When date2 is later, both parts are negative.
    Days daysBetween = Days.daysBetween(d2, d1);
    int hours = Hours.hoursBetween(d2, d1).minus(daysBetween.toStandardHours()).getHours();
    return new Difference(daysBetween.getDays(), hours);
  }

  /**
   * Finds the earlier of two dates
   *
   * @param date1 First date
   * @param date2 Second date
   * @return The date that is earlier temporally between the two dates
   */
  public static Date getEarlierOfTwoDates(Date date1, Date date2) {
    // On equal times date2 is returned. A null argument throws NullPointerException.
    if (date1.getTime() < date2.getTime()) {
      return date1;
    }
    return date2;
  }

  /**
   * Finds the later of two dates
   *
   * @param date1 First date
   * @param date2 Second date
   * @return The date that is later temporally between the two dates
   */
  public static Date getLaterOfTwoDates(Date date1, Date date2) {
    // On equal times date1 is returned.
    if (date1.getTime() < date2.getTime()) {
      return date2;
    }
    return date1;
  }

  /**
   * Nullsafe time ordering check.  Returns null if the orderings are compatible or errorMessage otherwise.
   */
  public static String validateDateTimeOrdering(Date earlierDate, Date laterDate,
                                                String errorMessage) {
    // Equal dates pass. A null on either side always passes.
    if (earlierDate != null && laterDate != null) {
      if (laterDate.before(earlierDate)) {
        return errorMessage;
      }
    }
    return null;
  }

  private static Calendar roundToHour(Date date) {
    Calendar cal = newCalendar(date);
    cal.add(Calendar.MINUTE, 30);
    cal.clear(Calendar.MINUTE);
    cal.clear(Calendar.SECOND);
    cal.clear(Calendar.MILLISECOND);
    return cal;
  }

  /**
   * Truncate this date to midnight for the same day
   */
  public static Date trimToDay(Date d) {
    Objects.requireNonNull(d, "Null date");
    return new Date(trimToDayByMS(d));
  }

  /**
   * Truncate a calendar to midnight on the same day.
   *
   * @param cal The calendar instance to truncate.
   */
  public static Calendar trimToDay(Calendar cal) {
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    return cal;
  }

  /**
   * Truncate this date to midnight on the first day of the same month
   */
  public static Date trimToMonth(Date d) {
    Objects.requireNonNull(d, "Null date");
    Calendar cal = newCalendar(d);
    cal = trimToMonth(cal);
    return cal.getTime();
  }

  /**
   * Truncate this calendar to midnight on the first day of the same month
   */
  public static Calendar trimToMonth(Calendar cal) {
    // Date is set before trimming the time. Mar 15 14:30 gives Mar 1 00:00.
    cal.set(Calendar.DATE, 1);

    return trimToDay(cal);
  }

  /**
   * Truncate a Date to midnight for January 1 on the same year.
   *
   * @param date The date to truncate.
   * @return The date.
   */
  public static Date trimToYear(Date date) {
    Objects.requireNonNull(date, "Null date");
    Calendar calendar = newCalendar(date);
    calendar = trimToYear(calendar);
    return calendar.getTime();
  }

  public static Calendar trimToYear(Calendar calendar) {
    calendar.set(Calendar.DATE, 1);
    calendar.set(Calendar.MONTH, 0);

    return trimToDay(calendar);
  }


  /**
   * Truncate a calendar to midnight for January 1 of the next year.
   *
   * @param calendar The calendar instance to set to January 1 of next year.
   * @return The calendar instance.
   */
  public static Calendar trimToStartOfNextYear(Calendar calendar) {
    // Day and month are reset before the year is incremented. Any date in 2023 gives Jan 1 2024 at
    // midnight.
    calendar.set(Calendar.DATE, 1);
    calendar.set(Calendar.MONTH, 0);

    final int currentYear = calendar.get(Calendar.YEAR);
    calendar.set(Calendar.YEAR, currentYear + 1);

    return trimToDay(calendar);
  }

  public static Date trimToStartOfNextYear(Date date) {
    Objects.requireNonNull(date, "Null date");
    Calendar calendar = newCalendar(date);
    calendar = trimToStartOfNextYear(calendar);
    return calendar.getTime();
  }

  public static Date trimToMinute(Date date) {
    Calendar calendar = newCalendar(date);
    calendar = trimToMinute(calendar);
    return calendar.getTime();
  }

  public static Calendar trimToMinute(Calendar calendar) {
    calendar.clear(Calendar.SECOND);
    calendar.clear(Calendar.MILLISECOND);
    return calendar;
  }

  /**
   * Determines if the check date is past the due date
   * <p>
   * Note that this compares trimmed values, so the day that the payment is actually due on is not considered overdue.
   *
   * @param dueDate   the date on which payment is due
   * @param checkDate current date we want to use to check if due
   * @return true if the check date is past the due date
   */
  public static boolean isOverdue(Date dueDate, Date checkDate) {
    // With numDays 0, a checkDate on the due day is false, and any later day is true.
    return isDueWithin(dueDate, checkDate, 0);
  }

  /**
   * Determines if a date will be due within the provided number of days.
   *
   * @param dueDate   the upcoming due date
   * @param checkDate the date to use as today's date
   * @param numDays   the number of days to check for
   * @return true indicates the checkDate + numDays is after the dueDate
   */
  public static boolean isDueWithin(Date dueDate, Date checkDate, int numDays) {
    if (dueDate == null || checkDate == null) {
      return false;
    }

    // compare as if both dates have no time
    // i.e. 'trim' the dates to days
    long dueDateMS = trimToDayByMS(dueDate);
    long checkDateMS = addDaysByMS(checkDate, numDays, true);
    // The comparison is strict, so the due date itself does not count. With numDays 3 and
    // checkDate Jan 1, a due date of Jan 4 gives false and Jan 3 gives true.
    return checkDateMS > dueDateMS;
  }

  private static long trimToDayByMS(Date date) {
    Calendar cal = newCalendar(date);
    cal = trimToDay(cal);
    return cal.getTime().getTime();
  }

  /**
   * Adds numDays to date.  If trim is true then it's resulting date
   * is trimmed to the day.
   *
   * @param date    A given date
   * @param numDays The number of days to add to date
   * @param trim    true to trim the result to day; false to leave the time alone
   * @return The date trim(date + numDays)
   */
  static long addDaysByMS(Date date, int numDays, boolean trim) {
    if (numDays == 0) {
      return trim ? trimToDayByMS(date) : date.getTime();
    }
    // numDays * MILLIS_IN_DAY is computed in long, because the constant is long, so large day
    // counts do not overflow int.
    long ms = trim ? trimToDayByMS(date) : date.getTime();
    ms = ms + (numDays * MILLIS_IN_DAY);
    // Across a daylight saving change, midnight plus 24 hours lands off midnight. Over a 23-hour
    // day it lands at 01:00 of the target day. Over a 25-hour day it lands at 23:00 the day
    // before. Adding one hour before trimming puts both cases on midnight of the intended day.
    if (trim) {
      // handle daylight savings time
      ms = trimToDayByMS(new Date(ms + MILLIS_PER_HOUR));
    }
    return ms;
  }

  private static Calendar getCalendarSetToNow() {
    Date today = new Date();
    return newCalendar(today);
  }

  /**
   * Maximum date between the two dates specified.
   * If one or the other is null return the remaining date
   * Otherwise return the latest date
   *
   * @param d1 Some date
   * @param d2 Some other date
   * @return The latest date
   */
  public static Date maxDate(Date d1, Date d2) {
    if (d1 == null) {
      return d2;
    }
    if (d2 == null) {
      return d1;
    }
    // Equal dates return d2.
    return d1.after(d2) ? d1 : d2;
  }

  /**
   * Minimum date between the two dates specified.
   * If one or the other is null return the remaining date
   * Otherwise return the earliest date
   *
   * @param d1 Some date
   * @param d2 Some other date
   * @return The earliest date
   */
  public static Date minDate(Date d1, Date d2) {
    if (d1 == null) {
      return d2;
    }
    if (d2 == null) {
      return d1;
    }
    // Equal dates return d2.
    return d1.before(d2) ? d1 : d2;
  }

  /**
   * The current date and time (includes time)
   *
   * @return the current date and time
   */
  public static Date getNow() {
    return new Date();
  }

  /**
   * Returns Today's date according to the server date settings
   */
  public static Date getTodaysDate() {
    Calendar cal = getCalendarSetToNow();
    int date = cal.get(Calendar.DATE);
    int month = cal.get(Calendar.MONTH);
    int year = cal.get(Calendar.YEAR);
    // clear() zeroes the hour, minute, second and millisecond fields, so the result is midnight in
    // the default time zone.
    cal.clear();
    cal.set(year, month, date);
    return cal.getTime();
  }

  /**
   * Returns tomorrow's date according to the server date settings
   */
  public static Date getTomorrowsDate() {
    Calendar cal = getCalendarSetToNow();
    // The day is added before year, month and date are read, so Dec 31 rolls over to Jan 1 of the
    // next year.
    cal.add(Calendar.DAY_OF_MONTH, 1);
    int date = cal.get(Calendar.DATE);
    int month = cal.get(Calendar.MONTH);
    int year = cal.get(Calendar.YEAR);
    cal.clear();
    cal.set(year, month, date);
    return cal.getTime();
  }

  /**
   * Returns yesterdays's date according to the server date settings
   */
  public static Date getYesterdaysDate() {
    Calendar cal = getCalendarSetToNow();
    // Read after subtracting, so Jan 1 becomes Dec 31 of the previous year.
    cal.add(Calendar.DAY_OF_MONTH, -1);
    int date = cal.get(Calendar.DATE);
    int month = cal.get(Calendar.MONTH);
    int year = cal.get(Calendar.YEAR);
    cal.clear();
    cal.set(year, month, date);
    return cal.getTime();
  }

  /**
   * Returns the date, at midnight, of the Sunday that starts the current week (today on a Sunday)
   * according to the server date settings
   */
  public static Date getWeekStartDate() {
    Calendar cal = getCalendarSetToNow();
    int date = cal.get(Calendar.DATE) - (cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
    int month = cal.get(Calendar.MONTH);
    int year = cal.get(Calendar.YEAR);
    cal.clear();
    cal.set(year, month, date);
    return cal.getTime();
  }

  public static int getYear(Date date) {
    Calendar cal = newCalendar(date);
    return cal.get(Calendar.YEAR);
  }

  /**
   * Example: 3661 gives "1:01:01" and 61 gives "1:01". A null argument throws NullPointerException
   * on unboxing.
   */
  public static String secondsToElapsedTime(Integer seconds) {
    final int days = seconds / (60 * 60 * 24);
    final int hours = seconds / (60 * 60) - days * 24;
    final int mins = (seconds % (60 * 60)) / 60;
    final int secs = seconds % 60;
    StringBuilder time = new StringBuilder();
    if (days > 0) {
      time.append(days);
      time.append(":");
    }

    if (hours > 0 && days > 0) {
      if (hours < 10) {
        time.append("0");
      }

      time.append(hours);
      time.append(":");
    }
    else if (hours > 0) {
      time.append(hours);
      time.append(":");
    }
    else if (days > 0) {
      time.append("00:");
    }

    if ((hours > 0 || days > 0) && mins < 10) {
      time.append("0");
    }

    time.append(mins);
    time.append(":");
    if (secs < 10) {
      time.append("0");
    }

    time.append(secs);
    return time.toString();
  }

  public static int getDifferenceInDays(Date date1, Date date2) {
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date1);
    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(date2);
    if (cal1.after(cal2)) { // dates are in reversed order
      Calendar temp = cal1;
      cal1 = cal2;
      cal2 = temp;
    }

    // Only calendar days are counted, and time of day is ignored. The result is never negative,
    // because the dates were put in order above.
    int days = cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR);
    int y2 = cal2.get(Calendar.YEAR);

    // Each earlier year adds its actual length. Dec 31 2023 to Jan 1 2024 gives 1 - 365 + 365 = 1.
    while (cal1.get(Calendar.YEAR) < y2) {
      days += cal1.getActualMaximum(Calendar.DAY_OF_YEAR);
      cal1.add(Calendar.YEAR, 1);
    }

    return days;
  }

  public static Date setYearMonthDayFromDate(Date destination, Date dateSource) {
    // A null on either side returns null, not the other date.
    if (destination == null || dateSource == null) {
      return null;
    }

    Calendar c1 = newCalendar(destination);
    Calendar c2 = newCalendar(dateSource);
    c1.set(Calendar.YEAR, c2.get(Calendar.YEAR));
    c1.set(Calendar.MONTH, c2.get(Calendar.MONTH));
    c1.set(Calendar.DAY_OF_MONTH, c2.get(Calendar.DAY_OF_MONTH));
    return c1.getTime();
  }

  public static Date setHourMinuteSecondFromDate(Date destination, Date timeSource) {
    if (destination == null || timeSource == null) {
      return null;
    }

    Calendar c1 = newCalendar(destination);
    Calendar c2 = newCalendar(timeSource);
    c1.set(Calendar.HOUR_OF_DAY, c2.get(Calendar.HOUR_OF_DAY));
    c1.set(Calendar.MINUTE, c2.get(Calendar.MINUTE));
    c1.set(Calendar.SECOND, c2.get(Calendar.SECOND));
    c1.set(Calendar.MILLISECOND, c2.get(Calendar.MILLISECOND));
    return c1.getTime();
  }

}
