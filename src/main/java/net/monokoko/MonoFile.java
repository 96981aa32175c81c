package net.monokoko;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads whole text files.
 */
public class MonoFile {

	public static String readFile(String path) {
		return readFile(path, "UTF-8");
	}

	/**
	 * The file's text in that encoding (UTF-8 if null), without a leading byte order mark; "" when
	 * it cannot be read.
	 */
	public static String readFile(String path, String encoding) {
		try {
			String text = new String(Files.readAllBytes(Paths.get(path)), Charset.forName(encoding == null ? "UTF-8" : encoding));
			return text.replaceFirst("^\uFEFF+", "");
		} catch (IOException e) {
			System.err.println("Cannot read " + path + ": " + e);
			return "";
		}
	}
}
