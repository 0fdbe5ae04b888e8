/*
 * Lazily starts one Karate MockServer from a feature file and hands out its base URL. Port 0 lets
 * the OS pick a free port.
 */
package com.gw;

import com.intuit.karate.core.MockServer;

import java.io.File;

/**
 * Starts the API server stand-in, stubs/api-server.feature, once per JVM on a free port of this machine.
 */
public class ApiServerStandIn {

    private static String url;

    public static synchronized String url() {
        // The synchronized method and the null check make all callers share one server. No
        // reference to it is kept, so this class never stops it.
        if (url == null) {
            MockServer server = MockServer.feature(new File("stubs/api-server.feature")).http(0).build();
            url = "http://localhost:" + server.getPort();
        }
        return url;
    }
}
