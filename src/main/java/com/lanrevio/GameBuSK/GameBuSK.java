/*
 * Bukkit plugin entry point that, on enable, fills in missing config defaults and picks an
 * operating system from the config. When Chrome or Firefox is enabled but its driver folder is
 * absent, it downloads and extracts that WebDriver into a dependencies folder beside the plugin
 * jar. It then registers the addon's Skript types, expressions, effects and condition. The static
 * os, debug and firefoxFL fields carry results of enabling to other classes. Config defaults reach
 * disk only at saveConfig, after the download steps.
 */
package com.lanrevio.GameBuSK;

import ch.njol.skript.Skript;
import ch.njol.skript.conditions.base.PropertyCondition;
import ch.njol.skript.lang.ExpressionType;

import com.lanrevio.GameBuSK.conditions.CondIsBrowser;
import com.lanrevio.GameBuSK.effects.EffClickElement;
import com.lanrevio.GameBuSK.effects.EffCloseBrowser;
import com.lanrevio.GameBuSK.effects.EffGoToURL;
import com.lanrevio.GameBuSK.effects.EffNewTab;
import com.lanrevio.GameBuSK.effects.EffOpenBrowser;
import com.lanrevio.GameBuSK.effects.EffTypeToElement;
import com.lanrevio.GameBuSK.effects.GWebDriver;
import com.lanrevio.GameBuSK.expressions.ExprBrowserType;
import com.lanrevio.GameBuSK.expressions.ExprGetAllWindows;
import com.lanrevio.GameBuSK.expressions.ExprGetBrowser;
import com.lanrevio.GameBuSK.expressions.ExprGetElement;
import com.lanrevio.GameBuSK.expressions.ExprPitch;
import com.lanrevio.GameBuSK.expressions.ExprYaw;
import com.lanrevio.GameBuSK.misc.Debug;
import com.lanrevio.GameBuSK.types.BrowserType;
import com.lanrevio.GameBuSK.types.Element;
import com.lanrevio.GameBuSK.types.SearchType;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.ant.compress.taskdefs.GUnzip;
import org.apache.ant.compress.taskdefs.Unzip;
import org.apache.commons.io.FileUtils;
import org.bukkit.plugin.java.JavaPlugin;
import org.openqa.selenium.WebElement;

@SuppressWarnings("deprecation")
public class GameBuSK extends JavaPlugin {
	/**
	 * Set by onEnable to "Windows", "Linux" or "Mac" from the configured OS name, and left null
	 * when none of them matches.
	 */
	public static String os = null;
	/**
	 * Read from the "debug" config key on each enable; the close-browser effect checks it before
	 * printing stack traces.
	 */
	public static Boolean debug = null;
	/**
	 * Path of the Firefox driver executable; only the Windows branch assigns a file, and other
	 * branches keep the null written early in onEnable.
	 */
	public static File firefoxFL = null;
	public static void main(String[] args) {
		
	}
	public void onEnable() {
		
		
		//variable declaration
		boolean googleDriverExists = false;
		//directory containing the plugin jar
		String path = this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
		// Drops the jar file name to keep its folder, e.g. "/srv/plugins/GameBuSK.jar" becomes
		// "/srv/plugins"; every dependency path below is built under it.
		path = path.substring(0, path.lastIndexOf("/")); 
		// The code source path comes URL-encoded; a "+" in it is a plain plus.
		path = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
		// Downloaded archives are saved here before extraction, under the same names on every OS.
		File chromeD = new File(path + "/GameBuSK/dependencies/chrome.zip");
		File firefoxD = new File(path + "/GameBuSK/dependencies/firefox.zip");
		File chromeF = null;
		File firefoxF = null;
		String chromeFL = null;
		firefoxFL = null;
		URL chromeLoc = null;
		URL firefoxLoc = null;
		// Each default is written only when its key is missing, so values already in the config
		// survive restarts.
		if(!getConfig().contains("Chrome")) {
			getConfig().set("Chrome", false);
			getLogger().info("Chrome is false");
			}
		if(!getConfig().contains("Firefox")) {
			getConfig().set("Firefox", false);
			getLogger().info("Firefox is false");
			}
		if(!getConfig().contains("Linux")) {
			getConfig().set("Linux", false);
			getLogger().info("Linux is false");
			}
		if(!getConfig().contains("operating system")) {
			// Defaults to the JVM's os.name on first run; editing this key later overrides
			// detection.
			getConfig().set("operating system", System.getProperty("os.name"));
			getLogger().info("OS is " + System.getProperty("os.name"));
		}
		if(!getConfig().contains("debug")) {
			getConfig().set("debug", false);
		}
		debug = this.getConfig().getBoolean("debug");
		
		// Matching is by substring and in this order, so "Windows 10" selects Windows and "Mac OS
		// X" selects Mac; any other name leaves every driver folder and URL null.
		if(getConfig().getString("operating system").contains("Windows")) {
			os = "Windows";
			Debug.Debug("Operating system is windows");
			// chromeF is the folder the archive is extracted into, and chromeFL the executable
			// inside it that is later handed to Selenium.
			chromeF = new File(path + "/GameBuSK/dependencies/chromedriver");
			chromeFL = chromeF + "/chromedriver.exe";
			firefoxF = new File(path + "/GameBuSK/dependencies/firefoxdriver");
			firefoxFL = new File(firefoxF + "/firefoxdriver.exe");
			Debug.Debug("defined new file " + chromeF);
			try {
				chromeLoc = new URL("https://chromedriver.storage.googleapis.com/2.20/chromedriver_win32.zip");
				Debug.Debug("Downloading chrome from " + chromeLoc);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				firefoxLoc = new URL("https://github.com/jgraham/wires/releases/download/v0.5.0/wires-v0.5.0-win.zip");
				Debug.Debug("Downloading firefox from " + firefoxLoc);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}else if(getConfig().getString("operating system").contains("Linux")) {
			os = "Linux";
			chromeF = new File(path + "/GameBuSK/dependencies/chromedriver");
			chromeFL = chromeF + "/chromedriver";
			firefoxF = new File(path + "/GameBuSK/dependencies/firefoxdriver");
			try {
				chromeLoc = new URL("https://chromedriver.storage.googleapis.com/2.20/chromedriver_linux32.zip");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				firefoxLoc = new URL("https://github.com/jgraham/wires/releases/download/v0.5.0/wires-0.5.0-linux64.gz");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}else if(getConfig().getString("operating system").contains("Mac") || getConfig().getString("operating system").contains("OS X")) {
			os = "Mac";
			chromeF = new File(path + "/GameBuSK/dependencies/chromedriver");
			chromeFL = chromeF + "/chromedriver";
			firefoxF = new File(path + "/GameBuSK/dependencies/firefoxdriver");
			try {
				chromeLoc = new URL("https://chromedriver.storage.googleapis.com/2.20/chromedriver_mac32.zip");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				firefoxLoc = new URL("https://github.com/jgraham/wires/releases/download/v0.5.0/wires-0.5.0-osx.gz");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}else {
			getLogger().severe("Selenium does not support this operating system");
		}
		// Downloads only when Chrome is enabled and its driver folder is missing, so the folder
		// existing counts as installed.
		if(getConfig().getBoolean("Chrome") == true) {
			if (chromeF == null || !chromeF.exists()) {
				getLogger().info("Chrome has been enabled but the driver has not been downloaded... downloading now. Please do not close the server.");
				try {
					FileUtils.copyURLToFile(chromeLoc, chromeD);
					getLogger().info("Unzipping file...");
					Unzip chromeUnzip = new Unzip();
					chromeUnzip.setSrc(chromeD);
					chromeUnzip.setDest(chromeF);
					chromeUnzip.execute();
				}catch (MalformedURLException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					// Reached on an unsupported OS, the one branch that leaves chromeLoc and
					// chromeF null.
					getLogger().severe("Operating system not supported, could not download chrome.");
				}
			}
		}
		if(getConfig().getBoolean("Firefox") == true) {
			if (firefoxF == null || !firefoxF.exists()) {
				getLogger().info("Firefox has been enabled but the driver has not been downloaded... downloading now. Please do not close the server.");
				try {
					// Same flow as Chrome: download to dependencies/firefox.zip, then extract into
					// the firefoxdriver folder. The Linux and Mac drivers come gzipped: the driver
					// itself is unpacked to firefoxdriver.
					FileUtils.copyURLToFile(firefoxLoc, firefoxD);
					getLogger().info("Unzipping file...");
					// The archive format follows the URL: a path ending in ".gz", as on Linux and
					// Mac, goes through GUnzip, while the Windows ".zip" goes through Unzip.
					if (firefoxLoc.getPath().endsWith(".gz")) {
						GUnzip firefoxGunzip = new GUnzip();
						firefoxGunzip.setSrc(firefoxD);
						firefoxGunzip.setDest(firefoxF);
						firefoxGunzip.execute();
					} else {
						Unzip firefoxUnzip = new Unzip();
						firefoxUnzip.setSrc(firefoxD);
						firefoxUnzip.setDest(firefoxF);
						firefoxUnzip.execute();
					}
				}catch (MalformedURLException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					getLogger().severe("Operating system not supported, could not download firefox.");
				}
			}		
		}
		// Selenium's ChromeDriver reads the executable location from the webdriver.chrome.driver
		// system property, so it is set only once the extracted folder exists.
		if(chromeF != null && chromeF.exists()) {
			googleDriverExists = true;
			System.setProperty("webdriver.chrome.driver", chromeFL);
			Debug.Debug("set chrome driver property to " + chromeFL);
		}
		// Persists the defaults filled in above.
		saveConfig();
		// All registrations share one try block: an exception is printed and every registration
		// after it is skipped.
		try {
			GWebDriver.register();
			BrowserType.register();
			Element.register();
			SearchType.register();
		Skript.registerAddon(this);
		// Each string is a Skript syntax pattern: square brackets mark optional words, (a|b)
		// alternatives, and %type% a value of that Skript type parsed from the script.
		Skript.registerExpression(ExprYaw.class, Number.class, ExpressionType.PROPERTY, "[gamebuster's] [fixed] yaw of %location%", "%location%'s [fixed] yaw");
		Skript.registerExpression(ExprPitch.class, Number.class, ExpressionType.PROPERTY, "[gamebuster's] [fixed] pitch of %location%", "%location%'s [fixed] pitch");
		Skript.registerExpression(ExprGetBrowser.class, GWebDriver.class, ExpressionType.PROPERTY, "browser named %string%");
		Skript.registerExpression(ExprGetAllWindows.class, String.class, ExpressionType.SIMPLE, "all browsers");
		Skript.registerExpression(ExprBrowserType.class, BrowserType.class, ExpressionType.PROPERTY, "type of %browser%", "%browser%'s type");
		Skript.registerExpression(ExprGetElement.class, WebElement.class, ExpressionType.PROPERTY, "element found (by|using) %searchtype% [with parameter] %string% in %browser%");
		Skript.registerEffect(EffGoToURL.class, "(go to|open) [url] %string% in %browser%", "set %browser%'s url to %string%");
		Skript.registerEffect(EffNewTab.class, "open new tab in %browser%");
		Skript.registerEffect(EffCloseBrowser.class, "close %browser%");
		Skript.registerEffect(EffOpenBrowser.class, "open %browsertype% [browser] named %string%");
		Skript.registerEffect(EffClickElement.class, "click %element%");
		Skript.registerEffect(EffTypeToElement.class, "send [key[s]] %string% to %element%");

		// Registers CondIsBrowser as a property condition, with "browsertype" as both the property
		// name and the type it applies to.
		PropertyCondition.register(CondIsBrowser.class, "browsertype", "browsertype");
		getLogger().info("Do not take life too seriously. You will never get out of it alive.");
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	public void onDisable() {
			double n;
			// Math.random is in [0, 1), so n is in [0, 100) and each message is logged about half
			// the time.
			n = Math.random() * 100;
		if (n < 50) {
			getLogger().info("NO GOD! NO GOD PLEASE NO, NOO NOOO.... NOOOOOOOOOOOOOOOOOOOO!");
		}
		else {
			getLogger().info("Y u do dis 3:");
		}
	}
}//END OF CLASS
