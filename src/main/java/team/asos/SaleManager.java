/*
 * Batch lister that turns the session's download list into listings on the sales site. main
 * creates the working folders, reads the date range and display limit from the arguments, and runs
 * userRole, which opens the API session, loads the pending items and stops unless there are at
 * least 20. The scraper then shares the sale page's browser, and itemLoop fills each item with
 * defaults, scrapes it, logs in once after the first successful scrape, and lists it. Items that
 * are skipped, listed or duplicate are deleted from disk and from the download list. The session
 * and browser are closed in userRole's finally block.
 */
package team.asos;

import com.almevan.Almevan;
import com.almevan.newDisplayTool.Config;
import com.almevan.newDisplayTool.CsvItem;
import com.almevan.newDisplayTool.NewDisplay;
import com.almevan.newDisplayTool.SalePage;
import com.almevan.newDisplayTool.User;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;

import net.dalledor.api.ApiDtos;
import net.dalledor.api.ApiException;
import net.dalledor.api.ApiSession;

import old.display.DeleteDirectory;

import regex.com.Regex;

public class SaleManager extends NewDisplay {
	/**
	 * Has no browser of its own; userRole hands it the sale page's driver before the loop.
	 */
	private AsosItemPage asosItemPage = new AsosItemPage();
	private static final String SHIP_FROM = "国内:和歌山県::";
	private static final String IMPORT_FROM = "海外:ヨーロッパ:イギリス:選択なし";
	private static final String SEAZON = "2019-20AW";
	private static final String SHIPPING_METHOD = "ヤマト運輸 - ネコポス";
	/**
	 * Zero means "not yet set"; the setters only assign while the value is still zero.
	 */
	private Integer dateRange = 0;  //預設0天
	private Integer displayLimit = 0;  //預設0件

	/**
	 * 使用ASOS用的販賣頁面
	 */
	public SaleManager() {
		salePage = new AsosSalePage();
	}

	public static void main(String[] args) {

		SaleManager saleManager = new SaleManager();
		saleManager.fileMaker();
		// The first argument is the date range and the second is the display limit; both must
		// parse as integers.
		saleManager.setDateRange(args[0]);
		saleManager.setDisplayLimit(args[1]);
		saleManager.userRole(Config.readUserInfo());
	}

	private void setDateRange(String range) {
		if(dateRange == 0) dateRange = Integer.valueOf(range);
	}
	
	private void setDisplayLimit(String limit) {
		if(displayLimit == 0) displayLimit = Integer.valueOf(limit);
	}
	
	private void userRole(String email) {
		try {
			ApiSession.open(ApiSession.Product.DISPLAY, email);
			ArrayList<CsvItem> csvItems = loadTargetItems(email);
			// Fewer than 20 pending items ends the run early; the finally block still closes the
			// session.
			if (csvItems.size() < 20) {
				sysout("csvItems is not enough:" + csvItems.size());
				return;
			}
			startBrowser(false);
			/* asosItemPage共用salePage的driver */
			asosItemPage.setDriver(getSalePage().getDriver());
			itemLoop(csvItems, email);
		} catch (ApiException e) {
			/* API 输出 */
			ApiSession.showFailure(e);
			return;
		} catch (Exception e) {
			getSalePage().getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
		} finally {
			// Runs after every path, including the early return, so the session is always closed
			// and any started browser quit.
			ApiSession.close();
			if (getSalePage().getDriver() != null)
				getSalePage().getDriver().quit();
			sysout("End itemLoop()");
		}
	}

	private ArrayList<CsvItem> loadTargetItems(String email) {
		/* categorys */
		ArrayList<CsvItem> csvItems = new ArrayList<CsvItem>();
		// Each download becomes a CsvItem holding only the category path and the download id,
		// which the scraper uses as the product id.
		for (ApiDtos.Download item : ApiSession.current().downloads()) {
			CsvItem csvItem = new CsvItem();
			String category = String.format("%s %s %s", item.bigCategory(), item.middleCategory(), item.smallCategory());
			csvItem.category = category;
			csvItem.folder = item.downloadId();
			csvItems.add(csvItem);
		}
		return csvItems;
	}

	private void itemLoop(ArrayList<CsvItem> csvItems, String email) {
		/* User user */
		User user = new User();
		user.setEmail(email);
		int displayCount = 0;
		boolean login = false;
		/* comment */
		String commentHeader = ApiSession.current().comment("CommentHeader");
		String commentFooter = ApiSession.current().comment("CommentFooter");
		String commentAsos = ApiSession.current().comment("ASOS");
		String sizeButtom = ApiSession.current().comment("SizeButtom");

		for (int i = 0; i < csvItems.size(); i++) {
			try {
				CsvItem csvItem = csvItems.get(i);
				String itemId = csvItem.folder;
				// The same folder path saveImgUrls writes images into, deleted once the item is
				// finished with.
				File imgFolderDir = new File(Config.DISPLAY_FOLDER.getAbsolutePath() + File.separator + itemId);
				csvItem = itemIni(csvItem);
				csvItem = asosItemPage.readItem(csvItem);  //從商品頁面讀取需要的資訊(價格、品牌...)
				// A null result means the scraper rejected the item, so its folder and download
				// entry are removed for good.
				if (csvItem == null) {
					sysout("skip:csvItem is null");
					DeleteDirectory.delete(imgFolderDir);
					ApiSession.current().removeDownload(itemId);
					continue;
				}
				/* 第一筆爬取成功後才登入 */
				if (login == false) {
					//讀取使用者的cookie
					String password = Almevan.readCookie(email);
					// Login waits until the first item scrapes successfully; if setting the cookie
					// fails, the item is skipped without removal and login is tried again on the
					// next item.
					String value = Regex.toLoginKey(password);
					String userId = null;
					/* Cookie 設置，如有失敗，跳過本回圈 */
					if (getSalePage().setAlmevanCookie(value) == false)
						continue;
					userId = getSalePage().readUserId();
					ApiSession.current().verifyAlmevanId(userId);
					user.setUserId(userId);
					login = true;
				}
				/* comment = header + 商品說明 + ASOS + footer */
				csvItem.comment = commentHeader + csvItem.comment + commentAsos + commentFooter;
				// The size footer is appended after the scraped stock and size text.
				csvItem.sizeComment = csvItem.sizeComment + sizeButtom;
				/* 刊登流程開始 */
				csvItem.status = newDisplay(csvItem, user, dateRange);
				// A success counts toward displayLimit; with a limit of 0 the first success
				// already ends the loop.
				if (csvItem.status == SalePage.SALE_SUCCESS) {
					displayCount++;
					DeleteDirectory.delete(imgFolderDir);
					ApiSession.current().removeDownload(itemId);
					// The loop stops once successes reach displayLimit, e.g. a limit of 3 ends
					// after the 3rd success.
					if(displayCount >= displayLimit) {
						sysout("finish itemLoop");
						return;
					}
				} else if (csvItem.status == SalePage.DUPLICATION_ERROR) {
					// Duplicates are removed like skipped items; any other status leaves the
					// folder and download entry in place.
					sysout(String.format("%s:%s is duplicate.", email, itemId));
					DeleteDirectory.delete(imgFolderDir);
					ApiSession.current().removeDownload(itemId);
					continue;
				} else if (csvItem.status == SalePage.LIMIT_ERROR) {
					// A limit error ends the whole loop, since no further listings can succeed.
					sysout("User has 5000 items.");
					return;
				}
			} catch (ApiException e) {
				// API failures abort the loop and reach userRole's handler, while any other
				// exception only skips the current item.
				throw e;
			} catch (Exception e) {
				getSalePage().getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
	}
	
	private CsvItem itemIni(CsvItem csvItem) {
		// Fixed defaults for every item; readItem later overwrites url and memo, and replaces
		// sizeLine only for one-size items.
		csvItem.model = "指定なし";
		csvItem.writeBuying = "";
		csvItem.dedline = "";
		csvItem.url = "";
		csvItem.shopName = "";
		csvItem.season = SEAZON;
		csvItem.shippingMethod = "";
		csvItem.tag = "日本未入荷";
		csvItem.dispatchArea = SHIP_FROM;
		csvItem.area = IMPORT_FROM;
		csvItem.thema = "";
		csvItem.shippingMethod = SHIPPING_METHOD;
		csvItem.referencePrice = "";
		csvItem.memo = "";
		csvItem.sizeLine = "イギリス";
		return csvItem;
	}
	
	private void sysout(String text) {
		getSalePage().getLog().getLogger().info(text);
	}

	/**
	 * 初始化檔案和檔案夾
	 */
	public void fileMaker() {
		/* file */
		Config.ALMEVAN_FOLDER.mkdir();
		Config.DISPLAY_FOLDER.mkdir();
		Config.TEMPLATE_FOLDER.mkdir();
		Config.ERROR_IMG_FOLDER.mkdir();
		Config.ERROR_FOLDER.mkdir();
		// The error log folder is emptied on each run by deleting and recreating it.
		DeleteDirectory.delete(Config.ERROR_LOG_FOLDER);
		Config.ERROR_LOG_FOLDER.mkdir();
		/* template */
		Config.CONFIG_FOLDER.mkdir();
		Config.createTemplateFile("CommentHeader.txt", "");
		Config.createTemplateFile("CommentFooter.txt", "");
		Config.createTemplateFile("ColorHeader.txt", "");
		Config.createTemplateFile("ColorFooter.txt", "");
	}
}
