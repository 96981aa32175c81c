package org.misatra.systems.views.utils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks that the middleware on the internet can be reached, and warns the user when it cannot.
 */
public class InternetConnectivityUtils {

    private static final String MIDDLEWARE_URL = "https://biometrics.service.example";

    public static void triggerInternetConnCheck() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(MIDDLEWARE_URL).openConnection();
            connection.setConnectTimeout(5000);
            connection.getResponseCode();
        } catch (Exception e) {
            SwingUiUtils.launchPopUp(null, "No Internet", "No internet connection: " + MIDDLEWARE_URL + " cannot be reached.");
        }
    }
}
