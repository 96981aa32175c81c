package com.fendalia.weblogin;

/**
 * WebLoginResultHolder
 *
 */
public class WebLoginResultHolder implements WebLoginResult {

    /**
     * Generate a warning from an exception
     *
     * @param ex exception to be used to generate a warning
     * @return warning
     */
    public static String getWarning(Exception ex) {
        // Falls back to toString() when there is no message, and to a fixed word if even that is
        // null, so the warning is never null.
        String warning = ex.getMessage();
        if (warning == null) {
            warning = ex.toString();
            if (warning == null) {
                warning = "Exception";
            }
        }
        return warning;
    }

    private final String token;
    private final String warning;

    /**
     * Constructor
     *
     * @param ex exception to be used to create warning
     */
    public WebLoginResultHolder(Exception ex) {
        // Exception and warning-only results carry an empty token, so isLoggedIn is false.
        this("", getWarning(ex));
    }

    /**
     * Constructor
     *
     * @param warning
     */
    public WebLoginResultHolder(String warning) {
        this("", warning);
    }

    /**
     * Constructor
     *
     * @param token
     * @param warning
     */
    public WebLoginResultHolder(String token, String warning) {
        // Nulls become empty strings, so callers of getToken and getWarning never see null.
        if (token == null) {
            token = "";
        }
        if (warning == null) {
            warning = "";
        }
        this.token = token;
        this.warning = warning;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getToken() {
        return token;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getWarning() {
        return warning;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String toString() {
        // Returns the warning so a result passed to a message dialog shows that text.
        return warning;
    }

}
