/*
 * Reads stock availability for items by opening each purchase URL in a browser driver and scraping
 * it with per-domain XPath settings, collecting one CSV row per URL. readItems drives the loop.
 * readItem checks the URL against the item's stored purchase URLs through the current API session,
 * and may reuse or store a cached stock text. readStockInfo runs the page steps in a fixed order:
 * wait, dismiss cookie and popup overlays, wait again, then try the out-of-stock, size list, sub
 * stock and cart checks. The driver, csvItems and the SiteData map are shared by all calls, and
 * the driver is quit once the whole run ends.
 */
package com.ixletra;

import com.almevan.newDisplayTool.Config;
import com.almevan.newDisplayTool.Item;
import com.almevan.newDisplayTool.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.logging.Level;

import net.dalledor.api.ApiDtos;
import net.dalledor.api.ApiException;
import net.dalledor.api.ApiSession;

import org.openqa.selenium.By;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebElement;

public class StockScan extends Scaner {
  protected Config config = new Config();
  protected String server = "http://203.0.113.10/";
  protected String url = server + "page";

  /**
   * Holds one SiteData per domain, built from the first URL seen for that domain and reused for
   * later URLs of the same domain for the lifetime of this scanner.
   */
  private Map<String, SiteData> siteDataList = new HashMap<String, SiteData>(); //cacheing
  private Log log = new Log();

  /**
   * The buying field is split on commas, so an item with two URLs yields two rows. After each row
   * the whole accumulated csvItems list is written again, so an interrupted run still leaves the
   * rows read so far on disk. The driver is quit only after the loop finishes normally.
   */
  public void readItems(ArrayList<Item> items, int hour) {
    String csvPath = getCsvPath();
    System.out.println("csv path:" + csvPath);
    System.out.println("items size:" + items.size());

    for (Item item : items) {
      String itemId = item.getItemId();
      String[] urls = item.getBuying().split(",");

      for (String url : urls) {
        ItemStockCsv itemStockCsv = readItem(itemId, url, hour);

        if (itemStockCsv != null) {
          csvItems.add(itemStockCsv);
          writeCsv(csvItems, csvPath);
        }
      }
    }
    driver.quit();
  }

  /**
   * Rejects a malformed URL with a message row. Otherwise it requires the API to know the item and
   * to list this URL among its comma-separated purchase URLs, throwing NOT_FOUND or CONFLICT if
   * not.
   */
  public ItemStockCsv readItem(final String itemId, final String url, final int hour) {
    ItemStockCsv itemStockCsv = new ItemStockCsv(itemId, url);
    if (!isUrl(url)) {
      String message = "無効なURLです " + url;
      System.out.println(message);
      itemStockCsv.setStock(message);
      return itemStockCsv;
    }

    ApiDtos.Item owned = ApiSession.current().buyingUrl(itemId)
        .orElseThrow(() -> new ApiException(ApiException.Result.NOT_FOUND));
    if (owned.buyingUrl() == null || !Arrays.asList(owned.buyingUrl().split(",")).contains(url)) {
      throw new ApiException(ApiException.Result.CONFLICT);
    }
    // Caching applies only when the stored value is exactly this one URL. For a stored "a,b" and
    // url "a", the page is always scraped and nothing is stored.
    boolean cacheable = owned.buyingUrl().equals(url);
    String stock = cacheable ? itemStockCsv.loadLastItemInfo(hour) : null;
    if (stock != null) {
      System.out.println("Use last info:" + url);
    } else {
      SiteData xpathData = getSiteData(url);
      if (xpathData.hasData()) {
        System.out.println("Open item page.:\n" + url);
        openTimeOut(url, 5);
        stock = readStockInfo(xpathData, url);
      } else {
        stock = "このサイトは対応していません";
      }
      // The stored text can also be the fixed not-supported message, so such a result is reused
      // later just like a scraped one.
      if (cacheable) {
        ApiSession.current().putItemInfo(itemId, stock);
      }
    }

    itemStockCsv.setStock(stock);

    return itemStockCsv;
  }

  private SiteData getSiteData(String url) {
    String domain = SiteData.toDomain(url);
    SiteData siteData = siteDataList.get(domain);

    if (siteData == null) {
      siteData = new SiteData(url);
      siteDataList.put(domain, siteData);
    }

    return siteData;
  }

  /**
   * Returns the fixed failure text when the page never shows a known element. An exception in the
   * later steps is logged, and the method then returns whatever text it held at that moment, which
   * is the failure text if the stock list had not yet been read.
   */
  private String readStockInfo(SiteData siteData, String url) {
    String text = "取得失敗";

    if (!siteData.hasData()) {
      return "このサイトは対応していません";
    }

    if (!waitForDisplay(siteData, url)) {
      return text;
    }

    // The cookie click reloads the page, so the second wait below lets the reloaded page settle
    // before any stock element is read.
    closeCookieAccept(siteData.getAcceptCookieXpath());
    closePopup(siteData.getClosePopupXpath());
    closePopup(siteData.getClosePopupXpath2());

    waitForDisplay(siteData, url);

    try {
      if (isOutOfStock(siteData.getOutOfStockXpath())) {
        return "在庫切れ";
      }

      clickDropDown(siteData.getSizeButtonXpath());

      text = readStockList(siteData).trim();

      // Falls back first to the sub stock text. If that is also empty and a cart XPath longer than
      // five characters is configured, it uses cart presence: a cart means a single size and no
      // cart means out of stock.
      if (text.length() == 0) {
        text = readSubStock(siteData.getSubStockXpath());
      }

      if (text.length() == 0 && siteData.getCartXpath().length() > 5) {
        if (hasCart(siteData.getCartXpath())) {
          return "ワンサイズ";
        } else {
          return "在庫切れ";
        }
      }

      if (text.length() == 0) {
        return "取得失敗";
      }

      System.out.println("stock info: " + text);
    } catch (Exception e) {
      e.printStackTrace();
      log.getLogger().log(Level.WARNING, e.getMessage(), e);
    }

    return text.trim();
  }

  /**
   * Polls up to ten times with a 500 ms pause, returning true as soon as any configured element is
   * found. A responsive page therefore costs at least half a second and a blank one about five. An
   * exception reloads the URL with a 5 s load timeout and waits 3 s before the next poll, which
   * still counts toward the ten.
   */
  private boolean waitForDisplay(SiteData siteData, final String url) {
    for (int i = 0; i < 10; ++i) {
      System.out.println(i + " wait for display.");
      sleep(500);
      try {
        boolean hasOutOfStock = hasElement(siteData.getOutOfStockXpath());
        boolean hasAcceptCookie = hasElement(siteData.getAcceptCookieXpath());
        boolean hasSizeButton = hasElement(siteData.getSizeButtonXpath());
        boolean hasStock = hasElement(siteData.getStockXpath());
        boolean hasSubStock = hasElement(siteData.getSubStockXpath());
        boolean hasCart = hasElement(siteData.getCartXpath());

        if (hasOutOfStock || hasAcceptCookie || hasSizeButton || hasStock || hasSubStock
            || hasCart) {
          return true;
        }

      } catch (Exception e) {
        e.printStackTrace();
        openTimeOut(url, 5);
        System.out.println("Reload page.");
        sleep(3000);
      }
    }

    return false;
  }

  /**
   * The first visible match is clicked and the page is reloaded, with pauses of 200 ms before and
   * 1 s after; the other matches are gone with the reload.
   */
  private void closeCookieAccept(final String xpath) {
    if (!hasXpath(xpath)) {
      return;
    }

    List<WebElement> elms = driver.findElements(By.xpath(xpath));

    for (WebElement elm : elms) {
      if (!elm.isDisplayed()) {
        continue;
      }

      elm.click();

      sleep(200);
      driver.navigate().refresh();
      System.out.println("Reload page.");

      sleep(1000);
      break;
    }
  }

  /**
   * Clicks every visible match, not only the first.
   */
  private void closePopup(final String xpath) {
    if (!hasXpath(xpath)) {
      return;
    }

    System.out.println("closePopupXpath: " + xpath);

    List<WebElement> elms = driver.findElements(By.xpath(xpath));

    for (WebElement elm : elms) {
      if (!elm.isDisplayed()) {
        continue;
      }

      elm.click();
      System.out.println("close popup");
    }
  }

  /**
   * Clicks every match, visible or not, to open the size list.
   */
  private void clickDropDown(final String xpath) {
    if (!hasXpath(xpath)) {
      return;
    }

    List<WebElement> elms = driver.findElements(By.xpath(xpath));
    elms.forEach((elm) -> {
      elm.click();
    });
  }

  /**
   * When both the stock attribute and the keyword are set, an element whose attribute contains the
   * keyword is skipped. Each kept element's text loses its inner newlines and ends with one, so
   * elements "S" and "M" give "S\nM\n".
   */
  private String readStockList(SiteData xpathData) {
    String text = "";

    List<WebElement> elms = driver.findElements(By.xpath(xpathData.getStockXpath()));

    for (WebElement elm : elms) {
      if (xpathData.getStockAttribute().length() > 0 && xpathData.getStockKeyword().length() > 0) {
        String value = elm.getAttribute(xpathData.getStockAttribute());

        if (value.indexOf(xpathData.getStockKeyword()) != -1) {
          continue;
        }
      }

      text += elm.getAttribute("textContent").replace("\n", "").trim() + "\n";
    }
    return text;
  }

  /**
   * Only the first match's visible text is used.
   */
  private String readSubStock(String xpath) {
    String text = "";

    if (!hasXpath(xpath)) {
      return text;
    }

    List<WebElement> elms = driver.findElements(By.xpath(xpath));

    for (WebElement elm : elms) {
      text = elm.getText();
      System.out.println("sub stock: " + text);
      break;
    }

    return text.trim();
  }

  /**
   * Returns true as soon as one matching element is displayed.
   */
  private Boolean isOutOfStock(final String xpath) {
    if (!hasXpath(xpath)) {
      return false;
    }

    List<WebElement> elms = driver.findElements(By.xpath(xpath));

    for (WebElement elm : elms) {
      if (elm.isDisplayed()) {
        System.out.println("out of stock text: " + elm.getText());
        return true;
      }
    }

    return false;
  }

  /**
   * Counts matches whether or not they are displayed.
   */
  private boolean hasCart(final String xpaht) {
    List<WebElement> elms = driver.findElements(By.xpath(xpaht));

    if (elms.size() == 0) {
      return false;
    }

    return true;
  }

  /**
   * timeout秒でURLを開く.
   *
   * @param url URL
   * @param sec タイムアウト秒数
   * @return SeleniumのPageLoadTimeoutが発生した場合はfalse（yooxの場合はtrue）
   */
  protected boolean openTimeOut(final String url, final int sec) {
    try {
      driver.manage().timeouts().pageLoadTimeout(Duration.ofSeconds(sec));
      driver.navigate().to(url);
      return true;
    } catch (TimeoutException e) {
      System.err.println(String.format("Timeout Exception occurred. item_url:%s", url));
      if (url.startsWith("https://www.yoox.com/")) {
        sleep(3000);
        return true;
      }
    }
    return false;
  }

  /**
   * A null XPath, or one shorter than five characters, counts as not configured, and the callers
   * then do nothing.
   */
  private Boolean hasXpath(String xpath) {
    if (xpath == null || xpath.length() < 5) {
      return false;
    }
    return true;
  }
}
