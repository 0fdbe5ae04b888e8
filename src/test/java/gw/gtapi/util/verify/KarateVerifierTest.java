/*
 * Checks how KarateVerifier compares actual JSON-like maps with expected ones through JsonMatcher.
 * The expected side uses Karate-style "#" keywords, ApiDate values and a special
 * additional-properties key. A strict verifier is built with no scenario bridge, and a lenient
 * subclass passes a matcher built with two true flags. The tests cover plain matching, the full
 * list of failures, delta matching and error matching, each against these verifiers.
 */
package gw.gtapi.util.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intuit.karate.core.ScenarioBridge;

import gw.gtapi.util.time.ApiDate;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class KarateVerifierTest {

    /** A verifier as a project configures one: additional properties allowed, any error accepted. */
    private static class LenientVerifier extends KarateVerifier {
        LenientVerifier() {
            super(new JsonMatcher(true, true));
        }
    }

    /**
     * The cast selects the ScenarioBridge constructor overload, since a bare null would be
     * ambiguous.
     */
    private final KarateVerifier strict = new KarateVerifier((ScenarioBridge) null);
    private final KarateVerifier lenient = new LenientVerifier();

    /**
     * Arguments alternate between key and value. A HashMap is used because it keeps null values,
     * which Map.of rejects. An odd count fails with an index error on the last key.
     */
    private static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void matchHonoursTheKeywords() {
        Map<String, Object> actual = json("id", "7", "gone", null, "note", "x", "items", List.of(1, 2), "address", json("city", "Oslo"),
                "active", true, "count", 3, "name", "Ann", "opened", "2024-03-01", "dates", List.of("2024-03-01"), "extra", 1);
        // The keys "missing" and "absent" do not occur in actual: "#ignore" accepts that and
        // "#notpresent" requires it. The ApiDate values match the ISO strings, including inside a
        // list. "#additionalproperties" with "#number" lets the unlisted key "extra" through
        // because its value is a number.
        Map<String, Object> expected = json("id", "#ignore", "missing", "#ignore", "gone", "#null", "note", "#notnull",
                "name", "#present", "absent", "#notpresent", "items", "#array", "address", "#object", "active", "#boolean",
                "count", "#number", "opened", new ApiDate<>(LocalDate.of(2024, 3, 1)), "dates", List.of(new ApiDate<>(LocalDate.of(2024, 3, 1))),
                "#additionalproperties", "#number");
        // Overwriting name replaces "#present" with "#string", so name is checked by type rather
        // than by presence alone.
        expected.put("name", "#string");
        assertTrue(strict.match(actual, expected));
    }

    @Test
    public void oneFailureListsEveryMismatchWithItsPath() {
        Map<String, Object> actual = json("a", 1, "b", json("c", "x", "d", List.of(1)), "e", null, "extra", true);
        Map<String, Object> expected = json("a", 2, "b", json("c", "#number", "d", List.of(1, 2)), "e", "#notnull", "f", "#present");
        // One call reports all six mismatches instead of stopping at the first. "$" is the root
        // and nested paths add ".key". The order of the list is part of the assertion.
        JsonMatcher.JsonMatchFailure failure = assertThrows(JsonMatcher.JsonMatchFailure.class, () -> strict.match(actual, expected));
        assertEquals(List.of(
                "$.a - Expected the value to be '2' but was '1'",
                "$.b.c - Expected the value to be a number",
                "$.b.d - Expected the array to have 2 elements, but had 1",
                "$.e - Expected the value to be non-null",
                "$ - Expected the object to contain the key 'f'",
                "$ - The actual object contained an unexpected property key 'extra'"), failure.getFailureMessages());
    }

    @Test
    public void matchDeltaMergesOrMatchesTheDeltaOnly() {
        Map<String, Object> original = json("name", "Ann", "address", json("city", "Oslo", "zip", "0150"), "note", "old");
        Map<String, Object> delta = json("address", json("city", "Bergen"), "note", null);
        // For the strict verifier, expected is the original with the delta merged in. The nested
        // address merges key by key, keeping zip, and "note": null removes note, so the next case
        // fails because note is still "old".
        assertTrue(strict.matchDelta(json("name", "Ann", "address", json("city", "Bergen", "zip", "0150")), original, delta));
        assertThrows(JsonMatcher.JsonMatchFailure.class,
                () -> strict.matchDelta(json("name", "Ann", "address", json("city", "Bergen", "zip", "0150"), "note", "old"), original, delta));

        // delta only: other actual properties are ignored, and a null means the key must not be present
        assertTrue(lenient.matchDelta(json("name", "Bob", "address", json("city", "Bergen", "zip", "9")), original, delta));
        // A null in the delta is reported as a key that must not be present.
        JsonMatcher.JsonMatchFailure failure = assertThrows(JsonMatcher.JsonMatchFailure.class,
                () -> lenient.matchDelta(json("address", json("city", "Bergen"), "note", "old"), original, json("note", null)));
        assertEquals(List.of("$ - Expected the object to not contain the key 'note'"), failure.getFailureMessages());
    }

    @Test
    public void matchErrorComparesOnlyTheStatusWhenAnyErrorIsAllowed() {
        Map<String, Object> actual = json("status", 404, "message", "no account with id 9");
        // The lenient verifier compares only the status, so a different message, or none at all,
        // still passes, while a different status fails.
        assertTrue(lenient.matchError(actual, json("status", 404, "message", "other")));
        assertTrue(lenient.matchError(actual, json("message", "other")));
        assertThrows(JsonMatcher.JsonMatchFailure.class, () -> lenient.matchError(actual, json("status", 400)));
        // The strict verifier also compares the message, so the differing text fails.
        assertThrows(JsonMatcher.JsonMatchFailure.class, () -> strict.matchError(actual, json("status", 404, "message", "other")));
    }
}
