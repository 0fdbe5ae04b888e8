/*
 * Runs java-util.feature, which calls the utility classes from Karate, and checks each result that
 * the feature leaves in its variables.
 */
package gw.gtapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gw.karate.Runner;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class KarateJavaUtilTest {

    @Test
    public void helpersFromAFeature() {
        Map<String, Object> vars = Runner.executeFeature("classpath:gw/gtapi/util/java-util.feature", new HashMap<>());

        // Two joined lorem words give only lowercase letters, at least two of them.
        assertTrue((String) vars.get("wordPair"), ((String) vars.get("wordPair")).matches("[a-z]{2,}"));
        List<String> userNames = (List<String>) vars.get("userNames");
        // All twenty user names are distinct and none is longer than 16 characters; a smaller
        // maxLength is refused with the stored message.
        assertEquals(20, new HashSet<>(userNames).size());
        assertTrue(userNames.stream().allMatch(name -> name.length() <= 16));
        assertEquals("Argument \"maxLength\" must be at least 16", vars.get("shortNameFailure"));

        String today = LocalDate.now().toString();
        assertEquals(today, vars.get("today"));
        // Today's midnight prints with its seconds written out, as T00:00:00.
        assertEquals(today + "T00:00:00", vars.get("midnight"));
        assertTrue((String) vars.get("now"), ((String) vars.get("now")).matches(today + "T\\d\\d:\\d\\d:\\d\\d(\\.\\d+)?"));
        // Parsing text that carries an offset keeps +02:00 instead of converting the time to UTC.
        assertEquals("2024-03-01T10:15:30+02:00", vars.get("parsed"));

        // The merge result shows nested delta maps merged key by key and the ids list replaced
        // whole.
        assertEquals(Map.of("a", 1, "b", Map.of("c", 5), "e", 6, "ids", List.of(3)), vars.get("merged"));

        assertEquals(Map.of("name", "Ann", "status", "open"), vars.get("account"));
        // Reading a template fails when a required #(args.x) value is missing, or when an
        // expression lacks the args. prefix.
        assertEquals("The required arguments [status] were not specified when reading the file "
                + "classpath:gw/gtapi/util/account-template.json", vars.get("missingArgFailure"));
        assertEquals("The expressions [\"#(name)\"] were found in classpath:gw/gtapi/util/unprefixed-template.json "
                + "without the 'args.' prefix", vars.get("unprefixedFailure"));

        // "a,-b": a ascending, then b descending
        assertEquals(List.of(1, 1, 0), List.of(vars.get("byA"), vars.get("byBDescending"), vars.get("same")));
    }
}
