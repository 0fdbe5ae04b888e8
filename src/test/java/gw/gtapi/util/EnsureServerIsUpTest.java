/*
 * Checks that EnsureServerIsUp, subclassed here with counting hooks, polls the server and runs its
 * start-up hook exactly once when a feature calls it.
 */
package gw.gtapi.util;

import static org.junit.Assert.assertEquals;

import com.gw.ApiServerStandIn;
import com.gw.karate.Runner;
import com.intuit.karate.core.ScenarioBridge;

import gw.gtapi.util.http.RequestBuilder;
import gw.gtapi.util.setup.KarateSetupBridge;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EnsureServerIsUpTest {

    /** A subclass as its users write one: counts the polls and the start-up work. */
    public static class StandInIsUp extends EnsureServerIsUp {
        /**
         * The counts are static so they survive whatever instances the feature creates and can be
         * read after the run.
         */
        static int polls;
        static int startUps;

        public void ensureServerIsUp(ScenarioBridge karate, String servletUrl) {
            // ensureServerIsUpImpl does the waiting; this public method is the entry point the
            // feature calls.
            ensureServerIsUpImpl(karate, servletUrl);
        }

        @Override
        protected void addAuthorizationHeader(KarateSetupBridge karate, RequestBuilder requestBuilder) {
            polls++;
        }

        @Override
        protected void afterServerIsStarted(KarateSetupBridge karate, String servletUrl) {
            startUps++;
        }
    }

    @Test
    public void waitsOnceForTheServerAndRunsTheStartUpOnce() {
        // The feature runs with baseUrl pointing at the mock server, which is already started, so
        // a single poll is expected.
        Runner.executeScenario("classpath:gw/gtapi/util/server-up.feature", "@serverUp",
                new HashMap<>(Map.of("baseUrl", ApiServerStandIn.url())));
        assertEquals(1, StandInIsUp.polls);
        assertEquals(1, StandInIsUp.startUps);
    }
}
