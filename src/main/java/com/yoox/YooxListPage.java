package com.yoox;

import com.almevan.Item;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.selenium.ListPage;

/**
 * Crawls a yoox list page: every item (/jp/&lt;10-character code&gt;/item) it links to is read
 * into the listing CSV, except the sold-out ones.
 */
public class YooxListPage extends ListPage {

	private static final long serialVersionUID = 1L;

	@Override
	public void pageCrawler(String url) {
		driver.get(url);
		sleep(1000);
		readPageIdByUrl("/jp/", "/item", 10);
		writeItems("yoox");
	}

	/** The item of the item page open at url, or null when it is sold out. */
	@Override
	protected Item readItem(String url) {
		if (!driver.findElements(By.xpath("//*[@data-ta='sold-out']")).isEmpty()) {
			return null;
		}
		List<String> colors = new ArrayList<String>();
		for (WebElement color : driver.findElements(By.xpath("//*[@data-ta='color-picker']//li"))) {
			colors.add(color.getAttribute("title"));
		}
		List<String> sizes = new ArrayList<String>();
		for (WebElement size : driver.findElements(By.xpath("//*[@data-ta='size-picker']//li[not(contains(@class,'disabled'))]"))) {
			sizes.add(size.getText());
		}
		int start = url.indexOf("/jp/") + 4;
		return newItem(url, url.substring(start, start + 10), getTextByXpath("//*[@data-ta='brand']"), getTextByXpath("//*[@data-ta='title']"),
				getTextByXpath("//*[@data-ta='price-full']"), getTextByXpath("//*[@data-ta='price-sale']"), colors, sizes, getTextByXpath("//*[@data-ta='item-details']"));
	}
}
