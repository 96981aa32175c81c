/*
 * Covers the web login at its levels: the App entry prints versions, and WebLogin.call signs in
 * once and returns a token or the page's message. WebLoginProcess runs logins on its own named
 * thread, sends each result to its listeners, and picks a retry delay from a failure. The
 * cancel-then-start test relies on the process's own lock to order the two calls. The last test
 * shows that clearing a password also wipes the caller's char array.
 */
package com.fendalia.weblogin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.Segment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.QuakeWatchSite;
import standin.StandInServer;
import support.Programs;

/** Web login against the stand-in B2C sign-in of quakewatch.example. */
class WebLoginTest implements WebLoginConst {

    /**
     * Every login here goes to this address, which the server started in site() answers.
     */
    static final String URL = "https://quakewatch.example/";

    @BeforeAll
    static void site() throws Exception {
        StandInServer.start();
    }

    @Test
    void printsTheLibraryAndBrowserVersions(@TempDir Path folder) throws Exception {
        String output = Programs.run(folder, "com.fendalia.weblogin.App");
        assertTrue(output.contains("com.fendalia.weblogin Version 1.0.0") && output.contains("Chrome Browser Version: "), output);
    }

    @Test
    void signsInForATokenOrGetsThePageMessage() {
        WebLogin login = new WebLogin(URL, "alice", "Quake#2026");
        // Shortens the sign-in wait to 3 seconds. A failed login is reported through getWarning,
        // which also serves as the assertion message.
        login.setB2cLoginWaitDuration(Duration.ofSeconds(3));
        WebLoginResult result = login.call();
        assertTrue(result.isLoggedIn(), result.getWarning());
        // The server maps each token it issued to its user, so this proves the token came from
        // that sign-in.
        assertEquals("alice", QuakeWatchSite.TOKENS.get(result.getToken()));

        // The same WebLogin is reused with new details rather than built again.
        login.setLoginDetails(new WebLoginDetails(URL, "alice", "Quake#2025"));
        assertEquals("Your password is incorrect.", login.call().getWarning());
    }

    @Test
    void processPublishesProgressThenTheLogin() throws Exception {
        WebLoginProcess process = new WebLoginProcess();
        List<WebLoginResult> results = new CopyOnWriteArrayList<>();
        process.addListener(results::add);
        process.getWebLogin().setB2cLoginWaitDuration(Duration.ofSeconds(3));
        process.startLogin(new WebLoginDetails(URL, "alice", "Quake#2026"));
        // Polls for up to a minute for a logged-in result, then cancels so the thread stops.
        for (int i = 0; i < 600 && !process.getLoginResult().isLoggedIn(); i++) {
            Thread.sleep(100);
        }
        process.cancel();
        // The first result is the shared in-progress constant itself, sent before the finished
        // result.
        assertSame(LOGIN_IN_PROGRESS_RESULT, results.get(0));
        assertTrue(results.get(1).isLoggedIn(), results.get(1).getWarning());
    }

    @Test
    void aStartRightAfterACancelGetsAThreadThatTheNextCancelStops() throws Exception {
        WebLoginProcess process = new WebLoginProcess();
        // The first thread gets time to run before the thread snapshot is taken.
        process.start();
        Thread.sleep(300);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // the old thread takes its interrupt only once the new one runs
        synchronized (process) {
            process.cancel();
            process.start();
        }
        Thread.sleep(300);
        // Threads named with the process prefix that were absent from the snapshot. Exactly one
        // must exist, the one from the second start.
        List<Thread> started = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("WebLoginProcessThread-")).toList();
        assertEquals(1, started.size());
        process.cancel();
        // The join is bounded, so a thread that ignores the cancel fails the test instead of
        // hanging it.
        started.get(0).join(5000);
        assertFalse(started.get(0).isAlive());
    }

    @Test
    void retriesByWhatTheFailureSays() {
        WebLoginProcess process = new WebLoginProcess();
        // Delays are in milliseconds: a wrong password gives 0, an unknown account 60 s, a missing
        // window 10 s and a timeout opening the URL 100 ms.
        assertEquals(0, process.getWaitDelay(new WebLoginResultHolder("Your password is incorrect.")));
        assertEquals(60000, process.getWaitDelay(new WebLoginResultHolder("We can't seem to find your account.")));
        assertEquals(10000, process.getWaitDelay(APPLICATION_WINDOW_NOT_FOUND_RESULT));
        assertEquals(100, process.getWaitDelay(TIMEOUT_OPENING_URL_RESULT));
    }

    @Test
    void clearingAPasswordWipesTheCallersArray() {
        char[] password = "secret".toCharArray();
        Segment sequence = WebLoginUtils.createCharSequence(password);
        assertEquals("secret", sequence.toString());
        // Clearing the Segment zeroes the char array it was made from, and the sequence becomes
        // empty.
        WebLoginUtils.clear((CharSequence) sequence);
        assertArrayEquals(new char[6], password);
        assertEquals(0, sequence.length());
    }
}
