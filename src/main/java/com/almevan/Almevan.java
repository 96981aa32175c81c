/*
 * Drives a Selenium browser, through the driver inherited from Browser, across one shop site's
 * member pages. It opens the login page, signs in by placing a token cookie, reads the member ID,
 * opens the member's item list and reads its count. setAlmevanCookie reports success only if /my/
 * stays loaded after the cookie is added. The static helpers keep one text file per email in
 * Config.CONFIG_FOLDER: saveCookie overwrites it through writeFile, and readCookie returns its
 * contents, or an empty string when the file is missing or too large.
 */
package com.almevan;

import ListGetter.ListGetter.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.monokoko.MonoFile;

import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.TimeoutException;
import org.selenium.Browser;

public class Almevan extends Browser {

	private static final long serialVersionUID = 1L;

	protected User user = new User();
	
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}

	public void openLoginPage() {
		try {
			driver.manage().timeouts()
					.pageLoadTimeout(Duration.ofSeconds(200));    
			driver.get("https://www.almevan.com/login/");
		} catch (TimeoutException ex) {
			// A timeout retries by calling this method again, each try under the 200-second
			// page-load limit set above; each retry also runs its own closePopup.
			openLoginPage();
		}
		closePopup();
	}

	public String readUserId() {
		return driver.findElement(
				By.xpath("//*[contains(text(),'会員ID')]/span")).getText();
	}

	public boolean setAlmevanCookie(String token) {
		if (token == null || token.length() == 0) {
			System.err.println("cookie value is false:" + token);
			return false;
		}
		token = token.trim();
		System.out.println("Token:" + token);
		// The root page is loaded first because WebDriver only accepts a cookie for the domain of
		// the page currently open.
		driver.get("https://almevan.com/");
		sleep(3000);

		// The token is stored under this fixed cookie name; the sleeps give each load time to
		// settle before the next step.
		Cookie cookie = new Cookie("_GEWZxdbe2H2bte4N", token);
		driver.manage().addCookie(cookie);
		sleep(1000);
		driver.get("https://www.almevan.com/my/");
		// Success means the browser stayed on /my/ after loading it; landing on any other URL
		// returns false.
		if (driver.getCurrentUrl().equals("https://www.almevan.com/my/")) {
			return true;
		} else {
			return false;
		}
	}

	/** Opens the member's shop list: all items with the request items when all, else those on sale. */
	public void openAllItemPage(String userId, boolean all) {
		driver.get(String.format("https://www.almevan.com/buyer/%s/sell/?request=%d", userId, all ? 1 : 0));
	}

	/** The item count the list shows ("全 67件"), or 0 when it shows none. */
	public int readItemCount() {
		Matcher matcher = Pattern.compile("全 ?([\\d,]+) ?件").matcher(getTextByXpath("//*[contains(text(),'件')]"));
		// Commas are stripped before parsing, so "全 1,234件" gives 1234.
		return matcher.find() ? Integer.parseInt(matcher.group(1).replace(",", "")) : 0;
	}

	public static void saveCookie(String email, String text) {
		File file = new File(Config.CONFIG_FOLDER + File.separator + email);
		writeFile(file, text, false);

	}

	public static String readCookie(String email) {
		if (email.length() == 0)
			return "";
		File file = new File(Config.CONFIG_FOLDER + File.separator + email);
		if (file.exists()) {
			// This is integer division into KB: a 21,000-byte file gives 20 and is read, while
			// 21,504 bytes gives 21, so the file is deleted and an empty string is returned.
			long fileSize = file.length() / 1024;
			System.out.println("cookie file size: " + fileSize + "KB");
			if (fileSize > 20) {
				file.delete();
				System.out.println("Delete access code file.");
				return "";
			} else {
				return MonoFile.readFile(file.getAbsolutePath());
			}
		}
		return "";
	}

	public void closePopup() {
		String html = driver.getPageSource();
		// Any "CLOSE" in the page source counts as a popup; the cookie is set and the login page
		// is reloaded, whatever page was open.
		if(html.indexOf("CLOSE")!=-1){
			Cookie ck = new Cookie("announceGlobal", "1");
			driver.manage().addCookie(ck);
			driver.get("https://www.almevan.com/login/");
		}
	}

	public static void writeFile(File file, String text, Boolean append) {
		FileOutputStream os = null;
		OutputStreamWriter osw = null;
		try {
			// With append false, as saveCookie passes, the file is truncated, so each save
			// replaces the previous text; IOExceptions are printed, not thrown.
			os = new FileOutputStream(file, append);
			// UTF-8 BOM
			os.write(0xEF);
			os.write(0xBB);
			os.write(0xBF);
			osw = new OutputStreamWriter(os, "UTF-8");
			osw.write(text);
			osw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (osw != null) {
					// Closing the writer also closes the underlying FileOutputStream.
					osw.close();
				}
			} catch (IOException e) {
			}
		}

	}
}
