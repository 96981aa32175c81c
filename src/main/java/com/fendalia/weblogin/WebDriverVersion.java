package com.fendalia.weblogin;

import java.util.Map;
import java.util.logging.Logger;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * The Class WebDriverVersion provides the ability to print the version
 * of a web driver.
 */
public class WebDriverVersion extends WebLoginUtils {

    private static final Logger logger = Logger.getLogger(WebDriverVersion.class.getName());

    private String browserVersion;
    private String driverVersion;

    /**
     * Constructs a new instance. An update method should be called
     * should the web driver be set or changed.
     */
    public WebDriverVersion() {
        // Both versions start empty, not null, so the getters never return null.
        browserVersion = EMPTY_STRING;
        driverVersion = EMPTY_STRING;
    }

    /**
     * Gets the web browser version.
     * @return the web browser version.
     */
    public String getBrowserVersion() {
        return (browserVersion);
    }

    /**
     * Gets the web driver version.
     * @return the web driver version.
     */
    public String getDriverVersion() {
        return (driverVersion);
    }

    /**
     * Prints the version of this object. NOTE: the updateVersion method
     * should be called before to document the current version.
     */
    public void printVersion() {
        WebLoginUtils.printVersion(this);
    }

    /**
     * Updates the version. This method should be called should the
     * web driver be set or changed.
     * @param driver the web driver to update (null is allowed).
     */
    public void updateVersion(WebDriver driver) {
        // Both are reset first, so a null or non-remote driver, or a failure below, never leaves
        // values from an earlier driver.
        browserVersion = EMPTY_STRING;
        driverVersion = EMPTY_STRING;
        // attempt to get the driver version
        try {
            // Capabilities are read only from a RemoteWebDriver; any other driver, including null,
            // leaves both versions empty.
            if (driver instanceof RemoteWebDriver) {
                // get version from the remote web driver capabilities
                final Capabilities caps = ((RemoteWebDriver) driver).getCapabilities();
                // get driver version from chrome web browser capabilities
                Object value = caps.getCapability("chrome");
                // The driver version is present only when the "chrome" capability is a map that
                // holds "chromedriverVersion".
                if (value instanceof Map) {
                    final Map<?,?> map = (Map<?,?>) value;
                    value = map.get("chromedriverVersion");
                    if (value != null) {
                        driverVersion = value.toString();
                    }
                }
                // get version from web driver capabilities
                value = caps.getCapability("browserVersion");
                // The browser version is set independently, so it can be filled while the driver
                // version stays empty.
                if (value != null) {
                    browserVersion = value.toString();
                }
            }
        } catch (Exception ex) {
            // Failures are logged and not rethrown; the versions then keep whatever was set before
            // the error.
            logger.warning("Error getting driver version: " + ex.toString());
        }
    }

}
