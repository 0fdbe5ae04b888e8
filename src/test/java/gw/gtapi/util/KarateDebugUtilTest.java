/*
 * Captures standard output while a @breakpoint scenario runs, then checks the dump of context and
 * fixture variables and that built-in names are left out.
 */
package gw.gtapi.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gw.karate.Runner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import org.junit.Test;

public class KarateDebugUtilTest {

    @Test
    public void breakpointPrintsTheVariablesAndTheFixtureWithoutBuiltInNames() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // With autoflush on, printed text reaches the buffer as soon as it is written.
        System.setOut(new PrintStream(printed, true));
        try {
            Runner.executeScenario("classpath:gw/gtapi/util/server-up.feature", "@breakpoint", new HashMap<>());
        } finally {
            // Restoring System.out in finally keeps later output going to the console even if the
            // run fails.
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text, text.contains(">>> All current context variables:\n"));
        assertTrue(text, text.contains("\nname: (java.lang.String) Ann\n"));
        // Each variable prints as name: (type) value, and a map prints as indented JSON.
        assertTrue(text, text.contains(">>> All current fixture variables:\naccount: (java.util.LinkedHashMap) {\n  \"id\": \"7\"\n}\n"));
        assertFalse(text, text.contains("built-in"));
    }
}
