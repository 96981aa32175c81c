/*
 * Empty subclass of Selenium's ChromeDriver that declares no constructors, so it can only be built
 * without arguments.
 */
package com.demo.selenium_automation;

public class ChromeDriver extends org.openqa.selenium.chrome.ChromeDriver{
}
