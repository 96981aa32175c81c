package regex.com;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks values out of text the user copied from the browser.
 */
public class Regex {

	/** The value of the __Host-FF.AppCookie cookie in the copied cookie text, or "". */
	public static String toFarCookie(String text) {
		return cookieValue(text, "__Host-FF.AppCookie");
	}

	/** The value of the pxhd cookie in the copied cookie text, or "". */
	public static String toMatchesPxhd(String text) {
		return cookieValue(text, "pxhd");
	}

	/** The ALMEVAN login cookie's value: from copied cookie text, else the access code as it is. */
	public static String toLoginKey(String text) {
		String value = cookieValue(text, "_GEWZxdbe2H2bte4N");
		return value.isEmpty() ? text.trim() : value;
	}

	/** The brand's key on ALMEVAN: its lower-case name before the reading in brackets ("ASOS(エイソス)" gives "asos"), keeping a "!" mark. */
	public static String toBrandName(String brand) {
		return brand.replace("（", "(").split("\\(")[0].trim().toLowerCase();
	}

	/** The value after the cookie's name (name=value, or name and value in a copied table row). */
	private static String cookieValue(String text, String name) {
		Matcher m = Pattern.compile("(?:^|[\\s;])" + Pattern.quote(name) + "[=\\s]+([^;\\s]+)").matcher(text);
		return m.find() ? m.group(1) : "";
	}
}
