/*
 * Holds the arguments for the network.provideResponse command, which are a required request id
 * plus five optional response fields, and turns them into a map for sending. The public
 * constructor sets only the request, and chained setters then fill or clear each optional field.
 * The package-private constructor takes every field at once instead. statusCode is range-checked
 * on both paths, so an instance never holds a value outside 0 to 9007199254740991. toMap builds a
 * fresh map from the current fields each time, so setters called later do not alter a map already
 * returned.
 */
package org.openqa.selenium.bidi.protocol.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.ApiStatus;
import org.openqa.selenium.Beta;
import org.openqa.selenium.bidi.BiDiException;

/**
 * Provide custom response data for an intercepted request. Parameters for the
 * `network.provideResponse` command.
 */
@Beta
@ApiStatus.Internal
public class ProvideResponseParameters {
  /**
   * request is final and non-null, and every Optional field below is never null itself, because
   * each constructor and setter stores an empty Optional instead, so toMap can call ifPresent
   * without null checks.
   */
  private final String request;
  private Optional<BytesValue> body;
  private Optional<List<SetCookieHeader>> cookies;
  private Optional<List<Header>> headers;
  private Optional<String> reasonPhrase;
  private Optional<Long> statusCode;

  /** Creates instance with all required fields. */
  public ProvideResponseParameters(String request) {
    this.request = Objects.requireNonNull(request, "request is required");
    this.body = Optional.empty();
    this.cookies = Optional.empty();
    this.headers = Optional.empty();
    this.reasonPhrase = Optional.empty();
    this.statusCode = Optional.empty();
  }

  /**
   * A null Optional for any optional field is accepted and stored as empty, so only request is
   * mandatory here.
   */
  ProvideResponseParameters(
      String request,
      Optional<BytesValue> body,
      Optional<List<SetCookieHeader>> cookies,
      Optional<List<Header>> headers,
      Optional<String> reasonPhrase,
      Optional<Long> statusCode) {
    this.request = Objects.requireNonNull(request, "request is required");
    this.body = body != null ? body : Optional.empty();
    this.cookies = cookies != null ? cookies : Optional.empty();
    this.headers = headers != null ? headers : Optional.empty();
    this.reasonPhrase = reasonPhrase != null ? reasonPhrase : Optional.empty();
    // Only a present value is checked, so for example Optional.of(-1L) throws BiDiException and
    // construction fails, while null or an empty Optional passes.
    if (statusCode != null && statusCode.isPresent()) {
      if (statusCode.get() < 0 || statusCode.get() > 9007199254740991L) {
        throw new BiDiException(
            "statusCode must be >= 0 and <= 9007199254740991, got: " + statusCode.get());
      }
    }
    this.statusCode = statusCode != null ? statusCode : Optional.empty();
  }

  /**
   * Passing null clears the body rather than failing, and each setter returns this so calls can be
   * chained.
   */
  public ProvideResponseParameters setBody(BytesValue body) {
    this.body = Optional.ofNullable(body);
    return this;
  }

  /**
   * The list is stored as given, not copied, so later changes to it by the caller show up in
   * toMap, and null elements are only rejected when toMap runs.
   */
  public ProvideResponseParameters setCookies(List<SetCookieHeader> cookies) {
    this.cookies = Optional.ofNullable(cookies);
    return this;
  }

  public ProvideResponseParameters setHeaders(List<Header> headers) {
    this.headers = Optional.ofNullable(headers);
    return this;
  }

  public ProvideResponseParameters setReasonPhrase(String reasonPhrase) {
    this.reasonPhrase = Optional.ofNullable(reasonPhrase);
    return this;
  }

  /**
   * The same range as the constructor applies: 0 and 9007199254740991 are accepted, while -1
   * throws BiDiException and leaves the previous value in place, and null clears the field.
   */
  public ProvideResponseParameters setStatusCode(Long statusCode) {
    if (statusCode != null) {
      if (statusCode < 0 || statusCode > 9007199254740991L) {
        throw new BiDiException(
            "statusCode must be >= 0 and <= 9007199254740991, got: " + statusCode);
      }
    }
    this.statusCode = Optional.ofNullable(statusCode);
    return this;
  }

  public String getRequest() {
    return request;
  }

  public Optional<BytesValue> getBody() {
    return body;
  }

  public Optional<List<SetCookieHeader>> getCookies() {
    return cookies;
  }

  public Optional<List<Header>> getHeaders() {
    return headers;
  }

  public Optional<String> getReasonPhrase() {
    return reasonPhrase;
  }

  public Optional<Long> getStatusCode() {
    return statusCode;
  }

  /** Returns a map representation of this object for the BiDi wire protocol. */
  public Map<String, Object> toMap() {
    // LinkedHashMap keeps insertion order, so request always comes first, followed by the present
    // optional keys in field order, and absent fields produce no key at all rather than a null
    // value.
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("request", this.request);
    this.body.ifPresent(
        v -> {
          map.put("body", v.toMap());
        });
    this.cookies.ifPresent(
        v -> {
          // Each cookie becomes its own map through SetCookieHeader.toMap, and a null element
          // throws NullPointerException with this message, aborting the whole conversion.
          map.put(
              "cookies",
              v.stream()
                  .map(
                      e ->
                          ((SetCookieHeader) Objects.requireNonNull(e, "cookies element must not be null"))
                              .toMap())
                  .collect(Collectors.toList()));
        });
    this.headers.ifPresent(
        v -> {
          map.put(
              "headers",
              v.stream()
                  .map(
                      e ->
                          ((Header) Objects.requireNonNull(e, "headers element must not be null"))
                              .toMap())
                  .collect(Collectors.toList()));
        });
    this.reasonPhrase.ifPresent(
        v -> {
          map.put("reasonPhrase", v);
        });
    this.statusCode.ifPresent(
        v -> {
          map.put("statusCode", v);
        });
    // Only the outer map is wrapped as unmodifiable, and the nested cookie and header lists are
    // plain collected lists.
    return Collections.unmodifiableMap(map);
  }
}
