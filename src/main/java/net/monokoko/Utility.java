package net.monokoko;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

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
	public static void openURI(final String uri) {
		onDesktop(Desktop.Action.BROWSE, uri, new DesktopCall() {
			@Override
			public void run(Desktop desktop) throws Exception {
				desktop.browse(new URI(uri));
			}
		});
	}

	/** Shows the folder in the desktop's file manager; where there is none, it is only printed. */
	public static void openFolder(final String path) {
		onDesktop(Desktop.Action.OPEN, path, new DesktopCall() {
			@Override
			public void run(Desktop desktop) throws Exception {
				desktop.open(new File(path));
			}
		});
	}

	private interface DesktopCall {
		void run(Desktop desktop) throws Exception;
	}

	/** Prints what opens, then opens it on its own thread where the desktop can. */
	private static void onDesktop(Desktop.Action action, final String target, final DesktopCall call) {
		System.out.println("Open " + target);
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						call.run(Desktop.getDesktop());
					} catch (Exception e) {
						System.err.println("Cannot open " + target + ": " + e);
					}
				}
			}).start();
		}
	}

	/** Moves what the source folder holds into the target folder, then removes the empty source. */
	public static void fileMove(String sourceFolder, String targetFolder) {
		File[] files = new File(sourceFolder).listFiles();
		try {
			for (File file : files == null ? new File[0] : files) {
				Files.move(file.toPath(), Paths.get(targetFolder, file.getName()), StandardCopyOption.REPLACE_EXISTING);
			}
			Files.deleteIfExists(Paths.get(sourceFolder));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes the text as the whole file (UTF-8). */
	public static void outPutLogFile(String path, String text) {
		try {
			Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Converts the WebP image to a PNG beside it with Debian's dwebp (package webp), deletes the WebP and gives the PNG's path. */
	public static String webpReplaceWithPng(String webp) throws IOException, InterruptedException {
		String png = webp.replaceAll("(?i)\\.webp$", ".png");
		Process process = new ProcessBuilder("dwebp", webp, "-o", png).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (process.waitFor() != 0) {
			throw new IOException("dwebp could not convert " + webp);
		}
		Files.delete(Paths.get(webp));
		return png;
	}

	public static void showMessage(String message) {
		JOptionPane.showMessageDialog(null, message);
	}
}
