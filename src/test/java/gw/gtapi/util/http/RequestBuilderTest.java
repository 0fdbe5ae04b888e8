package gw.gtapi.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.gw.ApiServerStandIn;
import com.gw.karate.Runner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class RequestBuilderTest {

    @Test
    public void jsonQueryAndMultipartRequestsAreSentAndLogged() {
        ListAppender<ILoggingEvent> karateLog = new ListAppender<>();
        karateLog.start();
        Logger logger = (Logger) LoggerFactory.getLogger("com.intuit.karate");
        logger.addAppender(karateLog);
        Map<String, Object> vars;
        try {
            vars = Runner.executeScenario("classpath:gw/gtapi/util/http/requests.feature", "@requests",
                    new HashMap<>(Map.of("baseUrl", ApiServerStandIn.url())));
        } finally {
            logger.detachAppender(karateLog);
        }

        assertEquals(201, vars.get("createdStatus"));
        Map<String, Object> created = (Map<String, Object>) vars.get("createdBody");
        assertEquals("Ann", created.get("name"));
        assertEquals(created, vars.get("readBody"));
        assertTrue(((List<?>) ((Map<String, Object>) vars.get("found")).get("accounts")).contains(created));
        assertEquals(404, vars.get("missingStatus"));
        assertEquals(Map.of("metadata", Map.of("title", "Q1"), "fileName", "document.txt", "contentType", "text/plain",
                "content", "quarterly report\n"), vars.get("document"));
        assertEquals("isMultipart() should be called before withMetadataPart()", vars.get("metadataFirst"));

        assertTrue(karateLog.list.stream().map(ILoggingEvent::getFormattedMessage)
                .anyMatch(line -> line.startsWith("request:\n1 > POST /accounts") && line.contains("{\"name\":\"Ann\"}")));
        assertTrue(karateLog.list.stream().map(ILoggingEvent::getFormattedMessage)
                .anyMatch(line -> line.startsWith("response time in milliseconds: ") && line.contains("1 < 201")));
    }
}
