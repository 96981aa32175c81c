package com.fendalia.weblogin;

import java.util.EventListener;

/**
 * The Interface WebLoginListener allows other objects to receive web
 * login messages.
 */
public interface WebLoginListener extends EventListener {

    /**
     * Captures an update to the <code>WebLoginResult</code>.
     * @param result the <code>WebLoginResult</code>.
     */
    public void webLoginChange(WebLoginResult result);

}
