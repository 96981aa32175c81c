package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

/**
 * Stand-in for the ALMEVAN (BUYMA) marketplace: almevan.com sends every page to www.almevan.com;
 * a member's pages (/my/) open with the member's session cookie _GEWZxdbe2H2bte4N (the access
 * code in users.txt) and show the member id; without it they go to /login/ (static).
 */
class AlmevanSite extends Handler.Abstract {

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        String path = request.getHttpURI().getPath();
        if (Request.getServerName(request).equals("almevan.com")) {
            return StandInServer.redirect(response, callback, "https://www.almevan.com" + path);
        }
        if (!path.startsWith("/my/")) {
            return false;
        }
        String[] member = member(StandInServer.cookie(request, "_GEWZxdbe2H2bte4N"));
        if (member == null) {
            return StandInServer.redirect(response, callback, "https://www.almevan.com/login/");
        }
        return StandInServer.send(response, callback, 200, "text/html", "<html><head><title>マイページ | ALMEVAN</title></head><body>"
                + "<div class=\"my-profile\"><p>" + member[0] + "</p><p>会員ID：<span>" + member[3] + "</span></p></div></body></html>");
    }

    /** The member whose access code the cookie holds: mail, password, access code, member id. */
    static String[] member(String accessCode) throws Exception {
        for (String line : Files.readAllLines(StandInServer.WWW.resolve("www.almevan.com/users.txt"), StandardCharsets.UTF_8)) {
            String[] member = line.split(";");
            if (!line.startsWith("#") && member[2].equals(accessCode)) {
                return member;
            }
        }
        return null;
    }
}
