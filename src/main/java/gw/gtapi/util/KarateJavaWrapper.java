/*
 * Wraps a Callable invoked from a feature so that only unchecked throwables leave it, while the
 * original exception is kept as the cause.
 */
package gw.gtapi.util;

import java.util.concurrent.Callable;

/**
 * Runs the Java side of a call made from a Karate feature.
 */
public class KarateJavaWrapper {

  /**
   * Returns the callable's value. Unchecked exceptions and errors (such as a failed match) pass through
   * unchanged, and a checked exception is rethrown unchecked with its original message, so the calling
   * Karate step fails with that message.
   */
  public static <T> T runWithErrorHandling(Callable<T> callable) {
    try {
      return callable.call();
    } catch (RuntimeException e) {
      // Rethrown as is, so a runtime failure is not wrapped a second time and keeps its own type.
      throw e;
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }
}
