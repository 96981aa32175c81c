package com.almevan.newDisplayTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.openqa.selenium.By;

import com.almevan.Almevan;
import com.almevan.ColorSize;
import com.almevan.item.Category;
import com.almevan.item.Country;

import net.dalledor.api.ApiClient;
import net.dalledor.api.ApiException;
import net.dalledor.api.ApiSession;
import net.monokoko.lang.MyException;
import regex.com.Regex;

/**
 * Lists the sheet's items on ALMEVAN with the member's browser: log in with the access code, keep
 * within ALMEVAN's listing limits, then per item fill the listing form panel by panel, publish or
 * save it as a draft, and register it with the API. Runs on the thread whose session is open.
 */
public class NewDisplay {

	protected SalePage salePage = new SalePage2018();

	public SalePage getSalePage() {
		return salePage;
	}

	public void startBrowser(boolean headless) {
		salePage.startChrome(headless);
	}

	/**
	 * Logs in with the access code and keeps it for the mail; gives the member id, or null when
	 * ALMEVAN does not take the code. The member id must be the licence's.
	 */
	public String login(String mail, String accessCode) {
		startBrowser(Config.isHeadlssMode());
		salePage.openLoginPage();
		if (!salePage.setAlmevanCookie(Regex.toLoginKey(accessCode))) {
			return null;
		}
		Almevan.saveCookie(mail, accessCode);
		String userId = salePage.readUserId();
		ApiSession.current().verifyAlmevanId(userId);
		return userId;
	}

	/** The items the member listed in the last days. */
	public Integer countUserItems(String userId, int days) {
		return ApiSession.current().countRecent(days);
	}

	/** Whether listing more would pass ALMEVAN's limits: 500 items a day, 5000 a month. */
	public boolean isTooMatchDisplay(String userId) {
		return countUserItems(userId, 1) >= 500 || countUserItems(userId, 30) >= 5000;
	}

	/**
	 * Lists the item as the mode says (出品 publishes, 下書き saves a draft) and registers it; an
	 * item whose buying URL was listed within dateRange days is a duplicate. A field the form
	 * refuses is marked on the item's column and thrown.
	 */
	public int newDisplay(CsvItem item, User user, Integer dateRange) {
		ApiClient api = ApiSession.current();
		SalePage2018 page = (SalePage2018) salePage;
		ItemRegistration.Listed listed = ItemRegistration.registered(item);
		if (listed != null) {
			register(api, item, listed.itemId(), listed.status());
			return listed.status();
		}
		String buyingUrl = item.url.split(",")[0].trim();
		if (!buyingUrl.isEmpty() && api.countByUrl(dateRange, buyingUrl) > 0) {
			return SalePage.DUPLICATION_ERROR;
		}
		if (page.openExhibitPage() == null) {
			return Config.isDisplay() ? SalePage.SALE_ERROR : SalePage.DRAFT_ERROR;
		}
		try {
			fillForm(page, item);
		} catch (MyException e) {
			if (e.getCode() >= 0) {
				item.addError(e.getCode(), e.getMessage());
			}
			throw e;
		}
		int status = Config.isDisplay() ? page.sale(item.folder) : page.save();
		if (status == SalePage.SALE_SUCCESS || status == SalePage.DRAFT_SUCCESS) {
			register(api, item, page.getTextByXpath("//*[contains(text(),'商品ID')]/span"), status);
		} else {
			item.error = page.readErrorMessages().trim();
		}
		return status;
	}

	/** Registers the listed item; when the API fails, the item waits to be registered only. */
	private void register(ApiClient api, CsvItem item, String itemId, int status) {
		try {
			api.createItem(itemId, item.url);
		} catch (ApiException e) {
			ItemRegistration.pending(item, itemId, status);
			throw e;
		}
	}

	/** The form's panels in their order on the page. */
	private void fillForm(SalePage2018 page, CsvItem item) {
		page.uploadImag(new File(Config.DISPLAY_FOLDER, item.folder));
		page.writeTitle(item.itemName);
		page.writeComment(item.comment);
		Category category = new Category();
		category.setName(item.category);
		page.selectCategory(category);
		page.selectBrand(item.brand, false);
		page.selectModel(item.model);
		page.selectSeason(item.season);
		page.selectTheme(item.thema);
		page.selectTag(item.tag);
		ColorSize colorSize = new ColorSize();
		colorSize.setColor(item.colorLine);
		colorSize.setSize(item.sizeLine);
		page.selectColorSize(colorSize);
		page.writeColorSize(item.sizeComment);
		page.writeStock(lines(item.ammount));
		page.selectMethod(new ArrayList<>(lines(item.shippingMethod)));
		if (!item.dedline.isBlank()) {
			page.writeDeadLine(item.dedline);
		}
		page.selectImportFrom(new Country(item.area));
		page.writeShopName(item.shopName);
		page.selectShipFrom(new Country(item.dispatchArea));
		if (!item.tariff.isBlank()) {
			page.selectTariff(item.tariff);
		}
		int price = Item.toIntPric(item.priceA);
		page.writePrice(price);
		page.setReferencePrice(price, Item.toIntPric(item.referencePrice));
		page.writeBuyingInfo(!item.writeBuying.isBlank() && !item.url.isBlank(), item.url);
		page.writeStylelNo(item.brand, item.stylesNo.isBlank() ? null : lines(item.stylesNo));
		page.writeMemo(item.memo);
	}

	/** The cell's lines that are not blank. */
	private static List<String> lines(String cell) {
		return Arrays.stream(cell.split("\r?\n")).filter(line -> !line.isBlank()).toList();
	}

	/** After a run: tells the user it is done. */
	public void finallySetting(JFrame frame) {
		JOptionPane.showMessageDialog(frame, "出品処理が終了しました。");
	}

	public static void showDialog(String html) {
		JOptionPane.showMessageDialog(null, new JLabel(html));
	}

	/** Saves a picture of the page at that address. */
	public void screen(File out, String url) {
		salePage.getDriver().get(url);
		salePage.takeScreenShot(out);
	}
}
