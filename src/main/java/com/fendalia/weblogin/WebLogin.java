package com.fendalia.weblogin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Wait;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The Class WebLogin provides a simple means of logging in through a typical
 * B2C login page. A WebLogin instance is typically created with the
 * URL and credentials. The WebLogin instance implements the Callable interface,
 * therefore, it is typically run as a <code>Callable</code> in a background
 * thread or its call method can be invoked in the current thread as desired.
 *
 * <p>
 * Example usage using the Callable interface:
 * </p>
 * <blockquote><pre>
        //
        final String name = App.getName();
        final String version = App.getVersion();
        System.out.printf("%s %s,  Java %s\nInitializing...%n", name, version,
                System.getProperty("java.runtime.version"));
        // create web login as callable
        final WebLogin task = new WebLogin(pathStr, userNameStr, passwordChars);
        // set arguments for demonstration - the web_driver_options property
        // won't exist unless the webdriver.properties file exists
        if (System.getProperty("web_driver_options") == null) {
            task.setArguments(
                List.of("--log-level=3","--silent","--no-sandbox","--headless")
            );
        }
        final Future&lt;WebLoginResult&gt; job = service.submit(task);
        // get and print results
        final WebLoginResult result = job.get();
        System.out.println(result);
</pre></blockquote>
 *
 */
public class WebLogin extends WebDriverVersion implements Callable<WebLoginResult> {

    private static final Logger logger = Logger.getLogger(WebLogin.class.getName());

    /**
     * Gets a condition by checking if the element found in the window local storage.
     * @return the condition checking if element is found.
     */
    private static ExpectedCondition<Boolean> tokenFoundCondition() {
        return (driver ->
                ((String) ((JavascriptExecutor) driver)
                        .executeScript(String.format("return window.localStorage.getItem('%s');", "access.token.key"))
                ) != null);
    }

    /** The login details. */
    private volatile WebLoginDetails _details;
    /** The arguments passed to the web driver. */
    private List<String> arguments;
    /** The duration to wait for B2C login. */
    private Duration b2cLoginWaitDuration;
    /** Indicates if Stderr should be captured instead of displayed. */
    private boolean captureStderr;
    /** The duration to wait for the implicit wait option. */
    private Duration implicitlyWaitDuration;
    /** The duration for page load timeout option. */
    private Duration pageLoadTimeoutDuration;
    /** The stderr text (empty string if not available). */
    private volatile String stderrText;
    /** The duration to wait for an access token in the local storage of the browser. */
    private Duration tokenWaitDuration;

    /**
     * Constructs a new instance without login details.
     */
    public WebLogin() {
        // Without details, call returns NO_LOGIN_DETAILS_RESULT until setLoginDetails supplies
        // them.
        this(null);
    }

    /**
     * Constructs a new instance using the specified parameters for
     * <code>WebLoginDetails</code>.
     * @param url the URL for logging in
     * @param username the user name
     * @param password the password
     * @throws IllegalArgumentException if the arguments are bad
     * @see WebLoginDetails
     */
    public WebLogin(String url, CharSequence username, CharSequence password) throws IllegalArgumentException {
        // WebLoginDetails validates the arguments, so bad input throws before this instance
        // exists.
        this(new WebLoginDetails(url, username, password));
    }

    /**
     * Constructs a new instance using the specified login details.
     * @param details the login details
     */
    public WebLogin(WebLoginDetails details) {
        // empty string by default
        stderrText = EMPTY_STRING;
        // use default durations (null means no option used)
        b2cLoginWaitDuration = WebLogin.THIRTY_SECOND_DURATION;
        // A null implicit wait means the option is never applied. The b2c and token durations are
        // always applied and have no null check.
        implicitlyWaitDuration = null;
        tokenWaitDuration = WebLogin.THREE_HUNDRED_SECOND_DURATION;
        pageLoadTimeoutDuration = null;
        // set default values
        captureStderr = false;
        // set other fields
        _details = details;
    }

    /**
     * Attempt to login. If login information is provided and cancel has been
     * called then the result will be <code>CANCELLED_RESULT</code> regardless
     * of the result. Clears the stderr text prior to and provides the stderr
     * text after capture if enabled by "captureStderr" flag.
     * @see #getLoginDetails()
     * @return the <code>WebLoginResult</code> indicating the results of the
     * login attempt is successful, the reason for failure, or that there
     * is not login information provided.
     */
    public WebLoginResult call() {
        // result is not generated if there are no login details
        // method always returns WebLoginResult (catchall patterns)
        WebDriver driver = null;
        // The volatile field is read once, so a concurrent setLoginDetails cannot change the
        // details in the middle of an attempt.
        final WebLoginDetails details = getLoginDetails();
        // This return comes before stderrText is reset, so the text from a previous run is kept.
        if ((details == null) || details.isClear()) {
            return (NO_LOGIN_DETAILS_RESULT);
        }
        PrintStream saveErr = null;
        ByteArrayOutputStream baos = null;
        stderrText = EMPTY_STRING;
        try {
            // Cancellation is the interrupt flag of the thread running call. It is checked between
            // each slow step.
            if (isCancelled()) {
                return (CANCELLED_RESULT);
            }
            // set up for intercepting error/stderr
            if (isCaptureStderr()) {
                try {
                    // System.setErr is process-wide, so stderr output from any thread during the
                    // attempt lands in this buffer until finally restores it.
                    saveErr = System.err;
                    baos = new ByteArrayOutputStream();
                    System.setErr(new PrintStream(baos));
                } catch (Exception ex) {
                    // ignore for now
                    saveErr = null;
                    // Both are nulled so finally neither restores a stream nor reads a buffer from
                    // a half-done setup.
                    baos = null;
                }
            }
            boolean result = false;
            // create web driver for the platform
            final ChromeOptions options = createChromeOptions(arguments);
            // The driver is assigned before any further step, so finally can quit it whatever
            // fails later.
            driver = createWebDriver(options);
            // update the web driver version information
            updateVersion(driver);
            final JavascriptExecutor jsExecutor = (JavascriptExecutor) driver;
            final WebDriver.Options manage = driver.manage();
            final WebDriver.Timeouts timeouts = manage.timeouts();
            // set timeouts per time options
            if (implicitlyWaitDuration != null) {
                timeouts.implicitlyWait(implicitlyWaitDuration);
            }
            if (pageLoadTimeoutDuration != null) {
                timeouts.pageLoadTimeout(pageLoadTimeoutDuration);
            }
            // login
            if (isCancelled()) {
                return (CANCELLED_RESULT);
            }
            // opening the website can take some time
            try {
                // Only a TimeoutException maps to its own result; other failures reach the outer
                // catch.
                driver.get(details.getUrl());
            } catch (TimeoutException te) {
                return (TIMEOUT_OPENING_URL_RESULT);
            }
            // The handle and title of the application window are saved so the driver can return
            // there for the token.
            final String original = driver.getWindowHandle();
            final String originalWindowTitle = driver.getTitle();
            if (isCancelled()) {
                return (CANCELLED_RESULT);
            }
            // This polls every 2 seconds for up to the b2c duration (30 seconds by default),
            // ignoring exceptions thrown during each poll.
            Wait<WebDriver> wait = new FluentWait<WebDriver>(driver)
                 .withTimeout(b2cLoginWaitDuration)
                 .pollingEvery(POLLING_SECOND_DURATION)
                 .ignoring(Exception.class);
            // switch to the B2C login screen
            try {
                // waiting for the number of open windows to change to 2
                wait.until(ExpectedConditions.numberOfWindowsToBe(2));
            } catch (TimeoutException te) {
                return (APPLICATION_WINDOW_NOT_FOUND_RESULT);
            }
            // Exactly two windows exist at this point: the original and the login window.
            final Set<String> windows = driver.getWindowHandles();
            // The first handle other than the original is the login window. If none differs, the
            // driver stays on the original.
            for (String window : windows) {
                if (isCancelled()) {
                    return (CANCELLED_RESULT);
                }
                if (!original.contentEquals(window)) {
                    driver.switchTo().window(window);
                    break;
                }
            }
            // now on B2C page login screen
            if (isCancelled()) {
                return (CANCELLED_RESULT);
            }
            // wait until the user name field is visible before inserting the name
            wait.until(ExpectedConditions.visibilityOfElementLocated(By.name("Username")));
            if (isCancelled()) {
                return (CANCELLED_RESULT);
            }
            // find the user name field
            final WebElement user = driver.findElement(By.name("Username"));
            // find the password field
            final WebElement pass = driver.findElement(By.name("Password"));
            // The username was waited for above; if it never became visible, that wait threw
            // TimeoutException into the outer catch.
            user.sendKeys(details.getUsername());
            pass.sendKeys(details.getPassword());
            // click the sign in button
            final WebElement signin = driver.findElement(By.xpath("//button[text()='Sign in']"));
            signin.click();
            if (isCancelled()) {
                return (CANCELLED_RESULT);
            }
            // if a page level error is shown, then the sign in failed
            try {
                // A visible "pageLevel" element means the sign in was rejected, and its text
                // becomes the failure result. On success it never appears, so this step waits the
                // full b2c duration first.
                wait.until(ExpectedConditions.visibilityOfElementLocated(By.className("pageLevel")));
                final WebElement error = driver.findElement(By.className("pageLevel"));
                return (new WebLoginResultHolder(error.getText()));
            } catch (TimeoutException ex) {
                // not a problem if element is not found
            }
            if (isCancelled()) {
                return (CANCELLED_RESULT);
            }
            // now switch back to the original screen where the token is available
            result = switchWindow(driver, originalWindowTitle, false);
            if (!result) {
                return (COULD_NOT_FIND_REDIRECT_PAGE_RESULT);
            }
            // wait for the token to be found
            wait = new WebDriverWait(driver, tokenWaitDuration);
            wait.until(tokenFoundCondition());
            if (isCancelled()) {
                return (CANCELLED_RESULT);
            }
            // The token is read again after the wait, so null arises only if the item is removed
            // in between.
            final String token = (String) jsExecutor
                .executeScript(String.format("return window.localStorage.getItem('%s');", "access.token.key"));
            if (token == null) {
                return (NO_TOKEN_FOUND_RESULT);
            }
            // return result
            return (new WebLoginResultHolder(token, EMPTY_STRING));
        } catch (Exception ex) {
            // After a cancel request, any failure is reported as cancelled rather than as the
            // exception.
            if (isCancelled()) {
                return (CANCELLED_RESULT);
            }
           return (new WebLoginResultHolder(ex));
        } finally {
            // Interrupt status is consumed, so the thread is not left interrupted after call
            // returns; the caller sees CANCELLED_RESULT instead.
            if (isCancelled()) {
               // clear interrupted flag
                Thread.interrupted();
            }
            // always make sure we clean up
            try {
                // quit ends the whole browser session. Its failures are swallowed so that stderr
                // restoration below still runs.
                if (driver != null) {
                    driver.quit();
                }
            } catch (Exception e) {
                // will assume safe to ignore
            }
            // Stderr is restored before the buffer is read, so later output goes back to the real
            // stream.
            if (saveErr != null) {
                System.setErr(saveErr);
            }
            // save error message text, if any
            if (baos != null) {
                String output = baos.toString();
                if (output != null && !output.isEmpty()) {
                    // stderrText was reset at the start, so this holds only this attempt's
                    // captured output.
                    stderrText += output;
                }
            }
        }
    }

    /**
     * Gets the arguments used when creating the web driver options.
     * @return the arguments or null.
     */
    public List<String> getArguments() {
        return (arguments);
    }

    /**
     * Gets the duration to wait for a B2C login.
     * @return the duration to wait for a B2C login
     */
    public Duration getB2cLoginWaitDuration() {
        return (b2cLoginWaitDuration);
    }

    /**
     * Gets the implicitly wait duration. The default option is not to
     * use it.
     * @return the implicitly wait duration
     */
    public Duration getImplicitlyWaitDuration() {
        return (implicitlyWaitDuration);
    }

    /**
     * Gets the login details.
     * @return the login details or <code>null</code>.
     */
    public WebLoginDetails getLoginDetails() {
        return (_details);
    }

    /**
     * Gets the duration for a page load timeout. The default option is not to
     * use it.
     * @return the duration for a page load timeout
     */
    public Duration getPageLoadTimeoutDuration() {
        return (pageLoadTimeoutDuration);
    }

    /**
     * Gets the stderr text if capturing stderr. This text is valid after <code>
     * call()</code> is invoked whether or not it finished normally.
     * @return the stderr text or empty string if not available.
     */
    public String getStderr() {
        return (stderrText);
    }

    /**
     * Gets the duration to wait for a token to be found.
     * @return the duration to wait for a token to be found
     */
    public Duration getTokenWaitDuration() {
        return (tokenWaitDuration);
    }

    /**
     * Indicates that the user requested that the process should be cancelled.
     * @return true if the user requested that process cancel (only works
     * if run on a thread).
     */
    public boolean isCancelled() {
        // This reads the flag of whichever thread calls it, so it reflects a cancel only when
        // called on the thread running call.
        return (Thread.currentThread().isInterrupted());
    }

    /**
     * Indicates if the stderr text is being captured for intercepting error
     * messages ultimately raised by the web driver.
     * @return true if the stderr text is captured instead of being displayed.
     */
    public boolean isCaptureStderr() {
        return (captureStderr);
    }

    /**
     * Sets the arguments used when creating the web driver options. The intended
     * purpose of this method is to suppress logging, browser, or console output.
     * However, in practice it can be used for setting any valid argument.
     * @param arguments the arguments or null.
     */
    public void setArguments(List<String> arguments) {
        this.arguments = arguments;
    }

    /**
     * Sets the duration to wait for a B2C login.
     * @param duration the duration to wait for a B2C login
     */
    public void setB2cLoginWaitDuration(Duration duration) {
        b2cLoginWaitDuration = duration;
    }

    /**
     * Sets if the stderr text should be captured instead of being displayed.
     * @param enabled true to capture the stderr text.
     */
    public void setCaptureStderr(boolean enabled) {
        captureStderr = enabled;
    }

    /**
     * Sets the implicitly wait duration. Setting it to <code>null</code> will have
     * the effect of not using the property when applying options.
     * @param duration the implicitly wait duration (null by default).
     */
    public void setImplicitlyWaitDuration(Duration duration) {
        implicitlyWaitDuration = duration;
    }

    /**
     * Sets the login details.
     * @param details the login details or null
     * @return the previous details.
     */
    public WebLoginDetails setLoginDetails(WebLoginDetails details) {
        // An attempt already running keeps the details it read at its start.
        WebLoginDetails oldDetails = _details;
        _details = details;
        return (oldDetails);
    }

    /**
     * Sets the page load timeout duration. Setting it to <code>null</code> will have
     * the effect of not using the property when applying options.
     * @param duration the page load timeout duration (null by default).
     */
    public void setPageLoadTimeoutDuration(Duration duration) {
        pageLoadTimeoutDuration = duration;
    }

    /**
     * Sets the duration to wait for a token to be found.
     * @param duration the duration to wait for a token to be found
     */
    public void setTokenWaitDuration(Duration duration) {
        tokenWaitDuration = duration;
    }

    // helper method to switch between screen
    private static boolean switchWindow(WebDriver driver, String windowTitle, boolean close) {
        boolean found = false;
        Set<String> handles = driver.getWindowHandles();
        // Each handle is switched to in turn. If no title matches, false is returned and the
        // driver is left on the last handle visited.
        for (String handle : handles) {
            driver.switchTo().window(handle);
            logger.log(Level.FINE, "Switch window: {0}", windowTitle);
            if (driver.getTitle().equalsIgnoreCase(windowTitle)) {
                found = true;
                // After close the driver has no current window until it is switched again.
                if (close) {
                    logger.log(Level.FINE, "Close window: {0}", windowTitle);
                    driver.close();
                }
                break;
            }
        }
        return (found);
    }

}
