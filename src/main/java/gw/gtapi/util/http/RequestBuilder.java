/*
 * Builds and sends one HTTP request through Apache HttpClient and returns the parsed JSON response
 * body as a map together with the status code. The constructor fixes the method, the timeouts, a
 * coverage header and the interceptors supplied by the setup bridge. The with* methods then set
 * the path, headers, query parameters and either a JSON body or multipart parts, and execute sends
 * the result. isMultipart must come before setContentType and the part methods. Once it has been
 * called, execute replaces any JSON body with the multipart entity.
 */
package gw.gtapi.util.http;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import gw.gtapi.util.setup.KarateSetupBridge;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.BasicHttpContext;

public class RequestBuilder {
  private CloseableHttpClient _httpClient;
  private org.apache.http.client.methods.RequestBuilder _requestBuilder;
  private MultipartEntityBuilder _multipartEntityBuilder;

  // _requestBuilder requires a method
  public RequestBuilder(KarateSetupBridge scriptBridge, String method) {
    // Timeouts are in milliseconds: 20 s to connect, 60 s between reads on the socket, and 2 s to
    // obtain a pooled connection.
    RequestConfig requestConfig = RequestConfig.custom()
            .setConnectTimeout(20000)
            .setSocketTimeout(60000)
            .setConnectionRequestTimeout(2000)
            .build();

    HttpClientBuilder clientBuilder = HttpClientBuilder.create();
    clientBuilder.setDefaultRequestConfig(requestConfig);

    // Interceptors have to be registered on the builder before build(), because the built client
    // is fixed.
    scriptBridge.addRequestInterceptors(clientBuilder);
    _httpClient = clientBuilder.build();
    // Uppercasing lets callers pass "get" or "post" and still send a standard method token.
    _requestBuilder = org.apache.http.client.methods.RequestBuilder.create(method.toUpperCase());
    _requestBuilder.addHeader("GW-DoNotTrackCoverage","true");
  }

  public RequestBuilder withPath(String path) {
    _requestBuilder.setUri(path);
    return this;
  }

  public RequestBuilder withAuthorization(String authHeader) {
    _requestBuilder.addHeader("Authorization", authHeader);
    return this;
  }

  public RequestBuilder withJsonBody(String jsonBody) {
    StringEntity entity = new StringEntity(jsonBody, ContentType.APPLICATION_JSON);
    _requestBuilder.setEntity(entity);
    return this;
  }

  public RequestBuilder withQueryParameter(String name, String value) {
    _requestBuilder.addParameter(name, value);
    return this;
  }

  public RequestBuilder withEmptyJsonBody() {
    // Sends a zero-length entity that still carries the application/json content type.
    return withJsonBody("");
  }

  public RequestBuilder isMultipart() {
    _multipartEntityBuilder = MultipartEntityBuilder.create();
    return this;
  }

  public RequestBuilder setContentType(ContentType ct) {
    // This method has no guard, so calling it before isMultipart() throws NullPointerException
    // instead of the IllegalArgumentException the part methods raise.
    _multipartEntityBuilder.setContentType(ct);
    return this;
  }

  public RequestBuilder withMetadataPart(String contents) {
    if (_multipartEntityBuilder == null) {
      throw new IllegalArgumentException("isMultipart() should be called before withMetadataPart()");
    }
    _multipartEntityBuilder.addTextBody("metadata", contents, ContentType.APPLICATION_JSON);
    return this;
  }

  public RequestBuilder withContentPart(InputStream contents, String contentType, String fileName) {
    if (_multipartEntityBuilder == null) {
      throw new IllegalArgumentException("isMultipart() should be called before withContentPart()");
    }

    // The part is named "content" and carries fileName. contentType must be a parseable MIME type
    // such as "image/png".
    _multipartEntityBuilder.addBinaryBody("content", contents, ContentType.parse(contentType), fileName);
    return this;
  }

  /**
   * Sends the request and closes this builder's client, with the connection it used.
   */
  public ResponseWrapper execute() {
    BasicHttpContext httpContext = new BasicHttpContext();
    // The client is closed whatever the outcome, so a second execute on the same builder cannot
    // reuse it.
    try (CloseableHttpClient httpClient = _httpClient) {
      if (_multipartEntityBuilder != null) {
        // Overrides any entity set by withJsonBody, so the JSON and multipart bodies are mutually
        // exclusive.
        _requestBuilder.setEntity(_multipartEntityBuilder.build());
      }

      CloseableHttpResponse httpResponse = httpClient.execute(_requestBuilder.build(), httpContext);
      HttpEntity responseEntity = httpResponse.getEntity();
      // Responses without a body, such as a 204, return a null map and keep the status code.
      if (responseEntity == null || responseEntity.getContent() == null) {
        return new ResponseWrapper(null, httpResponse.getStatusLine().getStatusCode());
      }

      // A non-JSON body, such as an HTML error page, makes parsing throw, and the catch below
      // wraps it even though a status code was received.
      DocumentContext documentContext = JsonPath.parse(responseEntity.getContent());
      Object json = documentContext.json();
      // A top-level JSON array or scalar also yields a null map, so callers can only distinguish
      // the cases by status.
      return new ResponseWrapper(json instanceof Map ? (Map) json : null, httpResponse.getStatusLine().getStatusCode());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
