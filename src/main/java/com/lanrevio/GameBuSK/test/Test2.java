/*
 * Standalone manual check run outside the server: it points Selenium at a local chromedriver,
 * creates a Chrome browser named "Test", fetches it back by name, opens a page and clicks the
 * element found by SearchType.NAME with "q".
 */
package com.lanrevio.GameBuSK.test;

import com.lanrevio.GameBuSK.effects.GWebDriver;
import com.lanrevio.GameBuSK.exceptions.AlreadyExistsException;
import com.lanrevio.GameBuSK.types.BrowserType;
import com.lanrevio.GameBuSK.types.SearchType;

import org.openqa.selenium.WebElement;

public class Test2 {
	public static void main(String[] args) throws AlreadyExistsException, InterruptedException {
		System.setProperty("webdriver.chrome.driver", "C:/Users/Administrator/Desktop/Server/RPG/plugins/GameBuSK/dependencies/chromedriver/chromedriver.exe");
		GWebDriver.create(BrowserType.CHROME, "Test");
		GWebDriver driver = GWebDriver.getWindow("Test");
		System.out.println(GWebDriver.GWebDrivers);
		driver.goTo("https://www.google.com/");
		System.out.println(driver);
		// Waits two seconds so the page can load before the element lookup.
		Thread.sleep(2000);
		WebElement element = driver.GetElement(SearchType.NAME, "q");
		System.out.println(element);
		element.click();
	}
}
