/*
 * Obtains and caches OAuth access tokens for one client through the device authorization grant,
 * keeping the refresh token in a TokenStore. accessToken returns the cached token until shortly
 * before it expires; after that, refreshAccessToken tries the stored refresh token. If there is
 * none, or the server answers invalid_grant, it falls back to authorize. authorize requests a
 * device code, shows it through the Prompt and polls until approval, denial, cancellation or
 * failure. The token methods are synchronized, so concurrent callers wait for one refresh or
 * prompt. The sleeper and clock are injected, so timing can be driven without real waits.
 */
package net.dalledor.api;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.LongSupplier;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

public final class DeviceAuthorization implements AccessTokens {
    /** Presents the verification URI and code and reports prompt cancellation. */
    public interface Prompt {
        void show(URI verificationUri, URI plainUri, String userCode, int lifetimeSeconds);
        boolean cancelled();
        void close();
    }

    @FunctionalInterface
    interface Http {
        HttpResponse<String> post(String path, String formBody);
    }

    @FunctionalInterface
    interface Sleeper {
        void sleep(long milliseconds) throws InterruptedException;
    }

    private static final Logger LOG = Logger.getLogger("com.almevan.newDisplayTool.api");

    private final URI siteBase;
    private final Http http;
    private final String clientId;
    private final String deviceName;
    private final TokenStore store;
    private final Prompt prompt;
    private final Sleeper sleeper;
    private final LongSupplier clock;
    private String accessToken;
    /**
     * Deadline on the clock's nanosecond scale, always compared with clock.getAsLong() rather than
     * wall time.
     */
    private long expiresAt;

    public DeviceAuthorization(String clientId, String deviceName, TokenStore store, Prompt prompt) {
        // The site base comes from the named system property. This constructor uses real sleeps,
        // System.nanoTime, a 30-second HTTP timeout and a false loopback flag.
        this(URI.create(System.getProperty("dalledor.site.base",
                        "https://portal.example")), clientId, deviceName, store, prompt,
                Thread::sleep, System::nanoTime, Duration.ofSeconds(30), false);
    }

    DeviceAuthorization(URI siteBase, String clientId, String deviceName, TokenStore store, Prompt prompt,
            Sleeper sleeper, LongSupplier clock, Duration httpTimeout, boolean allowLoopback) {
        this(siteBase, clientId, deviceName, store, prompt, sleeper, clock,
                transport(siteBase, httpTimeout, allowLoopback));
    }

    DeviceAuthorization(URI siteBase, String clientId, String deviceName, TokenStore store, Prompt prompt,
            Sleeper sleeper, LongSupplier clock, Http http) {
        this.siteBase = siteBase;
        this.http = http;
        this.clientId = clientId;
        this.deviceName = deviceName;
        this.store = store;
        this.prompt = prompt;
        this.sleeper = sleeper;
        this.clock = clock;
    }

    @Override
    public synchronized String accessToken() {
        if (accessToken != null && clock.getAsLong() < expiresAt) {
            return accessToken;
        }
        return refreshAccessToken();
    }

    @Override
    public synchronized String refreshAccessToken() {
        // Cleared first, so a thrown failure leaves no stale token for the next accessToken call.
        accessToken = null;
        String refreshToken = store.load();
        if (refreshToken != null) {
            HttpResponse<String> response = post("/device/token", Map.of(
                    "grant_type", "refresh_token",
                    "refresh_token", refreshToken,
                    "client_id", clientId));
            JSONObject body = HttpsTransport.json(response);
            if (response.statusCode() == 200 && !body.has("error")) {
                return accept(body);
            }
            // Only invalid_grant causes the stored refresh token to be cleared before the device
            // flow starts. Any other error is thrown.
            if (!"invalid_grant".equals(body.optString("error"))) {
                throw oauthFailure(body, response.statusCode());
            }
            store.clear();
        }
        return authorize();
    }

    private String authorize() {
        try {
            boolean renewed = false;
            while (true) {
                // Cancellation is checked before and after each request, so a cancel made during a
                // slow request still takes effect.
                checkCancelled();
                long lastRequestAt = clock.getAsLong();
                HttpResponse<String> response = post("/device/code", Map.of(
                        "client_id", clientId,
                        "device_name", deviceName));
                checkCancelled();
                JSONObject start = HttpsTransport.json(response);
                if (response.statusCode() != 200 || start.has("error")) {
                    throw oauthFailure(start, response.statusCode());
                }
                String deviceCode = Json.string(start, "device_code");
                String userCode = Json.string(start, "user_code");
                int sessionLifetime = positive(start, "expires_in");
                // Seconds become milliseconds. positive() rejects zero, so polling never runs
                // without a wait.
                long pollInterval = positive(start, "interval") * 1000L;
                URI verificationUri;
                URI plainUri;
                try {
                    verificationUri = URI.create(Json.string(start, "verification_uri_complete"));
                    plainUri = URI.create(Json.string(start, "verification_uri"));
                    // Both URIs shown to the user must be https, on the site base's host and port,
                    // and carry no user info. A malformed URI makes URI.create throw
                    // IllegalArgumentException, which is reported the same way.
                    if (!sameOrigin(verificationUri, siteBase) || !sameOrigin(plainUri, siteBase)
                            || verificationUri.getUserInfo() != null || plainUri.getUserInfo() != null) {
                        throw Json.invalid();
                    }
                } catch (IllegalArgumentException exception) {
                    throw Json.invalid();
                }
                long sessionDeadline = clock.getAsLong() + Duration.ofSeconds(sessionLifetime).toNanos();
                prompt.show(verificationUri, plainUri, userCode, sessionLifetime);
                LOG.info("bapi device_authorization event=" + (renewed ? "renewed" : "shown"));
                // waitFor returns false once the deadline passes, which ends polling for this
                // code.
                while (waitFor(pollInterval, sessionDeadline)) {
                checkCancelled();
                lastRequestAt = clock.getAsLong();
                HttpResponse<String> poll = post("/device/token", Map.of(
                        "grant_type", "urn:ietf:params:oauth:grant-type:device_code",
                        "device_code", deviceCode,
                        "client_id", clientId));
                checkCancelled();
                JSONObject result = HttpsTransport.json(poll);
                // A response that arrives after the deadline is discarded, even a success, and a
                // new code is requested.
                if (clock.getAsLong() >= sessionDeadline) {
                    break;
                }
                if (poll.statusCode() == 200 && !result.has("error")) {
                    return accept(result);
                }
                String error = result.optString("error");
                if (poll.statusCode() == 400 && "authorization_pending".equals(error)) {
                    continue;
                } else if (poll.statusCode() == 400 && "slow_down".equals(error)) {
                    // Each slow_down adds five seconds for the rest of this code's session, so
                    // 5000 ms becomes 10000 ms after one and 15000 ms after two.
                    pollInterval += 5000L;
                } else if (poll.statusCode() == 400 && "expired_token".equals(error)) {
                    break;
                } else {
                    throw oauthFailure(result, poll.statusCode());
                }
                }
                // Keeps the poll interval between the last request and the next code request. For
                // example, with a 5000 ms interval and a request sent 1200 ms ago, it waits 3800
                // ms with no deadline.
                long lastPollElapsed = Duration.ofNanos(clock.getAsLong() - lastRequestAt).toMillis();
                waitFor(Math.max(0, pollInterval - lastPollElapsed), Long.MAX_VALUE);
                renewed = true;
            }
        } catch (ApiException exception) {
            // When the user has cancelled, any failure, including a request error, is rethrown as
            // CANCELLED by checkCancelled. The finally block closes the prompt on every exit.
            if (prompt.cancelled()) {
                LOG.info("bapi device_authorization event=cancelled");
            }
            checkCancelled();
            throw exception;
        } finally {
            prompt.close();
        }
    }

    private void checkCancelled() {
        if (prompt.cancelled()) {
            throw new ApiException(ApiException.Result.CANCELLED);
        }
    }

    /**
     * Sleeps in slices of at most 250 ms and checks cancellation before each one. The last slice
     * is cut to the time left before the deadline, but never below 1 ms, and Long.MAX_VALUE means
     * no deadline. A 5000 ms wait takes 20 slices. Returns true only if the deadline still lies
     * ahead afterwards.
     */
    private boolean waitFor(long milliseconds, long deadline) {
        long remaining = milliseconds;
        while (remaining > 0) {
            checkCancelled();
            long now = clock.getAsLong();
            if (now >= deadline) {
                return false;
            }
            long chunk = Math.min(remaining, 250);
            if (deadline != Long.MAX_VALUE) {
                chunk = Math.min(chunk, Math.max(1, Duration.ofNanos(deadline - now).toMillis()));
            }
            try {
                sleeper.sleep(chunk);
                remaining -= chunk;
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                throw new ApiException(ApiException.Result.ACCESS_DENIED);
            }
        }
        checkCancelled();
        return clock.getAsLong() < deadline;
    }

    /**
     * Both tokens must be non-blank, and the refresh token is saved before the in-memory token
     * changes. Expiry is set 30 seconds early but at least 1 second ahead, so 3600 becomes 3570
     * seconds and 20 becomes 1.
     */
    private String accept(JSONObject result) {
        String nextAccess = Json.string(result, "access_token");
        String nextRefresh = Json.string(result, "refresh_token");
        if (nextAccess.isBlank() || nextRefresh.isBlank()) {
            throw Json.invalid();
        }
        int lifetime = positive(result, "expires_in");
        store.save(nextRefresh);
        accessToken = nextAccess;
        expiresAt = clock.getAsLong()
                + Duration.ofSeconds(Math.max(1, lifetime - 30)).toNanos();
        LOG.info("bapi device_authorization event=authorized");
        return accessToken;
    }

    /**
     * integer() already rejects negatives and values above Integer.MAX_VALUE; this also rejects
     * zero.
     */
    private static int positive(JSONObject body, String name) {
        int value = Json.integer(body, name);
        if (value == 0) {
            throw Json.invalid();
        }
        return value;
    }

    private HttpResponse<String> post(String path, Map<String, String> fields) {
        // Percent-encodes each key and value as UTF-8 and joins the pairs with &. Map.of has no
        // fixed iteration order, so the field order in the body may vary.
        String form = fields.entrySet().stream()
                .map(field -> URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        return http.post(path, form);
    }

    private static Http transport(URI siteBase, Duration timeout, boolean allowLoopback) {
        HttpsTransport transport = new HttpsTransport(siteBase, timeout, allowLoopback);
        return (path, form) -> transport.post(path, "application/x-www-form-urlencoded", form, Map.of());
    }

    /**
     * getPort is -1 when no port is written, so an explicit port and an implicit one never count
     * as equal here.
     */
    private static boolean sameOrigin(URI uri, URI reference) {
        return "https".equals(uri.getScheme()) && uri.getHost() != null
                && uri.getHost().equalsIgnoreCase(reference.getHost())
                && uri.getPort() == reference.getPort();
    }

    /**
     * Maps the OAuth error code first, then the HTTP status: 429 gives RATE_LIMITED, 500 and above
     * gives UNAVAILABLE, and anything else gives PROTOCOL_ERROR. Only RATE_LIMITED uses a
     * non-empty error_description of up to 200 characters as its message.
     */
    private static ApiException oauthFailure(JSONObject body, int status) {
        ApiException.Result result = switch (body.optString("error")) {
            case "expired_token" -> ApiException.Result.EXPIRED_TOKEN;
            case "access_denied" -> ApiException.Result.ACCESS_DENIED;
            case "slow_down" -> ApiException.Result.RATE_LIMITED;
            case "invalid_grant", "invalid_client" -> ApiException.Result.UNAUTHENTICATED;
            default -> status == 429 ? ApiException.Result.RATE_LIMITED
                    : status >= 500 ? ApiException.Result.UNAVAILABLE
                    : ApiException.Result.PROTOCOL_ERROR;
        };
        String detail = body.optString("error_description").strip();
        if (result == ApiException.Result.RATE_LIMITED && !detail.isEmpty()
                && detail.length() <= 200) {
            return new ApiException(result, "", detail);
        }
        return new ApiException(result);
    }
}
