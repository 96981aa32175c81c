package org.misatra.systems.auth;

import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.json.JSONTokener;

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
        HttpURLConnection connection = ArtemisAuth.post(url, "/jwt-api-token-auth/", "application/json", body);
        return connection.getResponseCode() == 200 && new JSONObject(new JSONTokener(connection.getInputStream())).has("token");
    }
}
