package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;

/**
 * Stand-in for the Moodle site newsdo.vsu.by: the login form with its logintoken, the session
 * cookie MoodleSession, a front page that lists the users of users.txt with their pictures, and
 * the pictures (f1 large, f2 small) drawn from each user's initials.
 */
class MoodleSite extends Handler.Abstract {

    private static final String BASE = "https://newsdo.vsu.by/";
    /** Session id to the login token of its form. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Session id to the logged-in user's login. */
    private final Map<String, String> logins = new ConcurrentHashMap<>();

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        String path = request.getHttpURI().getPath();
        String session = StandInServer.cookie(request, "MoodleSession");
        String login = session == null ? null : logins.get(session);
        if (path.equals("/login/index.php")) {
            return request.getMethod().equals("POST") ? logIn(request, response, callback, session) : loginForm(response, callback);
        } else if (path.equals("/")) {
            return StandInServer.send(response, callback, 200, "text/html", login == null
                    ? "<html><body><a href=\"" + BASE + "login/index.php\">Вход</a></body></html>"
                    : frontPage());
        } else if (path.startsWith("/pluginfile.php/") && login != null) {
            String[] parts = path.split("/");
            List<String[]> users = users();
            // The number after pluginfile.php is used as the 1-based row of users.txt, matching
            // the id in the front page's user/view.php links; in Moodle that segment is a context
            // id, which differs from the user id.
            int id = Integer.parseInt(parts[2]);
            if (id < 1 || id > users.size()) {
                return StandInServer.send(response, callback, 404, "text/plain", "No such user");
            }
            // Every size name but f1 gives 35 pixels here, so f3, which Moodle serves at 512
            // pixels, comes out small.
            return StandInServer.send(response, callback, 200, "image/jpeg", picture(users.get(id - 1)[2], parts[parts.length - 1].equals("f1") ? 100 : 35));
        }
        // A request for login/logout.php also ends here with 403 and leaves the session logged in,
        // whereas Moodle's logout page ends the session.
        return StandInServer.send(response, callback, 403, "text/plain", "Login required");
    }

    private boolean loginForm(Response response, Callback callback) {
        String session = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(session, token);
        response.getHeaders().add(HttpHeader.SET_COOKIE, "MoodleSession=" + session + "; path=/; HttpOnly");
        return StandInServer.send(response, callback, 200, "text/html", "<html><body><form action=\"" + BASE + "login/index.php\" method=\"post\">"
                + "<input type=\"hidden\" name=\"logintoken\" value=\"" + token + "\">"
                + "<input name=\"username\"><input type=\"password\" name=\"password\"><button>Вход</button></form></body></html>");
    }

    /** A right token and password give a new session cookie; anything else gives the form again and no cookie. */
    private boolean logIn(Request request, Response response, Callback callback, String session) throws Exception {
        Fields form = StandInServer.form(request);
        String token = session == null ? null : tokens.remove(session);
        for (String[] user : users()) {
            if (token != null && token.equals(form.getValue("logintoken"))
                    && user[0].equals(form.getValue("username")) && user[1].equals(form.getValue("password"))) {
                String newSession = UUID.randomUUID().toString();
                logins.put(newSession, user[0]);
                response.getHeaders().add(HttpHeader.SET_COOKIE, "MoodleSession=" + newSession + "; path=/; HttpOnly");
                return StandInServer.redirect(response, callback, BASE);
            }
        }
        return StandInServer.redirect(response, callback, BASE + "login/index.php");
    }

    private String frontPage() throws IOException {
        StringBuilder html = new StringBuilder("<html><body><a href=\"" + BASE + "login/logout.php\">Выход</a><div class=\"card-text\">");
        List<String[]> users = users();
        for (int id = 1; id <= users.size(); id++) {
            html.append("<div class=\"user\"><a href=\"").append(BASE).append("user/view.php?id=").append(id)
                    .append("\"><img src=\"").append(BASE).append("pluginfile.php/").append(id)
                    .append("/user/icon/f2?rev=1\" class=\"userpicture\">").append(users.get(id - 1)[2]).append("</a></div>");
        }
        return html.append("</div></body></html>").toString();
    }

    private static List<String[]> users() throws IOException {
        return Files.readAllLines(StandInServer.WWW.resolve("newsdo.vsu.by/users.txt"), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("#") && !line.isBlank()).map(line -> line.split(";")).toList();
    }

    private static byte[] picture(String name, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size / 2));
        String[] words = name.split(" ");
        g.drawString(words[0].substring(0, 1) + words[words.length - 1].substring(0, 1), size / 8, size * 2 / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }
}
