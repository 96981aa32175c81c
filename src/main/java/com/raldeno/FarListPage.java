/*
 * Crawls a sale listing. main starts Chrome, logs in by setting the site's app cookie, runs
 * pageCrawler on one listing URL and quits the driver. pageCrawler loads the list, closes a popup
 * and prepares the CSV folder. It then scrolls so more product links load, collects item URLs, and
 * opens each one with the shared FarItemPage to write one CSV row per item. That FarItemPage is
 * given this driver, so item pages use the logged-in session.
 */
package com.raldeno;

import com.almevan.Item;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.Cookie;
import org.openqa.selenium.WebElement;
import org.selenium.ListPage;

public class FarListPage extends ListPage {

	private static final long serialVersionUID = 1L;
	private FarItemPage itemPage = new FarItemPage();
	public static void main(String[] args) {
		FarListPage farListPage = new FarListPage();
		String value = "YOUR_APP_COOKIE_VALUE";
		farListPage.startChrome(false);
		farListPage.login(value);
		String sale = "https://www.raldeno.com/jp/shopping/women/sale/all/items.aspx";
		farListPage.pageCrawler(sale);
		farListPage.getDriver().quit();
		System.exit(0);
	}
	public void login(String HostAppCookie) {

		driver.get("https://www.raldeno.com/jp");

		// A cookie can be added only for the domain already loaded, hence the visit before this
		// line; the __Host- prefix requires Secure, path "/" and no domain.
		Cookie cookie= new Cookie("__Host-FF.AppCookie", HostAppCookie, null, "/", null, true, true);
        driver.manage().addCookie(cookie);

		driver.navigate().refresh();

	}

	@Override
	public void pageCrawler(String url) {
		driver.get(url);
		sleep(1000);

		itemPage.setDriver(driver);
		itemPage.closePopup("//div[@role='dialog' and @tabindex=0]", "//button[@data-tstid='btnClose']");
		itemPage.getCsv().setSiteName("Far");
		itemPage.getCsv().createFolder();
		sleep(3000);

		// This makes 45 scrolls of 500 pixels, about 22500 pixels in all.
		for(int i=0; i<45; i++) {
			System.out.println("scroll " + i);
			sleep(150);
			scroll(500);
		}

		readPageIdByUrl("-item-", ".aspx", 8);
		itemPage.getCsv().writeHeader();
		setWindowSize(1300, 1500);
		for(String itemUrl : getPageIdList()) {
			System.out.println(itemUrl);
			try {
				itemPage.openItemPage(itemUrl);
				Item item = itemPage.loadItem(itemUrl);
				// Items with no id are skipped, and the catch below lets one failed item leave the
				// rest of the crawl running.
				if(item == null || item.getId().length() <= 0) {
					System.err.println("Item is null or bad url: " + itemUrl);
					continue;
				}
				itemPage.getCsv().writeCsv(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void readPageIdByUrl(String startText, String endText, int length) {
		ArrayList<String> xpaths = new ArrayList<String>();
		xpaths.add("//div[@data-test='productArea']//a[contains(@href,'-item')]");
		xpaths.add("//a[contains(@href,'-item')]");
		xpaths.add("//li[@data-test='productCard']/a");
		List<WebElement> elmsA = getElements(xpaths);
        System.out.println("elmsA size: " + elmsA.size());
        for (WebElement webElement : elmsA) {
        	String url = "";
			url = webElement.getAttribute("href");
			if(url == null) continue;
			// For ".../x-item-12345678.aspx", start falls just after "-item-" and end at ".aspx",
			// so gap is 8 and the URL is kept; the indexOf check drops duplicates.
			int start = url.indexOf(startText) + startText.length();
			int end = url.indexOf(endText);
			int gap = end-start;
			if(start > 0 && gap == length  && getPageIdList().indexOf(url) == -1) {
				System.out.print("URL: " + url);
				getPageIdList().add(url);
			}
		}
        System.out.println("Pages: " + getPageIdList().size());
	}
}
