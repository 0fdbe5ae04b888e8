/*
 * Lets setup code read the running scenario's files and log its HTTP traffic without reaching into
 * Karate classes itself.
 */
package gw.gtapi.util.setup;

import java.util.Map;

import org.apache.http.impl.client.HttpClientBuilder;

/**
 * What setup code needs from the running Karate scenario: its files, and its log for setup requests.
 */
public interface KarateSetupBridge {

  /**
   * Returns the named file as text; readBytes gives the same file as raw bytes.
   */
  String readAsString(String fileName);

  byte[] readBytes(String fileName);

  /**
   * Reads a file whose "#(args.x)" expressions take their values from args, as JSON text.
   */
  String readWithArgs(String fileName, Map<String, Object> args);

  /**
   * Adds interceptors that write the requests of a client built by clientBuilder, and their responses, to the Karate log.
   */
  void addRequestInterceptors(HttpClientBuilder clientBuilder);
}
