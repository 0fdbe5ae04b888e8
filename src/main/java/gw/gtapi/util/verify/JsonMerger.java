/*
 * Deep-merges a delta map into a copy of a source map, recursing only where both sides hold maps.
 */
package gw.gtapi.util.verify;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonMerger {

  /**
   * Returns a new object: the source with the delta applied. Nested objects are merged key by key, other delta
   * values replace the source's, and a null delta value removes the key. Source and delta are left unchanged.
   * Example: source {a:1, b:{c:2, d:3}} with delta {b:{c:5, d:null}, e:6} gives {a:1, b:{c:5}, e:6}.
   *
   * @param actual The object the result is to be matched against; the merge itself does not read it.
   */
  @SuppressWarnings("unchecked")
  public static Map<String, Object> applyJsonDelta(Map<String, Object> source, Map<String, Object> delta, Map<String, Object> actual) {
    // The LinkedHashMap copy keeps the source's key order and appends new delta keys at the end.
    // Nested source maps are never modified, because the recursion copies them as well.
    Map<String, Object> merged = new LinkedHashMap<>(source);
    delta.forEach((key, value) -> {
      Object sourceValue = merged.get(key);
      if (value == null) {
        merged.remove(key);
      } else if (value instanceof Map && sourceValue instanceof Map) {
        // Passing null for actual does no harm, since the merge never reads it. A map delta over a
        // non-map value, such as {c:1} over b:2, takes the else branch and replaces b whole; lists
        // are also replaced whole.
        merged.put(key, applyJsonDelta((Map<String, Object>) sourceValue, (Map<String, Object>) value, null));
      } else {
        merged.put(key, value);
      }
    });
    return merged;
  }
}
