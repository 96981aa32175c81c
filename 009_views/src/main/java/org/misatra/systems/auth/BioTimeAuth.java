package org.misatra.systems.auth;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;

/**
 * Login to the local ZKBio Time server's API.
 */
public class BioTimeAuth {

    /**
     * Asks the server at url for a JWT token with the user name and password; true when it gives
     * one.
     */
    public static boolean autoLogin(String username, String password, String url) throws Exception {
        String body = new JSONObject().put("username", username).put("password", password).toString();
        HttpRequest request = HttpRequest.newBuilder(URI.create(url.replaceAll("/+$", "") + "/jwt-api-token-auth/"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        return response.statusCode() == 200 && new JSONObject(response.body()).has("token");
    }
}
