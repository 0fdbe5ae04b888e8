package gw.gtapi.util.verify;

import com.intuit.karate.JsonUtils;

import gw.gtapi.util.time.ApiDate;
import gw.gtapi.util.time.ApiDateTime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.junit.ComparisonFailure;

public class JsonMatcher {

  public static final boolean ALLOW_ADDITIONAL_PROPERTIES = "true".equals(System.getProperty("match.allowAdditionalProperties"));
  public static final boolean ALLOW_ANY_ERROR = "true".equals(System.getProperty("match.allowAnyError"));

  // Karate extensions
  private static final String KW_IGNORE = "#ignore";
  private static final String KW_NULL = "#null";
  private static final String KW_NOTNULL = "#notnull";
  private static final String KW_PRESENT = "#present";
  private static final String KW_NOTPRESENT = "#notpresent";
  private static final String KW_ARRAY = "#array";
  private static final String KW_OBJECT = "#object";
  private static final String KW_BOOLEAN = "#boolean";
  private static final String KW_NUMBER = "#number";
  private static final String KW_STRING = "#string";

  private static final String KW_ADDITIONALPROPERTIES  = "#additionalproperties";

  private boolean _allowAdditionalProperties;
  private boolean _allowAnyError;

  //=============================================================================
  //=== Constructors
  //=============================================================================

  public JsonMatcher() {
    this(ALLOW_ADDITIONAL_PROPERTIES, ALLOW_ANY_ERROR);
  }

  public JsonMatcher(boolean allowAdditionalProperties, boolean allowAnyError) {
    _allowAdditionalProperties = allowAdditionalProperties;
    _allowAnyError = allowAnyError;
  }

  //=============================================================================
  //=== Public Methods
  //=============================================================================

  public boolean isAllowAdditionalProperties() {
    return _allowAdditionalProperties;
  }

  public boolean isAllowAnyError() {
    return _allowAnyError;
  }

  /**
   * Throws JsonMatchFailure listing every mismatch found rather than stopping at the first one, so
   * a true return only means that nothing failed. Note that compareObjects takes expected first,
   * so the argument order is swapped here.
   */
  public boolean match(Map<String, Object> actual, Map<String, Object> expected) {
    List<String> failureMessages = new ArrayList<>();
    compareObjects(expected, actual, "$", failureMessages);

    if (!failureMessages.isEmpty()) {
      throw new JsonMatchFailure(failureMessages, actual, expected);
    }

    return true;
  }

  /**
   * This mutates the caller's delta map in place, including nested maps; a delta reused afterwards
   * will hold "#notpresent" where it had nulls.
   */
  public boolean matchDeltaOnly(Map<String, Object> actual, Map<String, Object> delta) {
    // Null values in the delta (including nested objects) are turned into #notpresent, so the matching keys
    // must be absent from the actual data.
    replaceNullsWithNotPresent(delta);

    return match(actual, delta);
  }

  //=============================================================================
  //=== Implementation Methods
  //=============================================================================

  private Optional<Map<String, Object>> getJsonObject(Map<String, Object> jsonObj, String key) {
    if (jsonObj.containsKey(key)) {
      Object value = jsonObj.get(key);
      // Lists are not walked, so a null inside an array element stays null and is compared as a
      // plain null value.
      if (value != null && value instanceof Map) {  // Note: only maps are descended into; lists are left as they are
        return Optional.of((Map<String, Object>) value);
      }
    }
    return Optional.empty();
  }

  private void replaceNullsWithNotPresent(Map<String, Object> jsonObj) {
    // Only existing keys are overwritten via put, so the key set never changes while it is being
    // iterated.
    jsonObj.keySet().forEach(k -> replaceNullsWithNotPresentRecur(jsonObj, k));
  }

  private void replaceNullsWithNotPresentRecur(Map<String, Object> jsonObj, String key) {
    Optional<Map<String, Object>> maybeObject = getJsonObject(jsonObj, key);
    if (maybeObject.isPresent()) {
      Map<String, Object> currObj = maybeObject.get();
      currObj.keySet().forEach(k -> replaceNullsWithNotPresentRecur(currObj, k));
    } else {
      replaceNullWithNotPresent(jsonObj, key);
    }
  }

  private void replaceNullWithNotPresent(Map<String, Object> dataObj, String key) {
    if (dataObj.containsKey(key) && dataObj.get(key) == null) {
      dataObj.put(key, KW_NOTPRESENT);
    }
  }

  /**
   * The handling of unknown actual keys is chosen once per object: a global allowance wins over a
   * "#additionalproperties" entry, and without either any extra key is an error. The chosen value
   * may be a type keyword or a literal, which is then matched like any expected value.
   */
  private void compareObjects(
          Map<String, ?> expectedObject, Map<String, ?> actualObject, String contextPath, List<String> failureMessages) {

    Object additionalPropertiesHandling;
    if (isAllowAdditionalProperties()) {
      additionalPropertiesHandling = KW_IGNORE;
    } else if (expectedObject.containsKey(KW_ADDITIONALPROPERTIES)) {
      additionalPropertiesHandling = expectedObject.get(KW_ADDITIONALPROPERTIES);
    } else {
      additionalPropertiesHandling = KW_NOTPRESENT;
    }

    // Keys are sorted so that failure messages come out in a stable order regardless of map
    // implementation.
    expectedObject.keySet().stream().sorted().forEach(key -> {
      if (KW_ADDITIONALPROPERTIES.equals(key)) {
        // We use this key to indicate how to handle additional properties in the actual object.
        // Don't try to match it.
        return;
      }

      Object expectedValue = expectedObject.get(key);

      if (KW_IGNORE.equals(expectedValue)) {
        // If we're ignoring this value, then we don't need to compare anything at all.
        return;
      }

      // "#notpresent" must be checked before the missing-key test below; otherwise an absent key
      // would be reported as an error.
      if (KW_NOTPRESENT.equals(expectedValue)) {
        if (actualObject.containsKey(key)) {
          addError("Expected the object to not contain the key '" + key + "'", contextPath, failureMessages);
        }
        // If the key should be not present, and it isn't, then we have nothing to compare.
        return;
      }

      if (!actualObject.containsKey(key)) {
        addError("Expected the object to contain the key '" + key + "'", contextPath, failureMessages);
        // If the key is missing in the actual object, then we don't have anything more to compare.
        return;
      }

      // Now that all special cases have been covered, we can compare the values for this key.
      compareValues(expectedValue, actualObject.get(key), contextPath + "." + key, failureMessages);
    });

    // Only keys missing from expected are handled here; keys present in both were already compared
    // in the loop above.
    actualObject.keySet().stream().sorted().forEach(key -> {
      if (!expectedObject.containsKey(key)) {
        if (KW_NOTPRESENT.equals(additionalPropertiesHandling)) {
          addError("The actual object contained an unexpected property key '" + key + "'", contextPath, failureMessages);
        } else if (KW_IGNORE.equals(additionalPropertiesHandling)) {
          // We can ignore this; the actual property is not expected, and we don't need to validate additional properties.
        } else {
          compareValues(additionalPropertiesHandling, actualObject.get(key), contextPath + "." + key, failureMessages);
        }
      }
    });
  }

  private void compareValues(
          Object expectedValue, Object actualValue, String contextPath, List<String> failureMessages) {

    // Date values, as object properties, array elements or additional-properties values, are compared by their
    // string form, which assumes the actual JSON carries dates as strings produced by the same toString format.
    if (expectedValue instanceof ApiDate || expectedValue instanceof ApiDateTime) {
      expectedValue = expectedValue.toString();
    }

    // If the expected value is one of Karate's special descriptor strings, then this just needs to match against the
    // type of the actual value, and we don't need to check any further.
    if (expectedValue instanceof String) {
      // A plain string that is not one of these keywords falls through and is compared by equality
      // below.
      switch ((String) expectedValue) {
        // "#notpresent" never reaches this switch from compareObjects, since it is handled there;
        // as an array element or additional-properties value it is compared as a literal string.
        case KW_IGNORE: case KW_PRESENT:
          // #present has already been covered, because if we got here then the actualValue is present.
          return;
        case KW_NULL:
          if (actualValue != null) {
            addError("Expected the value to be null", contextPath, failureMessages);
          }
          return;
        case KW_NOTNULL:
          if (actualValue == null) {
            addError("Expected the value to be non-null", contextPath, failureMessages);
          }
          return;
        case KW_ARRAY:
          if (!(actualValue instanceof List)) {
            addError("Expected the value to be an array", contextPath, failureMessages);
          }
          return;
        case KW_OBJECT:
          if (!(actualValue instanceof Map)) {
            addError("Expected the value to be an object", contextPath, failureMessages);
          }
          return;
        case KW_BOOLEAN:
          if (!(actualValue instanceof Boolean)) {
            addError("Expected the value to be a boolean", contextPath, failureMessages);
          }
          return;
        case KW_NUMBER:
          if (!(actualValue instanceof Number)) {
            addError("Expected the value to be a number", contextPath, failureMessages);
          }
          return;
        case KW_STRING:
          if (!(actualValue instanceof String)) {
            addError("Expected the value to be a string", contextPath, failureMessages);
          }
          return;
      }
    }

    // After this check both values are null or share a value class, which makes the casts below
    // safe.
    if (!compareValueTypes(expectedValue, actualValue, contextPath, failureMessages)) {
      return;
    }
    if (expectedValue instanceof Map) {
      compareObjects((Map<String, ?>) expectedValue, (Map<String, ?>) actualValue, contextPath, failureMessages);
    } else if (expectedValue instanceof List) {
      compareArrays((List<?>) expectedValue, (List<?>) actualValue, contextPath, failureMessages);
    } else {
      // We have already checked that this will work, because the types were verified a few lines ago.

      // Our primitive types (String, Integer, Double, Boolean, null) all have proper equals() overrides, so we
      // can use them directly for these comparisons.
      if (!Objects.equals(expectedValue, actualValue)) {
        addError("Expected the value to be '" + expectedValue + "' but was '" + actualValue + "'",
                contextPath, failureMessages);
      }
    }
  }

  private boolean compareValueTypes(
          Object expectedObject, Object actualObject, String contextPath, List<String> failureMessages) {

    if (expectedObject == null && actualObject != null) {
      addError("Expected the value to be null but was " + typeName(actualObject), contextPath, failureMessages);
      return false;
    } else if (expectedObject != null && actualObject == null) {
      addError("Expected the value to be " + typeName(expectedObject) + " but was null", contextPath, failureMessages);
      return false;
    } else if (expectedObject != actualObject  && getValueClass(expectedObject) != getValueClass(actualObject)) {
      addError("Expected the value to be " + typeName(expectedObject) + " but was " + typeName(actualObject),
              contextPath, failureMessages);
      return false;
    }

    return true;
  }

  /**
   * Only reached with non-null values, because compareValueTypes handles the null cases first.
   */
  private Class getValueClass(Object value) {
    if (value instanceof Map) {
      // Any Map implementation counts as the same type.
      return Map.class;
    } else if (value instanceof List) {
      // Any List implementation counts as the same type.
      return List.class;
    } else {
      // We should be down to a "primitive" type, so call regular getClass().
      return value.getClass();
    }
  }

  private void compareArrays(
          List<?> expectedList, List<?> actualList, String contextPath, List<String> failureMessages) {

    // On a size mismatch no elements are compared, so only the length error is reported for that
    // array.
    if (expectedList.size() != actualList.size()) {
      addError("Expected the array to have " + expectedList.size() + " elements, but had " + actualList.size(),
              contextPath, failureMessages);
    } else {
      for (int i = 0; i < expectedList.size(); i++) {
        compareValues(expectedList.get(i), actualList.get(i), contextPath + "[" + i + "]", failureMessages);
      }
    }
  }

  private String typeName(Object value) {
    if (value instanceof Map) {
      return "an object";
    } else if (value instanceof List) {
      return "an array";
    } else if (value instanceof String) {
      return "a string";
    } else if (value instanceof Integer) {
      return "an integer";
    } else if (value instanceof Double) {
      return "a double";
    } else if (value instanceof Boolean) {
      return "a boolean";
    } else if (value == null) {
      return "null";
    } else {
      // Any other value type (for example Long or BigDecimal) raises IllegalStateException, but
      // only when a type-mismatch message has to be built.
      throw new IllegalStateException("Unexpected value type " + value.getClass().getName());
    }
  }

  private void addError(String message, String contextPath, List<String> failureMessages) {
    failureMessages.add(contextPath + " - " + message);
  }

  //=============================================================================
  //=== JsonMatchFailure
  //=============================================================================

  public static class JsonMatchFailure extends ComparisonFailure {
    private List<String> _failureMessages;
    private Map<String, Object> _actualJson;
    private Map<String, Object> _expectedJson;

    public JsonMatchFailure(
            List<String> failureMessages, Map<String, Object> actualJson, Map<String, Object> expectedJson) {
      // Expected and actual are passed to ComparisonFailure in that order with keys sorted, so IDE
      // diff views line up both sides.
      super("\n" + String.join("\n", failureMessages) + "\n", formatJson(expectedJson), formatJson(actualJson));
      _failureMessages = failureMessages;
      _actualJson = actualJson;
      _expectedJson = expectedJson;
    }

    public List<String> getFailureMessages() {
      return _failureMessages;
    }

    public Map<String, Object> getActualJson() {
      return _actualJson;
    }

    public Map<String, Object> getExpectedJson() {
      return _expectedJson;
    }

    private static String formatJson(Map<String, Object> json) {
      return JsonUtils.toJson(sortKeys(json), true);
    }

    /**
     * Only nested maps are re-sorted; maps inside lists keep their original key order.
     */
    private static Map<String, Object> sortKeys(Map<String, Object> json) {
      if (json == null) {
        return null;
      }
      LinkedHashMap<String, Object> jsonCopy = new LinkedHashMap<>();
      json.keySet().stream().sorted().forEach(key -> {
        Object value = json.get(key);
        if (value instanceof Map) {
          jsonCopy.put(key, sortKeys((Map<String, Object>) value));
        } else {
          jsonCopy.put(key, value);
        }
      });
      return jsonCopy;
    }
  }
}
