package com.demo.selenium_automation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import standin.FacebookSite;
import standin.StandInServer;

/** 002: the login on the stand-in Facebook login page. */
class FacebookLoginAutomationTest {

    @Test
    void logsInWithTheCommandLineCredentials() throws Exception {
        StandInServer.start();
        FacebookLoginAutomation.main(new String[] {"anna@example.org", "Sommer2026"});
        FacebookLoginAutomation.main(new String[] {"anna@example.org", "wrong"});
        assertEquals("Welcome, Anna Berg.", FacebookSite.ANSWERS.get(FacebookSite.ANSWERS.size() - 2));
        assertEquals("The email or password that you've entered is incorrect.", FacebookSite.ANSWERS.get(FacebookSite.ANSWERS.size() - 1));
    }
}
