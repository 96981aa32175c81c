/*
 * Each constant carries three fixed values given at its declaration: the short label the status
 * bar shows, its colour, and a longer description that toString returns in place of the constant's
 * name.
 */
package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.common.QWConstants;

import java.awt.Color;

/**
 * The client's connection states: the label the status bar shows, its colour, and the description
 * (toString) for the tool tip and popup.
 */
public enum ConnectionStatus {
    /**
     * Polling and receiving push notifications share the connected label and differ only in colour
     * and description.
     */
    POLLING_EVENTS(QWConstants.CONNECTED_TEXT, QWConstants.POLLING_COLOR, QWConstants.POLLING_EVENTS_TEXT),
    /** Set while the events are read. */
    LOADED_EVENTS(QWConstants.LOADING_EVENTS_TEXT, QWConstants.LOADING_EVENTS_COLOR, QWConstants.LOADING_EVENTS_TEXT),
    /**
     * It has its own label but the not-connected colour; its description is the only one written
     * out here.
     */
    UPDATE_PROGRAM(QWConstants.UPDATE_PROGRAM_TEXT, QWConstants.NOT_CONNECTED_COLOR, "A newer version of this program is required"),
    COULD_NOT_READ_EVENTS(QWConstants.NOT_CONNECTED_TEXT, QWConstants.NOT_CONNECTED_COLOR, QWConstants.COULD_NOT_READ_EVENTS_TEXT),
    RECEIVING_PUSH_NOTIFICATIONS(QWConstants.CONNECTED_TEXT, QWConstants.RECEIVING_PUSH_NOTIFICATIONS_COLOR,
            QWConstants.RECEIVING_PUSH_NOTIFICATIONS_TEXT),
    COULD_NOT_DOWNLOAD_DEFAULT_CONFIGURATION(QWConstants.NOT_CONNECTED_TEXT, QWConstants.NOT_CONNECTED_COLOR,
            QWConstants.COULD_NOT_DOWNLOAD_DEFAULT_CONFIGURATION_TEXT);

    private final String connectedString;
    private final Color color;
    private final String description;

    ConnectionStatus(String connectedString, Color color, String description) {
        this.connectedString = connectedString;
        this.color = color;
        this.description = description;
    }

    public String getConnectedString() {
        return connectedString;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Since this returns the description, code needing the identifier must use name(), and valueOf
     * takes that name.
     */
    @Override
    public String toString() {
        return description;
    }
}
