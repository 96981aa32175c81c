package org.selenium;

import ListGetter.ListGetter.Color;
import ListGetter.ListGetter.Csv;
import ListGetter.ListGetter.Json;

import com.almevan.Comment;
import com.almevan.Item;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * Base of a supplier's list page: collects the addresses of its item pages, then reads each.
 */
public abstract class ListPage extends Browser {

	private static final long serialVersionUID = 1L;
	private final List<String> pageIdList = new ArrayList<String>();

	/** Reads the items of the list at url. */
	public abstract void pageCrawler(String url);

	/**
	 * Keeps the addresses of the page's links whose id, between startText and endText, has that
	 * length.
	 */
	public void readPageIdByUrl(String startText, String endText, int length) {
		for (WebElement link : driver.findElements(By.xpath("//a[contains(@href,'" + startText + "')]"))) {
			String url = link.getAttribute("href");
			int start = url == null ? -1 : url.indexOf(startText);
			int end = start < 0 ? -1 : url.indexOf(endText, start + startText.length());
			if (end - start - startText.length() == length && !pageIdList.contains(url)) {
				pageIdList.add(url);
			}
		}
	}

	public List<String> getPageIdList() {
		return pageIdList;
	}

	/** The elements of the first XPath that finds any, else none. */
	public List<WebElement> getElements(List<String> xpaths) {
		for (String xpath : xpaths) {
			List<WebElement> elements = driver.findElements(By.xpath(xpath));
			if (!elements.isEmpty()) {
				return elements;
			}
		}
		return new ArrayList<WebElement>();
	}

	/** The item of the item page open at url, or null to skip it (e.g. sold out). */
	protected Item readItem(String url) {
		return null;
	}

	/**
	 * Opens each collected item page, reads it with readItem and appends the item it gives to the
	 * site's listing CSV.
	 */
	protected void writeItems(String siteName) {
		Csv csv = new Csv();
		csv.setSiteName(siteName);
		csv.createFolder();
		csv.writeHeader();
		for (String itemUrl : getPageIdList()) {
			try {
				driver.get(itemUrl);
				sleep(1000);
				Item item = readItem(itemUrl);
				if (item != null && item.getId().length() > 0) {
					csv.writeCsv(item);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An item from the template (config/item.txt) with what a supplier's page gives: the colour
	 * groups, the sizes in stock ("ONE SIZE" when there are none) and the comment (the brand's
	 * template and the page's description).
	 */
	public static Item newItem(String url, String id, String brand, String name, String price, String salePrice,
			List<String> colors, List<String> sizes, String description) {
		Item item = new Json().getItem();
		if (item == null) {
			item = new Item();
		}
		item.setPageUrl(url);
		item.setId(id);
		item.setBrand(brand);
		item.setName(name);
		item.setPrice(price.replaceAll("[^0-9.]", ""));
		item.setSalePrice(salePrice.replaceAll("[^0-9.]", ""));
		item.setColorGroup(new Color().getAlmevanColor(new ArrayList<String>(colors)));
		String inStock = String.join("\n", sizes).trim();
		item.setSize(inStock.isEmpty() || inStock.equalsIgnoreCase("ONE SIZE") ? "ONE SIZE" : "指定なし\n" + inStock);
		Comment comment = new Comment();
		comment.makeComment(brand);
		item.setComment(comment.getText() + "\n" + description);
		return item;
	}
}
