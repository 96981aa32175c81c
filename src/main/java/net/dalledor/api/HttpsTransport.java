/*
 * Wraps one HttpClient bound to a base URI: the constructor checks the scheme, post sends a UTF-8
 * body to a path under the base, and json reads the reply. Connection and interruption failures
 * become ApiException UNAVAILABLE, so callers see one result for any transport failure.
 */
package net.dalledor.api;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs to the dalledor service or portal under one base address, over HTTPS (plain HTTP only
 * when allowed, for tests). A failed connection is UNAVAILABLE.
 */
final class HttpsTransport {
    private final URI base;
    private final Duration timeout;
    private final HttpClient client;

    HttpsTransport(URI base, Duration timeout, boolean allowPlain) {
        if (!"https".equals(base.getScheme()) && !(allowPlain && "http".equals(base.getScheme()))) {
            throw new IllegalArgumentException("HTTPS is required: " + base);
        }
        this.base = base;
        this.timeout = timeout;
        // The same timeout limits connecting here and each whole request in post; redirects are
        // never followed, so a 3xx comes back as the response.
        this.client = HttpClient.newBuilder().connectTimeout(timeout).followRedirects(HttpClient.Redirect.NEVER).build();
    }

    HttpResponse<String> post(String path, String contentType, String body, Map<String, String> headers) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base.toString().replaceAll("/+$", "") + path))
                .timeout(timeout).header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
        headers.forEach(request::header);
        try {
            return client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ApiException(ApiException.Result.UNAVAILABLE);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
            throw new ApiException(ApiException.Result.UNAVAILABLE);
        }
    }

    /** The response's JSON object, whatever its status; anything else is a protocol error. */
    static JSONObject json(HttpResponse<String> response) {
        try {
            return new JSONObject(response.body());
        } catch (JSONException e) {
            throw Json.invalid();
        }
    }
}
