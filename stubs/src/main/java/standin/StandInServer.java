package standin;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.http.HttpCookie;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

/**
 * Stand-in for the outside web sites the programs name: there is no internet here. It listens on
 * 127.0.0.1:80 and :443 (stubs/setup.sh maps the host names to 127.0.0.1 and makes the
 * certificate) and answers by Host header: a handler registered for the host computes the answer,
 * or, where it declines, the static files under stubs/www/&lt;host&gt;/ are served. It is built on Jetty, not on the
 * JDK's HttpServer, which rewrites header names ("Set-cookie") and has no WebSocket.
 */
public class StandInServer {

    /** The folder of the static sites and of the sites' data files. */
    public static final Path WWW = Path.of(System.getProperty("standin.www", "stubs/www"));

    private static final Map<String, Handler> SITES = new HashMap<>();
    static {
        SITES.put("newsdo.vsu.by", new MoodleSite());
        SITES.put("www.facebook.com", new FacebookSite());
        SITES.put("quakewatch.example", new QuakeWatchSite());
        SITES.put("www.google.com", new GoogleSite());
        SITES.put("almevan.com", new AlmevanSite());
        SITES.put("www.almevan.com", SITES.get("almevan.com"));
        SITES.put("db-proxy.example", new DbProxySite());
        SITES.put("www.asos.com", new AsosSite());
        SITES.put("portal.example", new DalledorService());
        SITES.put("service.example", SITES.get("portal.example"));
        ValidatorServices validator = new ValidatorServices();
        for (String host : new String[] {"ec.europa.eu", "ppuslugi.mf.gov.pl", "activation.example", "validator.example"}) {
            SITES.put(host, validator);
        }
        AttendanceServers attendance = new AttendanceServers();
        SITES.put("hikcentral.example", attendance);
        SITES.put("biotime.example", attendance);
    }

    private static Server server;

    /** Starts the server in this JVM once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new Server();
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(System.getProperty("standin.keystore", System.getProperty("user.home") + "/.standin/server.p12"));
        ssl.setKeyStorePassword("standin");
        HttpConfiguration secure = new HttpConfiguration();
        secure.addCustomizer(new SecureRequestCustomizer(false));
        ServerConnector http = new ServerConnector(server);
        ServerConnector https = new ServerConnector(server, ssl, new HttpConnectionFactory(secure));
        http.setHost("127.0.0.1");
        http.setPort(80);
        https.setHost("127.0.0.1");
        https.setPort(443);
        server.addConnector(http);
        server.addConnector(https);
        WebSocketUpgradeHandler webSockets = WebSocketUpgradeHandler.from(server,
                container -> container.addMapping("/hub", (request, response, callback) -> QuakeWatchSite.hub(request)));
        webSockets.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) throws Exception {
                return serve(request, response, callback);
            }
        });
        server.setHandler(webSockets);
        server.start();
    }

    /** Runs in the foreground until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on 127.0.0.1:80 and :443, sites in " + WWW.toAbsolutePath());
        server.join();
    }

    private static boolean serve(Request request, Response response, Callback callback) throws Exception {
        String host = Request.getServerName(request);
        Handler site = SITES.get(host);
        if (site != null && site.handle(request, response, callback)) {
            return true;
        }
        Path root = WWW.resolve(host).normalize();
        Path file = root.resolve(request.getHttpURI().getPath().substring(1)).normalize();
        if (Files.isDirectory(file)) {
            file = file.resolve("index.html");
        }
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            return send(response, callback, 404, "text/plain", "Not found");
        }
        // Pages without an extension, and .aspx and .php pages, are HTML.
        String name = file.getFileName().toString();
        String type = !name.contains(".") || name.matches(".*\\.(aspx|php)") ? "text/html; charset=utf-8" : Files.probeContentType(file);
        return send(response, callback, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    /** Sends a whole answer. */
    public static boolean send(Response response, Callback callback, int status, String type, byte[] body) {
        response.setStatus(status);
        response.getHeaders().put(HttpHeader.CONTENT_TYPE, type);
        response.write(true, ByteBuffer.wrap(body), callback);
        return true;
    }

    /** Sends a text answer in UTF-8. */
    public static boolean send(Response response, Callback callback, int status, String type, String body) {
        return send(response, callback, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers 303 See Other. */
    public static boolean redirect(Response response, Callback callback, String location) {
        response.setStatus(303);
        response.getHeaders().put(HttpHeader.LOCATION, location);
        callback.succeeded();
        return true;
    }

    /** The fields of the query and of a URL-encoded form body. */
    public static Fields form(Request request) throws Exception {
        return Request.getParameters(request);
    }

    /** The value of the request's cookie of that name, or null. */
    public static String cookie(Request request, String name) {
        for (HttpCookie cookie : Request.getCookies(request)) {
            if (cookie.getName().equals(name)) {
                return cookie.getValue();
            }
        }
        return null;
    }
}
