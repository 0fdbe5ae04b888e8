package gw.gtapi.util.verify;

import com.intuit.karate.core.ScenarioBridge;

import gw.gtapi.util.KarateJavaWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is <b>only</b> meant to be used in Karate .feature tests, using pure JavaScript syntax.
 * This includes {@link #match(Map, Map)}, {@link #matchDelta(Map, Map, Map)}, and {@link #matchError(Map, Map)}.
 * <p>
 * <code>karate</code> is a special object that is automatically injected into Karate .feature files.  It is
 * passed to the constructor of this class.
 */
public class KarateVerifier {
  protected final JsonMatcher _matcher;

  /**
   * Every instance built from a feature file uses the system-property defaults for additional
   * properties and error matching.
   */
  public KarateVerifier(ScenarioBridge karate) {
    // karate param is unused.
    this(new JsonMatcher());
  }

  protected KarateVerifier(JsonMatcher matcher) {
    _matcher = matcher;
  }

  /**
   * Compare two JSON objects for exact match.  Lists must be exact matches, and any keys in one object must match
   * with the other.  Values must be equal, except for the following special Karate keyword
   * extensions:<br>
   * <br>
   * <b><code>#ignore</code></b><br>
   * The value will not be compared, and the key does not need to be present.<br>
   * <br>
   * <b><code>#present</code></b><br>
   * The key must be present in the data, but the value can either be equal to or different from the original value
   * in the other object.<br>
   * <br>
   * <b><code>#null</code></b><br>
   * The key must be present, and the value must be null in the destination object, i.e. <code>actualJson === null</code>.<br>
   * <br>
   * <b><code>#notnull</code></b><br>
   * The key must be present, and the value must be non-null in the destination object, i.e. <code>actualJson !== null</code>.<br>
   * <br>
   * <b><code>#notpresent</code></b><br>
   * The key may or may not be present in the source data, but the <b>it must not be present in the actual data</b>.
   * If the key is present in the source data, then the comparison will not be done against the value in that data.
   * <br>
   * <br>
   * <b><code>#array</code></b><br>
   * The key must be present, and the actual value must be a JSON array.<br>
   * <br>
   * <b><code>#object</code></b><br>
   * The key must be present, and the actual value must be a non-array JSON object.<br>
   * <br>
   * <b><code>#boolean</code></b><br>
   * The key must be present, and the actual value must be a boolean.<br>
   * <br>
   * <b><code>#number</code></b><br>
   * The key must be present, and the actual value must be a number.<br>
   * <br>
   * <b><code>#string</code></b><br>
   * The key must be present, and the actual value must be a string.<br>
   * <br>
   * <b><code>#additionalproperties</code></b><br>
   * This is not so much of a special Karate keyword, but is instead processed locally by {@link JsonMatcher}.
   * It may be defined in any object in the source data.  When comparing the actual data, if any of its keys are
   * not present in the source data, then their values are compared against the additional property's value.  If
   * the additional property is not defined in the source data, then no additional properties are allowed in the
   * actual data.  And if the additional property value is the keyword <code>#ignore</code>, then no matching will
   * be done on any additional properties in the actual data object.
   *
   * @param actual The JSON object whose values we need to compare.
   * @param expected The JSON object with expected values.
   * @return True if the values match.
   */
  public boolean match(Map<String, Object> actual, Map<String, Object> expected) {
    // The matcher either returns true or throws; failures leave as exceptions processed by
    // runWithErrorHandling.
    return KarateJavaWrapper.runWithErrorHandling(() -> _matcher.match(actual, expected));
  }

  /**
   * Applies a Karate DELTA PATCH on the original JSON object then compares the result to the destination JSON object.
   * If additional properties are TURNED ON, then only the delta properties are matched against the actual object
   * by delegating to {@link JsonMatcher#matchDeltaOnly(Map, Map)}.  Note that <b>this will automatically convert all
   * <code>null</code> values in the delta object into the special string value <code>#notpresent</code>.</b><br>
   * <br>
   * If additional properties are <b>TURNED OFF</b>, then the delta data is applied to the original data to create
   * the "expected" data.  This result data is then matched against the actual data by delegating to
   * {@link #match(Map, Map)}.
   *
   * @param actual The JSON object whose values we need to compare.
   * @param original The original JSON object whose values we need to merge with delta.
   * @param delta The JSON object with the delta values.
   * @return True if the delta and actual match.
   */
  @SuppressWarnings("unchecked")
  public boolean matchDelta(Map<String, Object> actual, Map<String, Object> original, Map<String, Object> delta) {
    return KarateJavaWrapper.runWithErrorHandling(() -> {
      // With additional properties allowed, the original object is not consulted at all; only keys
      // named in the delta are checked, and null delta values mean the key must be absent.
      if (_matcher.isAllowAdditionalProperties()) {
        // If we allow additional properties, then we should only compare those properties that are explicitly
        // mentioned in the delta itself.  Other actual properties will be ignored.
        return _matcher.matchDeltaOnly(actual, delta);
      } else {
        // Apply Karate's DELTA PATCH to the original data object to produce the "expected" object representation.
        Map<String, Object> merged = JsonMerger.applyJsonDelta(original, delta, actual);
        return match(actual, merged);
      }
    });
  }

  /**
   * Compare two JSON objects for exact match, for HTTP error responses.<br>
   * If {@link JsonMatcher#isAllowAnyError()} is set, then only the `status` values are matched against the actual
   * data, if the expected data has one; all other expected data is ignored.<br>
   * Otherwise, this is delegated to {@link JsonMatcher#match(Map, Map)}.
   *
   * @param actual The JSON object whose values we need to compare.
   * @param expected The JSON object with expected values.
   * @return True if the values match.
   */
  public boolean matchError(Map<String, Object> actual, Map<String, Object> expected) {
    return KarateJavaWrapper.runWithErrorHandling(() -> {
      if (_matcher.isAllowAnyError()) {
        // The status comparison still uses the strict type check, so a numeric status in one map
        // and a string status in the other is a mismatch. If the actual map has no status, its
        // value is null and fails against a non-null expected status.
        if (expected.containsKey("status")) {
          // Copies keep only "status", so strict additional-property checking cannot fail because
          // of other error fields.
          Map<String, Object> statusOnlyActual = new HashMap<>();
          statusOnlyActual.put("status", actual.get("status"));

          Map<String, Object> statusOnlyExpected = new HashMap<>();
          statusOnlyExpected.put("status", expected.get("status"));

          return _matcher.match(statusOnlyActual, statusOnlyExpected);
        } else {
          // No status to check, so any error is accepted.
          return true;
        }
      } else {
        return _matcher.match(actual, expected);
      }
    });
  }
}
