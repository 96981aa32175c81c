package com.fendalia.quakewatch.event;

import com.fendalia.quakewatch.logging.LoggerFactory;
import com.microsoft.signalr.HttpHubConnectionBuilder;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;

import io.reactivex.rxjava3.core.Single;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * Receives the events the SignalR hub pushes (invocations of the target, the event as argument)
 * into the event queue, as alerts.
 */
public class SignalrEventsListener {
    private static final Logger logger = LoggerFactory.getLogger(SignalrEventsListener.class);
    private final String url;
    private final HubConnection hub;

    /** tokenProvider gives the access token for the hub, or is null where the hub needs none. */
    public SignalrEventsListener(String url, String target, Single<String> tokenProvider, QWEventQueue queue) {
        this.url = url;
        HttpHubConnectionBuilder builder = HubConnectionBuilder.create(url);
        if (tokenProvider != null) {
            builder.withAccessTokenProvider(tokenProvider);
        }
        hub = builder.build();
        hub.on(target, (Map<?, ?> feature) -> queue.add(new JSONObject(feature), true), Map.class);
    }

    /** Connects, waiting until connected or failed. */
    public void connect() {
        try {
            hub.start().blockingAwait(30, TimeUnit.SECONDS);
        } catch (RuntimeException e) {
            logger.warn("SignalR connection to {} failed: {}", url, e.toString());
        }
    }

    public boolean isConnected() {
        return hub.getConnectionState() == HubConnectionState.CONNECTED;
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        try {
            hub.stop().blockingAwait(10, TimeUnit.SECONDS);
        } catch (RuntimeException e) {
            logger.warn("SignalR stop failed: {}", e.toString());
        }
    }
}
