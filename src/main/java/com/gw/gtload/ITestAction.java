package com.gw.gtload;

import com.intuit.karate.PerfHook;
import com.intuit.karate.RuntimeHook;
import com.intuit.karate.core.ScenarioRuntime;
import com.intuit.karate.http.HttpRequest;

import io.gatling.core.session.Session;

import java.util.Collections;
import java.util.List;

import scala.collection.immutable.Map;

/**
 * Implement this interface to add arbitrary actions - usually a call into Karate but could be anything.
 */
public interface ITestAction {

    /**
     * Header whose value, when present, is used as the request name instead of method plus URL.
     */
    final String NAME_RESOLVER_HEADER = "karate-perf-group";

    /**
     * if the action requires any additional arguments then validate that they are present and that they have proper values.
     */
    default List<String> validate(Map<String, String> scenarioArgs) { return Collections.emptyList(); }

    /**
     * initializes the action at the first invocation of the action on injection - do any needed initialization work here
     *
     * @param scenarioArgs args passed to the action as defined on the GT-Load .yaml file
     */
    default void initialize(Map<String, String> scenarioArgs) {
    }

    /**
     * this is called at invocation of the action. It provides the main value of the action and methods
     * for the action to communicate with the injector
     * In debug mode it might be advantageous to directly print stuff using System.out.println or any other mechanism,
     * rather than relying on the configured logback.xml as it will be more predictable
     *
     * @param session  - gatling session - this can be used to get and set session variables
     * @param perfhook - karate performance hook to call into karate endpoints.
     */
    void execute(Session session, PerfHook perfhook);

    /**
     * Resolves the name of the http request - karate, and gatling will use this
     * to name the requests. If perf reports get sliced up - to dedupe related API calls
     * we need to ensure that they have the same values. So - all of these related requests
     * should have a header with root name and optionally the suffix.
     * Depends on {@link #NAME_RESOLVER_HEADER}
     * @param req - the request to name.
     * @param ctx - the scenario context associated with the request
     * @return the compressed http request name
     */
    default String getRequestName(HttpRequest req, ScenarioRuntime ctx) {
        // Requests sharing this header value are reported under one name, e.g. "getUser" for both
        // GET /users/1 and GET /users/2.
        String requestName = req.getHeader(NAME_RESOLVER_HEADER);
        if(requestName == null)
            requestName = req.getMethod() + " " + req.getUrl();
        return requestName;
    }

    /**
     * @return instances of {@link com.intuit.karate.RuntimeHook}, or null if none.
     */
    default List<RuntimeHook> getRuntimeHooks() { return null; }
}
