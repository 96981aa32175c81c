package com.almevan.newDisplayTool;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import com.almevan.item.DropDownLabelMatcher;

import net.monokoko.lang.MyException;

/**
 * Fills the colours and sizes of the listing form's 色・サイズ panel: per colour its colour family
 * (from the menu) and display name, per size its name, adding rows as needed.
 */
public class SizeColor {
	private WebDriver driver;

	public void setDriver(WebDriver driver) {
		this.driver = driver;
	}

	/** Takes the sheet's colour lines, "family,display name" (for example "ブラック系,Black"). */
	public void selectColors(List<String> colors) {
		for (int i = 0; i < colors.size(); i++) {
			String[] color = colors.get(i).split("[,、]", 2);
			WebElement row = row("sell-color__row", "色を追加", i);
			row.findElement(By.xpath(".//div[contains(@class,'Select-control')]")).click();
			List<WebElement> options = row.findElements(By.xpath(".//div[@role='option']"));
			List<String> labels = new ArrayList<>();
			options.forEach(option -> labels.add(option.getText()));
			String family = color[0].trim().replace("(", "（").replace(")", "）");
			DropDownLabelMatcher.MatchResult match = DropDownLabelMatcher.match(family, labels);
			if (!match.isMatched()) {
				throw new MyException(13, "「" + color[0] + "」はBUYMAで選べる色の系統ではありません。\n選べる系統: " + labels);
			}
			options.get(match.index).click();
			if (color.length > 1) {
				row.findElement(By.xpath(".//input")).sendKeys(color[1].trim());
			}
		}
	}

	/** Takes the sizes after the sheet's first size line (the size system). */
	public void selectSizes(List<String> sizes) {
		for (int i = 0; i < sizes.size(); i++) {
			row("sell-size__row", "サイズを追加", i).findElement(By.xpath(".//input")).sendKeys(sizes.get(i));
		}
	}

	/** The index-th row of that kind, added with the button when it is not there yet. */
	private WebElement row(String rowClass, String addButton, int index) {
		String rows = "//div[@class='" + rowClass + "']";
		if (driver.findElements(By.xpath(rows)).size() <= index) {
			driver.findElement(By.xpath("//button[text()='" + addButton + "']")).click();
		}
		return driver.findElements(By.xpath(rows)).get(index);
	}
}
