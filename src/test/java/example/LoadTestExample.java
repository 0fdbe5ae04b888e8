/*
 * A standalone main program rather than a test. It starts the mock server on an OS-chosen port,
 * passes its URL to the action as baseUrl, and runs example/accounts.feature once for one virtual
 * user.
 */
package example;

import com.gw.gtload.KarateActionClass;
import com.gw.karate.LoggingPerfHook;
import com.intuit.karate.core.MockServer;

import io.gatling.core.session.Session;
import io.gatling.core.session.Session$;

import java.io.File;
import java.util.Map;

import scala.jdk.javaapi.CollectionConverters;

/**
 * Uses the library as a load test does: starts the API server stand-in from stubs/ on a free port, then does the
 * load-test host's part with the plug-in (create, initialize with the scenario args, execute with a Gatling session
 * under a perf hook) on example/accounts.feature.
 */
public class LoadTestExample {

    public static void main(String[] args) {
        // Port 0 lets the OS choose a port, which is read back to build baseUrl.
        MockServer standIn = MockServer.feature(new File("stubs/api-server.feature")).http(0).build();
        try {
            KarateActionClass action = new KarateActionClass("classpath:example/accounts.feature");
            action.initialize(scala.collection.immutable.Map$.MODULE$.from(
                    CollectionConverters.asScala(Map.of("baseUrl", "http://localhost:" + standIn.getPort()))));
            // The session supplies accountName on top of the arguments given to initialize.
            Session session = Session$.MODULE$.apply("example", 1L, null).set("accountName", "Example Ltd");
            action.execute(session, new LoggingPerfHook());
        } finally {
            // Stopped in finally, so the server is shut down whether or not the action throws.
            standIn.stop();
        }
    }
}
