package org.misatra.systems.auth;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
        return post(url, "/artemis-web/login", "application/x-www-form-urlencoded", form).getResponseCode() == 200;
    }

    /** Posts the body to that path of the server at url, written with or without a closing slash. */
    static HttpURLConnection post(String url, String path, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceAll("/+$", "") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }
}
