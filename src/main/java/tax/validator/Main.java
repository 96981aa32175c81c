package tax.validator;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * The start of VAT ID VALIDATOR and its licence gate: until the activation server has activated
 * this copy (preference aktywacja = aktywny), only the activation window opens.
 */
public class Main {
	/** The user's own VAT number, sent to the services as the requester's. */
	public static Nip nipUzytkownika;
	/** The folder the reports go to, as last chosen with "Eksportuj do...". */
	public static File plikRaport;
	/** The 1-based spreadsheet column of the numbers; below 0 the JPK columns are read. */
	public static int kolumnaNumer = -1;

	public static void main(String[] args) {
		Preferences myPrefs = Preferences.userRoot().node("com.myapp.preference.staticPreferenceLoader");
		if (!myPrefs.get("aktywacja", "not found").equals("aktywny")) {
			new Aktywacja();
			return;
		}
		String nip = myPrefs.get("nip", null);
		String przedrostek = myPrefs.get("przedrostek", null);
		if (nip != null && przedrostek != null) {
			nipUzytkownika = new Nip(nip, przedrostek, 0, nip);
		}
		String plik = myPrefs.get("plik", null);
		if (plik != null) {
			plikRaport = new File(plik);
		}
		GUI gui = new GUI();
		// The browser driver for the Ministry of Finance's form: the webdriver.chrome.driver
		// setting, else the one installed beside the program.
		gui.sterownik = new File(System.getProperty("webdriver.chrome.driver", "sterownik" + File.separator + "chromedriver"));
	}
}
