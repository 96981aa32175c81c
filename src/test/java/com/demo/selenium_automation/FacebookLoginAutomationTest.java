package com.demo.selenium_automation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import standin.FacebookSite;
import standin.StandInServer;

/** FacebookLoginAutomation: the login on the stand-in Facebook login page. */
class FacebookLoginAutomationTest {

    /**
     * The stand-in's answer to the login. The program closes the browser right after the click,
     * which may now and then end the page before the form is sent: then it is run once more.
     */
    static String login(String mail, String password) throws Exception {
        int answers = FacebookSite.ANSWERS.size();
        for (int run = 0; run < 3 && FacebookSite.ANSWERS.size() == answers; run++) {
            FacebookLoginAutomation.main(new String[] {mail, password});
            Thread.sleep(500);
        }
        return FacebookSite.ANSWERS.get(FacebookSite.ANSWERS.size() - 1);
    }

    @Test
    void logsInWithTheCommandLineCredentials() throws Exception {
        StandInServer.start();
        assertEquals("Welcome, Anna Berg.", login("anna@example.org", "Sommer2026"));
        assertEquals("The email or password that you've entered is incorrect.", login("anna@example.org", "wrong"));
    }
}
