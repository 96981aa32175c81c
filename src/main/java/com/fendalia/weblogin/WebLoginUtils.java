package com.fendalia.weblogin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPasswordField;
import javax.swing.text.Segment;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.devtools.CdpVersionFinder;

/**
 * WebLoginUtils
 *
 */
public class WebLoginUtils implements WebLoginConst {

    // suppress warning from CdpVersionFinder
    private static final Logger LOGGER_CDPVERSIONFINDER;

    static {
        // Kept in a static field because the logging framework holds loggers weakly, and the level
        // set here could otherwise be lost. Raising to SEVERE hides its warnings; a stricter level
        // is left alone.
        LOGGER_CDPVERSIONFINDER = Logger.getLogger(CdpVersionFinder.class.getName());
        if (LOGGER_CDPVERSIONFINDER.isLoggable(Level.WARNING)) {
            LOGGER_CDPVERSIONFINDER.setLevel(Level.SEVERE);
        }
    }

    /**
     * Clear object including passwords from memory.
     *
     * @param cs
     */
    public static void clear(CharSequence cs) {
        // Segments are wiped in place and AutoCloseable sequences are closed, ignoring failures.
        // Any other type, such as a String, is left untouched.
        if (cs instanceof Segment) {
            clear((Segment) cs);
        } else if (cs instanceof AutoCloseable) {
            try {
                ((AutoCloseable) cs).close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Clear object including passwords from memory.
     *
     * @param segment
     */
    public static void clear(Segment segment) {
        if (segment != null) {
            if (segment.array != null) {
                // The array is shared with whoever created the segment, so this also wipes the
                // caller's array; detaching afterwards leaves an empty sequence.
                Arrays.fill(segment.array, '\0');
                segment.array = null;
                segment.offset = 0;
                segment.count = 0;
            }
        }
    }

    /**
     * Create a CharSequence from a char[] the array reference is not copied.
     * The start position is set to zero.
     *
     * @param array char[] that holds a value
     * @return CharSequence
     */
    public static Segment createCharSequence(char[] array) {
        // The array must not be null.
        return createCharSequence(array, 0, array.length);
    }

    /**
     * Create a CharSequence from a char[] the array reference is not copied.
     *
     * @param array char[] that holds a value
     * @param start offset of sequence in array
     * @param length length of sequence
     * @return CharSequence
     */
    public static Segment createCharSequence(char[] array, int start, int length) {
        Segment segment = new Segment();
        // No copy is made, so clearing the segment wipes this array.
        segment.array = array;
        segment.offset = start;
        segment.count = length;
        return segment;
    }

    /**
     * Create a CharSequence from a JPasswordField the password array reference
     * is not copied. The start position is set to zero.
     *
     * @param passwordField JPasswordField
     * @return CharSequence
     */
    public static Segment createCharSequence(JPasswordField passwordField) {
        // getPassword returns a fresh copy on each call, so clearing the segment wipes that copy,
        // not the field's contents.
        return createCharSequence(passwordField.getPassword());
    }

    /**
     * Create ChromeOptions
     *
     * @param arguments arguments required by headless chrome
     * @return ChromeOptions
     */
    public static ChromeOptions createChromeOptions(List<String> arguments) {
        ChromeOptions options = new ChromeOptions();
        // Null means the default arguments; an empty list adds none.
        if (arguments == null) {
            options.addArguments(DEFAULT_ARGUMENTS);
        } else if (!arguments.isEmpty()) {
            options.addArguments(arguments);
        }
        options.setBrowserVersion("stable");
        return options;
    }

    /**
     * Get a new instance of ChromeDriver
     *
     * @param options ChromeOptions
     * @return ChromeDriver
     */
    public static WebDriver createWebDriver(ChromeOptions options) {
        return new ChromeDriver(options);
    }

    private static void printVersion(String driverVersion, String browserVersion) {
        // Empty versions are skipped; both must be non-null.
        if (!driverVersion.isEmpty()) {
            System.out.printf("Chrome Driver Version: %s\n", driverVersion);
        }
        if (!browserVersion.isEmpty()) {
            System.out.printf("Chrome Browser Version: %s\n", browserVersion);
        }
    }

    /**
     * Prints the Chrome driver and browser versions.
     *
     * @param version WebDriverVersion instance used to get version information
     */
    public static void printVersion(WebDriverVersion version) {
        String driverVersion = "";
        String browserVersion = "";
        try {
            // Without an instance, a driver is started with the default headless options just to
            // read its versions, and quit again. Failures are printed, not thrown.
            if (version == null) {
                version = new WebDriverVersion();
                // this will initialize the version
                WebDriver driver = createWebDriver(createChromeOptions(null));
                try {
                    version.updateVersion(driver);
                } finally {
                    driver.quit();
                }
            }
            driverVersion = version.getDriverVersion();
            browserVersion = version.getBrowserVersion();
            printVersion(driverVersion, browserVersion);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unmodifiable, so the shared defaults cannot be altered through the list.
     */
    public static List<String> DEFAULT_ARGUMENTS = Collections.unmodifiableList(Arrays.asList("--headless", "--no-sandbox"));
}
