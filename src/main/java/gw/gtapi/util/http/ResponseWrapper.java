/*
 * Pairs an HTTP status code with the parsed body map. Both fields are final, and the constructor
 * stores the map as given.
 */
package gw.gtapi.util.http;

import java.util.Map;

/**
 * The status and JSON object body of a response to a {@link RequestBuilder} request.
 */
public class ResponseWrapper {
  private final Map _body;
  private final int _status;

  public ResponseWrapper(Map body, int status) {
    _body = body;
    _status = status;
  }

  public int getStatus() {
    return _status;
  }

  /**
   * @return the JSON object body, or null when the response had no body or a body that is not a JSON object
   */
  public Map getBody() {
    return _body;
  }
}
