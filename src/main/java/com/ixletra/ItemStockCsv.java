/*
 * Holds one CSV row with an item's id, stock text, source URL and edit URL, each bound to a column
 * position 0 to 3 and required when parsed. The two-argument constructor derives the edit URL from
 * the id and leaves stock unset until setStock runs. hasStockInfo and hasStock classify the stock
 * text against the MyMessage constants. loadLastItemInfo asks the current ApiSession about this
 * id.
 */
package com.ixletra;

import com.opencsv.bean.CsvBindByPosition;

import net.dalledor.api.ApiSession;

public class ItemStockCsv {
	@CsvBindByPosition(position = 0, required = true)
	private String id;
	
	@CsvBindByPosition(position = 1, required = true)
	private String stock;

	@CsvBindByPosition(position = 2, required = true)
	private String url;
	
	@CsvBindByPosition(position = 3, required = true)
	private String editUrl;

	/** For reading rows back: opencsv fills the fields. */
	public ItemStockCsv() {
	}

	/**
	 * Stock stays null here, so setStock must run before hasStockInfo or hasStock, which both
	 * dereference it.
	 */
	public ItemStockCsv(String itemId, String url) 
	{
		setId(itemId);
		setEditUrl(toEditUrl(itemId));
		setUrl(url);
	}

	public void setId(String id) 
	{
		this.id = id;
	}
	
	public void setStock(String stock) 
	{
		this.stock = stock;
	}
	
	public void setUrl(String url) 
	{
		this.url = url;
	}

	public void setEditUrl(String editUrl) {
		this.editUrl = editUrl;
	}

	public String getId() 
	{
		return this.id;
	}

	public String getStock() 
	{
		return this.stock;
	}

	public String getUrl() 
	{
		return this.url;
	}

	public String getEditUrl() {
		return this.editUrl;
	}

	/**
	 * The id goes in unescaped as one path segment; for example, id 123 gives a path ending in
	 * /sell/123/edit/.
	 */
	private String toEditUrl(String itemId) 
	{
		return String.format("https://www.almevan.com/my/sell/%s/edit/", itemId);
	}

	public String loadLastItemInfo(int hour) {
		// Yields null when the API returns nothing for this id and hour.
		return ApiSession.current().itemInfo(this.id, hour).orElse(null);
	}

	/**
	 * Only a non-empty value matching none of the three message constants counts as stock info.
	 */
	public Boolean hasStockInfo() {
		if(stock.length() == 0) {
			return false;
		}
		else if(stock.equals(MyMessage.doesNotSupport)) {
			return false;
		}
		else if(stock.equals(MyMessage.defaultError)) {
			return false;
		}
		else if(stock.equals(MyMessage.isOutOfStock)) {
			return false;
		}
		return true;
	}

	public Boolean hasStock() {
		if(stock.equals(MyMessage.isOutOfStock)) {
			return false;
		}
		return true;
	}

}
