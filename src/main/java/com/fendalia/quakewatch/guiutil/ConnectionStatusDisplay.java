package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.gui.SymbolJLabel;
import com.fendalia.weblogin.WebLoginConst;
import com.fendalia.weblogin.WebLoginListener;
import com.fendalia.weblogin.WebLoginResult;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * Display connection status.
 */
public class ConnectionStatusDisplay implements Runnable, QWConstants, WebLoginConst, WebLoginListener {
	/** Transparent color for symbol label. */
	private static final Color CLEAR_COLOR = new Color(255, 255, 255, 0);

	/** Text shown instead of login warning messages that are too long. */
	private static final String LOGIN_FAILURE_TEXT = "Login failed, see log file for details";

    /** The Logger for this class. */
    private final Logger logger = LoggerFactory.getLogger(ConnectionStatusDisplay.class);

	/** User-readable connection status display. */
	private final JLabel labelObj;

	/** Connection status popup dialog. */
	private ConnectionStatusPopup popup;

	/** Font used with popup dialog. */
	private Font popupFont;

	/** Color symbol shown with connection status. */
	private final SymbolJLabel symbolObj;

	/** Main GUI component holding label and symbol. */
	private final JPanel panel;

	/** Login status popup dialog. */
	private ConnectionStatusWarningPopup warningPopup;

	/** Login result. Current login status. */
	private volatile WebLoginResult loginResult;

	/**
	 * Create display component.
	 */
	public ConnectionStatusDisplay() {
		// Starts as not logged in so that run() has a result before any webLoginChange call.
		loginResult = NOT_LOGGED_IN_RESULT;

		labelObj = new JLabel();
		labelObj.setFont(new Font("Dialog", Font.PLAIN, FONT_SIZE));

		symbolObj = new SymbolJLabel("", CLEAR_COLOR, true);

		panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 0));
		panel.add(labelObj);
		panel.add(symbolObj);
		// A click toggles the status popup: it closes it if visible, otherwise opens it.
		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (popup != null && popup.isVisible()) {
					popup.close();
				} else {
					showPopupDialog();
				}
			}
		});
		panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

    /**
     * Get display component.
     *
     * @return component
     */
    public Component getComponent()
    {
		return panel;
	}

    /**
     * Get font for popup dialogs, derived from the main display font.
     *
     * @return font
     */
    private Font getPopupFont() {
		if (popupFont == null) {
			final Font font = labelObj.getFont();
			// The popup font is 2 points larger than the label font, e.g. 14 becomes 16. It is
			// created once and then reused.
			popupFont = font.deriveFont(font.getSize2D() + 2.0f);
		}
		return popupFont;
	}

    /**
     * Get display string.
     *
     * @return string value
     */
    public String getText() {
		return labelObj.getText();
	}

	/**
	 * Update login status.
	 */
	@Override
	public void run() {
		/* Local copy of loginResult provided by webLoginChange() */
		final WebLoginResult loginResult = this.loginResult;

		// Update popup with the login status
		if (popup != null) {
			popup.update(loginResult);
		}

		String text = loginResult.getWarning();
		// Logged-in and in-progress states close any warning and return. Every other result is
		// treated as a failure warning.
		if (loginResult.isLoggedIn() || loginResult == WebLoginResult.LOGIN_IN_PROGRESS_RESULT || loginResult == WebLoginResult.LOGIN_RETRY_IN_PROGRESS_RESULT) {
			/* Not in a login failure state */
			if (loginResult.isLoggedIn()) {
				/* Logged in, log to DEBUG level */
				text = "Logged in";
				logger.debug("{}: {}", "Login Status", text);
			} else {
				logger.trace("{}: {}", "Login Status", text);
			}

			/* Clear the warning popup */
			if (warningPopup != null && warningPopup.isVisible()) {
				warningPopup.close();
			}
			return;
		}

		/* Log warning */
		logger.warn("{}: {}", "Login Status", text);

		/* User-visible warning message is passed on, up to a point */
		if (text.length() > LOGIN_FAILURE_TEXT.length()) {
			// Warnings longer than LOGIN_FAILURE_TEXT (38 characters) are replaced by it. A long
			// message with this prefix is only logged and not shown.
			if (text.startsWith("The driver server has unexpectedly died")) {
				/* Ignore this error, it's not useful to the user */
				return;
			}
			text = LOGIN_FAILURE_TEXT;
		}

		// Lazy creation of popup because it has a reference to a singleton object that may not exist yet
		if (warningPopup == null) {
			final QWClient clientObj = QWUtils.getClient();
			if (clientObj != null && clientObj.cfgObj.serverLoginWarningPopupProp.booleanValue()) {
				// The popup is created only if the client exists and warnings are enabled.
				// Otherwise creation is retried on a later failure.
				warningPopup = new ConnectionStatusWarningPopup(getPopupFont());
			}
		}

		/* Display the warning if enabled */
		if (warningPopup != null) {
			/* Ignore login NOT_LOGGED_IN_RESULT if warning popup is not visible */
			if (loginResult == WebLoginResult.NOT_LOGGED_IN_RESULT && !warningPopup.isVisible()) return;

			/* Update and show warning */
			warningPopup.setWarning(text);
			// show() checks the enable property again, so a user who disabled warnings sees
			// nothing.
			warningPopup.show();
		}
	}

    /**
	 * Set connected status.
	 * May be called from a non-GUI thread.
     *
     * @param status connection status
     */
    public void setConnStatus(ConnectionStatus status) {
		// Values are captured first so a queued update uses this call's status.
		final String connectedString = status.getConnectedString();
		final Color color = status.getColor();
		final String toolTipText = status.toString();

		logger.info("ConnectionStatus {} - {}", connectedString, toolTipText);

		if (SwingUtilities.isEventDispatchThread()) {
			setTextNow(connectedString, color, toolTipText);
			return;
		}

		// Need to update the GUI in the proper thread
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				setTextNow(connectedString, color, toolTipText);
			}

		});
	}

    /**
     * Set display values now when called from GUI thread.
	 *
     * @param connectedString
     *            connection string
     * @param color
     *            color
     * @param toolTipText
     *            description for tool tip
     */
    private void setTextNow(String connectedString, Color color, String toolTipText) {
		labelObj.setText(connectedString);
		symbolObj.setColorObj(color);

		// Guard against null tool tip text
		if (toolTipText != null && !toolTipText.equals(panel.getToolTipText())) {
			// The tool tip is set only when it changes, and a null text never clears it.
			panel.setToolTipText(toolTipText);
		}

		// Update popup text
		if (popup != null) {
			// An open popup shows only the description here. showPopupDialog shows the label and
			// description together.
			popup.setText(toolTipText);
		}
	}

    /**
     * Open popup display.
     */
    private void showPopupDialog() {
		String popupTextString = labelObj.getText();
		// An empty label opens nothing.
		if (popupTextString != null && !popupTextString.isEmpty()) {
			if (UPDATE_PROGRAM_TEXT.equals(popupTextString)) {
				final QWClient clientObj = QWUtils.getClient();
				if (clientObj != null) {
					// In the update-program state, a click starts the update check instead of
					// showing the popup, unless there is no client.
					clientObj.checkUpdate(true);
					return;
				}
			}

			/* Make into a sentence */
			if (popupTextString.endsWith(CONNECTED_TEXT)) {
				popupTextString = popupTextString + " to server";
			}
			/* Add tool tip text, if set */
			final String toolTip = panel.getToolTipText();
			if (toolTip != null && !toolTip.isEmpty()) {
				// HTML puts the status and the description on separate lines.
				popupTextString = "<html>" + popupTextString + "<br>" + toolTip + "</html>";
			}

			// Lazy creation of popup because it has a reference to a singleton object that may not exist yet
			if (popup == null) {
				popup = new ConnectionStatusPopup(getPopupFont());
			}

			/* Refresh popup */
			popup.setText(popupTextString);
			popup.update(loginResult);
			popup.show();
		}
	}

	/**
	 * Login status listener.
	 * May be called from a non-GUI thread.
	 *
	 * @param loginResult login result
	 */
	@Override
	public void webLoginChange(WebLoginResult loginResult) {
		/* Update the UI with the new login status */
		this.loginResult = loginResult;
		// Each change queues run() on the event thread, which reads whatever result is latest at
		// that time.
		SwingUtilities.invokeLater(this);
	}
}
