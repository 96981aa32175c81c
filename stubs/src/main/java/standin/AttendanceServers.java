package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.json.JSONObject;

/**
 * Stand-in for the local attendance servers that the settings wizard logs in to, each with the
 * users of stubs/www/&lt;host&gt;/users.txt: hikcentral.example, a HikCentral web portal
 * (POST /artemis-web/login gives a JSESSIONID cookie, /artemis-web/api/content needs it), and
 * biotime.example, a ZKBio Time server (POST /jwt-api-token-auth/ with JSON gives a token).
 */
class AttendanceServers extends Handler.Abstract {

    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        String host = Request.getServerName(request);
        String path = request.getHttpURI().getPath();
        if (path.equals("/jwt-api-token-auth/")) {
            JSONObject login = new JSONObject(Content.Source.asString(request, StandardCharsets.UTF_8));
            // The token is a random UUID rather than the JSON Web Token that ZKBio Time gives, so
            // a client that decodes its parts fails here, and no path of this class checks the
            // token afterwards.
            return known(host, login.optString("username"), login.optString("password"))
                    ? json(response, callback, 200, new JSONObject().put("token", UUID.randomUUID().toString()))
                    : json(response, callback, 400, new JSONObject().put("non_field_errors", new String[] {"Unable to log in with provided credentials."}));
        }
        if (path.equals("/artemis-web/login")) {
            Fields form = StandInServer.form(request);
            if (!known(host, form.getValue("username"), form.getValue("password"))) {
                return json(response, callback, 401, new JSONObject().put("code", "LOGIN_FAILED"));
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, form.getValue("username"));
            response.getHeaders().add(HttpHeader.SET_COOKIE, "JSESSIONID=" + session + "; Path=/; HttpOnly");
            return json(response, callback, 200, new JSONObject().put("code", "0"));
        }
        if (path.equals("/artemis-web/api/content")) {
            String user = sessions.get(String.valueOf(StandInServer.cookie(request, "JSESSIONID")));
            return user == null ? json(response, callback, 401, new JSONObject().put("code", "NOT_LOGGED_IN"))
                    : json(response, callback, 200, new JSONObject().put("code", "0").put("data", new JSONObject().put("user", user)));
        }
        return false;
    }

    private static boolean known(String host, String username, String password) throws Exception {
        for (String line : Files.readAllLines(StandInServer.WWW.resolve(host + "/users.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && line.equals(username + ";" + password)) {
                return true;
            }
        }
        return false;
    }

    private static boolean json(Response response, Callback callback, int status, JSONObject body) {
        return StandInServer.send(response, callback, status, "application/json", body.toString());
    }
}
