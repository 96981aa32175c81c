package ListGetter.ListGetter;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import net.monokoko.Utility;

/**
 * Compares the running tool's version with the one its download page offers
 * (data-version="…").
 */
public class VersionChecker {

	/** The running tool's version (its jar's Implementation-Version), or null when unknown. */
	public String getLocalVersion() {
		return VersionChecker.class.getPackage().getImplementationVersion();
	}

	/** The version the page offers, or null when it cannot be read. */
	private String getRemoteVersion(String url) {
		try {
			String page = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()
					.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
			Matcher m = Pattern.compile("data-version=\"([^\"]+)\"").matcher(page);
			return m.find() ? m.group(1) : null;
		} catch (Exception e) {
			System.err.println("Version check failed: " + e);
			return null;
		}
	}

	/** Whether the page offers a version other than the running one. */
	public boolean hasNewVersion(String url) {
		String local = getLocalVersion();
		String remote = local == null ? null : getRemoteVersion(url);
		return remote != null && !remote.equals(local);
	}

	public void showUpdateDialog(String url) {
		if (JOptionPane.showConfirmDialog(null, "新しいバージョンがあります。ダウンロードページを開きますか？", "アップデート",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			Utility.openURI(url);
		}
	}
}
