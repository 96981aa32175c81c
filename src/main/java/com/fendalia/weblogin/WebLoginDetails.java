package com.fendalia.weblogin;

/**
 * The Class WebLoginDetails holds details about the URL to the login services
 * along with the user name and password required to be able to login to the
 * services. All fields are final and this class is immutable. This class is
 * can be instantiated and then shared among threads if desired without
 * locking.
 */
public class WebLoginDetails {

    /** The user password. */
    private final CharSequence password;

    /** The login URL. */
    private final String url;

    /** The user name. */
    private final CharSequence username;

    /**
     * Instantiates a new WebLoginDetails instance.
     * @param url the url
     * @param username the user name
     * @param password the password
     * @throws IllegalArgumentException if the arguments are bad.
     */
    public WebLoginDetails(String url, CharSequence username, CharSequence password)
            throws IllegalArgumentException {
        // Null and empty values are rejected for each field, in the order url, username, password;
        // the first failure decides the message.
        if (url == null) {
            throw new IllegalArgumentException("URL must not be null");
        }
        if (url.isEmpty()) {
            throw new IllegalArgumentException("URL must not be empty");
        }
        if (username == null) {
            throw new IllegalArgumentException("User name must not be null");
        }
        if (username.length() == 0) {
            throw new IllegalArgumentException("User name must not be empty");
        }
        if (password == null) {
            throw new IllegalArgumentException("Password must not be null");
        }
        if (password.length() == 0) {
            throw new IllegalArgumentException("Password must not be empty");
        }
        // The sequences are stored as given; they are not copied here.
        this.url = url;
        this.username = username;
        this.password = password;
    }

    /**
     * Gets the password.
     * @return the password
     */
    public CharSequence getPassword() {
        return (password);
    }

    /**
     * Gets the url.
     * @return the url
     */
    public String getUrl() {
        return (url);
    }

    /**
     * Gets the user name.
     * @return the user name
     */
    public CharSequence getUsername() {
        return (username);
    }

    /**
     * Checks if this object has been cleared.
     * @return <code>true</code> if cleared; otherwise, false.
     */
    public boolean isClear() {
        try {
            // Details count as cleared when the password's first character is (char) 0. Any
            // exception from charAt, such as on an empty sequence, also counts as cleared.
            return (password.charAt(0) == '\0');
        } catch (Exception ex) {
            return (true);
        }
    }

}
