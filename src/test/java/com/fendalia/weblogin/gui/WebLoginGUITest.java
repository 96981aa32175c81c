/*
 * Puts the login button in a shown host frame and clicks it, then fills the Login prompt with a
 * wrong password. It expects an untitled progress dialog saying Logging in ..., then the failure
 * dialog with the page's message. The failure dialog and the frame are disposed on the event
 * thread at the end.
 */
package com.fendalia.weblogin.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.StandInServer;
import support.Windows;

/** The login button in a small host frame; a wrong password ends in the failure dialog. */
class WebLoginGUITest {

    @Test
    void promptsShowsProgressThenTheFailure() throws Exception {
        StandInServer.start();
        JFrame frame = new JFrame("Host");
        JButton button = new WebLoginGUI("https://quakewatch.example/", frame).createLoginButton(null);
        SwingUtilities.invokeAndWait(() -> {
            frame.add(button);
            frame.pack();
            frame.setVisible(true);
        });
        // invokeLater, because the click opens a modal prompt that would block the test thread.
        SwingUtilities.invokeLater(button::doClick);
        Dialog prompt = Windows.dialog("Login");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) Windows.find(prompt, c -> c instanceof JTextField && !(c instanceof JPasswordField))).setText("alice");
            ((JPasswordField) Windows.find(prompt, c -> c instanceof JPasswordField)).setText("wrong");
        });
        Windows.click(prompt, "OK");
        // The progress dialog has no title, so it is looked up by null.
        Dialog progress = Windows.dialog(null);
        assertTrue(Windows.text(progress).contains("Logging in ..."));
        Dialog failure = Windows.dialog("Login failure");
        assertTrue(Windows.text(failure).contains("Your password is incorrect."), Windows.text(failure));
        SwingUtilities.invokeAndWait(() -> {
            failure.dispose();
            frame.dispose();
        });
    }
}
