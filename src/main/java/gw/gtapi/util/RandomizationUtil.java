package gw.gtapi.util;

import gw.gtapi.util.time.DateTimeUtil;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RandomizationUtil {

  /**
   * Each thread gets its own SecureRandom, so concurrent callers never share one generator
   * instance.
   */
  static ThreadLocal<SecureRandom> _threadLocal = new ThreadLocal<SecureRandom>() {
    protected synchronized SecureRandom initialValue() {
      return new SecureRandom();
    }
  };

  public static SecureRandom getRandom() {
    return _threadLocal.get();
  }

  /**
   * Unlike the set and array variants, a null or empty list yields null rather than an exception.
   */
  public static <T> T getRandomFromList(List<T> l) {
    if (l == null || l.size() == 0) {
      return null;
    }
    return l.get(getRandomNumber(l.size()));
  }

  public static <T> T getRandomFromSet(Set<T> set) {
    if (set == null || set.isEmpty()) {
      throw new RuntimeException("Could not find random object from Set because Set was null or empty");
    }
    return (T) getRandomFromArray(set.toArray());
  }

  public static Object getRandomFromArray(Object[] objects) {
    if (objects == null || objects.length == 0) {
      throw new RuntimeException("Could not find random object from array because array was null or empty");
    }
    return objects[getRandomNumber(objects.length)];
  }

  /**
   * typeKeyClass must expose a public no-argument getAllTypeKeys returning a List. Any reflection
   * failure is printed and then reported as the same empty-typelist exception.
   */
  public static Object getRandomFromTypeList(Class typeKeyClass) {
    try {
      Method m = typeKeyClass.getMethod("getAllTypeKeys");
      // getAllTypeKeys is a static method without parameters
      List l = (List) m.invoke(null);
      if (l.size() > 0) {
        return l.get(getRandomNumber(l.size()));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    throw new RuntimeException("Could not find random object from typelist because typelist was null or empty");
  }

  /**
   * Returns a random object from a Distribution. The Distribution is an object and weight pair.
   */
  public static Object getRandomFromDistribution(Map<Object, Integer> distribution) {
    // A null map fails here with a NullPointerException before the empty check is reached.
    Set<Map.Entry<Object, Integer>> entries = distribution.entrySet();
    int total = 0;

    int size = entries.size();
    if (size == 0) {
      throw new RuntimeException("Could not return random object from distribution because distribution was null or empty");
    }
    int buckets[] = new int[size];
    Object objArr[] = new Object[size];
    int i = 0;

    // Weights are laid out as consecutive buckets. Example: weights A=1 and B=3 give a total of 4.
    // A draw of 0 picks A and draws 1 to 3 pick B, so B comes up three times as often.
    for (Iterator<Map.Entry<Object, Integer>> iterator = entries.iterator(); iterator.hasNext() && i < size; ) {
      Map.Entry<Object, Integer> entry = iterator.next();
      objArr[i] = entry.getKey();
      buckets[i] = entry.getValue();
      total += buckets[i];
      i++;
    }

    // The draw is in [0, total). If all weights are zero the draw is 0, no bucket exceeds it, and
    // the last entry is returned.
    int rand = RandomizationUtil.getRandomNumber(total);

    total = 0;
    for (int j = 0; j < buckets.length; j++) {
      total += buckets[j];
      if (total > rand) {
        return objArr[j];
      }
    }
    return objArr[objArr.length - 1];
  }

  /**
   * Normalises a distribution so that its values add up to about totalNumber.
   *
   * Each scaled value is rounded down, and the lost fractions are accumulated; once the
   * accumulated remainder exceeds 0.5, the current value is increased by one, so remainders
   * are carried forward to later keys instead of being dropped.
   */
  public static Map<Object, Integer> normaliseDistribution(int totalNumber, Map<Object, Integer> distribution) {
    Map<Object, Integer> retDistribution = new HashMap<Object, Integer>();

    //total up the inner values
    Collection<Integer> innerNumber = distribution.values();
    int startTotal = 0;
    for (Integer anInnerNumber : innerNumber) {
      startTotal += anInnerNumber;
    }

    //normalise the values
    double factor = (double) totalNumber / startTotal;
    double remainder = 0;
    double origValue;
    double value;
    Set keySet = distribution.keySet();

    // Keys are visited in the map's iteration order, which decides where carried remainders land.
    // Example: a total of 10 over weights 1,1,1 gives a factor of 3.33 and results 3, 4, 3, which
    // sum to 10.
    for (Object key : keySet) {
      origValue = distribution.get(key);
      value = Math.floor(factor * origValue);
      remainder += factor * origValue - value;
      if (remainder > 0.5) {
        value += 1;
        remainder -= 1;
      }
      Integer val = (int) value;
      retDistribution.put(key, val);
    }
    return retDistribution;
  }

  public static char getRandomAlphaCharacter() {
    // 'a' plus 0..25 spans the lowercase letters; roughly half are then uppercased.
    char c = (char) (RandomizationUtil.getRandomNumber(26) + 'a');

    //now see if we should make it uppercase or not
    if (RandomizationUtil.getRandom().nextFloat() > 0.5f) {
      c = Character.toUpperCase(c);
    }
    return c;
  }

  public static String getRandomAlphaString(int numChars) {
    StringBuilder strBuf = new StringBuilder();
    for (int i = 0; i < numChars; i++) {
      strBuf.append(RandomizationUtil.getRandomAlphaCharacter());
    }
    return strBuf.toString();
  }


  public static Date getRandomDateFuture() {
    // The year falls in the 20 years after the current one; getRandomDatePast uses 1980 to 1999.
    return RandomizationUtil.getRandomDate(DateTimeUtil.getYear(DateTimeUtil.getNow()) + 1 + (int) (getRandom().nextFloat() * 20));
  }

  public static Date getRandomDatePast() {
    return RandomizationUtil.getRandomDate(1980 + (int) (getRandom().nextFloat() * 20.0));
  }

  public static Date getRandomDateNearAfter(Date date) {
    int numberOfDays = getRandomNumber(365);
    return DateTimeUtil.addDays(date, numberOfDays, false);
  }

  public static Date getRandomDateWithinWeek(Date date) {
    int numberOfDays = getRandomNumber(7);
    return DateTimeUtil.addDays(date, numberOfDays, false);
  }

  public static Date getRandomDateNearPast() {
    Date today = DateTimeUtil.getNow();
    int numDaysFromToday = RandomizationUtil.getRandomNumber(180);
    return DateTimeUtil.addDays(today, -numDaysFromToday, false);
  }

  public static Date getRandomDateNearPast(Date date) {
    int numDaysFromDate = RandomizationUtil.getRandomNumber(180);
    return DateTimeUtil.addDays(date, -numDaysFromDate, false);
  }

  public static Date getRandomDate(int year) {
    // month is zero-based 0..11, as Calendar expects, and date is 0..30. Lenient mode rolls day 0
    // back to the last day of the previous month and rolls overflowing days into the next month,
    // so the year can shift by one. Fields not set, such as milliseconds, keep the current time's
    // values.
    int month = (int) (getRandom().nextFloat() * 12.0);
    int date = (int) (getRandom().nextFloat() * 31.0);

    int hour = (int) (getRandom().nextFloat() * 24.0);
    int minute = (int) (getRandom().nextFloat() * 60.0);
    int second = (int) (getRandom().nextFloat() * 60.0);

    Calendar c = Calendar.getInstance();
    c.setLenient(true);
    c.set(year, month, date, hour, minute, second);

    return c.getTime();
  }

  public static Date getRandomDateBetween(Date d1, Date d2) {
    // Adds 0 up to one less than the day gap to the earlier date; equal dates give that date.
    int days = getRandomNumber(Math.abs(DateTimeUtil.getDifference(d1, d2).getDays()));
    return DateTimeUtil.addDays(DateTimeUtil.getEarlierOfTwoDates(d1, d2), days, false);
  }

  public static int getRandomNumber(int end) {
    return getRandomNumber(0, end);
  }

  /**
   * The range is half-open: start is inclusive and end exclusive. An empty range returns start
   * instead of throwing.
   */
  public static int getRandomNumber(int start, int end) {
    if (start == end) {
      return start;
    }

    if (start > end) {
      throw new RuntimeException("Start (" + start + ") of range must be <= end (" + end + ") of range.");
    }

    // If end - start overflows int, nextInt rejects the non-positive bound.
    return getRandom().nextInt(end - start) + start;
  }

  public static int getRandomInRange(int[] range) {
    assert range.length == 2 : "length of range must be exactly 2 but was: " + range.length;
    return getRandomNumber(range[0], range[1]);
  }

  public static int getRandomInIntegerRange(Integer[] range) {
    assert range.length == 2 : "length of range must be exactly 2 but was: " + range.length;
    return getRandomNumber(range[0], range[1]);
  }

  public static int getRandomBellCurve(int min, int mean, int max) {
    // Each side is scaled so its bound lies three standard deviations from mean, which puts about
    // 99.7% of draws inside before clamping. min and max may sit at different distances from mean.
    double gauss = RandomizationUtil.getRandom().nextGaussian();
    double range;
    if (gauss < 0) {
      range = (mean - min) / 3.0;
    } else {
      range = (max - mean) / 3.0;
    }

    double offset = gauss * range;
    double result = mean + offset;

    int resultInt = (int) Math.round(result);

    //we don't want any number less than our min
    resultInt = Math.max(min, resultInt);
    //or above our max
    resultInt = Math.min(max, resultInt);
    return resultInt;
  }

  public static boolean getRandomBoolean() {
    return getRandom().nextBoolean();
  }

  public static Boolean getRandomBooleanValue() {
    return getRandomBoolean();
  }

  /**
   * if the range is 0 we can return 0 -
   * but for our purposes, if we randomly get a 0, we will return the passed in value x
   *
   * @param x the max range.
   * @return a random number that's not 0.
   */
  public static int getRandomNonZeroInt(int x) {
    // The result is in 1..x; an x of 0 returns 0.
    int random = RandomizationUtil.getRandomNumber(x);
    if (random == 0) {
      return x;
    }
    return random;
  }

  public static double getRandomDouble() {
    return RandomizationUtil.getRandom().nextDouble();
  }
}
