/*
 * Drives a browser session through the seller's item list pages to delete, stop or relist items in
 * bulk. deleteAllStopItems reloads one list and deletes everything shown until the page shows its
 * empty-list message. saleRequestItems reads each row into a LineItem and lets
 * LineItem.applyFilter pick candidates. It checks those against the API and the stock scanner in a
 * second tab, then extends them through the batch-edit form, or stops or deletes the whole page
 * when none remain, and repeats on a fresh load. Every method shares the inherited driver, so
 * steps must follow the page's order: select, open the action menu, fill the form, confirm,
 * complete.
 */
package com.almevan.switcher;

import com.almevan.Almevan;
import com.almevan.newDisplayTool.Item;
import com.ixletra.ItemStockCsv;
import com.ixletra.StockConfig;
import com.ixletra.StockScan;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dalledor.api.ApiException;
import net.dalledor.api.ApiSession;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class ItemListPage extends Almevan {
	
	/**
	 * Each pass selects every row on the page and deletes it, then reloads so hasItem sees the
	 * next batch; the loop ends only when the empty-list message appears.
	 */
	public void deleteAllStopItems() {
		driver.get("https://www.almevan.com/my/buyeritems/?sro=2&ssts=3&rows=100");
		while(hasItem()) {
			deleteAllItem();
			driver.get("https://www.almevan.com/my/buyeritems/?sro=2&ssts=3&rows=100");
		}
	}
	
	public void saleRequestItems(StockConfig stockConfig) {
		
		StockScan stockScan = new StockScan();
		stockScan.setDriver(driver);
		String csvPath = stockScan.getCsvPath();
		
		// Fixed value handed to stockScan.readItem for every URL scanned below.
		int hour = 24;
		
		openRequestListPage();
		
		// Each item name cell marks one row; if none match at the first load the loop is skipped
		// and no tab is opened.
		List<WebElement> elms = driver.findElements(By.xpath("//td[@class='item_name']"));
		boolean hasTab = false;
		int failures = 0;
		
		// Any exception other than ApiException is printed, and the loop goes on with a fresh page
		// load; the third failure in a row ends the run.
		while(elms.size() > 0) {
			
			try {
				
				// Returning here leaves the method directly, so the failure counter and the reload
				// at the end of the loop are skipped.
				if (hasItem() == false) {
					return;
				}
			
				List<LineItem> lineItems = new ArrayList<>();
				
				// Only rows whose filter result is sale are kept, together with their element, so
				// their checkbox can be clicked after the stock check.
				for (WebElement elm : elms) {
					moveToElement(elm);
					LineItem lineItem = readLineItem(elm);
					
					//再出品判定
					lineItem.applyFilter(stockConfig);
					
					if (lineItem.isSale()) {
						//再出品対象ならばチェックボックスをセット
						lineItem.setElement(elm);
						lineItems.add(lineItem);
					}
				}
				System.out.println("sale items count:" + lineItems.size());
		
			
				//新しいタブをひらく
				if (lineItems.size() > 0) {
					// The extra tab is opened on the first page that has candidates and reused
					// afterwards; stock checks run in tab index 1 and control goes back to index
					// 0.
					if (hasTab == false) {
						//1回だけ
						openNewTab();
						hasTab = true;
					}
					ArrayList<String> tabs = getTabs();
					driver.switchTo().window(tabs.get(1));
					
					//在庫チェック
					for (int i = 0; i < lineItems.size(); i++) {
						// Keyword and id exceptions were already forced to sale by applyFilter;
						// continue skips their stock check, so they stay in the list whatever the
						// stock.
						if (lineItems.get(i).hasExceptionKeyword(stockConfig.getKeywordsArray())
						|| lineItems.get(i).hasExceptionIds(stockConfig.getException_idsArray())) {
							continue;
						}
						var dalleDor = ApiSession.current();
						var dtoItems = dalleDor.buyingUrl(lineItems.get(i).getId());
						var items = Item.toItems(dtoItems.stream().toList());
						// An item the API returns nothing for is also kept unchecked, since
						// continue leaves it in lineItems.
						if (items.size() == 0) {
							continue;
						}
						String buyingUrl = lineItems.get(i).retrieveBuyingUrl();
						// retrieveBuyingUrl gives an empty string when the API has no item, so an
						// empty value or one shorter than five characters keeps the item without a
						// stock check.
						if (buyingUrl == null || buyingUrl.length() < 5) {
							continue;
						}
						// Buying URLs are stored comma-separated. Each is scanned, and the stock
						// texts are joined onto the first non-null record with a blank line
						// between them. hasStock and hasStockInfo become true once the merged
						// record reports them.
						String[] urls = buyingUrl.split(",");
						ItemStockCsv itemStockCsv = null;
						Boolean hasStock = false;
						Boolean hasStockInfo = false;
						if (urls.length == 0) {
							hasStock = true;
						}
						for (String url : urls) {
							ItemStockCsv itemStockCsvTemp = stockScan.readItem(lineItems.get(i).getId(), url, hour);
							if (itemStockCsvTemp == null) {
								continue;
							}
							if (itemStockCsv == null) {
								itemStockCsv = itemStockCsvTemp;
							} else {
								itemStockCsv.setStock(itemStockCsv.getStock() + "\n\n" + itemStockCsvTemp.getStock());
							}
							if (itemStockCsv.hasStock()) {
								hasStock = true;
							}
							if (itemStockCsv.hasStockInfo()) {
								hasStockInfo = true;
							}
						}
	
						// When no URL produced a record, the item is neither removed nor written
						// to the CSV. Otherwise it is removed when no stock was found. It is also
						// removed when the InStockTo setting equals '停止する' and no stock info was
						// found.
						if (itemStockCsv != null) {
							boolean remove = false;
							if (stockConfig.getInStockTo().equals("停止する")) {
								if (hasStockInfo == false) {
									remove = true;
								}
							}
							if (hasStock == false) {
								remove = true;
							}
							if (remove) {
								// セール対象から外す
								lineItems.remove(i);
								// Stepping i back keeps the loop on the element that slid into the
								// removed slot: removing index 2 of 5 makes the next pass look at
								// index 2 again.
								i--;
							}
							// The record joins the scanner's accumulated list, and that full list
							// is handed to writeCsv after every checked item, so earlier records
							// are written again each time.
							stockScan.getCsvItems().add(itemStockCsv);
							stockScan.writeCsv(stockScan.getCsvItems(), csvPath);
						} 
					}
					
					//buymaのhttpsタブに戻る
					driver.switchTo().window(tabs.get(0));
				}
				
				// Kept items are ticked and sent through batch edit with the configured extension
				// in days; a page with no kept item is stopped or fully deleted depending on
				// isStop.
				for (LineItem lineItem : lineItems) {
					clickCheckBox(lineItem);
				}
				if (lineItems.size() > 0) {
					itemToSale(stockConfig.getExtendInt());
				} else {
					if (stockConfig.isStop()) {
						//非公開処理
						stopItem();
					} else {
						//商品削除処理
						deleteAllItem();
					}
				}
				failures = 0;
			} catch(ApiException e) {
				throw e;
			} catch(Exception e) {
				e.printStackTrace();
				if (++failures == 3) {
					throw new IllegalStateException(e);
				}
			}
			// Page one is reloaded after every pass, whether it succeeded or threw.
			openRequestListPage();
			elms = driver.findElements(By.xpath("//td[@class='item_name']"));
		} //全ページループ終了
	}
	
	private void openRequestListPage() {
		driver.get("https://www.almevan.com/my/buyeritems/?sro=2&ssts=2&rows=100&p=1");
	}
	
	
	
	private void clickCheckBox(LineItem lineItem) {
		
		moveToElement(lineItem.getElement());
		
		clickElementByJavascript(lineItem.getElement());
	}
	
	/**
	 * Cells are found relative to the name cell: spans by class, and the cart, favorite and note
	 * columns by positions 11, 12 and 13. LineItem parses the cart, favorite and stock text with
	 * Integer.parseInt, so non-digit text throws, and the caller's catch counts that as a failure.
	 */
	private LineItem readLineItem(WebElement element) {
		LineItem lineItem = new LineItem();
		lineItem.setName(element.findElement(By.xpath("./p/a")).getText());
		lineItem.setWithIn(element.findElement(By.xpath("../td/span[@class='_item_kokaidate_text']")).getText());
		lineItem.setLimit(element.findElement(By.xpath("../td/div/span[@class='_item_yukodate_text']")).getText());
		lineItem.setAlmevanStock(element.findElement(By.xpath("../td/span[@class='js-list-capacity-amount']")).getText());
		lineItem.setCart(element.findElement(By.xpath("../td[11]/span[@class='fab-typo-nowrap']")).getText());
		lineItem.setFavorite(element.findElement(By.xpath("../td[12]/span[@class='fab-typo-nowrap']")).getText());
		lineItem.setId(element.findElement(By.xpath("./p[2]/a[1]")).getText());
		lineItem.setNote(element.findElement(By.xpath("../td[13]")).getText());
		return lineItem;
	}
	
	/**
	 * The batch-edit form is opened only when the current URL does not already contain
	 * itembatchedit; date is a number of days from now.
	 */
	private void itemToSale(int date) {
		
		if (driver.getCurrentUrl().indexOf("itembatchedit") <= -1) {
			openEditWindow();
		}

		extendDate(date);
		
		scroll(500);
		
		// 公開日入力状態
		confirm();
		
		scroll(1500);
		
		//そのまま出品
		complete();
	}

	/**
	 * The field gets today plus the given days as yyyy/MM/dd, typed after clearing it; with 0 it
	 * gets today's date.
	 */
	private void extendDate(int date) {
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy/MM/dd");
		LocalDateTime limitDate = LocalDateTime.now().plusDays(date);
		// 商品期限の選択
		driver.findElement(By.xpath("//input[@id='rdoYukodateEditKbn1']")).click();
		driver.findElement(By.xpath("//input[@class='hasDatepicker']")).clear();
		driver.findElement(By.xpath("//input[@class='hasDatepicker']")).sendKeys(limitDate.format(f));
	}
	
	private String getItemId(String text) {
		return text;
	}
	
	/**
	 * Takes the digits after '全 ' in the paging text, one to four of them, so the sample text
	 * above gives 67; returns 0 when the element or the pattern is missing.
	 */
	private int readMaxItemCount() {
		List<WebElement> elms = driver.findElements(By.xpath("//p[@class='itemedit_actions_nums']"));
		if (elms.size() != 0) {
			//12件を表示 / 全 67件中 1-12件を表示
			String text = elms.get(0).getText();
			//正規表現取得処理
			Pattern pattern = Pattern.compile(".*全 ([\\d]{1,4})");
			Matcher matcher = pattern.matcher(text);
			if(matcher.find()) {
				String num_string = matcher.group(1);
				int count = Integer.parseInt(num_string);
				System.out.println("max item count:" + count);
				return count;
			}
		}
		return 0;
	}
	
	private void deleteAllItem() {
		
		selectAllItems();
		deleteItem();
		
	}
	
	/**
	 * Clicks the select-all box by JavaScript and checks that it is selected. A missing box, an
	 * unselected box or any non-API exception makes it call itself again with no limit, so it
	 * returns only after a successful selection or by an ApiException.
	 */
	private void selectAllItems() {
		
		String xpath = "//input[@class='js-checkbox-check-all']";
		try {
			List<WebElement> elms = driver.findElements(By.xpath(xpath));
			sleep(1000);
			if (elms.size() > 0) {
				
				clickElementByJavascript(elms.get(0));
				sleep(500);
				if (elms.get(0).isSelected()) {
					System.out.println("Selected all items.");
				} else {
					System.out.println("[error]Select all items.");
					selectAllItems();
				}
			} else {
				System.out.println("Not found seledt all check box.");
				selectAllItems();
			}
		} catch(ApiException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			selectAllItems();
		}
	}
	
	/**
	 * The action menu is clicked outside the try, so its failure propagates without the error
	 * line; the final submit waits for the page to be replaced.
	 */
	private void deleteItem() {
		driver.findElement(By.xpath("//*[contains(text(),'アクション')]")).click();
		try {
			driver.findElement(By.xpath("//*[contains(text(),'商品削除')]")).click();
			sleep(3000);
			submit("//*[@value='この商品を削除する']");
			System.out.println("Delete all items.");
		} catch(ApiException e) {
			throw e;
		} catch(Exception e) {
			System.out.println("[Error]deleteAllItem()");
			throw e;
		}
	}
	
	private void confirm() {
		sleep(2000);
		submit("//input[@value='入力内容を確認する']");
	}
	
	private void complete() {
		sleep(1000);
		submit("//input[@value='この内容で確定する']");
	}
	
	/** Clicks the form's button and waits until the answer page has replaced the form. */
	private void submit(String xpath) {
		WebElement button = driver.findElement(By.xpath(xpath));
		button.click();
		// stalenessOf holds once the clicked element is detached from the DOM, as when the next
		// page has loaded; after 200 seconds the wait throws TimeoutException.
		new WebDriverWait(driver, Duration.ofSeconds(200)).until(ExpectedConditions.stalenessOf(button));
	}
	
	private void openEditWindow() {
		driver.findElement(By.xpath("//*[contains(text(),'アクション')]")).click();
		driver.findElement(By.xpath("//*[contains(text(),'商品一括編集')]")).click();
		sleep(5000);
	}
	
	/**
	 * Selects every row, opens batch edit, picks the rdoSyupinStatus2 option, then confirms and
	 * completes the same way as itemToSale.
	 */
	private void stopItem() {
		
		selectAllItems();
		openEditWindow();
		
		// 公開日入力状態
		driver.findElement(By.xpath("//input[@id='rdoSyupinStatus2']")).click();
		confirm();
		//そのまま出品
		complete();
		System.out.println("stop all items.");
	}
	
	/**
	 * The message is looked for in one fixed cell of the form; if that cell is absent findElement
	 * throws rather than returning false.
	 */
	private boolean hasItem() {
		//「出品アイテムはありません」を読み込むとfalse
		int con = driver.findElement(By.xpath("//form[@id='inputform']/table/tbody/tr[2]/td/div")).getText().indexOf("出品アイテムはありません");
		if (con == -1) {
			System.out.println("This list has item.");
			return true;
		}
		System.out.println("This list dosen't have item.");
		return false;
	}
	
	/**
	 * The count read with the flag true is the total and with false the sale count, and their
	 * difference is reported as requests: 80 and 50 give sale 50 and request 30.
	 */
	public void updateUserDisplayCount(String userId) {
		openAllItemPage(userId, true);
		int all = readItemCount();
		openAllItemPage(userId, false);
		int sale = readItemCount();
		int request = all - sale;
		ApiSession.current().updateCounts(sale, request);
	}

}
