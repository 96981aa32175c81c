package com.lanrevio.GameBuSK.exceptions;

/**
 * Thrown when a browser is opened under a name that another open browser already has.
 */
public class AlreadyExistsException extends Exception {

	private static final long serialVersionUID = 1L;

	public AlreadyExistsException(String message) {
		super(message);
	}
}
