package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.server.ServerUpgradeRequest;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the QuakeWatch service at quakewatch.example. Its sign-in works as a B2C popup
 * login: the application page opens the sign-in page in a second window; a right username and
 * password (users.txt) put a new access token into the localStorage key access.token.key, shared
 * with the application window; a wrong one shows the message in a visible .pageLevel element.
 * The client's default configuration is static (config/client.properties). /events/events.json
 * gives the events (seeded from events.json, generated now); POST /events adds one and pushes it
 * to the clients of the SignalR hub /hub (negotiate, WebSocket, JSON protocol, pings), which takes
 * only tokens the sign-in issued.
 */
public class QuakeWatchSite extends Handler.Abstract {

    /** The tokens this site issued, to the user each was issued to. */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        String path = request.getHttpURI().getPath();
        if (path.equals("/")) {
            return StandInServer.send(response, callback, 200, "text/html",
                    "<html><head><title>QuakeWatch</title></head><body><p>QuakeWatch</p>"
                    + "<script>window.open('/login', 'signin');</script></body></html>");
        }
        if (path.equals("/events/events.json")) {
            JSONObject collection = new JSONObject().put("type", "FeatureCollection").put("generated", System.currentTimeMillis())
                    .put("features", new JSONArray(events()));
            return StandInServer.send(response, callback, 200, "application/json", collection.toString());
        }
        if (path.equals("/events") && request.getMethod().equals("POST")) {
            addEvent(new JSONObject(Content.Source.asString(request, StandardCharsets.UTF_8)));
            return StandInServer.send(response, callback, 200, "text/plain", "added");
        }
        if (path.equals("/hub/negotiate")) {
            if (!authorized(request)) {
                return StandInServer.send(response, callback, 401, "text/plain", "Unauthorized");
            }
            String id = UUID.randomUUID().toString();
            return StandInServer.send(response, callback, 200, "application/json", new JSONObject().put("negotiateVersion", 1)
                    .put("connectionId", id).put("connectionToken", id).put("availableTransports", new JSONArray()
                            .put(new JSONObject().put("transport", "WebSockets").put("transferFormats", new JSONArray().put("Text").put("Binary"))))
                    .toString());
        }
        if (!path.equals("/login")) {
            return false;
        }
        String message = "";
        if (request.getMethod().equals("POST")) {
            Fields form = StandInServer.form(request);
            message = "We can't seem to find your account.";
            for (String line : Files.readAllLines(StandInServer.WWW.resolve("quakewatch.example/users.txt"), StandardCharsets.UTF_8)) {
                String[] user = line.split(";");
                if (!line.startsWith("#") && user[0].equals(form.getValue("Username"))) {
                    message = user[1].equals(form.getValue("Password")) ? null : "Your password is incorrect.";
                }
            }
            if (message == null) {
                String token = UUID.randomUUID().toString();
                TOKENS.put(token, form.getValue("Username"));
                return StandInServer.send(response, callback, 200, "text/html", "<html><head><title>Sign in</title></head><body>"
                        + "<script>localStorage.setItem('access.token.key', '" + token + "');</script><p>Signed in</p></body></html>");
            }
            message = "<div class=\"pageLevel\"><p>" + message + "</p></div>";
        }
        return StandInServer.send(response, callback, 200, "text/html", "<html><head><title>Sign in</title></head><body>" + message
                + "<form method=\"post\" action=\"/login\"><input name=\"Username\"><input type=\"password\" name=\"Password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>");
    }

    private static List<JSONObject> events;
    private static final Set<Session> HUB = ConcurrentHashMap.newKeySet();
    static {
        Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "hub pings");
            thread.setDaemon(true);
            return thread;
        }).scheduleAtFixedRate(() -> send("{\"type\":6}"), 10, 10, TimeUnit.SECONDS);
    }

    private static synchronized List<JSONObject> events() {
        if (events == null) {
            try {
                JSONArray seed = new JSONObject(Files.readString(StandInServer.WWW.resolve("quakewatch.example/events.json"))).getJSONArray("features");
                events = new CopyOnWriteArrayList<>();
                for (int i = 0; i < seed.length(); i++) {
                    events.add(seed.getJSONObject(i));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return events;
    }

    /** Adds an event (a GeoJSON Feature) to the events file and pushes it to the hub's clients. */
    public static void addEvent(JSONObject feature) {
        events().add(feature);
        send(new JSONObject().put("type", 1).put("target", "event").put("arguments", new JSONArray().put(feature)).toString());
    }

    private static void send(String message) {
        for (Session session : HUB) {
            session.sendText(message + "\u001e", org.eclipse.jetty.websocket.api.Callback.NOOP);
        }
    }

    private static boolean authorized(Request request) {
        String header = String.valueOf(request.getHeaders().get(HttpHeader.AUTHORIZATION));
        return header.startsWith("Bearer ") && TOKENS.containsKey(header.substring(7));
    }

    /** The WebSocket end of the hub, for an authorized upgrade request. */
    static Object hub(ServerUpgradeRequest request) {
        if (!authorized(request)) {
            return null;
        }
        return new HubEndpoint();
    }

    /** One client of the hub: the JSON protocol's handshake, then pushed invocations and pings. */
    public static class HubEndpoint extends Session.Listener.AbstractAutoDemanding {
        private final StringBuilder received = new StringBuilder();

        @Override
        public void onWebSocketText(String text) {
            received.append(text);
            for (int end; (end = received.indexOf("\u001e")) >= 0; received.delete(0, end + 1)) {
                JSONObject message = new JSONObject(received.substring(0, end));
                if (message.has("protocol")) {
                    getSession().sendText("{}\u001e", org.eclipse.jetty.websocket.api.Callback.NOOP);
                    HUB.add(getSession());
                } else if (message.optInt("type") == 7) {
                    HUB.remove(getSession());
                }
            }
        }

        @Override
        public void onWebSocketBinary(ByteBuffer payload, org.eclipse.jetty.websocket.api.Callback callback) {
            onWebSocketText(StandardCharsets.UTF_8.decode(payload).toString());
            callback.succeed();
        }

        @Override
        public void onWebSocketClose(int status, String reason) {
            HUB.remove(getSession());
        }
    }
}
