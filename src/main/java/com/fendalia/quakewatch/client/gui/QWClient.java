/*
 * Runs the QuakeWatch desktop window. The constructor loads the saved settings from the user's
 * write directory, builds the menus, the event table and the status bar, and routes window closing
 * through exit, which saves the settings and ends the process. start then shows the window and
 * creates the event manager, which is given this client. loadDefaultProperties fetches the server
 * defaults over HTTP and records in the volatile versionValid and minVersion whether this version
 * is still accepted, which checkUpdate reports. Login and About are modal dialogs over the same
 * frame, and cfgObj is the settings state they share.
 */
package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.event.QWEventQueue;
import com.fendalia.quakewatch.guiutil.ConnectionStatusDisplay;
import com.fendalia.quakewatch.guiutil.HelpAboutPanel;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWClientLauncher;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.ProgramInformationInterface;
import com.fendalia.util.gui.ViewHTMLPanelHandler;
import com.fendalia.util.propertyeditor.CfgSettingsDialog;
import com.fendalia.weblogin.WebLoginDetails;
import com.fendalia.weblogin.WebLoginProcess;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * The QuakeWatch client: a window with the events (read from the server and pushed by its SignalR
 * hub), the connection status bar, the login, the settings and the About panel. It loads the
 * default configuration from the server at QWBASEURL and runs the event manager.
 */
public class QWClient implements ProgramInformationInterface, QWConstants {
	private static final Logger logger = LoggerFactory.getLogger(QWClient.class);
	/** The program's window, for placing dialogs. */
	public static Component programFrameObj;
	/** The CISN logo file; the About panel shows its button only when the file is there. */
	public static final String CISN_GRAPHIC_FNAME = "cisn_logo.png";

	/**
	 * Holds the user's settings: loaded from settingsFile in the constructor, saved there by exit,
	 * and updated by login with the user name.
	 */
	public final QWClientConfig cfgObj = new QWClientConfig();
	public final Desktop launchBrowserObj = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
	public final String javaVersionString = System.getProperty("java.version");

	/**
	 * A system property can override it; it is the address for the defaults download and the
	 * fallback for the update and login pages.
	 */
	private final String baseUrl = System.getProperty(SYS_PROP_KEY_QWBASEURL, "https://quakewatch.example");
	private final Path settingsFile = Path.of(QWClientLauncher.getBaseWriteDirStr(), CONF_DIR_NAME, "QWClient.properties");
	private final QWEventQueue eventQueue = new QWEventQueue();
	private final ConnectionStatusDisplay statusDisplay = new ConnectionStatusDisplay();
	private final CfgSettingsDialog settingsDialog = new CfgSettingsDialog(this);
	/**
	 * Column 4 holds the event id, the key showEvents matches on; the unnamed last column carries
	 * the "new" marker.
	 */
	private final DefaultTableModel events = new DefaultTableModel(new Object[] {"Time (UTC)", "Magnitude", "Place", "Depth (km)", "Id", ""}, 0);
	private final JFrame frame = new JFrame("QuakeWatch");
	private QWEventManagerImp eventManager;
	/** 1: this version may run; 0: the server requires a newer one; -1: no configuration yet. */
	private volatile int versionValid = -1;
	/**
	 * Empty until a download succeeds; checkUpdate puts it in its message.
	 */
	private volatile String minVersion = "";

	public QWClient() {
		try {
			// An unreadable file is only logged, so the window is still built with whatever the
			// properties hold.
			cfgObj.properties.load(settingsFile);
		} catch (IOException e) {
			logger.warn("Could not read the settings {}: {}", settingsFile, e.toString());
		}
		programFrameObj = frame;
		JMenu file = new JMenu("File");
		file.add(item("Login...", this::login));
		file.add(item("Settings...", () -> showSettingsDialog(null)));
		file.add(item("Exit", this::exit));
		JMenu help = new JMenu("Help");
		help.add(item("About", this::showAbout));
		JMenuBar menus = new JMenuBar();
		menus.add(file);
		menus.add(help);
		frame.setJMenuBar(menus);
		frame.add(new JScrollPane(new JTable(events)), BorderLayout.CENTER);
		frame.add(statusDisplay.getComponent(), BorderLayout.SOUTH);
		// Closing does nothing by itself, so the close button goes through exit and the settings
		// are saved first.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		frame.setSize(800, 500);
		// The status bar listens to the same process instance that login later starts.
		WebLoginProcess.getInstance(true).addListener(statusDisplay);
		QWUtils.setClient(this);
	}

	private static JMenuItem item(String text, Runnable action) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(e -> action.run());
		return item;
	}

	/** Shows the window and starts the event manager. */
	public void start() {
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		// Each start call creates and starts a new manager given this client.
		eventManager = new QWEventManagerImp(this);
		eventManager.start();
	}

	private void exit() {
		try {
			// A failed save is logged and the process still exits.
			cfgObj.properties.save(settingsFile);
		} catch (IOException e) {
			logger.warn("Could not save the settings {}: {}", settingsFile, e.toString());
		}
		System.exit(0);
	}

	public QWEventQueue getEventQueue() {
		return eventQueue;
	}

	public ConnectionStatusDisplay getConnectionStatusDisplay() {
		return statusDisplay;
	}

	/** Downloads the default configuration (config/client.properties under the base URL). */
	public void loadDefaultProperties() {
		try {
			// The request timeout reuses the events read timeout setting, taken as milliseconds.
			HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + "/config/client.properties"))
					.timeout(Duration.ofMillis(cfgObj.eventsReadTimeoutProp.intValue())).build();
			HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
			// Any status but 200 goes to the catch below and sets versionValid to -1.
			if (response.statusCode() != 200) {
				throw new IOException("HTTP " + response.statusCode() + " reading " + request.uri());
			}
			Properties defaults = new Properties();
			defaults.load(new StringReader(response.body()));
			cfgObj.setDefaults(defaults);
			// Without a minVersion key the program's own version is the minimum, so versionValid
			// becomes 1.
			minVersion = defaults.getProperty("minVersion", PROGRAM_VERSION);
			versionValid = compareVersions(PROGRAM_VERSION, minVersion) >= 0 ? 1 : 0;
		} catch (IOException | RuntimeException e) {
			logger.error("Could not download the default configuration: {}", e.toString());
			versionValid = -1;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers further up can still see it.
			Thread.currentThread().interrupt();
			versionValid = -1;
		}
	}

	/**
	 * Compares the dot-separated numeric parts from left to right, a missing part counting as 0:
	 * "1.10" against "1.9" compares 10 with 9 and gives a positive result, while "2.0" against "2"
	 * gives 0; a part that is not a number throws NumberFormatException.
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public int getVersionValid() {
		return versionValid;
	}

	/** Tells the user that a newer version is required and offers its download page. */
	public void checkUpdate(boolean showDialog) {
		// Logs the warning whether or not a dialog is shown; this method does not look at
		// versionValid itself.
		String message = "QuakeWatch " + PROGRAM_VERSION + " is out of date: the server requires version " + minVersion + " or newer.";
		logger.warn(message);
		if (showDialog && JOptionPane.showConfirmDialog(frame, message + "\nOpen the download page?", "Update this program",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			try {
				// With no updateUrl default the base URL opens; a malformed address throws
				// MalformedURLException, an IOException, which is logged.
				showURL(new URL(cfgObj.getDefault("updateUrl", baseUrl)));
			} catch (IOException e) {
				logger.error(e.toString());
			}
		}
	}

	public String getRevisionString() {
		return "QuakeWatch " + PROGRAM_VERSION;
	}

	/** Opens the page in the desktop's browser. */
	public void showURL(URL url) {
		// launchBrowserObj is null where the platform has no Desktop support.
		if (launchBrowserObj == null || !launchBrowserObj.isSupported(Desktop.Action.BROWSE)) {
			logger.warn("No browser to show {}", url);
			return;
		}
		// Browsing runs on its own thread so the caller does not wait for the browser to start.
		new Thread(() -> {
			try {
				launchBrowserObj.browse(url.toURI());
			} catch (Exception e) {
				logger.error("Could not show {}: {}", url, e.toString());
			}
		}).start();
	}

	/** Asks for the user name and password and starts the login at the configured sign-in page. */
	private void login() {
		// Starts with the user name saved by the last login.
		JTextField user = new JTextField(cfgObj.loginUsernameProp.stringValue(), 20);
		JPasswordField password = new JPasswordField(20);
		JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
		panel.add(new JLabel("User name"));
		panel.add(user);
		panel.add(new JLabel("Password"));
		panel.add(password);
		// Cancelling or closing the dialog leaves the settings and the login untouched.
		if (JOptionPane.showConfirmDialog(frame, panel, "Login", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}
		WebLoginDetails details;
		try {
			// The process keeps the details for its retries, so the password is a copy it owns.
			details = new WebLoginDetails(cfgObj.getDefault("loginUrl", baseUrl + "/"), user.getText(), new String(password.getPassword()));
		} catch (IllegalArgumentException e) {
			// Shows the details' own validation message, and nothing is saved or started.
			JOptionPane.showMessageDialog(frame, e.getMessage(), "Login failure", JOptionPane.PLAIN_MESSAGE);
			return;
		}
		// Saved only after the details are accepted; written to disk by exit.
		cfgObj.loginUsernameProp.setValue(user.getText());
		WebLoginProcess process = WebLoginProcess.getInstance(true);
		// The wait is set from the settings, in seconds, before every start, so a changed setting
		// takes effect on the next login.
		process.getWebLogin().setB2cLoginWaitDuration(Duration.ofSeconds(cfgObj.loginWaitSecondsProp.intValue()));
		process.startLogin(details);
	}

	public void showSettingsDialog(String tabName) {
		settingsDialog.showSettingsDialog(tabName);
	}

	private void showAbout() {
		JPanel panel = new JPanel();
		HelpAboutPanel about = new HelpAboutPanel(this, panel) {
		};
		// Fills the panel before the modal dialog shows it.
		about.update();
		JOptionPane.showMessageDialog(frame, panel, "About QuakeWatch", JOptionPane.PLAIN_MESSAGE);
	}

	/** Adds the events to the table, newest first; an event already listed is updated. */
	void showEvents(List<QWEventQueue.Item> items) {
		for (QWEventQueue.Item item : items) {
			JSONObject feature = item.feature;
			JSONObject properties = feature.getJSONObject("properties");
			// The time is in epoch milliseconds; the depth is the third GeoJSON coordinate, index
			// 2.
			Object[] row = {QWUtils.toString(new Date(properties.getLong("time"))), properties.opt("mag"), properties.optString("place"),
					feature.getJSONObject("geometry").getJSONArray("coordinates").opt(2), feature.optString("id"), item.alert ? "new" : ""};
			int index = 0;
			// Finds the row with the same id by a linear scan; index ends at the row count when
			// there is none.
			while (index < events.getRowCount() && !row[4].equals(events.getValueAt(index, 4))) {
				index++;
			}
			if (index < events.getRowCount()) {
				// Updates every column but the last, so a row once marked "new" keeps the mark
				// when a later copy of the event has no alert.
				for (int column = 0; column < row.length - 1; column++) {
					events.setValueAt(row[column], index, column);
				}
			} else {
				// An unseen event is inserted at row 0, so the last new item of a batch ends up on
				// top.
				events.insertRow(0, row);
			}
		}
	}

	@Override
	public CfgProperties getProgramCfgProperties() {
		return cfgObj.properties;
	}

	@Override
	public String getSettingsConfigGroupName() {
		return "QuakeWatch Settings";
	}

	@Override
	public Component getProgramFrameObj() {
		return frame;
	}

	@Override
	public ViewHTMLPanelHandler getViewHTMLPanelHandler() {
		return new ViewHTMLPanelHandler();
	}

	@Override
	public String getSettingsManualFilename() {
		return "com/fendalia/quakewatch/QWClientSettings.html";
	}

	@Override
	public String getSettingsManualTitleString() {
		return "QuakeWatch Settings Manual";
	}

	public static void main(String[] args) {
		// Builds and starts the client on the Swing event thread.
		SwingUtilities.invokeLater(() -> new QWClient().start());
	}
}
