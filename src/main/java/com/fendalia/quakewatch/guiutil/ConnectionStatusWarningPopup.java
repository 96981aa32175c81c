package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Popup alert dialog to display server login failure warning messages.
 */
public class ConnectionStatusWarningPopup implements AutoCloseable {
	/** Dialog popup component. */
	private final IstiDialogPopup dialogPopup;

	/** Component holding warning string. */
	private final JLabel textComponent;

	/**
	 * Create popup.
	 *
	 * @param font font (if <code>null</code> use default <code>Font</code>)
	 */
	public ConnectionStatusWarningPopup(Font font) {
		textComponent = new JLabel();
		textComponent.setBackground(null);

		if (font != null) {
			textComponent.setFont(font);
		}

		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(null);
		panel.add(textComponent, BorderLayout.CENTER);

		// Indexes refer to the buttons array: 0 is OK, 1 is settings, 2 is "Disable warning".
		final int initValIdx = 1;
		final int okButtonIndex = 0;
		final int settingsButtonIndex = 1;
		final JButton[] buttons = new JButton[] {
				DialogUtils.createOkButton(),
				DialogUtils.createSettingsButton(null),
				new JButton("Disable warning")
		};
		buttons[2].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final QWClient clientObj = QWUtils.getClient();
				if (clientObj != null) {
					// Clearing the property stops later warnings, since show() and
					// ConnectionStatusDisplay both check it.
					clientObj.cfgObj.serverLoginWarningPopupProp.setValue(Boolean.FALSE);
				}
				close();
			}
		});

		dialogPopup = DialogUtils.createDialogPopup(panel, "Server Login Failure", buttons, initValIdx, okButtonIndex, settingsButtonIndex);
		// The dialog is packed here and again for each warning; show() does not repack.
		dialogPopup.setRepackNeededFlag(false);
		dialogPopup.pack();
	}

	/**
	 * Close popup.
	 */
	@Override
	public void close() {
		dialogPopup.close();
	}

	/**
	 * Check if popup is visible.
	 *
	 * @return <code>true</code> if visible; <code>false</code> otherwise
	 */
	public boolean isVisible() {
		return dialogPopup.isVisible();
	}

	/**
	 * Set popup warning text.
	 *
	 * @param warning warning text from caller
	 */
	public void setWarning(String warning) {
		textComponent.setText(warning);
		dialogPopup.pack();
	}

	/**
	 * Show popup.
	 */
	public void show() {
		/* Check if warnings are disabled by the user */
		final QWClient clientObj = QWUtils.getClient();
		// With no client available, the warning is always shown.
		if (clientObj == null || clientObj.cfgObj.serverLoginWarningPopupProp.booleanValue()) {
			// Show the dialog.
			dialogPopup.show();
		}
	}
}
