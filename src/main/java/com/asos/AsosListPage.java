package com.asos;

import com.almevan.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.selenium.ListPage;

/**
 * Crawls an ASOS list page: every product (…/prd/&lt;8-digit id&gt;?…) it links to is read into
 * the listing CSV, except the sold-out ones.
 */
public class AsosListPage extends ListPage {

	private static final long serialVersionUID = 1L;

	@Override
	public void pageCrawler(String url) {
		driver.get(url);
		sleep(1000);
		readPageIdByUrl("/prd/", "?", 8);
		writeItems("ASOS");
	}

	/** The item of the product page open at url, or null when it is sold out. */
	@Override
	protected Item readItem(String url) {
		if (!driver.findElements(By.xpath("//h3[@class='product-out-of-stock-label']")).isEmpty()) {
			return null;
		}
		List<String> sizes = new ArrayList<String>();
		for (WebElement option : driver.findElements(By.xpath("//*[@id='product-size']/section/div/div[1]/div[2]/select//option"))) {
			if (!option.getText().contains("Not") && option.getText().length() > 0) {
				sizes.add(option.getText());
			}
		}
		int start = url.indexOf("/prd/") + 5;
		return newItem(url, url.substring(start, start + 8), "ASOS", getTextByXpath("//div[@id='aside-content']/div/h1"),
				getTextByXpath("//div[@id='product-price']/div/span[2]").split("\\.")[0], getTextByXpath("//div[@id='product-price']/div/span[3]").split("\\.")[0],
				Arrays.asList(getTextByXpath("//div[@id='product-colour']/section/div/div/span")), sizes, getTextByXpath("//div[@class='product-description']"));
	}
}
