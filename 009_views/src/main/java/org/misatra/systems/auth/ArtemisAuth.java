package org.misatra.systems.auth;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * Login to the local HikCentral Professional web portal (Artemis).
 */
public class ArtemisAuth {

    /**
     * Posts the user name and password to the portal's login at url; true when the portal accepts
     * them.
     */
    public static boolean autoLogin(String username, String password, String url) throws Exception {
        String form = "username=" + URLEncoder.encode(String.valueOf(username), StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(String.valueOf(password), StandardCharsets.UTF_8);
        HttpRequest request = HttpRequest.newBuilder(URI.create(url.replaceAll("/+$", "") + "/artemis-web/login"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode() == 200;
    }
}
