/*
 * Extends Browser to collect ItemStockCsv rows, name time-stamped CSV files under the configured
 * stock folder and write them through CsvFileDao. isRedirect compares the driver's current URL
 * with a target. Two URLs that share the same first number of four or more digits count as the
 * same page. Small helpers check URL shape and strip price text.
 */
package com.ixletra;

import com.almevan.newDisplayTool.Config;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.selenium.Browser;

public class Scaner extends Browser {
	protected ArrayList<ItemStockCsv> csvItems = new ArrayList<ItemStockCsv>();


	public ArrayList<ItemStockCsv> getCsvItems() {return this.csvItems;}
	
	public String getCsvPath() 
	{
		LocalDateTime localDateTime = LocalDateTime.now();
		// Only the day, hour and minute go in, for example stock-5d-14h-7m.csv. A later run in the
		// same minute, or on the same day and time next month, gets the same path.
		String fileName = String.format("stock-%s.csv"
				,localDateTime.getDayOfMonth() + "d-" + localDateTime.getHour() + "h-" + localDateTime.getMinute() + "m"
		);
		
		return Config.STOCK_FOLDER + File.separator + fileName;
	}


	public boolean isRedirect(String targetUrl) 
	{
		String currentUrl = driver.getCurrentUrl();

		if(targetUrl.equals(currentUrl)) return false;

		// URLs sharing the same numeric id (4+ digits) are not treated as a redirect
		if(isMatchUrlPattern(currentUrl, targetUrl, "([\\d]{4,})")) {			
			return false;
		}
		else {
			System.err.println("redirected to " + currentUrl);		
			return true;
		}
	}


	/**
	 * Only the first match in each URL is compared. If either URL has no match, the result is
	 * false.
	 */
	public boolean isMatchUrlPattern(String url1, String url2, String regex) {

	    Pattern pattern = Pattern.compile(regex);
	    Matcher targetMatcher = pattern.matcher(url1);
		Matcher currentMatcher = pattern.matcher(url2);
		
		if ( (targetMatcher.find()) && currentMatcher.find()) {
			
			if(targetMatcher.group(0).equals(currentMatcher.group(0))) {

				System.out.println("currentMatcher:"+currentMatcher.group(0));
				System.out.println("targetMatcher:"+targetMatcher.group(0));
				return true;
			}
		}
		return false;
	}

		
	public void writeCsv(ArrayList<ItemStockCsv> items, String csvPath) 
	{
		CsvFileDao csvFileDao = new CsvFileDao();
		csvFileDao.write(csvPath, items);	
	}
	
	
	public boolean isUrl(String url) 
	{
		if(url != null && url.length() != 0){
			// Requires "http" at index 0, so https URLs also pass.
			if (url.indexOf("http") == 0) {
				return true;
			}
		}
		return false;
	}
	
	
	public static String toPrice(String text) 
	{
	    // Keeps digits and dots only; for example, "¥1,234.5" becomes "1234.5".
	    text = text.replaceAll("[^\\d.]", "");
	    return text;
	}

}
