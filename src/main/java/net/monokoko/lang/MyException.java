package net.monokoko.lang;

/**
 * A failure the user can mend: the message is for the user, and the code, where there is one, is
 * the listing sheet's column (A = 0) that the failure is about.
 */
public class MyException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private final int code;

	public MyException(int code, String message) {
		super(message);
		this.code = code;
	}

	/** A failure that no one column stands for. */
	public MyException(String message) {
		this(-1, message);
	}

	public int getCode() {
		return code;
	}
}
