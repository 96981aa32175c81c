package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.weblogin.WebLoginConst;
import com.fendalia.weblogin.WebLoginResult;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Class for connection status popup dialog.
 */
public class ConnectionStatusPopup implements AutoCloseable, WebLoginConst {
	/** Text dialog popup component. */
	private final IstiDialogPopup dialogPopup;

	/** Dialog title. */
	private static final String TITLE = "Connection Status";

	/** Text component holding login string. */
	private final JEditorPane loginStatusComponent;

	/** Text component holding connection string. */
	private final JEditorPane textComponent;

	/**
	 * Create popup.
	 *
	 * @param font font (if <code>null</code> use default <code>Font</code>)
	 */
	public ConnectionStatusPopup(Font font) {
		textComponent = new JEditorPane();
		// A null background makes the pane take its parent's background.
		textComponent.setBackground(null);
		textComponent.setEditable(false);
		// The HTML content type lets callers pass text wrapped in html with br line breaks.
		textComponent.setContentType("text/html");

		loginStatusComponent = new JEditorPane();
		loginStatusComponent.setBackground(null);
		loginStatusComponent.setEditable(false);
		loginStatusComponent.setContentType("text/html");

		if (font != null) {
			textComponent.setFont(font);
			loginStatusComponent.setFont(font);
		}

		final GridBagConstraints gc = new GridBagConstraints();
		final JPanel panel = new JPanel(new GridBagLayout());
		// Both panes share the dialog's extra space; connection status is on row 0 and login
		// status below it.
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		gc.weighty = 1.0;

		gc.gridy = 0;
		Border border = BorderFactory.createTitledBorder(null, TITLE, TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION);
		textComponent.setBorder(border);
		panel.add(textComponent, gc);

		gc.gridy ++;
		border = BorderFactory.createTitledBorder(null, "Login Status", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION);
		loginStatusComponent.setBorder(border);
		panel.add(loginStatusComponent, gc);

		final int okButtonIndex = 0;

		final int initValIdx = 0;
		// No button array is passed, unlike the warning popup.
		dialogPopup = DialogUtils.createDialogPopup(panel, TITLE, null, initValIdx, okButtonIndex, 1);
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
	 * Set popup text.
	 *
	 * @param text text from caller
	 */
	public void setText(String text) {
		textComponent.setText(text);
	}

	/**
	 * Show popup.
	 */
	public void show() {
		// Make sure the dialog is packed before showing it.
		dialogPopup.pack();
		// Show the dialog.
		dialogPopup.show();
		// Set dialog location relative to program frame:
		dialogPopup.setLocationRelativeTo(QWClient.programFrameObj);
	}

	/**
	 * Update dialog.
	 *
	 * @param loginResult login result
	 */
	public void update(WebLoginResult loginResult) {
		String text;
		// When logged in, a fixed text is shown instead of the result's warning.
		if (loginResult.isLoggedIn()) {
			text = "Logged in";
		} else {
			text = loginResult.getWarning();
		}

		loginStatusComponent.setText(text);
	}
}
