package org.selenium;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.WindowType;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * Base of the pages the tools drive: starts Chrome (the driver that webdriver.chrome.driver
 * names) and holds it.
 */
public class Browser implements Serializable {

	private static final long serialVersionUID = 1L;
	protected transient WebDriver driver;

	/** Starts Chrome, without a window when headless. */
	public void startChrome(boolean headless) {
		ChromeOptions options = new ChromeOptions();
		if (headless) {
			options.addArguments("--headless=new");
		}
		driver = new ChromeDriver(options);
	}

	public WebDriver getDriver() {
		return driver;
	}

	public void setDriver(WebDriver driver) {
		this.driver = driver;
	}

	public void sleep(int milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Scrolls the page down by that many pixels. */
	public void scroll(int pixels) {
		((JavascriptExecutor) driver).executeScript("window.scrollBy(0, arguments[0]);", pixels);
	}

	/** The trimmed text of the first element the XPath finds, or "" when it finds none. */
	public String getTextByXpath(String xpath) {
		return getText(By.xpath(xpath)).trim();
	}

	public void setWindowSize(int width, int height) {
		driver.manage().window().setSize(new Dimension(width, height));
	}

	/** Clicks the first element found, if there is one. */
	public void click(By by) {
		List<WebElement> elements = driver.findElements(by);
		if (!elements.isEmpty()) {
			elements.get(0).click();
		}
	}

	/** The text of the first element found, or "" when there is none. */
	public String getText(By by) {
		List<WebElement> elements = driver.findElements(by);
		return elements.isEmpty() ? "" : elements.get(0).getText();
	}

	/** Whether the XPath finds an element; an empty XPath finds none. */
	public boolean hasElement(String xpath) {
		return xpath != null && !xpath.isEmpty() && !driver.findElements(By.xpath(xpath)).isEmpty();
	}

	public void moveToElement(WebElement element) {
		new Actions(driver).moveToElement(element).perform();
	}

	/** Opens a blank tab and stays on it. */
	public void openNewTab() {
		driver.switchTo().newWindow(WindowType.TAB);
	}

	/** The window handles, in the order they were opened. */
	public ArrayList<String> getTabs() {
		return new ArrayList<>(driver.getWindowHandles());
	}

	/** Clicks through the page's script, also where the element is covered. */
	public void clickElementByJavascript(WebElement element) {
		((JavascriptExecutor) driver).executeScript("arguments[0].click();", element);
	}
}
