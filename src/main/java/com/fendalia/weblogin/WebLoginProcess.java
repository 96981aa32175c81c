package com.fendalia.weblogin;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WebLoginProcess
 *
 */
public class WebLoginProcess extends WebLoginUtils implements WebLoginConst {

    /**
     * Only advanced under the class lock, giving thread names WebLoginProcessThread-0, -1 and so
     * on.
     */
    private static int threadInitNumber = 0;

    private static WebLoginProcess _instance = null;
    /**
     * A zero-length array has no slots to write, so one instance serves as the empty listener list
     * everywhere.
     */
    private static final WebLoginListener[] EMPTY_LIST = new WebLoginListener[0];

    /**
     * Get a new suggested thread number for the login thread.
     *
     * @return new thread number for the login thread
     */
    private static synchronized int nextThreadNum() {
        return threadInitNumber++;
    }

    /**
     * Set a static instance of this class.
     *
     * @param loginProcess instance
     */
    public static synchronized void setInstance(WebLoginProcess loginProcess) {
        _instance = loginProcess;
    }

    /**
     * Get a static instance of this class.
     *
     * @param createNew create a new instance if none exists
     * @return instance or null if no instance exists
     */
    public static synchronized WebLoginProcess getInstance(boolean createNew) {
        if (_instance == null && createNew) {
            setInstance(new WebLoginProcess());
        }
        return _instance;
    }

    private Thread _thread;
    /**
     * Copy-on-write: add and remove always install a new array, so a snapshot taken for
     * notification is never changed underneath it.
     */
    private WebLoginListener[] _webLoginCompletedListeners = EMPTY_LIST;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private WebLoginDetails _nextDetails;
    private boolean _clear;
    /**
     * Volatile so that getLoginResult on other threads sees each result the login thread
     * publishes.
     */
    private volatile WebLoginResult loginResult = NOT_LOGGED_IN_RESULT;

    private final Runnable run;
    private final WebLogin webLogin = new WebLogin();

    /**
     * Constructor
     */
    protected WebLoginProcess() {
        run = new Runnable() {
            @Override
            public void run() {
                // Clearing the thread reference on every exit lets start() launch a fresh thread
                // afterwards; a thread that cancel() already replaced leaves the new one's alone.
                try {
                    runLoop();
                } catch (InterruptedException e) {
                    // Interruption comes from cancel() and ends the thread quietly.
                    synchronized (WebLoginProcess.this) {
                        if (_thread == Thread.currentThread()) {
                            _thread = null;
                        }
                    }
                    return;
                } catch (Throwable ex) {
                    synchronized (WebLoginProcess.this) {
                        if (_thread == Thread.currentThread()) {
                            _thread = null;
                        }
                    }
                    throw ex;
                }
                synchronized (WebLoginProcess.this) {
                    if (_thread == Thread.currentThread()) {
                        _thread = null;
                    }
                }
            }
        };

        // The first process constructed becomes the shared instance unless one is already set.
        synchronized (WebLoginProcess.class) {
            if (_instance == null) {
                setInstance(this);
            }
        }
    }

    /**
     * Add a listener to the list of login listeners.
     *
     * @param listener Listener that is being added.
     */
    public void addListener(WebLoginListener listener) {
        // Duplicates are allowed, and each copy is notified.
        synchronized (this) {
            int length = _webLoginCompletedListeners.length;
            _webLoginCompletedListeners = Arrays.copyOf(_webLoginCompletedListeners, length + 1);
            _webLoginCompletedListeners[length] = listener;
        }
    }

    /**
     * Cancel the thread if it is running.
     */
    public void cancel() {
        // Only the first call after start() interrupts; the interrupt wakes the thread from wait()
        // in runLoop.
        if (cancelled.compareAndSet(false, true)) {
            Thread thread = null;
            synchronized (this) {
                thread = _thread;
                _thread = null;
            }
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    /**
     * Clear the login result
     */
    public void clearLoginResult() {
        // Null details set the clear flag, so the loop publishes NOT_LOGGED_IN_RESULT and drops
        // any pending retry.
        startLogin(null);
    }

    /**
     * Get the current login result
     *
     * @return current login result
     */
    public WebLoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * Determine the number of milliseconds to wait until the next login attempt
     * is performed.
     *
     * @param warning from login result
     * @return milliseconds
     */
    protected long getWaitDelay(String warning) {
        // Matching is case-sensitive, so the caller lowercases. A wrong password gives 0 (no
        // retry), an unknown account 60 s, anything else 10 s.
        if (warning.contains("incorrect")) {
            return 0;
        } else if (warning.contains("find your account")) {
            return 60000;
        } else {
            return 10000;
        }
    }

    /**
     * Determine the number of milliseconds to wait until the next login attempt
     * is performed.
     *
     * @param loginResult from last login
     * @return milliseconds
     */
    protected long getWaitDelay(WebLoginResult loginResult) {
        // Identity check against the shared constant; a URL timeout is retried after only 100 ms.
        if (loginResult == TIMEOUT_OPENING_URL_RESULT) {
            return 100;
        } else {
            return getWaitDelay(loginResult.getWarning().toLowerCase());
        }
    }
    /**
     * Get the WebLogin instance.
     *
     * @return the WebLogin instance
     */
    public WebLogin getWebLogin() {
        return webLogin;
    }

    /**
     * Is the login process cancelled.
     *
     * @return true if cancelled
     */
    private boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Login
     *
     * @param details login details
     * @param checkInterimResult interim result
     */
    private void login(WebLoginDetails details, WebLoginResult checkInterimResult) {
        if (isCancelled()) {
            return;
        }
        // Publishing the interim result first lets listeners show progress before the blocking
        // call.
        setLoginResult(checkInterimResult);
        if (details != null) {
            webLogin.setLoginDetails(details);
            setLoginResult(webLogin.call());
            // clear out password
            webLogin.setLoginDetails(null);
        }
    }

    /**
     * Prints the Chrome driver and browser versions.
     *
     */
    public void printVersion() {
        printVersion(webLogin);
    }

    /**
     * Remove a listener from the list of login listeners.
     *
     * @param listener Listener that is being removed.
     */
    public void removeListener(WebLoginListener listener) {
        // Removes only the first entry identical to the listener, compared by reference.
        synchronized (this) {
            int length = _webLoginCompletedListeners.length;
            if (length == 0) {
                return;
            }
            int index = -1;
            for (int i = 0; i < length; i++) {
                if (_webLoginCompletedListeners[i] == listener) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                return; // not found
            }
            if (length == 1) {
                _webLoginCompletedListeners = EMPTY_LIST;
                return;
            }
            WebLoginListener[] oldListeners = _webLoginCompletedListeners;
            _webLoginCompletedListeners = new WebLoginListener[length - 1];
            int ni = 0;
            for (int oi = 0; oi < length; oi++) {
                if (oi != index) {
                    _webLoginCompletedListeners[ni++] = oldListeners[oi];
                }
            }
        }
    }

    /**
     * Run loop to allow for login retries.
     *
     * @throws InterruptedException
     */
    private void runLoop() throws InterruptedException {
        // Waits on this object: a waitDelay of 0 waits until start() notifies, a positive value
        // waits that many milliseconds, and -1 skips waiting so the stored retry runs.
        WebLoginDetails details = null;
        WebLoginDetails retryDetails = null;
        WebLoginResult checkInterimResult = NOT_LOGGED_IN_RESULT;
        long waitDelay = 0;
        while (!isCancelled()) {
            synchronized (this) {
                details = _nextDetails;
                if (details == null) {
                    if (!_clear) {
                        if (waitDelay >= 0) {
                            // Wakes on timeout or notifyAll; continue re-reads _nextDetails, so
                            // new details take precedence over a retry.
                            wait(waitDelay);
                            if (retryDetails != null) {
                                // A retry is due, so the next pass must not wait again.
                                waitDelay = -1;
                            } else {
                                waitDelay = 0;
                            }
                            continue;
                        } else if (retryDetails != null) {
                            details = retryDetails;
                        }
                    } else {
                        // A clear request cancels any pending retry.
                        retryDetails = null;
                    }
                } else {
                    // New details replace any pending retry.
                    retryDetails = null;
                }
                _clear = false;
                _nextDetails = null;
            }
            if (details == null) {
                checkInterimResult = NOT_LOGGED_IN_RESULT;
            } else if (retryDetails == details) {
                checkInterimResult = LOGIN_RETRY_IN_PROGRESS_RESULT;
            } else {
                checkInterimResult = LOGIN_IN_PROGRESS_RESULT;
            }
            login(details, checkInterimResult);
            retryDetails = null;
            waitDelay = 0;
            // A delay of 0 schedules no retry, and the loop then waits for new details. Cancelled
            // results are never retried.
            if (!loginResult.isLoggedIn()) {
                if (details != null && loginResult != CANCELLED_RESULT) {
                    waitDelay = getWaitDelay(loginResult);
                    if (waitDelay != 0) {
                        retryDetails = details;
                    }
                }
            }
            details = null;
        }
    }

    /**
     * Set the current login result and send events if it changes
     *
     * @param loginResult current login result
     */
    private void setLoginResult(WebLoginResult loginResult) {
        // Compared by identity; listeners are notified only when a different result object
        // arrives.
        if (loginResult != this.loginResult) {
            this.loginResult = loginResult;
            WebLoginListener[] listeners;
            synchronized (this) {
                listeners = _webLoginCompletedListeners;
                if (listeners.length == 0) {
                    return;
                }
            }
            // Listeners run outside the lock on the snapshot, so they may add or remove listeners
            // without affecting this round.
            for (WebLoginListener listener : listeners) {
                // addListener accepts null, so null entries are skipped.
                if (listener != null) {
                    listener.webLoginChange(loginResult);
                }
            }
        }
    }

    /**
     * Start the thread.
     */
    public void start() {
        synchronized (this) {
            // Clears an earlier cancel so the loop runs again.
            cancelled.compareAndSet(true, false);
            if (_thread == null) {
                _thread = new Thread(run, "WebLoginProcessThread-" + nextThreadNum());
                _thread.start();
            } else {
                // The thread is alive; wake it so it picks up the new details at once.
                notifyAll();
            }
        }
    }

    /**
     * Set the login details to be processed. This will clear the current login
     * status if it is not null.
     *
     * @param details login details
     */
    public void startLogin(WebLoginDetails details) {
        synchronized (this) {
            // The loop resets the flag when it takes the request.
            if (details == null && !_clear) {
                _clear = true;
            }
            _nextDetails = details;
            start();
        }
    }
}
