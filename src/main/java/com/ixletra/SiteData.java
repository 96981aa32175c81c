/*
 * Holds per-domain scraping settings. The constructor reduces a URL to its host, then loadSiteData
 * fetches that host's site record from the current ApiSession and stores the trimmed XPath,
 * attribute and keyword strings. When no record exists, hasData is set to false. The XPath fields
 * that start as null keep null, and the other strings stay empty. hasData also reports false when
 * the stock XPath is shorter than five characters.
 */
package com.ixletra;

import java.util.Optional;

import net.dalledor.api.ApiDtos;
import net.dalledor.api.ApiSession;

public class SiteData {
	
	private String domain = null;
	private Boolean hasData = true;
	private String sizeButtonXpath = null;
	private String acceptCookieXpath = null;
	private String stockXpath = null;
	private String subStockXpath = null;
	private String outOfStockXpath = null;
	private String stockAttribute = "";
	private String stockKeyword = "";
	private String closePopupXpath = "";
	private String closePopupXpath2 = "";
	private String cartXpath = "";	

	
	public SiteData(String domain) {
		domain = (domain.startsWith("http")) ? toDomain(domain) : domain;
		this.domain = domain;
		this.loadSiteData();
	}

	public static  String toDomain(String url) 
	{
		String domain = url.split("/")[2];
		return domain;
	}

	public String getDomain() {
		return this.domain;
	}

	public Boolean hasData() {
		
		// This check must come first, because stockXpath is still null when no record was loaded.
		if(this.hasData == false) return false;
		
		if(this.stockXpath.length() < 5) return false;
		
		return true;
	}
	
	public String getSizeButtonXpath() {
		return sizeButtonXpath;
	}

	public String getAcceptCookieXpath() {
		return acceptCookieXpath;
	}

	public String getStockXpath() {
		return stockXpath;
	}
	public String getStockAttribute() {
		return stockAttribute;
	}
	public String getStockKeyword() {
		return stockKeyword;
	}
	public String getOutOfStockXpath() {
		return outOfStockXpath;
	}
	public String getClosePopupXpath() {
		return closePopupXpath;
	}
	public String getClosePopupXpath2() {
		return closePopupXpath2;
	}
	public String getSubStockXpath() {
		return subStockXpath;
	}
	public String getCartXpath() {
		return cartXpath;
	}
	
	public void loadSiteData() {

		Optional<ApiDtos.Site> result = ApiSession.current().site(this.domain);
		if (result.isEmpty()) {
			this.hasData = false;
			return;
		}

		ApiDtos.Site data = result.get();
		
		// Each trim dereferences a record field, so every field of the returned record must be
		// non-null or this throws.
		this.outOfStockXpath = data.outOfStockXpath().trim();
		this.acceptCookieXpath = data.acceptCookieXpath().trim();
		this.closePopupXpath = data.closePopupXpath().trim();
		this.closePopupXpath2 = data.closePopupXpath2().trim();
		this.cartXpath = data.cartXpath().trim();

		this.sizeButtonXpath = data.sizeButtonXpath().trim();
		this.stockXpath = data.stockXpath().trim();
		this.subStockXpath = data.subStockXpath().trim();
		
		this.stockAttribute = data.stockAttribute().trim();
		this.stockKeyword = data.stockKeyword().trim();
	}

}
