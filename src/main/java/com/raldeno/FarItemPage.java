package com.raldeno;

import ListGetter.ListGetter.Csv;

import com.almevan.ColorSize;
import com.almevan.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.selenium.Browser;
import org.selenium.ListPage;

/**
 * Reads one Raldeno item page into a listing row, starting from the item template: id, brand,
 * name, prices, colour with its group, sizes in stock, size details and the comment.
 */
public class FarItemPage extends Browser {

	private static final long serialVersionUID = 1L;
	private final Csv csv = new Csv();

	public Csv getCsv() {
		return csv;
	}

	/** Closes the dialog with its close button when one is open. */
	public void closePopup(String dialogXpath, String closeXpath) {
		if (hasElement(dialogXpath)) {
			click(By.xpath(closeXpath));
		}
	}

	public void openItemPage(String url) {
		driver.get(url);
		sleep(1000);
	}

	/** The item of the page open at url; its id is empty when the page is not an item page. */
	public Item loadItem(String url) {
		int start = url.indexOf("-item-");
		int end = url.indexOf(".aspx");
		List<String> colors = new ArrayList<String>();
		for (WebElement color : driver.findElements(By.xpath("//*[@data-tstid='colorName']"))) {
			colors.add(color.getText());
		}
		List<String> sizes = new ArrayList<String>();
		for (WebElement option : driver.findElements(By.xpath("//select[@data-tstid='sizesDropdown']/option"))) {
			sizes.add(option.getText());
		}
		String inStock = ColorSize.removeNoStockSize(String.join("\n", sizes), "在庫切れ").trim();
		Item item = ListPage.newItem(url, start < 0 || end < start ? "" : url.substring(start + 6, end),
				getTextByXpath("//*[@data-tstid='cardInfo-title']"), getTextByXpath("//*[@data-tstid='cardInfo-description']"),
				getTextByXpath("//*[@data-tstid='priceInfo-original']"), getTextByXpath("//*[@data-tstid='priceInfo-onsale']"), colors,
				Arrays.asList(inStock.split("\n")), getTextByXpath("//*[@data-tstid='productDescription']"));
		ColorSize colorSize = new ColorSize();
		colorSize.setColorDesc(new FarItemProductSize().setDriver(driver).getProductSize());
		colorSize.removeWord();
		item.setColorDesc(colorSize.getColorDesc().trim());
		return item;
	}
}
