package org.openqa.selenium.chrome;

/**
 * Has no fields, so every instance is identical and carries no settings.
 */
public class ChromeOptions {
	
	public ChromeOptions() {
	}
}
