/*
 * Keeps every script-opened browser in a static registry keyed by name, in opening order. create
 * is the only way in and stop the way out. Scripts obtain instances through the expressions that
 * read this registry, because the "browser" type's parser returns null for any text. Navigation,
 * tabs and element lookup are passed straight to the underlying Selenium driver.
 */
package com.lanrevio.GameBuSK.effects;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lanrevio.GameBuSK.GameBuSK;
import com.lanrevio.GameBuSK.exceptions.AlreadyExistsException;
import com.lanrevio.GameBuSK.misc.Debug;
import com.lanrevio.GameBuSK.types.BrowserType;
import com.lanrevio.GameBuSK.types.SearchType;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.WindowType;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;

import ch.njol.skript.classes.ClassInfo;
import ch.njol.skript.classes.Parser;
import ch.njol.skript.lang.ParseContext;
import ch.njol.skript.registrations.Classes;

/**
 * A browser opened by a script, under a name unique among the open ones; Skript type "browser".
 */
public class GWebDriver {
	/** The open browsers by name. */
	public static final Map<String, GWebDriver> GWebDrivers = new LinkedHashMap<>();

	private final String name;
	private final BrowserType type;
	private final WebDriver driver;

	private GWebDriver(String name, BrowserType type, WebDriver driver) {
		this.name = name;
		this.type = type;
		this.driver = driver;
	}

	public static void register() {
		Classes.registerClass(new ClassInfo<>(GWebDriver.class, "browser").parser(new Parser<GWebDriver>() {
			@Override
			public GWebDriver parse(String s, ParseContext context) {
				// Returning null means a browser can never be written literally in a script.
				return null;
			}

			@Override
			public String toString(GWebDriver o, int flags) {
				// Scripts print a browser as its name alone.
				return o.name;
			}
		}));
	}

	/** Opens a browser of that type under that name. */
	public static GWebDriver create(BrowserType type, String name) throws AlreadyExistsException {
		// Names are unique: reusing the name of an open browser throws before any driver is
		// started.
		if (GWebDrivers.containsKey(name)) {
			throw new AlreadyExistsException("A browser named " + name + " is already open.");
		}
		WebDriver driver;
		if (type == BrowserType.FIREFOX) {
			if (GameBuSK.firefoxFL != null) {
				// Points the Firefox driver at the file set up by the plugin; without that file
				// the property is left as it is.
				System.setProperty("webdriver.gecko.driver", GameBuSK.firefoxFL.getPath());
			}
			driver = new FirefoxDriver();
		} else {
			driver = new ChromeDriver();
		}
		GWebDriver browser = new GWebDriver(name, type, driver);
		// The browser is registered only after its driver has started, so a failed start leaves no
		// entry.
		GWebDrivers.put(name, browser);
		Debug.Debug("opened " + browser);
		return browser;
	}

	/** The open browser of that name, or null. */
	public static GWebDriver getWindow(String name) {
		return GWebDrivers.get(name);
	}

	public void goTo(String url) {
		driver.get(url);
	}

	public void newTab() {
		driver.switchTo().newWindow(WindowType.TAB);
	}

	public WebElement GetElement(SearchType type, String parameter) {
		// The search type turns the parameter into a Selenium locator, and findElement returns the
		// first match.
		return driver.findElement(type.by(parameter));
	}

	public BrowserType getType() {
		return type;
	}

	/** Closes the browser and forgets its name. */
	public void stop() {
		// Removing the name first frees it for reuse even if quitting the driver then fails.
		GWebDrivers.remove(name);
		driver.quit();
	}

	@Override
	public String toString() {
		// For example, "main (chrome)".
		return name + " (" + type.name().toLowerCase() + ")";
	}
}
