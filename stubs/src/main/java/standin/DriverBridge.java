package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for geckodriver (Firefox) and msedgedriver (Edge), which cannot be had here: Selenium
 * starts it as the driver (through stubs/driver-bridge) with --port=N; it starts Debian's
 * chromedriver and forwards the WebDriver protocol to it, turning the new-session request into a
 * headless Chrome one. The driver is the one stubs/setup.sh makes for root, else Debian's.
 */
public class DriverBridge {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public static void main(String[] args) throws Exception {
        int port = 4444;
        for (String arg : args) {
            if (arg.startsWith("--port=")) {
                // Only --port is read and any other argument is ignored, whereas geckodriver acts
                // on options such as --host and --log.
                port = Integer.parseInt(arg.substring(7));
            }
        }
        int chromePort;
        try (ServerSocket free = new ServerSocket(0)) {
            chromePort = free.getLocalPort();
        }
        Path driver = Path.of(System.getProperty("user.home"), ".standin/chromedriver/chromedriver");
        Process chrome = new ProcessBuilder(Files.isExecutable(driver) ? driver.toString() : "/usr/bin/chromedriver",
                "--port=" + chromePort).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(chrome::destroy));
        // Selenium waits until this port answers; it opens once chromedriver's does.
        for (int tries = 0; tries < 100; tries++) {
            try (Socket probe = new Socket("127.0.0.1", chromePort)) {
                break;
            } catch (IOException starting) {
                Thread.sleep(100);
            }
        }
        String target = "http://127.0.0.1:" + chromePort;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> forward(exchange, target));
        server.start();
    }

    private static void forward(HttpExchange exchange, String target) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().toString();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (exchange.getRequestMethod().equals("POST") && path.equals("/session")) {
                // The client's capabilities are dropped whole, so a Firefox profile, preferences
                // or arguments it asks for have no effect, unlike geckodriver, which applies them
                // to the browser it starts.
                body = "{\"capabilities\":{\"alwaysMatch\":{\"browserName\":\"chrome\",\"goog:chromeOptions\":{\"args\":[\"--headless\"]}}}}".getBytes();
            }
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(target + path))
                    .header("Content-Type", "application/json; charset=utf-8")
                    .method(exchange.getRequestMethod(), body.length == 0 ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
            HttpResponse<byte[]> response;
            try {
                response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(response.statusCode(), response.body().length == 0 ? -1 : response.body().length);
            exchange.getResponseBody().write(response.body());
        }
    }
}
