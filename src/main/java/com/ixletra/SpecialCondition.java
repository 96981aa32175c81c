/*
 * Gives per-site adjustments keyed by exact host name. Fixed lists mark hidden-style, no-id-style,
 * lower and higher sites. isOutOfStock applies a text rule for two domains, and getPriceX returns
 * a number that defaults to 900.
 */
package com.ixletra;

import java.util.ArrayList;

public class SpecialCondition {
	ArrayList<String> hiddenSites = new ArrayList<String>();

	public SpecialCondition() 
	{
		hiddenSites.add("shop.lululemon.com");
		hiddenSites.add("luisaviaroma.com");
		hiddenSites.add("hbx.com");
		hiddenSites.add("childrensalon.com");
	}

	
	/**
	 * The match is exact and case-sensitive, so a www-prefixed host is not found.
	 */
	public boolean hasHiddenStyle(String domain) 
	{
		if(hiddenSites.indexOf(domain) == -1) return false;
		return true;
	}


	public static boolean isNoIidStyleSite(String domain) 
	{
		ArrayList<String> domains = new ArrayList<String>();
		domains.add("departementfeminin.com");

		if(domains.indexOf(domain) == -1) 
		{
			return false;
		}

		return true;
	}


	public static boolean isLowerSite(String domain) 
	{
		ArrayList<String> domains = new ArrayList<String>();
		domains.add("store.musinsa.com");

		if(domains.indexOf(domain) == -1) 
		{
			return false;
		}

		return true;
	}


	public static boolean isHigherSite(String domain) {
		ArrayList<String> domains = new ArrayList<String>();

		domains.add("adenandanais.co.uk");

		if(domains.indexOf(domain) == -1) 
		{
			return false;
		}
		return true;
	}


	/**
	 * For the two listed domains, the result depends on pageText or text; for every other domain
	 * it is true.
	 */
	public static boolean isOutOfStock(String text, String pageText, String domain) 
	{
		switch (domain) {

			case "hbx.com":

				// Without DOTALL, "." does not match line breaks, so this is true only when the
				// phrase and the rest of pageText contain none.
				if(pageText.matches(".*no longer available.*")) {
					return true;
				}
				return false;

			case "lindelepalais.com":

				// matches needs the whole text to equal the pattern, so text that merely contains
				// it gives false.
				if(text.matches("売り切れ")) {
					return true;
				}
			return false;

			default:
			return true;
		}
	}


	public static Integer getPriceX(String domain) 
	{
			
		// The three listed hosts end with 1100; any other domain keeps 900.
		int price_x = 900;

		switch (domain) {
			case "jp.louisvuitton.com":
				price_x = 1100;
			case "fr.louisvuitton.com":
				price_x = 1100;

			case "it.louisvuitton.com":
				price_x = 1100;
				break;

			default:
				break;
		}			

		return price_x;
	}
}
