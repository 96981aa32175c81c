package org.openqa.selenium;

/**
 * Declares no members, so subclasses such as the demo ChromeDriver inherit nothing from it.
 */
public   class WebDriver {

}
