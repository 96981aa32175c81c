/*
 * Looks up an HTML file through FileUtils and shows it read-only in a scrollable 640x480 dialog
 * owned by the parent's window. Failures are reported in error message boxes instead: a file that
 * cannot be found, or a page that cannot be loaded.
 */
package com.fendalia.util.gui;

import com.fendalia.util.FileUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Shows the program's HTML pages (e.g., its manual) in a dialog.
 */
public class ViewHTMLPanelHandler {

    /** Shows the HTML file in a dialog, scrolled to the anchor if one is given. */
    public void showFileDialog(String file, String title, Component parent, String anchor) {
        URL url = FileUtils.fileMultiOpenInputURL(file);
        // No URL means the file could not be located, so the user gets an error box and nothing
        // else opens.
        if (url == null) {
            JOptionPane.showMessageDialog(parent, "File not found: " + file, title, JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            JEditorPane pane = new JEditorPane(url);
            pane.setEditable(false);
            JScrollPane scroll = new JScrollPane(pane);
            scroll.setPreferredSize(new Dimension(640, 480));
            JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(parent), title);
            dialog.add(scroll);
            dialog.pack();
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            if (anchor != null) {
                // The dialog is not modal, so setVisible returns at once; the scroll is queued on
                // the event thread to run after the pane has been shown.
                SwingUtilities.invokeLater(() -> pane.scrollToReference(anchor));
            }
        } catch (IOException e) {
            // A page that fails to load is reported with the exception's text instead of opening
            // an empty dialog.
            JOptionPane.showMessageDialog(parent, e.toString(), title, JOptionPane.ERROR_MESSAGE);
        }
    }
}
