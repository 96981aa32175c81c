package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

/**
 * Stand-in for www.google.com: the front page is static (stubs/www/www.google.com/); /search
 * answers with a page about the query it got.
 */
public class GoogleSite extends Handler.Abstract {

    /** The queries searched for, newest last. */
    public static final List<String> QUERIES = new CopyOnWriteArrayList<>();

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        if (!request.getHttpURI().getPath().equals("/search")) {
            return false;
        }
        String query = String.valueOf(StandInServer.form(request).getValue("q"));
        QUERIES.add(query);
        return StandInServer.send(response, callback, 200, "text/html", "<html><head><title>" + query.replace("<", "&lt;")
                + " - Google Search</title></head><body><p id=\"result\">Results for " + query.replace("<", "&lt;") + "</p></body></html>");
    }
}
