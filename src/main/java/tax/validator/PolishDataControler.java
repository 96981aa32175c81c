/*
 * run drives one headless Chrome through the queued numbers in their order, reads the form's
 * result text and puts each number into one status list. A number whose lookup throws goes to a
 * separate list instead. Before each number it reads the shared GUI.odpytujBazy flag so the user
 * can stop the loop, and it moves the progress bar after each one. The reports are written after
 * the browser has quit, also when starting it threw a RuntimeException, and the end of
 * generujRaport resets the GUI's buttons and flag.
 */
package tax.validator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Checks each Polish number on its own thread with the Ministry of Finance's VAT status form,
 * driven in a browser, and sorts it by the status the form gives. It then writes text reports
 * under plikDoRaportu and updates the GUI, as EuropaDataControler does for VIES.
 */
public class PolishDataControler implements Runnable {
	/**
	 * Loaded again for every number, so each lookup starts from an empty form.
	 */
	String url = "https://ppuslugi.mf.gov.pl/?link=VAT";
	ArrayList<Nip> nipyDoSprawdzenia;
	ArrayList<Nip> czynneNipy = new ArrayList<Nip>();
	ArrayList<Nip> zwolnioneNipy = new ArrayList<Nip>();
	ArrayList<Nip> niezarejestrowaneNipy = new ArrayList<Nip>();
	/**
	 * The caller's own list, so numbers the form rejects are added to those already there, and the
	 * erroneous report lists both.
	 */
	ArrayList<Nip> bledneNipy;
	/**
	 * Numbers whose lookup threw, for example after the 30-second wait below ran out.
	 */
	ArrayList<Nip> zewranePolaczenie = new ArrayList<Nip>();
	File sterownik;
	File plikDoRaportu;
	JLabel labelStan;
	JProgressBar postep;

	public PolishDataControler(ArrayList<Nip> doOdpytania, ArrayList<Nip> bledne, File sterownik, File plikDoRaportu, JLabel labelStan, JProgressBar postep) {
		this.nipyDoSprawdzenia = doOdpytania;
		this.bledneNipy = bledne;
		this.sterownik = sterownik;
		this.plikDoRaportu = plikDoRaportu;
		this.labelStan = labelStan;
		this.postep = postep;
		// The range is 0 to the queue size, so each number moves the bar by one step.
		this.postep.setMinimum(0);
		this.postep.setMaximum(doOdpytania.size());
	}

	/** The status text the form gives for the number, kept in nip.stan. */
	private String odpytajBaze(WebDriver driver, Nip nip) {
		driver.get(url);
		driver.findElement(By.name("nip")).sendKeys(nip.nip);
		driver.findElement(By.id("sprawdz")).click();
		// Waits up to 30 seconds for the element with id wynik to be visible. A timeout throws a
		// RuntimeException, which run catches for this number alone.
		nip.stan = new WebDriverWait(driver, Duration.ofSeconds(30)).until(ExpectedConditions.visibilityOfElementLocated(By.id("wynik"))).getText();
		return nip.stan;
	}

	public void run() {
		WebDriver driver = null;
		int ile = 0;
		try {
			// Must be set before ChromeDriver is built so Selenium can find the driver executable.
			// The property applies to the whole JVM.
			System.setProperty("webdriver.chrome.driver", sterownik.getPath());
			driver = new ChromeDriver(new ChromeOptions().addArguments("--headless"));
			for (Nip nip : nipyDoSprawdzenia) {
				// A cleared flag stops the loop before the next number. Numbers not reached appear
				// in no report.
				if (!GUI.odpytujBazy) {
					break;
				}
				labelStan.setText("Odpytuje numer VAT: " + nip.oryginalnyRekord);
				try {
					String stan = odpytajBaze(driver, nip);
					// The first phrase found decides the list. Any text without one of the three
					// phrases counts as erroneous.
					if (stan.contains("nie jest zarejestrowany")) {
						niezarejestrowaneNipy.add(nip);
					} else if (stan.contains("podatnik VAT czynny")) {
						czynneNipy.add(nip);
					} else if (stan.contains("podatnik VAT zwolniony")) {
						zwolnioneNipy.add(nip);
					} else {
						bledneNipy.add(nip);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					zewranePolaczenie.add(nip);
				}
				// The pre-increment makes the value the count done so far: 3 after the third
				// number.
				postep.setValue(++ile);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			labelStan.setText("Nie można uruchomić przeglądarki: " + e.getMessage());
		} finally {
			if (driver != null) {
				driver.quit();
			}
		}
		// Runs outside the try block, so a browser that never started still yields reports, each
		// holding only its placeholder apart from the erroneous one.
		generujRaport();
	}

	/**
	 * Writes a report into wyniki and a list into listy for each status, replacing earlier ones;
	 * an empty one gets a placeholder sentence.
	 */
	private void generujRaport() {
		try {
			raport("numery-VAT-niezarejestrowane-MF", niezarejestrowaneNipy, "nie jest zarejestrowany jako podatnik VAT", "W pliku nie znaleziono niezarejestrowanych numerów VAT");
			raport("numery-VAT-zwolnione-MF", zwolnioneNipy, "jest podatnikiem VAT zwolnionym", "W pliku nie znaleziono numerów VAT podatników zwolnionych");
			raport("poprawne-numery-VAT-MF", czynneNipy, "jest czynnym podatnikiem VAT", "W pliku nie znaleziono poprawnych numerów VAT");
			raport("numery-VAT-bledne-MF", bledneNipy, "jest niepoprawny", "W pliku nie znaleziono błędnych numerów VAT");
			// Written only when some lookup failed. Its placeholder is "", since the file never
			// holds an empty list.
			if (!zewranePolaczenie.isEmpty()) {
				raport("zerwane-polaczenie-z-baza-MF", zewranePolaczenie, "nie został odpytany. Zostało zerwane połączenie z bazą", "");
			}
			labelStan.setText("Zakończono odpytywanie bazy Ministerstwa Finansów.");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Resets the main window so the user can start again.
		GUI.labelNieaktywneNipy.setText("Ilość numerów VAT niezarejestrowanych: " + niezarejestrowaneNipy.size());
		GUI.bWyniki.setVisible(true);
		GUI.bRozpocznij.setText("Rozpocznij");
		GUI.odpytujBazy = true;
	}

	/**
	 * For nazwa "poprawne-numery-VAT-MF" it writes wyniki/_raport-poprawne-numery-VAT-MF.txt and
	 * listy/_lista-poprawne-numery-VAT-MF.txt.
	 */
	private void raport(String nazwa, List<Nip> nipy, String opis, String pusty) throws IOException {
		File wyniki = new File(plikDoRaportu, "wyniki");
		File listy = new File(plikDoRaportu, "listy");
		// mkdirs also creates plikDoRaportu when it is missing. Its false result for an existing
		// folder is ignored.
		wyniki.mkdirs();
		listy.mkdirs();
		// Opening a PrintWriter on a File truncates any earlier file of that name.
		// Try-with-resources closes and flushes both writers, also on an exception.
		try (PrintWriter raport = new PrintWriter(new File(wyniki, "_raport-" + nazwa + ".txt"), "UTF-8");
				PrintWriter lista = new PrintWriter(new File(listy, "_lista-" + nazwa + ".txt"), "UTF-8")) {
			int numwiersz = 1;
			for (Nip nip : nipy) {
				// Numbering starts at 1, giving lines such as "1. Numer VAT <original record>
				// <opis> numer rekordu <n>".
				raport.println(numwiersz++ + ". Numer VAT " + nip.oryginalnyRekord + " " + opis + " numer rekordu " + nip.numerRekordu);
				// The list is one line of prefix-plus-number entries, each ending in ";": prefix
				// "PL" with 1234567890 gives "PL1234567890;".
				lista.print(nip.przedrostek + nip.nip + ";");
			}
			if (nipy.isEmpty()) {
				raport.println(pusty);
				lista.println(pusty);
			}
		}
	}
}
