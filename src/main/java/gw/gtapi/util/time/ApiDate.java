/*
 * Wraps any temporal value and formats it on each toString(). Formatting throws if the value has
 * no year, month or day fields.
 */
package gw.gtapi.util.time;

import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

/**
 * A date as an API sends it: toString() gives the ISO-8601 date, such as "2024-03-01".
 */
public class ApiDate<T extends TemporalAccessor> {
  private final T _value;

  public ApiDate(T value) {
    _value = value;
  }

  @Override
  public String toString() {
    return DateTimeFormatter.ISO_DATE.format(_value);
  }
}
