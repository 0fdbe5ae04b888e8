/*
 * Each call builds a new ApacheHttpClient bound to the given engine, so no client instance is
 * shared between engines.
 */
package com.gw.karate.http;

import com.intuit.karate.core.ScenarioEngine;
import com.intuit.karate.http.ApacheHttpClient;
import com.intuit.karate.http.HttpClient;

/**
 * The http client factory that Runner hands to Karate: every engine gets a Karate ApacheHttpClient.
 */
public class ReusableHttpClient {

    public static HttpClient getHttpClient(ScenarioEngine engine) {
        return new ApacheHttpClient(engine);
    }
}
