/*
 * Generates random test data and date strings. Every random helper draws from the single
 * SecureRandom returned by getSecureRandom. Names and license numbers are a prefix joined to a
 * random number. Phone numbers and official IDs are built by walking a pattern string and
 * replacing each N with a digit. Date helpers either format the current time or parse and shift
 * ISO date strings.
 */
package gw.gtapi.util;

import java.security.SecureRandom;
import java.text.ParseException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.ISODateTimeFormat;

public class Utilities {

  /**
   * Holds the shared SecureRandom, created on first use.
   */
  private static class LazySecureRandomHolder {
    /**
     * The holder is initialised only when getSecureRandom first reads INSTANCE, and JVM class
     * initialisation gives every thread the same generator.
     */
    static final SecureRandom INSTANCE = new SecureRandom();
  }

  /**
   * @return instance of java.security.SecureRandom
   */
  public static SecureRandom getSecureRandom() {
    return LazySecureRandomHolder.INSTANCE;
  }

  public static int getRandomNumberMinMax(int min, int max) {
    return getRandomNumberMinMaxScale(min, max, 1);
  }

  public static int getRandomNumberMinMaxScale(int min, int max, int scale) {
    // Returns scale times a value from min+1 to max: with min 5 and max 10, nextInt(5) gives 0 to
    // 4, and adding 1 and 5 gives 6 to 10. max must exceed min, because nextInt rejects a bound of
    // zero or less.
    return scale * (min + (getSecureRandom().nextInt(max - min) + 1));
  }

  public static String getRandomNumberMinMaxScaleAsString(int min, int max, int scale) {
    return String.valueOf(scale * (min + (getSecureRandom().nextInt(max - min) + 1)));
  }

  /**
   * @return "testUser" followed by a random number and a trailing "1"
   */
  public static String getTestDataUserName() {
    return "testUser" + getSecureRandom().nextInt(Integer.MAX_VALUE) + 1;
  }

  public static String getTestDataUserName(String namePrefix) {
    // As in getTestDataUserName, the 1 is appended as a character after the number rather than
    // added to it.
    return namePrefix + getSecureRandom().nextInt(Integer.MAX_VALUE) + 1;
  }

  public static String getRandomName(String prefix) {
    // The parentheses make the +1 arithmetic, giving 1 to Integer.MAX_VALUE without overflow.
    return prefix + (getSecureRandom().nextInt(Integer.MAX_VALUE) + 1);
  }

  public static String getRandomNamePrefixSuffix(String prefix, String suffix) {
    return prefix + (getSecureRandom().nextInt(Integer.MAX_VALUE) + 1) + suffix;
  }

  public static String getDateWithDayOffset(long dayOffset, boolean isDateTimeFormat) {
    String adjustedDate = ZonedDateTime.now(ZoneOffset.UTC).plusDays(dayOffset).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    // The first 19 characters of the UTC date-time, which always shows the seconds, are the date and
    // time to the second. The fraction is dropped before "Z" is appended.
    return isDateTimeFormat ? adjustedDate.substring(0, 19) + "Z" : adjustedDate.substring(0, 10);
  }

  public static String getCurrentDateTime() {
    return getDateWithDayOffset(0, true);
  }

  public static String getCurrentDate() {
    return getDateWithDayOffset(0, false);
  }

  public static String addMonthsToISODateString(String dateStr, int numMonths) throws ParseException {
    // The input must be yyyy-MM-dd. plusMonths clamps to the last valid day, so the 31st moved
    // into a 30-day month becomes the 30th.
    DateTime dt = ISODateTimeFormat.date().parseDateTime(dateStr).plusMonths(numMonths);
    return ISODateTimeFormat.date().print(dt);
  }

  public static String currentISODateString() throws ParseException {
    // Uses the current date in the default time zone, whereas getCurrentDate uses UTC.
    return ISODateTimeFormat.date().print(new LocalDate());
  }

  public static Date iso8601StringtoDate(String text) {
    // Any time part is discarded, and the result is midnight of that date in the default time
    // zone.
    return ISODateTimeFormat.dateTimeParser().parseLocalDate(text).toDate();
  }

  /**
   * @return birthday string as "yyyy-mm-dd" format
   */
  public static String getRandomBirthday() {
    DateTime birthday = new DateTime().minusYears(16);
    DateTime originDate = new DateTime().minusYears(99);
    int days = Days.daysBetween(originDate, birthday).getDays();
    // nextInt(days + 1) picks 0 to days inclusive, so both the 99-year and the 16-year boundary
    // dates can occur.
    LocalDate randomDate = originDate.plusDays(getSecureRandom().nextInt(days + 1)).toLocalDate();
    return randomDate.toString();
  }

  public static String getRandomLicenseNumber(String prefix, Integer maxValue) {
    return prefix + (getSecureRandom().nextInt(maxValue) + 1);
  }

  /**
   * Creates a phone number as: NNN-NNN-NNNN, NNN-NNN-NNN-NNNN
   */
  public static String getRandomPhoneNumber(boolean isInternational) {
    String phoneFormat = "NNN-NNN-NNNN";
    int numberOfPrefixes = 1;
    if (isInternational) {
      phoneFormat = "+NNN-NNN-NNN-NNNN";
      numberOfPrefixes = 2;
    }
    final String numberChar = "0123456789";
    StringBuilder phoneNumber = new StringBuilder();
    int prefixCount = 0;
    // prefixCount counts the dashes seen so far. While it is below numberOfPrefixes, digits are
    // restricted: that covers the first group for domestic numbers and the first two groups for
    // international ones, since the leading + is not counted.
    for (int i = 0; i < phoneFormat.length(); i++) {
      if (phoneFormat.charAt(i) == 'N') {
        // Check for correct prefix and also make sure international numbers
        // don't start with 0's (e.g., 091...)
        if (prefixCount < numberOfPrefixes) {
          // nextInt(7) + 1 selects 1 to 7, so "NNN-NNN-NNNN" gets three digits from 1 to 7 and
          // then seven digits from 0 to 9.
          phoneNumber.append(numberChar.charAt(getSecureRandom().nextInt(7) + 1));
        } else {
          phoneNumber.append(numberChar.charAt(getSecureRandom().nextInt(10)));
        }
      } else {
        if (phoneFormat.charAt(i) == '-') {
          prefixCount++;
        }

        phoneNumber.append(phoneFormat.charAt(i));
      }
    }
    return phoneNumber.toString();
  }

  /**
   * Creates an official ID number as: NNN-NN-NNNN, NN-NNNNNNN, whose first digit is never 0
   */
  public static String getRandomOfficialId(boolean isCompany) {
    String companyIdFormat = "NN-NNNNNNN";
    String personIdFormat = "NNN-NN-NNNN";
    String officialIdFormat = personIdFormat;
    if (isCompany) {
      officialIdFormat = companyIdFormat;
    }
    final String numberChar = "0123456789";
    // Both formats start with N, so the first digit is written here as 1 to 9, and the loop starts
    // at index 1.
    StringBuilder officialId = new StringBuilder("" + numberChar.charAt(getSecureRandom().nextInt(9) + 1));
    for (int i = 1; i < officialIdFormat.length(); i++) {
      if (officialIdFormat.charAt(i) == 'N') {
        officialId.append(numberChar.charAt(getSecureRandom().nextInt(numberChar.length())));
      } else {
        officialId.append(officialIdFormat.charAt(i));
      }
    }
    return officialId.toString();
  }
}
