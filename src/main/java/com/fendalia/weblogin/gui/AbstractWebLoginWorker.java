package com.fendalia.weblogin.gui;

import com.fendalia.weblogin.WebLogin;
import com.fendalia.weblogin.WebLoginConst;
import com.fendalia.weblogin.WebLoginResult;
import com.fendalia.weblogin.WebLoginResultHolder;

import javax.swing.SwingWorker;
import javax.swing.text.Segment;

/**
 * AbstractWebLoginWorker
 *
 */
public abstract class AbstractWebLoginWorker extends SwingWorker<WebLoginResult, WebLoginResult> implements WebLoginConst {

    /**
     * Create a WebLogin instance
     *
     * @param password password to use
     * @return WebLogin instance
     */
    protected WebLogin createWebLogin(final CharSequence password) {
        // Cancelling the SwingWorker also cancels the login, since the WebLogin checks both flags.
        return new WebLogin(getUrl(), getUser(), password) {
            @Override
            public boolean isCancelled() {
                return AbstractWebLoginWorker.this.isCancelled() || super.isCancelled();
            }
        };
    }

    /**
     * {@inheritDoc }
     */
    @Override
    protected WebLoginResult doInBackground() {
        WebLoginResult result = NOT_LOGGED_IN_RESULT;
        // The password array is wrapped without copying and wiped in finally, even when the login
        // throws.
        Segment pwd = WebLogin.createCharSequence(getPassword());
        try {
            WebLogin wl = createWebLogin(pwd);
            result = wl.call();
        } catch (Exception ex) {
            // The warning carries ex.toString() and an empty token, so the result reads as not
            // logged in.
            result = new WebLoginResultHolder(ex.toString());
        } finally {
            WebLogin.clear(pwd);
        }
        return result;
    }

    /**
     * Get the user password
     *
     * @return password
     */
    public abstract char[] getPassword();

    /**
     * Get the url to the web site to be logged into
     *
     * @return url
     */
    public abstract String getUrl();

    /**
     * Get the user name
     *
     * @return username
     */
    public abstract CharSequence getUser();

}
