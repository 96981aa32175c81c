package com.fendalia.weblogin.gui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** 005: the login button in a small host frame; a wrong password ends in the failure dialog. */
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
        SwingUtilities.invokeLater(button::doClick);
        Dialog prompt = dialog("Login");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(prompt, c -> c instanceof JTextField && !(c instanceof JPasswordField))).setText("alice");
            ((JPasswordField) find(prompt, c -> c instanceof JPasswordField)).setText("wrong");
            ((AbstractButton) find(prompt, c -> c instanceof AbstractButton b && b.getText().equals("OK"))).doClick();
        });
        Dialog progress = dialog(null);
        assertNotNull(find(progress, c -> c instanceof JButton b && b.getText().equals("Cancel")));
        Dialog failure = dialog("Login failure");
        assertTrue(text(failure).contains("Your password is incorrect."), text(failure));
        SwingUtilities.invokeAndWait(() -> {
            failure.dispose();
            frame.dispose();
        });
    }

    /** Waits for the visible dialog of that title (null: untitled). */
    static Dialog dialog(String title) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog d && d.isShowing() && Objects.equals(title, d.getTitle().isEmpty() ? null : d.getTitle())) {
                    return d;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    static Component find(Container container, Predicate<Component> match) {
        for (Component child : container.getComponents()) {
            if (match.test(child)) {
                return child;
            }
            Component found = child instanceof Container c ? find(c, match) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(Container container) {
        StringBuilder text = new StringBuilder();
        for (Component child : container.getComponents()) {
            text.append(child instanceof JLabel label ? label.getText() : "").append(child instanceof Container c ? text(c) : "");
        }
        return text.toString();
    }
}
