/*
 * Holds an item's values as plain strings behind JavaBean getters and setters, which is how
 * Jackson in ConfigPanel reads and writes them. The property names, such as header or salePrice,
 * become the keys of the JSON, so renaming a getter or setter renames that key in the saved
 * template. The class does no checking or conversion of its own, and nothing here ties one
 * property to another.
 */
package com.almevan;

/**
 * One row of the listing sheet, and the item template (config/item.txt) it starts from. Every
 * value is text and starts empty.
 */
public class Item {
	private String id = "";
	/**
	 * This is the only property ConfigPanel gives a Japanese label, 商品名の前 ($BRAND); the rest show
	 * under their property names.
	 */
	private String header = "";
	private String name = "";
	private String brand = "";
	private String model = "";
	private String category = "";
	private String comment = "";
	private String colorDesc = "";
	private String limit = "";
	private String pageUrl = "";
	private String buyFrom = "";
	private String shop = "";
	private String shipFrom = "";
	private String colorGroup = "";
	private String size = "";
	private String season = "";
	private String tag = "";
	private String theme = "";
	/**
	 * Price, salePrice, amount and duty are held as text, so nothing here checks that they hold
	 * numbers.
	 */
	private String price = "";
	private String salePrice = "";
	private String shippingId = "";
	private String amount = "";
	private String duty = "";

	/**
	 * Setters store whatever they get, null included, so the empty defaults hold only until a
	 * setter is called.
	 */
	public String getId() { return id; }
	/**
	 * A JSON key with no matching property here fails Jackson's conversion under its default
	 * settings, so the saved template must use these names.
	 */
	public void setId(String id) { this.id = id; }
	public String getHeader() { return header; }
	public void setHeader(String header) { this.header = header; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getBrand() { return brand; }
	public void setBrand(String brand) { this.brand = brand; }
	public String getModel() { return model; }
	public void setModel(String model) { this.model = model; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getColorDesc() { return colorDesc; }
	public void setColorDesc(String colorDesc) { this.colorDesc = colorDesc; }
	public String getLimit() { return limit; }
	public void setLimit(String limit) { this.limit = limit; }
	public String getPageUrl() { return pageUrl; }
	public void setPageUrl(String pageUrl) { this.pageUrl = pageUrl; }
	public String getBuyFrom() { return buyFrom; }
	public void setBuyFrom(String buyFrom) { this.buyFrom = buyFrom; }
	public String getShop() { return shop; }
	public void setShop(String shop) { this.shop = shop; }
	public String getShipFrom() { return shipFrom; }
	public void setShipFrom(String shipFrom) { this.shipFrom = shipFrom; }
	public String getColorGroup() { return colorGroup; }
	public void setColorGroup(String colorGroup) { this.colorGroup = colorGroup; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	public String getSeason() { return season; }
	public void setSeason(String season) { this.season = season; }
	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }
	public String getTheme() { return theme; }
	public void setTheme(String theme) { this.theme = theme; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getSalePrice() { return salePrice; }
	public void setSalePrice(String salePrice) { this.salePrice = salePrice; }
	public String getShippingId() { return shippingId; }
	public void setShippingId(String shippingId) { this.shippingId = shippingId; }
	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getDuty() { return duty; }
	public void setDuty(String duty) { this.duty = duty; }
}
