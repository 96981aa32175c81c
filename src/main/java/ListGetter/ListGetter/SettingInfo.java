/*
 * Keeps the chosen ALMEVAN folder between runs in a properties file named .ListGetter in the
 * user's home, through one shared instance. Config calls load when it loads and uses the result
 * unless it is null.
 */
package ListGetter.ListGetter;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The settings kept between runs in the user's home (.ListGetter): the chosen ALMEVAN folder.
 */
public class SettingInfo {
	private static final SettingInfo INSTANCE = new SettingInfo();
	private final Path file = Paths.get(System.getProperty("user.home"), ".ListGetter");
	private File homePath;

	public static SettingInfo getInstance() {
		return INSTANCE;
	}

	public void load() {
		// A missing file leaves homePath unchanged, while a file without the homePath key sets it
		// to null.
		if (!Files.isRegularFile(file)) {
			return;
		}
		Properties properties = new Properties();
		try (Reader in = Files.newBufferedReader(file)) {
			properties.load(in);
			String path = properties.getProperty("homePath");
			homePath = path == null ? null : new File(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The chosen ALMEVAN folder, or null when none was chosen. */
	public File getHomePath() {
		return homePath;
	}

	public void setHomePath(File homePath) {
		this.homePath = homePath;
	}

	public void save() {
		Properties properties = new Properties();
		// With no folder chosen the key is left out, and the whole file is rewritten each time.
		if (homePath != null) {
			properties.setProperty("homePath", homePath.getAbsolutePath());
		}
		try (Writer out = Files.newBufferedWriter(file)) {
			properties.store(out, "ListGetter");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
