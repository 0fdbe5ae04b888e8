/*
 * Wraps a temporal value and renders it with ISO_DATE_TIME when printed; parseDateTime is the way
 * in from text.
 */
package gw.gtapi.util.time;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

/**
 * A date-time as an API sends it: toString() gives the ISO-8601 date-time, such as "2024-03-01T00:00:00" or
 * "2024-03-01T10:15:30.5Z", with the seconds always shown.
 */
public class ApiDateTime<T extends TemporalAccessor> {
  private final T _value;

  public ApiDateTime(T value) {
    _value = value;
  }

  /**
   * Parses ISO-8601 date-time text, with an offset (kept) or without one.
   */
  public static ApiDateTime parseDateTime(String dateTime) {
    // parseBest tries OffsetDateTime first, so "2024-03-01T10:15:30+02:00" keeps its +02:00, and
    // falls back to LocalDateTime for "2024-03-01T10:15:30". Text that fits neither throws
    // DateTimeParseException.
    return new ApiDateTime<>(DateTimeFormatter.ISO_DATE_TIME.parseBest(dateTime, OffsetDateTime::from, LocalDateTime::from));
  }

  @Override
  public String toString() {
    return DateTimeFormatter.ISO_DATE_TIME.format(_value);
  }
}
