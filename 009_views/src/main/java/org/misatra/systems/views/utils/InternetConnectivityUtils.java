package org.misatra.systems.views.utils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Checks that the middleware on the internet can be reached, and warns the user when it cannot.
 */
public class InternetConnectivityUtils {

    private static final String MIDDLEWARE_URL = "https://biometrics.service.example";

    public static boolean triggerInternetConnCheck() {
        try {
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()
                    .send(HttpRequest.newBuilder(URI.create(MIDDLEWARE_URL)).build(), HttpResponse.BodyHandlers.discarding());
            return true;
        } catch (Exception e) {
            SwingUiUtils.launchPopUp(null, "No Internet", "No internet connection: " + MIDDLEWARE_URL + " cannot be reached.");
            return false;
        }
    }
}
