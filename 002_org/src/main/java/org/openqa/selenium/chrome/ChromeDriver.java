package org.openqa.selenium.chrome;

public class ChromeDriver {
public void get(String string) {
		
	}
	/**
	 * Always returns null, whatever the argument, so calling a method on the result throws
	 * NullPointerException.
	 */
	public Object findElement(Object id) {
		return null;
		
	}
public void quit() {
		
	}
}
