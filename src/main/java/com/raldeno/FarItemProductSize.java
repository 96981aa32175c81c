/*
 * Reads size details from the item page loaded in the WebDriver given through setDriver, which
 * must be called before any other method. getProductSize takes the first element marked
 * aria-pressed true as the chosen size and adds the text of each table under the 寸法 heading. The
 * private helpers work from the same headings. One path clicks each size button through
 * JavaScript, waits, and records the refreshed table together with a unit parsed from parentheses.
 * getElementsForXpath turns an empty match into null, and callers use that null to fall back to
 * the フィッティングガイド heading.
 */
package com.raldeno;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class FarItemProductSize {
	private WebDriver driver;
	public FarItemProductSize setDriver(WebDriver driver) {
		this.driver = driver;
		return this;
	}
	public String getProductSize() {
        String text = "";
        String selectedSize = "";
        List<WebElement> sizeElms = driver.findElements(By.xpath("//*[@aria-pressed=\"true\"]"));
        // The loop breaks after its first pass, so only the first pressed element counts; with
        // none, selectedSize stays empty and only the tables are returned.
        for (Iterator<WebElement> iterator = sizeElms.iterator(); iterator.hasNext();) {
        	WebElement webElement = iterator.next();
        	selectedSize = "サイズ: " + webElement.getText() + "\n";
        	break;
		}
        List<WebElement> textElms = driver.findElements(By.xpath("//*[text()='寸法']/../..//table"));
        for (WebElement webElement : textElms) {
        	text += webElement.getText()+"\n";
		}
        text = selectedSize + text;
    	System.out.println("--- Far Item Product Size ---");
        System.out.println(text);
		return text;
	}
	// Keeps at most three buttons around the middle of the list
	private List<WebElement> filterButtons(List<WebElement> buttons) {
		if(buttons.size() <= 3) return buttons;
		// With 7 buttons, ceil(3.5)=4 gives subList(3,6), indices 3 to 5; with 4 buttons,
		// ceil(2.0)=2 gives subList(1,4), indices 1 to 3.
		double median = Math.ceil(buttons.size()/2.0);
		return buttons.subList((int)median-1, (int)median+2);
	}
	private List<WebElement> getButtons() {
		String path = "//h4[text()='寸法']/parent::node()//button";
		List<WebElement> buttons = getElementsForXpath(path);
		// A null result means the 寸法 heading had no buttons, so the next XPath tries the fitting
		// guide section instead.
		if(buttons != null) return filterButtons(buttons);
		path = "//h2[text()='フィッティングガイド']/parent::node()//button[@aria-label!='サイズガイド']";
		buttons = getElementsForXpath(path);
		if(buttons != null) return filterButtons(buttons);
		return null;
	}
	private String getSizeUnit() {
		String path = "//h4[text()='寸法']/parent::node()//..//button/../../..//p";
		// getElementsForXpath gives null, not an exception, when the heading is absent.
		List<WebElement> elements = getElementsForXpath(path);
		if(elements == null) {
			path = "//h2[text()='フィッティングガイド']/parent::node()//button/../../..//p";
			elements = getElementsForXpath(path);
		}
		if(elements != null) {
			WebElement element = elements.get(0);
			// The greedy leading .* makes this match the last parenthesized part, so a paragraph
			// reading "Size (cm)" yields "cm".
			Pattern p = Pattern.compile(".*\\((.+?)\\).*");
			Matcher m = p.matcher(element.getText());
			if(!m.find()) return "";
			if(m.groupCount() <= 0) return "";
			return m.group(1);
		}
		return "";
	}
	private String getProductSizeByButtons(List<WebElement> buttons) {
		StringBuilder sb = new StringBuilder("");
		if(buttons.size() == 0) return "";
		for(WebElement button : buttons) {
			String buttonText = button.getText();
			// The unit lookup runs again for every button, so each line reads the page as it is
			// before that button's click.
			sb.append("○サイズ："+buttonText + getSizeUnit() + "\n");
			JavascriptExecutor jse = (JavascriptExecutor)driver;
		    // The table is read only after the one second pause that follows the click, so it
		    // shows the size just selected.
		    jse.executeScript("arguments[0].click()", button);
			sleep(1000);
			String path = "//h4[text()='寸法']/parent::node()//table";
			List<WebElement> table = driver.findElements(By.xpath(path));
			for(WebElement row : table) {
				String rowText = row.getText();
				sb.append(rowText+"\n");
			}
			sb.append("\n");
			sleep(1000);
		}
		return sb.toString();
	}
	private String getSimpleProductSize() {
		String path = "//h4[text()='寸法']//../..";
		List<WebElement> elms = getElementsForXpath(path);
		if(elms != null) return buildProductSizeFromWebElements(elms);
		return "";
	}
	private List<WebElement> getElementsForXpath(String path){
		List<WebElement> elms = driver.findElements(By.xpath(path));
		// Callers test for null rather than for an empty list.
		if(elms.size() == 0) return null;
		return elms;
	}
	private String buildProductSizeFromWebElements(List<WebElement> elms) {
		StringBuilder sb = new StringBuilder("");
		for(WebElement elm : elms) {
			String temp_text = elm.getText();
			// Only elements whose text contains the heading are kept, and their texts are joined
			// with no separator.
			if(temp_text.indexOf("寸法")!=-1) {
				sb.append(temp_text);
			}
		}
		return sb.toString();
	}
	private void sleep(int millis) {
		// An interruption is swallowed, so the wait can end early without notice.
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}
}
