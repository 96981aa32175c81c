/*
 * Holds one row of the item list as read from the page and decides whether it should be relisted.
 * applyFilter checks its rules in a fixed order and stops at the first that applies. Cart with
 * stock, keyword exceptions and id exceptions keep the item; zero stock, too many days since
 * publication or too few favorites drop it; otherwise it stays. The WebElement is attached only to
 * kept rows so ItemListPage can click their checkbox. retrieveBuyingUrl asks the current API
 * session for the stored buying URL.
 */
package com.almevan.switcher;

import com.ixletra.StockConfig;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import net.dalledor.api.ApiDtos;
import net.dalledor.api.ApiSession;

import org.openqa.selenium.WebElement;

public class LineItem {
	
	public static void main(String[] args) {
		
		LineItem item = new LineItem();
		item.setWithIn("2017/07/02");

		System.out.println();

	}

	/**
	 * Starts true, so an item never passed through applyFilter counts as for sale.
	 */
	private boolean sale = true;
	private String name = null;
	private String withIn = null;
	private String limit = null;
	private String id = null;
	private String note = null;
	private int cart = 0;
	private int favorite = 0;
	private int almevanStock = 0;
	
	private WebElement element = null;

	public String getName() {
		return name;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getWithIn() {
		return withIn;
	}
	public void setWithIn(String publish) {
		this.withIn = publish;
	}
	public String getLimit() {
		return limit;
	}
	public void setLimit(String limit) {
		this.limit = limit;
	}
	public int getCart() {
		return cart;
	}
	/**
	 * Integer.parseInt throws NumberFormatException for empty or non-digit text; the favorite and
	 * stock setters behave the same.
	 */
	public void setCart(String cart) {
		this.cart = Integer.parseInt(cart);
	}
	public int getFavorite() {
		return favorite;
	}
	public void setFavorite(String favorite) {
		this.favorite = Integer.parseInt(favorite);
	}
	public void setId(String id) {
		this.id = id;
	}

	public int getAlmevanStock() {
		return almevanStock;
	}
	public void setAlmevanStock(String stock) {
		this.almevanStock = Integer.parseInt(stock);
	}
	public String getId() {
		return id;
	}
	
	/**
	 * withIn is read as yyyy/MM/dd at midnight. The whole-day difference from now is negated, so a
	 * date three days back gives 3 and a future date a negative number. Any other format throws
	 * DateTimeParseException.
	 */
	private int daysAgo() {
		DateTimeFormatter f2 = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
		LocalDateTime publishedDate = LocalDateTime.parse(withIn + " 00:00:00", f2);
		long daysAgo = ChronoUnit.DAYS.between(LocalDateTime.now(), publishedDate) *-1L;
		int daysAgoInt = Math.toIntExact(daysAgo);
		return daysAgoInt;
	}
	
	public void applyFilter(StockConfig conf) {

		System.out.println(toString());
		
		if (0 < getCart() && 0 < getAlmevanStock()) {
			//カートに入っているかつ在庫あり→再出品する。
			System.out.println(id + ": In cart");
			sale = true;
			return;
		}
		if (hasExceptionKeyword(conf.getKeywordsArray())) {
			System.out.println(id + "Has keyword:" + name + " " + note);
			sale = true;
			return;
		}
		if (hasExceptionIds(conf.getException_idsArray())) {
			System.out.println(id + "is exception id:" + id);
			sale = true;
			return;
		}
		if (getAlmevanStock() == 0) {
			//サイズ切れは再出品しない
			System.out.println(id + "is No stock.");
			sale = false;
			return;
		}
		int daysAgo = daysAgo();
		System.out.println(daysAgo + " days ago.");
		// Strictly greater: with a publish limit of 30, an item 30 days old passes this rule and
		// one 31 days old is dropped.
		if (conf.getPublishInt() < daysAgo) {
			//停止あるいは再出品しない
			int over = daysAgo - conf.getPublishInt();
			System.out.println("over " + over + " days");
			sale = false;
			return;
		}
		// With a favorite setting of 5, an item with 4 favorites is dropped and one with 5 passes.
		if (conf.getFavoriteInt() > getFavorite()) {
			//お気に入り数が設定値未満なら再出品しない
			System.out.println("Item has only " + getFavorite() + " favorite.");
			sale = false;
			return;
		}
		System.out.println("[Resale]" + getName());
		sale = true;
	}
	
	/**
	 * A keyword matches anywhere in name and note joined together; empty keywords are skipped, so
	 * an array of only empty strings never matches.
	 */
	public boolean hasExceptionKeyword(String[] keywords) {
		
		for (String keyword : keywords) {
			if (keyword.length() > 0) {
				String text = (name + note);
				if (text.indexOf(keyword) != -1) {
					return true;
				}
			}	
		}
		return false;
	}
	/**
	 * Substring match on the id, so exception '12' also matches id '3124'; empty entries are
	 * skipped.
	 */
	public boolean hasExceptionIds(String[] exception_ids) {
		for (String id : exception_ids) {
			if (id.length() > 0) {
				if (this.id.indexOf(id) != -1) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "LineItem [id=" + id + " name=" + name + ", publish=" + withIn + ", limit=" + limit + ", cart=" + cart
				+ ", favorite=" + favorite + ", note=" + note + "]";
	}
	private boolean hasStock(String id) {
		return true;
	}
	public boolean isSale() {
		return sale;
	}
	public void setSale(boolean sale) {
		this.sale = sale;
	}
	public WebElement getElement() {
		return element;
	}
	public void setElement(WebElement element) {
		this.element = element;
	}
	/**
	 * Returns an empty string when the session has no item for this id.
	 */
	public String retrieveBuyingUrl() {
	    var dalleDor = ApiSession.current();
	    var dtoItem = dalleDor.buyingUrl(this.id);
		return dtoItem.map(ApiDtos.Item::buyingUrl).orElse("");
	}
}
