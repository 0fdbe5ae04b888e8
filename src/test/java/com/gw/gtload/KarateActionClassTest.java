/*
 * Drives KarateActionClass the way Gatling would: initialize it with Scala map arguments, execute
 * it with a session, then check the variables the feature saved in the global cache. It also
 * checks how requests are named.
 */
package com.gw.gtload;

import static org.junit.Assert.assertEquals;

import com.gw.execution.KarateExecutionGlobalDataCache;
import com.gw.karate.LoggingPerfHook;
import com.intuit.karate.http.HttpRequest;

import io.gatling.core.session.Session;
import io.gatling.core.session.Session$;

import java.util.Map;

import scala.jdk.javaapi.CollectionConverters;

import org.junit.Test;

public class KarateActionClassTest {

    @Test
    public void executeRunsTheFeatureWithArgsAndSessionAttributes() {
        KarateActionClass action = new KarateActionClass("classpath:com/gw/gtload/action.feature");
        // initialize takes an immutable Scala map, so the Java map is converted through
        // CollectionConverters first.
        action.initialize(scala.collection.immutable.Map$.MODULE$.from(
                CollectionConverters.asScala(Map.of("name", "from-args", "origin", "args"))));
        Session session = Session$.MODULE$.apply("scenario", 1L, null).set("name", "from-session");

        action.execute(session, new LoggingPerfHook());

        // The session's name overrides the initialize argument of the same name, while origin,
        // present only in the arguments, passes through unchanged.
        assertEquals(Map.of("name", "from-session", "origin", "args"),
                KarateExecutionGlobalDataCache.get().getValue("actionVariables"));
    }

    @Test
    public void requestNameIsThePerfGroupHeaderElseMethodAndUrl() {
        ITestAction action = new KarateActionClass("classpath:com/gw/gtload/action.feature");
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setUrl("http://localhost/accounts/1");
        // Without the header, the name is the method and the full URL separated by one space.
        assertEquals("GET http://localhost/accounts/1", action.getRequestName(request, null));

        request.putHeader(ITestAction.NAME_RESOLVER_HEADER, "readAccount");
        // Setting NAME_RESOLVER_HEADER makes its value the request name instead.
        assertEquals("readAccount", action.getRequestName(request, null));
    }
}
