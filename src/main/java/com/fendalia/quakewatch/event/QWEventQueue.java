package com.fendalia.quakewatch.event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Events (GeoJSON features) read or pushed, waiting for the window to take them.
 */
public class QWEventQueue {

    /** A queued event; alert is set for events that arrived after the client started. */
    public static class Item {
        public final JSONObject feature;
        public final boolean alert;

        Item(JSONObject feature, boolean alert) {
            this.feature = feature;
            this.alert = alert;
        }
    }

    private final List<Item> items = new ArrayList<>();

    public synchronized void add(JSONObject feature, boolean alert) {
        items.add(new Item(feature, alert));
    }

    /** Takes all queued events, oldest first. */
    public synchronized List<Item> drain() {
        List<Item> taken = new ArrayList<>(items);
        items.clear();
        return taken;
    }
}
