package com.almevan.newDisplayTool;

/** A finding on one sheet field: its position (column A = 0) and the message for the user. */
public class DataError {
	public final int position;
	public final String message;

	public DataError(int position, String message) {
		this.position = position;
		this.message = message;
	}
}
