package org.openqa.selenium;

public class By {
	/**
	 * Returns null for every input string, including null or empty ones.
	 */
	public static Object id(String string) {
		return null;
	}
}
