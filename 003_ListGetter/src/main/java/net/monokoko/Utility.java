package net.monokoko;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * The home folder, messages, opening web pages and the operating system.
 */
public class Utility {

	public static final PlatformUtils platformUtils = new PlatformUtils();

	/** What kind of system this is. */
	public static class PlatformUtils {
		public boolean isWindows() {
			return System.getProperty("os.name").startsWith("Windows");
		}
	}

	public static String HOME_PATH() {
		return System.getProperty("user.home");
	}

	/** Opens the page in the desktop's browser; where there is none, it is only printed. */
	public static void openURI(String uri) {
		System.out.println("Open " + uri);
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			new Thread(() -> {
				try {
					Desktop.getDesktop().browse(new URI(uri));
				} catch (Exception e) {
					System.err.println("Cannot open " + uri + ": " + e);
				}
			}).start();
		}
	}

	/** Shows the folder in the desktop's file manager; where there is none, it is only printed. */
	public static void openFolder(String path) {
		System.out.println("Open " + path);
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			new Thread(() -> {
				try {
					Desktop.getDesktop().open(new java.io.File(path));
				} catch (Exception e) {
					System.err.println("Cannot open " + path + ": " + e);
				}
			}).start();
		}
	}

	public static void showMessage(String message) {
		JOptionPane.showMessageDialog(null, message);
	}
}
