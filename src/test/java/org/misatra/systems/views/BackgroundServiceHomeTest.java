/*
 * Drives the BackgroundServiceHome Swing window through its Service Settings card, against the
 * servers StandInServer starts: it fills the text fields in order, presses buttons by label, and
 * reads and closes the dialogs that follow. The marker jar in installDir decides which login the
 * Next button checks, and after a successful save the JSON at ClientUtils.SERVICE_SETTINGS_JSON is
 * read back. The settings, fill and close helpers do their Swing work on the event thread through
 * invokeAndWait.
 */
package org.misatra.systems.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.misatra.systems.views.settings.SettingsContainer;
import org.misatra.systems.views.utils.ClientUtils;

import standin.StandInServer;
import support.Programs;
import support.Windows;

/** The settings wizard against the stand-in HikCentral portal and ZKBio Time server. */
class BackgroundServiceHomeTest {

    @BeforeAll
    static void servers() throws Exception {
        StandInServer.start();
    }

    @Test
    void checksTheLoginThenSavesTheSecrets(@TempDir Path install) throws Exception {
        // With an empty file of this name in the install folder, Next checks the HIK login; the
        // second test shows that without a marker no login is checked at all.
        Files.createFile(install.resolve("vhik-plan-service.jar"));
        // Removed so that the JSON read at the end can come only from this test's save.
        Files.deleteIfExists(Path.of(ClientUtils.SERVICE_SETTINGS_JSON));
        // A one-element holder, since Cancel replaces the window and the loop below swaps in the
        // new one.
        BackgroundServiceHome[] home = { settings(install) };
        fill(home[0], "admin", "wrong", "https://hikcentral.example");
        Windows.click(home[0], "Next");
        close(Windows.dialog("Action Failed"), "Incorrect user name or password.");
        Windows.click(home[0], "Cancel");
        BackgroundServiceHome first = home[0];
        // Cancel disposes this window and another BackgroundServiceHome is shown; the loop polls
        // every 100 ms, with no limit, for a showing instance other than the first.
        while (home[0] == first || !home[0].isShowing()) {
            Thread.sleep(100);
            home[0] = (BackgroundServiceHome) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof BackgroundServiceHome && f.isShowing()).findFirst().orElse(first);
        }
        assertFalse(first.isDisplayable());
        Windows.click(home[0], "Service Settings");
        fill(home[0], "admin", "Hik12345!", "https://hikcentral.example");
        Windows.click(home[0], "Next");
        Windows.click(home[0], "Save");
        close(Windows.dialog("Failure"), "Action Failed: Organization name is required!");
        // The username is kept from the successful Next even though Save has just failed.
        assertEquals("admin", SettingsContainer.username);
        // Filling the organisation field moves the failure on to the API key check, because the
        // second field is still empty.
        fill(home[0], "Required", "", "Acme", "it@acme.example", "https://hikcentral.example/artemis");
        Windows.click(home[0], "Save");
        close(Windows.dialog("Failure"), "Action Failed: Api Key is required!");
        fill(home[0], "key-1", "secret-1", "Acme", "it@acme.example", "https://hikcentral.example/artemis");
        Windows.click(home[0], "Save");
        close(Windows.dialog("Message"), "Settings saved successfully!");
        JSONObject saved = new JSONObject(Files.readString(Path.of(ClientUtils.SERVICE_SETTINGS_JSON)));
        assertEquals("key-1", saved.getString("appKey"));
        assertEquals("https://hikcentral.example", saved.getString("artemisWebUrl"));
        // middlewareUrl is saved although no value for it was typed in this test.
        assertEquals("https://biometrics.service.example", saved.getString("middlewareUrl"));
        SwingUtilities.invokeAndWait(home[0]::dispose);
    }

    @Test
    void theInstalledServiceDecidesWhichLoginIsChecked(@TempDir Path install) throws Exception {
        BackgroundServiceHome home = settings(install);
        fill(home, "admin", "Bio12345!", "https://biotime.example/");
        Windows.click(home, "Next");
        // With no marker jar, Next fails before any login is checked.
        close(Windows.dialog("Action Failed"), "Neither HIK Vision nor BioTime Service is currently installed.");
        // The same window checks again on the next Next: with the BioTime marker, the HIK password
        // is refused and the BioTime one is accepted.
        Files.createFile(install.resolve("zkbio-time-plan-service.jar"));
        fill(home, "admin", "Hik12345!", "https://biotime.example/");
        Windows.click(home, "Next");
        close(Windows.dialog("Action Failed"), "Incorrect user name or password.");
        fill(home, "admin", "Bio12345!", "https://biotime.example/");
        Windows.click(home, "Next");
        Windows.click(home, "Save");
        close(Windows.dialog("Failure"), "Action Failed: Organization name is required!");
        SwingUtilities.invokeAndWait(home::dispose);
    }

    @Test
    void probeSendsTheLoginCookieOn() throws Exception {
        // Runs the form's main with stubs as the working folder and expects a 200 status and the
        // JSON naming the admin user.
        String output = Programs.run(Path.of("stubs"), "org.misatra.systems.views.settings.ServiceSettingsForm");
        assertTrue(output.contains("Response Code: 200") && output.contains("{\"code\":\"0\",\"data\":{\"user\":\"admin\"}}"), output);
    }

    /** The home window of the service installed in that folder, on its Service Settings card. */
    static BackgroundServiceHome settings(Path install) throws Exception {
        // installDir is static, so it must be set before the window is built, and it stays set for
        // the tests that follow.
        BackgroundServiceHome.installDir = install.toString();
        BackgroundServiceHome[] home = new BackgroundServiceHome[1];
        SwingUtilities.invokeAndWait(() -> {
            home[0] = new BackgroundServiceHome();
            home[0].setVisible(true);
        });
        Windows.click(home[0], "Service Settings");
        return home[0];
    }

    /** Types into the text fields of the card that shows, in order. */
    static void fill(Container window, String... values) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Only showing fields count, so the values land on the current card's fields in
            // component order; more values than fields throws inside invokeAndWait, which surfaces
            // as InvocationTargetException.
            List<JTextField> fields = Windows.all(window, c -> c instanceof JTextField && c.isShowing());
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
        });
    }

    static void close(Dialog dialog, String message) throws Exception {
        // The text is read before dispose and checked after it, so the dialog is closed even when
        // the message differs.
        String text = Windows.text(dialog);
        SwingUtilities.invokeAndWait(dialog::dispose);
        assertTrue(text.contains(message), text);
    }
}
