package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;

/**
 * Stand-in for www.facebook.com: the login page is static (stubs/www/www.facebook.com/login/);
 * a posted login is checked against users.txt and answered with a page that says the result.
 */
public class FacebookSite extends Handler.Abstract {

    /** The pages this site answered to posted logins, newest last. */
    public static final List<String> ANSWERS = new CopyOnWriteArrayList<>();

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        if (!request.getMethod().equals("POST")) {
            return false;
        }
        Fields form = StandInServer.form(request);
        String answer = "The email or password that you've entered is incorrect.";
        for (String line : Files.readAllLines(StandInServer.WWW.resolve("www.facebook.com/users.txt"), StandardCharsets.UTF_8)) {
            String[] user = line.split(";");
            if (!line.startsWith("#") && user[0].equals(form.getValue("email")) && user[1].equals(form.getValue("pass"))) {
                answer = "Welcome, " + user[2] + ".";
            }
        }
        ANSWERS.add(answer);
        return StandInServer.send(response, callback, 200, "text/html", "<html><body><p id=\"result\">" + answer + "</p></body></html>");
    }
}
