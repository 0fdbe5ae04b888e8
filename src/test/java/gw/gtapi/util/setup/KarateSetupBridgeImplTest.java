/*
 * Runs the "@bridge" scenario and checks how a URL is resolved, either from a scenario variable or
 * from configuration, and the error for an unknown one. It also checks reading a file as text and
 * as bytes, and rendering a template with arguments.
 */
package gw.gtapi.util.setup;

import static org.junit.Assert.assertEquals;

import com.gw.karate.Runner;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class KarateSetupBridgeImplTest {

    @Test
    public void servletUrlAndFilesFromAFeature() {
        Map<String, Object> vars = Runner.executeScenario("classpath:gw/gtapi/util/http/requests.feature", "@bridge",
                new HashMap<>(Map.of("baseUrl", "http://from-variable")));
        assertEquals("http://from-variable", vars.get("fromVariable"));
        assertEquals("http://configured", vars.get("fromConfig"));
        assertEquals("Could not find unknownUrl in the current Karate runtime", vars.get("unknown"));
        assertEquals("quarterly report\n", vars.get("text"));
        // 17 is the byte length of "quarterly report\n": 16 characters plus the newline.
        assertEquals(17, vars.get("bytes"));
        assertEquals("{\"name\":\"Ann\",\"status\":[\"open\",1]}", vars.get("withArgs"));
    }
}
