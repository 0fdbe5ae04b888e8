/*
 * Lets setup code use a running Karate scenario: it finds the servlet URL, reads files through the
 * scenario's engine, and hooks Apache HttpClient interceptors that log setup traffic with Karate's
 * HttpLogger. The two interceptors share state. The request interceptor records each outgoing
 * request as a Karate HttpRequest, and the response interceptor it was built with reads that
 * record back to log the matching response. So the request interceptor must run before the
 * response interceptor for each exchange.
 */
package gw.gtapi.util.setup;

import com.intuit.karate.FileUtils;
import com.intuit.karate.core.ScenarioBridge;
import com.intuit.karate.core.Variable;
import com.intuit.karate.http.ApacheHttpClient;
import com.intuit.karate.http.HttpClient;
import com.intuit.karate.http.HttpLogger;
import com.intuit.karate.http.HttpRequest;
import com.intuit.karate.http.Response;

import gw.gtapi.util.KarateJavaUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

public class KarateSetupBridgeImpl implements KarateSetupBridge  {
  private ScenarioBridge _karate;
  /**
   * Set only by the three-argument constructor. When it is non-null, it is the only place
   * getServletUrl looks.
   */
  private Map<String, Object> _config;
  private String _servletUrlVarName;

  public KarateSetupBridgeImpl(ScenarioBridge karate, String servletUrlVarName) {
    _karate = karate;
    _servletUrlVarName = servletUrlVarName;
  }

  public KarateSetupBridgeImpl(ScenarioBridge karate, Map<String, Object> config, String servletUrlVarName){
    _karate = karate;
    _config = config;
    _servletUrlVarName = servletUrlVarName;
  }

  /**
   * The lookup order is the config map, then the scenario variables, then the runtime magic
   * variables. With a config map present, a missing key returns null rather than falling through
   * to the engine.
   */
  public String getServletUrl() {
    if(_config != null) {
      return (String) _config.get(_servletUrlVarName);
    }
    Variable variable = _karate.getEngine().vars.get(_servletUrlVarName);
    if (variable != null) {
      return variable.getAsString();
    }
    String magicVariable = (String) _karate.getEngine().runtime.magicVariables.get(_servletUrlVarName);
    if (magicVariable != null) {
      return magicVariable;
    }
    throw new IllegalStateException("Could not find " + _servletUrlVarName + " in the current Karate runtime");
  }

  @Override
  public String readAsString(String fileName) {
    return _karate.readAsString(fileName);
  }

  @Override
  public byte[] readBytes(String fileName) {
    return _karate.getEngine().fileReader.readFileAsBytes(fileName);
  }

  @Override
  public String readWithArgs(String fileName, Map<String, Object> args) {
    // KarateJavaUtil reads the file with the given arguments applied, and the resulting document
    // is returned serialised as a JSON string.
    return new KarateJavaUtil(_karate).readAsDocumentContextWithArgs(fileName, args).jsonString();
  }

  /**
   * Adds request and response logging interceptors to the client builder
   * @param clientBuilder ApacheHttpClient Builder used to make HttpRequests
   */
  public void addRequestInterceptors(HttpClientBuilder clientBuilder) {
    RequestLoggingInterceptor requestInterceptor = new RequestLoggingInterceptor();
    // The response interceptor holds this request interceptor so it can pair each response with
    // the request recorded just before it.
    ResponseLoggingInterceptor responseInterceptor = new ResponseLoggingInterceptor(requestInterceptor);

    clientBuilder.addInterceptorLast(requestInterceptor);
    clientBuilder.addInterceptorLast(responseInterceptor);
  }

  /**
   * Keeps only the latest request in _karateRequest; each call to process replaces it.
   */
  private class RequestLoggingInterceptor implements HttpRequestInterceptor {
    private HttpLogger _httpLogger;
    private HttpRequest _karateRequest;

    public RequestLoggingInterceptor() {

      HttpClient karateClient = _karate.getEngine().getRequestBuilder().client;

      // Re-uses the karate client logger
      if(karateClient instanceof ApacheHttpClient) {
        try {
          // Reads the private httpLogger field of the scenario's client by reflection, so setup
          // calls log through the same logger. Any reflective failure is only logged as a warning,
          // and the null check below then builds a new logger.
          Field field = ApacheHttpClient.class.getDeclaredField("httpLogger");
          field.setAccessible(true);
          _httpLogger = (HttpLogger)field.get(karateClient);
        } catch(Exception e) {
          _karate.getEngine().logger.warn("Unable to re-use the ApacheHttpClient logger for setup requests, will create a separate logger", e);
        }
      }

      // Reached when the client is not an ApacheHttpClient or the reflective read failed.
      if(_httpLogger == null) {
        _httpLogger = new HttpLogger(_karate.getEngine().logger);
      }
    }

    public void process(org.apache.http.HttpRequest request, HttpContext context) throws HttpException, IOException {
      _karateRequest = new HttpRequest();
      _karateRequest.setUrl(request.getRequestLine().getUri());
      _karateRequest.setMethod(request.getRequestLine().getMethod());
      _karateRequest.setHeaders(getHeadersAsMap(request));

      if(request instanceof HttpEntityEnclosingRequest) {
        HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest)request;
        HttpEntity entity = entityRequest.getEntity();
        if (entity instanceof StringEntity) {
          // A StringEntity is repeatable, so reading its content here still leaves the body
          // available to be sent.
          _karateRequest.setBody(FileUtils.toBytes(entity.getContent()));
        } else if (entity != null) {
          // Only string entities are read for logging; other entities are left unread so the request stream stays intact
          _karateRequest.setBody(("Body of type " + entity.getClass() + " could not be logged").getBytes(StandardCharsets.UTF_8));
          _karateRequest.setBodyForDisplay("");
        }
      }

      _httpLogger.logRequest(_karate.getEngine().getConfig(), _karateRequest);
      // The start time is stamped after logging, so the time spent writing the request log is left
      // out of the measured duration.
      _karateRequest.setStartTimeMillis(System.currentTimeMillis());
    }
  }

  private class ResponseLoggingInterceptor implements HttpResponseInterceptor {
    private RequestLoggingInterceptor _requestLoggingInterceptor;

    public ResponseLoggingInterceptor(RequestLoggingInterceptor requestLoggingInterceptor) {
      _requestLoggingInterceptor = requestLoggingInterceptor;
    }

    @Override
    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
      // Assumes process on the paired request interceptor has already set _karateRequest for this
      // exchange.
      _requestLoggingInterceptor._karateRequest.setEndTimeMillis(System.currentTimeMillis());
      byte[] responseBytes;
      HttpEntity responseEntity = response.getEntity();
      // Only bodies with a positive declared length are buffered. Bodies of unknown length (-1) or
      // length 0 are logged as empty and left unread.
      if(responseEntity != null && responseEntity.getContentLength() > 0) {
        responseBytes = FileUtils.toBytes(responseEntity.getContent());
        // The original stream can be consumed only once, so the entity is replaced by a wrapper
        // that returns a new stream over the buffered bytes each time. The caller can still read
        // the full body.
        response.setEntity(new HttpEntityWrapper(responseEntity) {
          @Override
          public InputStream getContent() throws IOException {
            return new ByteArrayInputStream(responseBytes);

          }
        });
      } else {
        responseBytes = null;
      }

      // A missing body is passed to the logger as an empty array, never null.
      Response karateResponse = new Response(response.getStatusLine().getStatusCode(), getHeadersAsMap(response), responseBytes == null ? new byte[0] : responseBytes);
      _requestLoggingInterceptor._httpLogger.logResponse(_karate.getEngine().getConfig(), _requestLoggingInterceptor._karateRequest, karateResponse);
    }
  }

  /**
   * Groups repeated headers under one key in arrival order. For example, two Set-Cookie headers
   * become one key with a two-item list. Names are matched exactly, so "Accept" and "accept" end
   * up as separate keys.
   */
  private static Map<String, List<String>> getHeadersAsMap(HttpMessage msg) {
    Map<String, List<String>> map = new LinkedHashMap<>();
    for (Header header : msg.getAllHeaders()) {
      map.computeIfAbsent(header.getName(), key -> new ArrayList<>()).add(header.getValue());
    }
    return map;
  }
}
