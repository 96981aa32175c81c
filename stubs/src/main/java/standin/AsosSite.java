package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

/**
 * Stand-in for www.asos.com: pages are static (stubs/www/www.asos.com/); /prd/&lt;id&gt; leads to the
 * product's page, and to the front page when ASOS has no such product.
 */
public class AsosSite extends Handler.Abstract {

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        String path = request.getHttpURI().getPath();
        if (!path.matches("/prd/\\d+")) {
            return false;
        }
        Path root = StandInServer.WWW.resolve("www.asos.com");
        try (Stream<Path> pages = Files.walk(root)) {
            String page = pages.filter(file -> file.endsWith(Path.of("prd", path.substring(5)))).findFirst()
                    .map(file -> "/" + root.relativize(file).toString().replace('\\', '/')).orElse("/");
            return StandInServer.redirect(response, callback, "https://www.asos.com" + page);
        }
    }
}
