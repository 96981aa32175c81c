package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;

/**
 * Stand-in for the QuakeWatch service at quakewatch.example. Its sign-in works as a B2C popup
 * login: the application page opens the sign-in page in a second window; a right username and
 * password (users.txt) put a new access token into the localStorage key access.token.key, shared
 * with the application window; a wrong one shows the message in a visible .pageLevel element.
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
}
