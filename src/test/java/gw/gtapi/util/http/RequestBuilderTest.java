/*
 * Runs the "@requests" scenario of a Karate feature, passing the server's base URL in as an
 * argument, then inspects the variables the scenario leaves behind and the messages Karate logged.
 * It covers a JSON create, read and search cycle, a missing resource, and a multipart upload read
 * back as a document. It also covers the rule on the order of the multipart calls.
 */
package gw.gtapi.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gw.ApiServerStandIn;
import com.gw.LogCapture;
import com.gw.karate.Runner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RequestBuilderTest {

    @Test
    public void jsonQueryAndMultipartRequestsAreSentAndLogged() {
        Map<String, Object> vars = new HashMap<>();
        Map<String, Object> args = new HashMap<>(Map.of("baseUrl", ApiServerStandIn.url()));
        // The scenario runs inside the log capture, so only messages from this run are collected,
        // and its variables are copied out in the same step.
        List<String> karateLog = LogCapture.messages("com.intuit.karate", () -> vars.putAll(
                Runner.executeScenario("classpath:gw/gtapi/util/http/requests.feature", "@requests", args)));

        assertEquals(201, vars.get("createdStatus"));
        Map<String, Object> created = (Map<String, Object>) vars.get("createdBody");
        assertEquals("Ann", created.get("name"));
        // Reading the created account back gives an identical body, and the search result lists it
        // too.
        assertEquals(created, vars.get("readBody"));
        assertTrue(((List<?>) ((Map<String, Object>) vars.get("found")).get("accounts")).contains(created));
        assertEquals(404, vars.get("missingStatus"));
        assertEquals(Map.of("metadata", Map.of("title", "Q1"), "fileName", "document.txt", "contentType", "text/plain",
                "content", "quarterly report\n"), vars.get("document"));
        // Calling withMetadataPart() before isMultipart() fails, and the scenario stores the error
        // message for this check.
        assertEquals("isMultipart() should be called before withMetadataPart()", vars.get("metadataFirst"));

        // Logged requests use Karate's numbered "1 >" prefix followed by the JSON body; responses
        // use "1 <" with the status.
        assertTrue(karateLog.stream().anyMatch(
                line -> line.startsWith("request:\n1 > POST /accounts") && line.contains("{\"name\":\"Ann\"}")));
        assertTrue(karateLog.stream().anyMatch(
                line -> line.startsWith("response time in milliseconds: ") && line.contains("1 < 201")));
    }
}
