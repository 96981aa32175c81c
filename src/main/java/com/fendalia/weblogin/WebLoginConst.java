package com.fendalia.weblogin;

import java.time.Duration;

/**
 * Provides constants used by weblogin.
 */
public interface WebLoginConst {

    /** Constant indicating an application window was not found. */
    public static final WebLoginResult APPLICATION_WINDOW_NOT_FOUND_RESULT = new WebLoginResultHolder("Application windows were not found");

    /** Constant providing a cancelled status. */
    public static final WebLoginResult CANCELLED_RESULT = new WebLoginResultHolder("Cancelled");

    /** Constant for could not find redirect page. */
    public static final WebLoginResult COULD_NOT_FIND_REDIRECT_PAGE_RESULT = new WebLoginResultHolder("Could not find redirect page");

    /** Constant for empty string. */
    public static final String EMPTY_STRING = "";

    /** Constant providing the "Logged in" text. */
    public static final String LOGGED_IN_TEXT = "Logged in";

    /** Constant providing a login in progress status */
    public static final WebLoginResult LOGIN_IN_PROGRESS_RESULT = new WebLoginResultHolder("Login in progress");

    /** Constant providing a login retry in progress status */
    public static final WebLoginResult LOGIN_RETRY_IN_PROGRESS_RESULT = new WebLoginResultHolder("Login retry in progress");

    /** Constant providing the "Login Status" text. */
    public static final String LOGIN_STATUS_TEXT = "Login Status";

    /** Denotes no login details result. */
    public static final WebLoginResult NO_LOGIN_DETAILS_RESULT = new WebLoginResultHolder("No login details");

    /** Denotes could not find token result. */
    public static final WebLoginResult NO_TOKEN_FOUND_RESULT = new WebLoginResultHolder("No token found");

    /** Constant providing a "Not logged in" status. */
    public static final WebLoginResult NOT_LOGGED_IN_RESULT = new WebLoginResultHolder("Not logged in");

    /** The duration for 300 seconds. */
    public static final Duration THREE_HUNDRED_SECOND_DURATION = Duration.ofSeconds(300);

    /** Denotes a timeout occurred opening the URL. */
    public static final WebLoginResult TIMEOUT_OPENING_URL_RESULT = new WebLoginResultHolder("Timeout opening URL");

    // duration values for use with web logins
    /** The duration for 30 seconds. */
    public static final Duration THIRTY_SECOND_DURATION = Duration.ofSeconds(30);

    /**  The duration for 2 seconds (used as amount of time between polling for a result). */
    public static final Duration POLLING_SECOND_DURATION = Duration.ofSeconds(2);

}
