/*
 * Blocks a Karate test until the server answers a GET to servletUrl + "/apis" with status 200,
 * then caches the outcome in a static flag so later calls reuse it. The first caller polls under a
 * class-wide lock while other callers wait, then read the cached answer. Subclasses can add
 * authorization to each poll request and run setup once the server has responded.
 */
package gw.gtapi.util;

import com.intuit.karate.core.ScenarioBridge;

import gw.gtapi.util.http.RequestBuilder;
import gw.gtapi.util.http.ResponseWrapper;
import gw.gtapi.util.setup.KarateSetupBridge;
import gw.gtapi.util.setup.KarateSetupBridgeImpl;

import java.util.concurrent.TimeUnit;

public class EnsureServerIsUp {

  /**
   * Null until a poll finishes. True after success and the after-start hook. False after all
   * attempts fail, which makes every later call throw without polling again. An exception from the
   * hook leaves it null, so the next call polls again.
   */
  private static Boolean _serverIsUp;

  private static final int _numAttempts = 100;
  private static final int _retryBackoff = 5;

  protected void ensureServerIsUpImpl(ScenarioBridge karate, String servletUrl) {
    synchronized (EnsureServerIsUp.class) {
      if (_serverIsUp != null) {
        if (_serverIsUp) {
          return; // We already know the server is up
        } else {
          throw new IllegalStateException("The server was not up after 500 seconds");
        }
      }
      KarateJavaWrapper.runWithErrorHandling(() -> {
        KarateSetupBridge karateSetupBridge = new KarateSetupBridgeImpl(karate, null);
        boolean serverIsUp = waitForServerStartup(karateSetupBridge, servletUrl);
        if (!serverIsUp) {
          _serverIsUp = false;
          throw new IllegalStateException("The server was not up after 500 seconds");
        }
        afterServerIsStarted(karateSetupBridge, servletUrl);
        _serverIsUp = true;
        return null;
      });
    }
  }

  private boolean waitForServerStartup(KarateSetupBridge karate, String servletUrl) {
    // 100 attempts at 5 seconds each gives the 500 seconds in the error message, counting sleep
    // only; a failing last attempt still sleeps before returning false.
    for (int i = 0; i < _numAttempts; i++) {
      try {
        RequestBuilder requestBuilder = new RequestBuilder(karate, "get").withPath(servletUrl + "/apis");
        addAuthorizationHeader(karate, requestBuilder);
        ResponseWrapper response = requestBuilder.execute();
        // Any other status falls through to the sleep, the same as an exception does.
        if (response.getStatus() == 200) {
          System.out.println("Server was up");
          return true;
        }
      } catch (Exception e) {
        // assume that exceptions are due to the server not being up yet
      }
      System.out.println("Server was not up, waiting " + _retryBackoff + " seconds and retrying");
      // server might not be up yet - wait 5 seconds and retry
      try {
        Thread.sleep(TimeUnit.SECONDS.toMillis(_retryBackoff));
      } catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }
    return false;
  }

  protected void afterServerIsStarted(KarateSetupBridge karate, String servletUrl) {
    // do nothing by default
  }

  protected void addAuthorizationHeader(KarateSetupBridge karate, RequestBuilder requestBuilder) {
    // do nothing by default
  }
}
