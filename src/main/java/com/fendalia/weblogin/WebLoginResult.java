package com.fendalia.weblogin;

/**
 * WebLoginResult
 *
 */
public interface WebLoginResult extends WebLoginConst {

    /**
     * Get the login result token
     *
     * @return token
     */
    public String getToken();

    /**
     * Get the warning as a string
     *
     * @return warning
     */
    public String getWarning();

    /**
     * Is the user currently logged in?
     *
     * @return true if logged in
     */
    public default boolean isLoggedIn() {
        // A result is logged in exactly when its token is non-empty, so getToken must never return
        // null.
        return !getToken().isEmpty();
    }
}
