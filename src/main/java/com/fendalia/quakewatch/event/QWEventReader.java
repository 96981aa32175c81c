package com.fendalia.quakewatch.event;

import com.fendalia.util.UtilFns;

import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the events file (a GeoJSON FeatureCollection, events.json under the events URL, with the
 * time it was generated) into the event queue.
 */
public class QWEventReader {
    private static volatile int timeout = 30000;
    private static HttpClient client;

    private final QWEventQueue queue;
    private volatile URL url;
    private long creationDate;
    private String error;
    private Date generatedDate = new Date(0L);

    public QWEventReader(QWEventQueue queue, URL url) {
        this.queue = queue;
        this.url = url == null ? UtilFns.EMPTY_URL : url;
    }

    /** Sets the events URL; true when it differs from the one before. */
    public boolean setUrl(URL url) {
        boolean changed = !url.toString().equals(this.url.toString());
        this.url = url;
        return changed;
    }

    public URL getUrl() {
        return url;
    }

    /** The read timeout in milliseconds. */
    public static void setTimeout(int milliseconds) {
        timeout = milliseconds;
    }

    /** The time of a read after start-up: events read from then on are queued as alerts. */
    public void setCreationDate(long time) {
        creationDate = time;
    }

    public void run() {
        error = null;
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url + "/events.json")).timeout(Duration.ofMillis(timeout)).build();
            HttpResponse<String> response = client().send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                error = "HTTP " + response.statusCode() + " reading " + request.uri();
                return;
            }
            JSONObject collection = new JSONObject(response.body());
            JSONArray features = collection.getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                queue.add(features.getJSONObject(i), creationDate != 0L);
            }
            generatedDate = new Date(collection.getLong("generated"));
        } catch (Exception e) {
            error = e.toString();
        }
    }

    /** Null after a good read, else what went wrong. */
    public String getError() {
        return error;
    }

    /** When the last file read was generated (the epoch until one was read). */
    public Date getGeneratedDate() {
        return generatedDate;
    }

    private static synchronized HttpClient client() {
        if (client == null) {
            client = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(timeout)).build();
        }
        return client;
    }

    public static synchronized void shutdown() {
        if (client != null) {
            client.shutdownNow();
            client = null;
        }
    }
}
