package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A non-modal dialog around an option pane: its message panel and buttons.
 */
public class IstiDialogPopup {
    private final JDialog dialog;
    private boolean repackNeededFlag = true;

    public IstiDialogPopup(Component parent, Object message, String title, Object[] options, int initValIdx) {
        JOptionPane pane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options,
                options == null || initValIdx >= options.length ? null : options[initValIdx]);
        dialog = pane.createDialog(parent, title);
        dialog.setModal(false);
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    }

    public void close() {
        dialog.setVisible(false);
    }

    public boolean isVisible() {
        return dialog.isVisible();
    }

    /**
     * Fits the dialog to its content. A text pane measures its text at the size it was last laid
     * out at, which is none while the dialog still has the size it was made with: the content is
     * laid out at the screen's height first.
     */
    public void pack() {
        dialog.setSize(dialog.getWidth(), Toolkit.getDefaultToolkit().getScreenSize().height);
        dialog.validate();
        dialog.pack();
    }

    /** Shows the dialog, first fitting it to its content again unless told not to. */
    public void show() {
        if (repackNeededFlag) {
            pack();
        }
        dialog.setVisible(true);
    }

    public void setLocationRelativeTo(Component component) {
        dialog.setLocationRelativeTo(component);
    }

    public void setRepackNeededFlag(boolean repackNeededFlag) {
        this.repackNeededFlag = repackNeededFlag;
    }
}
