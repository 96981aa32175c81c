package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.Component;

import javax.swing.JButton;

/**
 * The client's popup dialogs and their buttons.
 */
public class DialogUtils {

    public static JButton createOkButton() {
        return new JButton("OK");
    }

    /** A button that opens the settings (on the tab of that name, if not null). */
    public static JButton createSettingsButton(String tabName) {
        JButton button = new JButton("Settings");
        button.addActionListener(e -> {
            QWClient clientObj = QWUtils.getClient();
            if (clientObj != null) {
                clientObj.showSettingsDialog(tabName);
            }
        });
        return button;
    }

    /**
     * A popup showing the panel with the buttons (null: OK and Settings); the OK and Settings
     * buttons, at those indexes, also close it.
     */
    public static IstiDialogPopup createDialogPopup(Component panel, String title, JButton[] buttons, int initValIdx, int okIdx, int settingsIdx) {
        JButton[] options = buttons != null ? buttons : new JButton[] {createOkButton(), createSettingsButton(null)};
        IstiDialogPopup popup = new IstiDialogPopup(QWClient.programFrameObj, panel, title, options, initValIdx);
        for (int i : new int[] {okIdx, settingsIdx}) {
            if (i >= 0 && i < options.length) {
                options[i].addActionListener(e -> popup.close());
            }
        }
        return popup;
    }
}
