package com.fendalia.util.gui;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Buttons that open a web page in the desktop's browser.
 */
public class LaunchBrowserButton {

    /** A button that opens url with the desktop (none where it cannot browse). */
    public static JButton createButton(String text, Icon icon, Desktop desktop, String url) {
        JButton button = new JButton(text, icon);
        button.setToolTipText(url);
        button.addActionListener(e -> {
            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                new Thread(() -> {
                    try {
                        desktop.browse(new URI(url));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).start();
            }
        });
        return button;
    }
}
