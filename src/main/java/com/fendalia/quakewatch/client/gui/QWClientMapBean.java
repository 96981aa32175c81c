package com.fendalia.quakewatch.client.gui;

/**
 * The client's map engine: this client shows its events in a table and uses none.
 */
public class QWClientMapBean {
	/** The map engine's copyright line, or null without a map engine. */
	public static String getCopyrightMessage() {
		return null;
	}
}
