package com.almevan.newDisplayTool;

import com.almevan.ColorSize;
import com.almevan.item.Category;
import com.almevan.item.Country;
import com.almevan.item.DropDownLabelMatcher;
import com.almevan.item.TextFilter;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import net.monokoko.lang.MyException;

import org.openqa.selenium.By;
import org.openqa.selenium.ElementClickInterceptedException;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchSessionException;
import org.openqa.selenium.NoSuchWindowException;
import org.openqa.selenium.WebElement;

import regex.com.Regex;

/**
 * Fills ALMEVAN's new-listing form through the Selenium driver, one panel per method. Most methods
 * scroll to their panel with moveToPanel first, and failures reach the caller as MyException
 * carrying a per-field code and a message for the user.
 */
public class SalePage2018 extends SalePage {
	private static final long serialVersionUID = 1L;

	// Shared error-message templates parameterized by %s(label) + %s(detail value).
	// Use with String.format(baseErrorMessage, label, value). When a help-page URL
	// applies, use the 3-arg variant: String.format(baseErrorMessageWithUrl, label, value, url).
	public static final String baseErrorMessage = "%sの入力中にエラーが発生しました。入力内容に誤りがないかご確認ください。\n「%s」";
	public static final String baseErrorMessageWithUrl = "%sの入力中にエラーが発生しました。入力内容に誤りがないかご確認ください。\n「%s」\n参考ページ：%s";
	// Max upload attempts per image before skipping it.
	private static final int MAX_UPLOAD_RETRIES = 3;
	// Number of polls to wait for a dropdown's options to appear.
	private static final int DROP_DOWN_WAIT_ATTEMPTS = 10;
	// Number of polls to verify a dropdown actually opened.
	private static final int DROP_DOWN_OPEN_VERIFY_ATTEMPTS = 4;
	// Max full attempts to open the category dropdown (re-resolving the scope each time)
	// before giving up.
	private static final int OPEN_DROP_DOWN_MAX_ATTEMPTS = 3;
	// Max suggestions echoed back when ALMEVAN dropdown has no matching option.
	static final int SUGGEST_MAX = 5;
	// The "no model" option label ("指定なし").
	static final String NO_MODEL_LABEL = "指定なし";
	static final String CONTACT_MESSAGE = "解決しない場合は、この画面の内容と「img」フォルダの画像を support@helpdesk.example までお知らせください。";
	// XPaths of the model panel.
	static final String MODEL_TITLE_XPATH = "//p[text()='モデル']";
	/**
	 * Climbs four levels from the モデル title. selectModel passes it as the scope for model options.
	 */
	static final String MODEL_PANEL_XPATH = MODEL_TITLE_XPATH + "/../../../..";
	private static final int CATEGORY_PANEL_HTML_MAX_CHARS = 1500;
	// Limits for the option labels written to the log: ALMEVAN's live labels can be long.
	private static final int LOG_LABEL_MAX_COUNT = 100;
	private static final int LOG_LABEL_MAX_CHARS = 2000;
	// Only real dropdown options are matched, so unrelated page text can't be clicked.
	static final String DROP_DOWN_OPTION_XPATH = "//div[@role='option']";
	// Category-specific XPaths, shared by selection and diagnostics so they cannot drift apart.
	static final String CATEGORY_PANEL_TITLE_XPATH = "//p[@class='bmm-c-summary__ttl' and text()='カテゴリ']";
	/**
	 * Three levels up from the カテゴリ title. The diagnostics and the HTML dump use the first match.
	 */
	static final String CATEGORY_PANEL_XPATH = CATEGORY_PANEL_TITLE_XPATH + "/../../..";
	// Each category level (大/中/小) renders as its own container; the level-N dropdown is the
	// Nth container on the page (document order).
	static final String[] CATEGORY_LEVEL_CONTAINER_SELECTORS = {
			CATEGORY_PANEL_TITLE_XPATH + "/../../..//div[contains(concat(' ',normalize-space(@class),' '),' sell-category__item ')]",
			CATEGORY_PANEL_TITLE_XPATH + "/../../..//div[contains(concat(' ',normalize-space(@class),' '),' Select ')]" };
	// Elements that open a dropdown, looked up inside a level container.
	static final String[] CATEGORY_OPEN_SELECTORS = {
			"//div[@class='Select-placeholder']",
			"//div[contains(@class,'Select-control')]",
			"//*[@role='combobox' or @aria-haspopup='listbox']" };
	static final String CATEGORY_PLACEHOLDER_XPATH = CATEGORY_PANEL_XPATH + CATEGORY_OPEN_SELECTORS[0];
	// Open-elements looked up within the whole category panel, used for diagnostics.
	static final String[] CATEGORY_DROP_DOWN_SELECTORS = {
			CATEGORY_PANEL_XPATH + CATEGORY_OPEN_SELECTORS[0],
			CATEGORY_PANEL_XPATH + CATEGORY_OPEN_SELECTORS[1],
			CATEGORY_PANEL_XPATH + CATEGORY_OPEN_SELECTORS[2] };
	static final String CATEGORY_BROWSER_OPERATED_MESSAGE = "ツールの実行中にブラウザが操作されたため、カテゴリ入力欄を開けませんでした。\n出品処理が終わるまでブラウザの画面は操作せずにお待ちください。\n「エラーを確認」から再出品シートを作成し、もう一度実行してください。";
	static final String CATEGORY_LAYOUT_CHANGED_MESSAGE = "BUYMAのカテゴリ入力欄が見つかりませんでした。BUYMAの画面仕様が変更された可能性があります。\nお手数ですが、この画面の内容と「img」フォルダに保存された画像を support@helpdesk.example までお知らせください。";
	/**
	 * The attempt count is fixed into the text when the class loads.
	 */
	static final String CATEGORY_UNKNOWN_MESSAGE = String.format("カテゴリ入力欄を開けませんでした。（%d回試行）\n", OPEN_DROP_DOWN_MAX_ATTEMPTS)
			+ "ツールの実行中にブラウザを操作すると失敗することがあります。心当たりがある場合は、操作せずにもう一度お試しください。\n"
			+ "操作していないのに繰り返し発生する場合は、この画面の内容と「img」フォルダの画像を support@helpdesk.example までお知らせください。";

	// Click, but recover from an overlay iframe intercepting the event (element click intercepted):
	// remove the iframes and click via JavaScript instead.
	void clickWithIframeRetry(WebElement element) {
		try {
			moveToElement(element);
			// moveToElement first brings the element into view.
			element.click();
		} catch (ElementClickInterceptedException e) {
			getLog().getLogger().info("Click intercepted by iframe, retrying with JavaScript click");
			// Remove the covering iframes before retrying.
			deleteAllIFrame();
			sleep(300);

			// Retry with a JavaScript click.
			clickElementByJavascript(element);
		}
	}

	/**
	 * Returns the URL of the loaded page, or null when waitThisPage gives up.
	 */
	public String openExhibitPage() {
		String salePage = "http://www.almevan.com/my/sell/new/";
		driver.navigate().to(salePage);
		// Dismiss any pop-up so it doesn't block the page.
		closeAlert();
		return waitThisPage("ご利用の端末からアクセス", 600 * 1000);
	}

	public String waitThisPage(String message, int interval) {
		// While the page source contains message, waits interval ms and reloads, for at most 6
		// checks. openExhibitPage passes 600 000 ms, so this can block for about an hour before
		// the dialog and the null return, which callers must handle.
		for (int i = 0; i < 6; i++) {
			if (driver.getPageSource().indexOf(message) == -1) {
				return driver.getCurrentUrl();
			}
			sleep(interval);
			driver.navigate().refresh();
		}
		JOptionPane.showMessageDialog(null, "リロードしましたが出品ページを開くことが出来ませんでした。");
		return null;
	}

	@Override
	public void uploadImag(File itemFolder) {
		// Scroll to the product-image panel.
		moveToPanel("商品画像");

		getLog().getLogger().info("itemFolder is " + itemFolder);
		if (!itemFolder.exists()) {
			return;
		}

		// Read the images to upload.
		List<File> imgs = null;
		try {
			imgs = selectImgs(itemFolder);
		} catch (Exception e) {
			getLog().getLogger().log(Level.SEVERE, "画像変換または画像パスの解決に失敗しました。フォルダ:" + itemFolder, e);
			throw new IllegalStateException("画像変換または画像パスの解決に失敗しました。フォルダ:" + itemFolder, e);
		}

		// Upload at most 20 images.
		int max = 20;
		// max = min(20, imgs.size()).
		if (imgs.size() < max) {
			max = imgs.size();
		}
		// Upload count read before each attempt, for the log.
		int status = 0;
		for (int i = 0; i < max; i++) {
			File img = imgs.get(i);

			// Skip missing image files with a warning.
			if (!img.exists()) {
				getLog().getLogger().warning("画像ファイルが存在しません。スキップします。パス:" + img.getPath());
				continue;
			}

			int errorCount = 0;
			boolean uploaded = false;
			// Upload one image with retry: up to 3 attempts per image on transient errors.
			while (errorCount < MAX_UPLOAD_RETRIES) {
				try {
					// Show the hidden file form so it can receive the image.
					String imageFormXPath = "//input[@accept='image/jpeg,image/gif,image/png']";
					removeDisplayNone(imageFormXPath);
					sleep(2000);
					// Read before each attempt and only logged; it does not decide success.
					status = readUploadImgCount();
					getLog().getLogger().info("uploaded count:" + status);
					uploadImg(By.xpath(imageFormXPath), img.getPath());
					waitUploadImg();
					uploaded = true;
					break;
				} catch (NoSuchWindowException | NoSuchSessionException e) {
					// Browser was closed: unrecoverable, abort the whole run.
					getLog().getLogger().log(Level.SEVERE, "ブラウザが閉じられました。処理を中断します。", e);
					// Rethrown ahead of the generic catch so a closed browser is not counted as a
					// retry.
					throw e;
				} catch (Exception e) {
					// Other failure: log and retry.
					errorCount++;
					getLog().getLogger().warning(img.getPath() + " (リトライ " + errorCount + "/" + MAX_UPLOAD_RETRIES + ")");
					getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
					interval();
					continue;
				}
			}

			// Do not abort the batch: just warn, skip this image, and continue with the next one.
			if (!uploaded) {
				getLog().getLogger().warning("画像アップロードを" + MAX_UPLOAD_RETRIES + "回失敗しました。スキップします。パス:" + img.getPath());
			}
		}
	}

	// Remove the style attribute (display: none) from the file-upload form so it can receive the image.
	void removeDisplayNone(String imageFormXPath) {
		WebElement element = driver.findElement(By.xpath(imageFormXPath));
		getJavascriptExecutor().executeScript("arguments[0].removeAttribute('style')", element);
	}

	// Count of images already uploaded.
	int readUploadImgCount() {
		return driver.findElements(By.xpath("//div[@class='bmm-c-img-upload__item']")).size();
	}

	public void waitUploadImg() {
		// Waits up to 60 interval() polls for the loader to vanish, then returns silently either
		// way, so a slow upload is not reported here.
		for (int i = 0; i < 60; i++) {
			interval();
			int is_load = driver.findElements(By.xpath("//div[@class='bmm-c-img-upload__loader']")).size();
			getLog().getLogger().info(i + " Waiting... ");
			if (is_load == 0) {
				return;
			}
		}
	}

	public void writeTitle(String itemName) {
		try {
			moveToPanel("商品名");
			// The MyException thrown below is itself caught by this method's catch (Exception), so
			// the user sees the generic title error. The 60-character message reaches only the
			// log.
			int s = getSize(itemName);
			if (s > 60) {
				String message = "タイトルは半角60文字以内で入力してください。";
				getLog().getLogger().warning(message);
				throw new MyException(1, message);
			}

			// Title input inside the second panel.
			String titleXpath = "//div[@class='bmm-c-panel'][2]//input";
			inputText(By.xpath(titleXpath), itemName);
			getLog().getLogger().info("set Title:" + itemName);
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(1, "タイトルの入力中にエラーが発生しました。");
		}
	}

	public void writeComment(String comment) {
		try {
			moveToPanel("商品コメント");
			interval();
			comment = TextFilter.removeErrorText(comment).replace("ダウンチェスト", "ダウン チェスト");

			inputText(By.xpath("//div[@class='bmm-c-panel'][2]//textarea"), comment);
			getLog().getLogger().info("wrote Comment");
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(5, "コメントの入力中にエラーが発生しました。");
		}
	}

	// Select category levels 1-3. Level 3 is skipped when it is blank.
	protected void selectCategory(Category category) {
		getLog().getLogger().info("[BigCategory]" + category.getBig());
		getLog().getLogger().info("[MiddleCategory]" + category.getMiddle());
		getLog().getLogger().info("[SmallCategory]" + category.getSmall());

		// Scroll to the category panel.
		moveToPanel("カテゴリ");
		try{
			selectCategoryByText(category.getBig(), 1);
			selectCategoryByText(category.getMiddle(), 2);
			// Level 3 is chosen only for a non-empty small category.
			if (category.getSmall().length() > 0) {
				selectCategoryByText(category.getSmall(), 3);
			}
			getLog().getLogger().info("selected Category");
		} catch(MyException e){
			// selectCategoryByText already built the message; pass it through.
			throw e;
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			String errorMessage = String.format(baseErrorMessage, "カテゴリ", category.toString()
					+ "\n誤りがある場合は出品シートのドロップダウンメニューから再度選択し直してください。");
			throw new MyException(4, errorMessage);
		}
	}

	/**
	 * Select the first dropdown option whose aria-label contains the given text
	 * ("系" removed, half-width parentheses turned into full-width ones).
	 * Polls for the options so a still-rendering list isn't missed.
	 */
	protected boolean selectByContainDropDownLabel(String text) {
		// For example, "スポーツ系(M)" becomes "スポーツ（M）". The match is a contains() on aria-label, and
		// the first hit is clicked.
		text = text.replace("系", "").replace("(", "（").replace(")", "）");
		String selectCategoryXpath = String.format("//div[@role='option' and contains(@aria-label,'%s')]", text);
		List<WebElement> selectLabelElements = null;
		for (int i = 0; i < DROP_DOWN_WAIT_ATTEMPTS; i++) {
			sleep(100);
			selectLabelElements = driver.findElements(By.xpath(selectCategoryXpath));
			if (selectLabelElements.size() > 0) {
				// One option is enough; click it and stop.
				clickWithIframeRetry(selectLabelElements.get(0));
				return true;
			}
		}
		getLog().getLogger().warning(selectCategoryXpath);
		return false;
	}

	// Label of a dropdown option: its aria-label, else its text; empty when unreadable.
	String readOptionLabel(WebElement option) {
		try {
			String label = option.getAttribute("aria-label");
			if (label != null && label.length() > 0) {
				return label;
			}
			String text = option.getText();
			return text == null ? "" : text;
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, "選択肢のラベルを読めませんでした。", e);
			return "";
		}
	}

	// Poll for dropdown options inside scopeXpath (or the whole page when null/empty).
	List<WebElement> waitDropDownOptions(String scopeXpath, int attempts) {
		String xpath = scopeXpath != null && !scopeXpath.isEmpty() ? scopeXpath + DROP_DOWN_OPTION_XPATH
				: DROP_DOWN_OPTION_XPATH;
		for (int i = 0; i < attempts; i++) {
			interval();
			List<WebElement> options = driver.findElements(By.xpath(xpath));
			if (options.size() > 0) {
				return options;
			}
		}
		return new ArrayList<>();
	}

	/**
	 * Select the option matching the given text from the open dropdown anywhere on the page.
	 *
	 * @return true when the option was selected.
	 */
	protected boolean selectByDropDownMatchLabel(String text) {
		return selectByDropDownMatchLabel(text, null);
	}

	/**
	 * Same as {@link #selectByDropDownMatchLabel(String)} but scoped to the given xpath.
	 *
	 * @return true when the option was selected.
	 */
	protected boolean selectByDropDownMatchLabel(String text, String scopeXpath) {
		return selectDropDownOption(text, scopeXpath).isSelected();
	}

	/**
	 * Poll the option list inside {@code scopeXpath}, pick the option chosen by
	 * {@link DropDownLabelMatcher} and click it.
	 *
	 * @param scopeXpath the dropdown's xpath, or null to search the whole page.
	 * @return the option labels seen + the match result.
	 */
	DropDownSelection selectDropDownOption(String text, String scopeXpath) {
		return selectDropDownOption(text, scopeXpath, false);
	}

	/**
	 * Overload that lets the matcher accept parenthesized aliases ({@code allowParenAlias}),
	 * used for model dropdowns. Logs diagnostics when no option matches.
	 */
	DropDownSelection selectDropDownOption(String text, String scopeXpath, boolean allowParenAlias) {
		List<String> labels = new ArrayList<>();
		// Seeded with an empty label list so that, if no option ever renders, the diagnostics and
		// the caller still get a result to read.
		DropDownLabelMatcher.MatchResult result = DropDownLabelMatcher.match(text, labels);
		for (int attempt = 0; attempt < DROP_DOWN_WAIT_ATTEMPTS; attempt++) {
			// Each pass makes one poll (one interval()), so the list is re-read up to
			// DROP_DOWN_WAIT_ATTEMPTS times. Options still rendering on one pass are picked up on
			// the next.
			List<WebElement> options = waitDropDownOptions(scopeXpath, 1);
			if (options.isEmpty()) {
				continue;
			}
			// Labels are rebuilt in the same order as options, so result.index addresses both
			// lists. An unreadable option yields "" instead of being dropped, which keeps the two
			// indexes aligned.
			labels = new ArrayList<>();
			for (WebElement option : options) {
				labels.add(readOptionLabel(option));
			}
			result = DropDownLabelMatcher.match(text, labels, allowParenAlias);
			if (result.isMatched()) {
				// Non-exact matches are logged with their match type so a loose pick can be
				// traced.
				if (result.type != DropDownLabelMatcher.MatchType.EXACT) {
					getLog().getLogger().warning(String.format("照合方式=%s 要求=「%s」 選択=「%s」",
							result.type, sanitizeForLog(text), sanitizeForLog(labels.get(result.index))));
				}
				sleep(300);
				clickWithIframeRetry(options.get(result.index));
				return new DropDownSelection(labels, result);
			}
		}
		// Reached only when no pass matched. At this point labels holds the last non-empty read,
		// or is empty when nothing rendered.
		logCategoryDiagnostics(text, labels, scopeXpath, result.ambiguous);
		return new DropDownSelection(labels, result);
	}

	/**
	 * Record the requested label's codepoints and the option labels actually used
	 * for matching.
	 */
	void logCategoryDiagnostics(String want, List<String> labels, String usedSelector, List<String> ambiguous) {
		boolean scoped = usedSelector != null && !usedSelector.isEmpty();
		getLog().getLogger().warning("要求コードポイント: " + DropDownLabelMatcher.describe(want));
		String selector = scoped ? usedSelector : "(スコープ指定なし)";
		getLog().getLogger().warning(String.format("使用セレクタ=%s / 選択肢%d件", selector, labels.size()));
		// Option labels and panel HTML are only logged for a scoped dropdown.
		// sanitizeForLog escapes line breaks so one label cannot forge log lines.
		if (!scoped) {
			return;
		}
		getLog().getLogger().warning("選択肢一覧: " + joinLabels(labels));
		if (ambiguous != null && !ambiguous.isEmpty()) {
			getLog().getLogger().warning("複数該当のため不採用: " + joinLabels(ambiguous));
		}
		// No options were found: log the category panel HTML (attribute values masked).
		if (labels.isEmpty()) {
			getLog().getLogger().warning("カテゴリパネルHTML: " + readCategoryPanelHtml());
		}
	}

	private String sanitizeForLog(String text) {
		if (text == null) {
			return "";
		}
		// \r\n is replaced first so a Windows line break becomes one marker, not two.
		return text.replace("\r\n", "␊").replace("\n", "␊").replace("\r", "␊");
	}

	private String joinLabels(List<String> labels) {
		StringBuilder sb = new StringBuilder();
		int written = 0;
		for (String label : labels) {
			// Both limits are checked before each append, so the output can run past
			// LOG_LABEL_MAX_CHARS by one label. For example, 150 short labels give 100 written
			// labels followed by "…他50件".
			if (written >= LOG_LABEL_MAX_COUNT || sb.length() >= LOG_LABEL_MAX_CHARS) {
				break;
			}
			sb.append("「").append(sanitizeForLog(label)).append("」");
			written++;
		}
		int rest = labels.size() - written;
		if (rest > 0) {
			sb.append("…他").append(rest).append("件");
		}
		return sb.toString();
	}

	private String readCategoryPanelHtml() {
		try {
			List<WebElement> panels = driver.findElements(By.xpath(CATEGORY_PANEL_XPATH));
			if (panels.isEmpty()) {
				return "(カテゴリパネルが見つかりません)";
			}
			String html = panels.get(0).getAttribute("outerHTML");
			if (html == null) {
				return "";
			}
			// Masking runs before the cut, so truncation never leaves half of an attribute value
			// unmasked. The result keeps the first 1500 characters plus "…".
			html = maskAttributeValues(html);
			return html.length() > CATEGORY_PANEL_HTML_MAX_CHARS
					? html.substring(0, CATEGORY_PANEL_HTML_MAX_CHARS) + "…"
					: html;
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, "カテゴリパネルのHTMLを取得できませんでした。", e);
			return "(取得失敗)";
		}
	}

	private String maskAttributeValues(String html) {
		// Case-insensitive. Replaces quoted values of value and data-* attributes, so `
		// data-id='42'` becomes ` data-id="…"`. Unquoted values are left as they are.
		return html.replaceAll("(?i)\\s(value|data-[\\w-]+)\\s*=\\s*(\"[^\"]*\"|'[^']*')", " $1=\"…\"");
	}

	/**
	 * Resolve the scope xpath of the level (1=大/2=中/3=小) category dropdown by container
	 * index: the level-N dropdown is the Nth container (CATEGORY_LEVEL_CONTAINER_SELECTORS).
	 * Returns null when no such container exists.
	 */
	String resolveCategoryLevelScope(int level) {
		if (level < 1) {
			return null;
		}
		for (String selector : CATEGORY_LEVEL_CONTAINER_SELECTORS) {
			// The first selector that finds at least `level` containers wins; the second is used
			// only when the first finds too few. The parentheses make the index apply to the whole
			// document-order result. For example, level 2 gives "(…sell-category__item…)[2]", the
			// second container on the page rather than the second child of each parent.
			if (driver.findElements(By.xpath(selector)).size() >= level) {
				return "(" + selector + ")[" + level + "]";
			}
		}
		return null;
	}

	/**
	 * Open the level-N category dropdown so its options render. Each attempt re-resolves the
	 * level scope, clicks the first open-element found and verifies that the options render
	 * inside the scope; up to OPEN_DROP_DOWN_MAX_ATTEMPTS attempts.
	 */
	boolean openCategoryDropDown(int level) {
		for (int attempt = 0; attempt < OPEN_DROP_DOWN_MAX_ATTEMPTS; attempt++) {
			// Recover from any layout shift before resolving the scope.
			moveToPanel("カテゴリ");
			// A missing container still uses up one of the OPEN_DROP_DOWN_MAX_ATTEMPTS attempts.
			// The panel is scrolled to again on the next one.
			String scopeXpath = resolveCategoryLevelScope(level);
			if (scopeXpath == null) {
				continue;
			}
			for (String openSelector : CATEGORY_OPEN_SELECTORS) {
				List<WebElement> elements = driver.findElements(By.xpath(scopeXpath + openSelector));
				if (elements.isEmpty()) {
					continue;
				}
				clickWithIframeRetry(elements.get(0));
				// Success requires options to render inside this level's scope within
				// DROP_DOWN_OPEN_VERIFY_ATTEMPTS polls. If a click opens nothing, the next open
				// selector is tried within the same attempt.
				if (!waitDropDownOptions(scopeXpath, DROP_DOWN_OPEN_VERIFY_ATTEMPTS).isEmpty()) {
					getLog().getLogger().info(String.format("カテゴリ入力欄を開きました。段=%d セレクタ=%s",
							level, openSelector));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Open the level-N category dropdown and select the matching option, searching
	 * only inside the level-N container.
	 */
	void selectCategoryByText(String text, int level) {
		try {
			// Scroll to the カテゴリ panel first.
			if (!moveToPanel("カテゴリ")) {
				throw new MyException(4, diagnoseDropDownFailure());
			}
			if (!openCategoryDropDown(level)) {
				throw new MyException(4, diagnoseDropDownFailure());
			}

			// Scope the search to the level-N container (see resolveCategoryLevelScope).
			String scopeXpath = resolveCategoryLevelScope(level);
			if (scopeXpath == null) {
				throw new MyException(4, diagnoseDropDownFailure());
			}
			DropDownSelection selection = selectDropDownOption(text, scopeXpath);
			// Both the ambiguous and the no-match cases land here; buildCategoryMismatchMessage
			// tells them apart.
			if (!selection.isSelected()) {
				throw new MyException(4, buildCategoryMismatchMessage(text, level, selection));
			}

		} catch (MyException e) {
			throw e;
		} catch(Exception e) {
			String message = "カテゴリの入力中にエラーが発生しました。「%s」がBUYMAのカテゴリと一致しているかご確認ください。BUYMAのカテゴリが変わっている場合はSUPPORT DESKまでお知らせください。";
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(4, String.format(message, text));
		}
	}

	/**
	 * Guess why the category dropdown could not be opened from the page state (URL,
	 * tab count, alert, panel and open-element counts), log the details and return
	 * the message for the user.
	 */
	String diagnoseDropDownFailure() {
		String currentUrl = readCurrentUrl();
		boolean onExhibitPage = isExhibitPage(currentUrl);
		int windowCount = countWindows();
		boolean alertShown = hasAlert();
		boolean panelFound = findElementsSafely(CATEGORY_PANEL_TITLE_XPATH).size() > 0;
		int[] selectorCounts = new int[CATEGORY_DROP_DOWN_SELECTORS.length];
		int selectorTotal = 0;
		for (int i = 0; i < CATEGORY_DROP_DOWN_SELECTORS.length; i++) {
			selectorCounts[i] = findElementsSafely(CATEGORY_DROP_DOWN_SELECTORS[i]).size();
			selectorTotal += selectorCounts[i];
		}

		// Any one of these counts: not on a ALMEVAN /my/sell page, two or more windows, or an open
		// alert. An unreadable URL counts as not being on the exhibit page. A failed window count
		// reads as 1 and a failed alert check as false, so of the three probes only the URL probe
		// failing pushes toward this verdict.
		boolean likelyBrowserOperation = !onExhibitPage || windowCount >= 2 || alertShown;
		String judgement;
		String message;
		// The branch order is the rule. A missing panel means a layout change only when no browser
		// operation is suspected. A suspected operation wins over every count. Zero open-elements
		// with the panel present is a likely layout change. Anything else is unknown.
		if (!likelyBrowserOperation && !panelFound) {
			judgement = "画面仕様変更 確定";
			message = CATEGORY_LAYOUT_CHANGED_MESSAGE;
		} else if (likelyBrowserOperation) {
			judgement = "ブラウザ操作";
			message = CATEGORY_BROWSER_OPERATED_MESSAGE;
		} else if (selectorTotal == 0) {
			judgement = "画面仕様変更 濃厚";
			message = CATEGORY_LAYOUT_CHANGED_MESSAGE;
		} else {
			judgement = "判別不能";
			message = CATEGORY_UNKNOWN_MESSAGE;
		}

		StringBuilder counts = new StringBuilder();
		for (int i = 0; i < selectorCounts.length; i++) {
			counts.append(i > 0 ? ", " : "").append(selectorCounts[i]);
		}
		getLog().getLogger().warning(String.format(
				"カテゴリ入力欄の診断: 判定=%s 試行回数=%d URL=%s タブ数=%d alert=%s パネル=%s セレクタ検出件数=[%s]",
				judgement, OPEN_DROP_DOWN_MAX_ATTEMPTS, toHostAndPath(currentUrl), windowCount,
				alertShown ? "あり" : "なし", panelFound ? "あり" : "なし", counts));
		return message;
	}

	/** The exhibit page: ALMEVAN host under /my/sell. */
	private boolean isExhibitPage(String url) {
		if (url == null || url.isEmpty()) {
			return false;
		}
		try {
			URI uri = new URI(url);
			String host = uri.getHost();
			String path = uri.getPath();
			if (host == null || path == null) {
				return false;
			}
			host = host.toLowerCase(Locale.ROOT);
			boolean almevanHost = host.equals("almevan.com") || host.endsWith(".almevan.com");
			return almevanHost && path.startsWith("/my/sell");
		} catch (Exception e) {
			return false;
		}
	}

	private String readCurrentUrl() {
		try {
			return driver.getCurrentUrl();
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, "現在のURLを取得できませんでした。", e);
			return "";
		}
	}

	private int countWindows() {
		try {
			return driver.getWindowHandles().size();
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, "タブ数を取得できませんでした。", e);
			// Returns 1 on failure so an unreadable count is not taken for an extra tab.
			return 1;
		}
	}

	private boolean hasAlert() {
		try {
			// Selenium throws when no alert is open. That, and any other failure, reads as "no
			// alert".
			return driver.switchTo().alert() != null;
		} catch (Exception e) {
			return false;
		}
	}

	private List<WebElement> findElementsSafely(String xpath) {
		try {
			return driver.findElements(By.xpath(xpath));
		} catch (Exception e) {
			return Collections.emptyList();
		}
	}

	private String toHostAndPath(String url) {
		if (url == null || url.isEmpty()) {
			return "(不明)";
		}
		try {
			URI uri = new URI(url);
			String host = uri.getHost() == null ? "" : uri.getHost();
			String path = uri.getPath() == null ? "" : uri.getPath();
			if (host.isEmpty() && path.isEmpty()) {
				return "(不明)";
			}
			return host + path;
		} catch (Exception e) {
			return "(解析不能)";
		}
	}

	/**
	 * Build the category-mismatch message. When the text matched several options, list them
	 * and stop instead of guessing; otherwise offer the closest options as suggestions.
	 */
	private String buildCategoryMismatchMessage(String text, int level, DropDownSelection selection) {
		String levelName = toCategoryLevelName(level);
		List<String> ambiguous = selection.result.ambiguous;
		// A non-empty ambiguous list means the text fit several options, so the run stops rather
		// than picking one.
		if (!ambiguous.isEmpty()) {
			StringBuilder message = new StringBuilder();
			message.append(String.format(
					"カテゴリ「%s」は複数の候補に該当したため、誤ったカテゴリで出品しないよう処理を中止しました。（%sカテゴリ）\n",
					text, levelName));
			message.append("該当した候補は次の通りです。\n");
			for (String candidate : ambiguous) {
				message.append("「").append(candidate).append("」\n");
			}
			message.append("出品シートでどちらか一方の名前を正確に入力してください。");
			return message.toString();
		}
		StringBuilder message = new StringBuilder();
		message.append(String.format("カテゴリ「%s」がBUYMAの選択肢と一致しませんでした。（%sカテゴリ / 選択肢%d件）\n",
				text, levelName, selection.labels.size()));
		message.append("BUYMAで選択できる近い候補は次の通りです。\n");
		for (String suggestion : DropDownLabelMatcher.suggest(text, selection.labels, SUGGEST_MAX)) {
			message.append("「").append(suggestion).append("」\n");
		}
		message.append("出品シートのドロップダウンメニューからカテゴリを選び直してください。\n");
		message.append("解決しない場合は、この画面の内容と「img」フォルダの画像を support@helpdesk.example までお知らせください。");
		return message.toString();
	}

	private String toCategoryLevelName(int level) {
		switch (level) {
		case 1:
			return "大";
		case 2:
			return "中";
		case 3:
			return "小";
		default:
			return String.valueOf(level);
		}
	}

	/** Labels seen in a dropdown + the match result. */
	static final class DropDownSelection {
		final List<String> labels;
		final DropDownLabelMatcher.MatchResult result;

		DropDownSelection(List<String> labels, DropDownLabelMatcher.MatchResult result) {
			this.labels = labels;
			this.result = result;
		}

		boolean isSelected() {
			return result.isMatched();
		}

	}

	// Whether no brand is given (null, empty or "指定なし").
	private boolean isNobrand(String brand) {
		// Exact comparison, so "指定なし" with surrounding spaces is not treated as no brand.
		if (brand == null || brand.equals("") || brand.equals("指定なし")) {
			return true;
		}
		return false;
	}

	public void selectBrand(String brand, Boolean no_brand) {
		try {
			if (isNobrand(brand)) {
				notSelectBrand();
				return;
			}

			// Brand panel.
			moveToPanel("ブランド");

			// Brand name
			String brandhName = Regex.toBrandName(brand);
			getLog().getLogger().info("brandhName:" + brandhName);

			String brandBoxXpath = "//input[@placeholder='ブランド名を入力すると候補が表示されます']";
			// For example, a brandhName of "abc!" is typed as "abc(", and the backspace trims it
			// to "abc". The "!" check below uses brandhName, which still has the "!".
			String inputName = brandhName.replace("!", "") + "(";
			// Type the brand name followed by "(".
			inputText(By.xpath(brandBoxXpath), inputName);
			scroll(100);
			// Remove the trailing "(" again so the suggestions are shown.
			driver.findElement(By.xpath(brandBoxXpath)).sendKeys(Keys.BACK_SPACE);

			// Brand names marked with "!" are only typed, not picked from the suggestions.
			if (brandhName.indexOf("!") != -1) {
				return;
			}

			scroll(100);
			List<WebElement> brandElements = null;
			// Wait for the brand suggestions for the typed name.
			for (int i = 0; i < 20; i++) {
				sleep(500);
				brandElements = driver.findElements(By.xpath("//p[@class='bmm-c-suggest__main']"));
				if (brandElements.size() > 0) {
					break;
				}
			}

			if (brandElements.size() == 0) {
				getLog().getLogger().warning(String.format("Almevan does not have 「%s」", brand));
			}

			for (WebElement brandElement : brandElements) {
				if (brandElement.getText() == null) {
					continue;
				}
				// ALMEVAN may use full-width parentheses. Normalize them so half-width input
				// still matches the dropdown entry.
				String dropDownBrandName = brandElement.getText().toLowerCase().replace("（", "(");
				// A ALMEVAN brand name appears followed by "(".
				if (!(dropDownBrandName.startsWith(brandhName + "("))) {
					continue;
				}
				getLog().getLogger().info("Dropdown brand:" + dropDownBrandName);
				brandElement.click();
				interval();
				getLog().getLogger().info("Selected " + brandhName);
				return;
			}
			// Found nothing; acceptable when no_brand is set.
			if (no_brand) {
				return;
			}

			// Unexpected .. throw Exception.
			throw new Exception();
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(2, "ブランドの選択中にエラーが発生しました。\n入力内容に誤りがないかご確認ください。「"
					+ brand + "」\nBUYMAに登録されていないブランドは「指定なし」と入力してください。");
		}
	}

	// Select "ブランド指定なし" (no brand).
	private void notSelectBrand() {
		click(By.xpath("//span[contains(text(),'ブランド指定なし')]"));
		sleep(500);
	}

	public void selectModel(String model) {
		// Model panel title.
		moveToPanel("モデル");

		if (model.length() == 0 || model.equals("指定なし")) {
			return;
		}

		// Some items have no model panel; do nothing then.
		List<WebElement> hasModel = driver.findElements(By.xpath(MODEL_TITLE_XPATH));
		if (hasModel.size() == 0) {
			return;
		}
		String openModelXpath = "../../../..//*[@class='Select-value-label']";
		// Wait briefly for the model dropdown to render.
		for (int count = 0; hasModel.get(0).findElements(By.xpath(openModelXpath)).size() == 0 && count < 5; count++) {
			interval();
		}
		clickWithIframeRetry(hasModel.get(0).findElement(By.xpath(openModelXpath)));

		interval();

		// Parenthesized aliases are allowed for model names.
		DropDownSelection selection = selectDropDownOption(model, MODEL_PANEL_XPATH, true);
		if (!selection.isSelected()) {
			throw new MyException(buildModelMismatchMessage(model, selection.labels, selection.result.ambiguous));
		}

		interval();

		getLog().getLogger().info("Selected model " + model);
	}

	/**
	 * Build the model-mismatch message. When the model matched several options, list them
	 * and stop; otherwise suggest the closest options other than "指定なし".
	 */
	static String buildModelMismatchMessage(String model, List<String> labels, List<String> ambiguous) {
		if (ambiguous != null && !ambiguous.isEmpty()) {
			StringBuilder message = new StringBuilder();
			message.append(String.format(
					"モデル「%s」は複数の候補に該当したため、誤ったモデルで出品しないよう処理を中止しました。\n", model));
			message.append("該当した候補は次の通りです。\n");
			for (String candidate : ambiguous) {
				message.append("「").append(candidate).append("」\n");
			}
			message.append("出品シートでどれか一つの名前を正確に入力してください。");
			return message.toString();
		}
		StringBuilder message = new StringBuilder();
		message.append(String.format(baseErrorMessage, "モデル", model));
		// Compared after DropDownLabelMatcher.normalize, so any spelling that normalizes to 指定なし
		// stays out of the suggestions.
		String noModelKey = DropDownLabelMatcher.normalize(NO_MODEL_LABEL);
		List<String> selectable = new ArrayList<>();
		for (String label : labels) {
			if (label == null || label.isEmpty() || noModelKey.equals(DropDownLabelMatcher.normalize(label))) {
				continue;
			}
			selectable.add(label);
		}
		List<String> suggestions = DropDownLabelMatcher.suggest(model, selectable, SUGGEST_MAX);
		if (suggestions.isEmpty()) {
			message.append("\nモデル名がBUYMAの選択肢と一致しているかご確認ください。\n");
			message.append(CONTACT_MESSAGE);
			return message.toString();
		}
		message.append(String.format("\nBUYMAで選択できる近い候補は次の通りです。（「%s」を除く選択肢%d件）\n",
				NO_MODEL_LABEL, selectable.size()));
		for (String suggestion : suggestions) {
			message.append("「").append(suggestion).append("」\n");
		}
		message.append("モデル名を上記のいずれかに合わせて入力し直してください。\n");
		message.append("該当するモデルがない場合は「").append(NO_MODEL_LABEL).append("」と入力してください。");
		return message.toString();
	}

	public void selectSeason(String season) {
		// Null, "指定なし" and values shorter than 4 characters are skipped. The log line says "too
		// short" in every case.
		if (season == null || season.length() < 4 || season.equals("指定なし")) {
			getLog().getLogger().info("skip season: 「" + season + "」 is too short");
			return;
		}
		// Season panel title.
		moveToPanel("シーズン");

		// Open the season dropdown.
		WebElement seasonDropdown = driver
				.findElement(By.xpath("//p[text()='シーズン']/../../..//div[@class='Select-placeholder']"));
		clickWithIframeRetry(seasonDropdown);
		// Poll for the target option.
		for (int i = 0; i < 10; i++) {
			interval();
			List<WebElement> elms = findElementsByName(season);
			if (elms.size() > 0) {
				WebElement target = elms.get(0);
				clickWithIframeRetry(target);
				interval();
				getLog().getLogger().info("Selected season " + season);
				return;
			}
		}
		getLog().getLogger().warning(season + " couldn't select.");
		throw new MyException(15, String.format(baseErrorMessage, "シーズン", season));
	}

	protected void selectTheme(String name) {
		String message = "テーマ「%s」の選択でエラーが発生しました。「%s」がBUYMAで選択できるカテゴリーか確認して入力してください。";
		getLog().getLogger().info("Theme:" + name);

		// Themes shorter than 3 characters are skipped.
		if (name == null || name.length() < 3 || name.equals("指定なし")) {
			return;
		}

		// Theme panel
		moveToPanel("テーマ");

		try {
			WebElement themeDropdown = driver
					.findElement(By.xpath("//p[text()='テーマ']/../../..//div[@class='Select-placeholder']"));
			clickWithIframeRetry(themeDropdown);
			interval();

			// Pick the target theme by its label text.
			List<WebElement> elms = findElementsByName(name);
			// A missing theme is only logged, not thrown. The Escape leaves no dropdown open for
			// the next panel.
			if (elms.size() == 0) {
				// Close the dropdown before warning and returning.
				driver.findElement(By.xpath("//body")).sendKeys(Keys.ESCAPE);
				interval();
				getLog().getLogger().log(Level.WARNING, String.format(message, name, name));
				return;
			}
			WebElement target = elms.get(0);
			clickWithIframeRetry(target);
			interval();
		} catch (Exception e) {
			// Escape is attempted even after an error, and its own failure is ignored so the
			// original error is the one reported.
			try{
				driver.findElement(By.xpath("//body")).sendKeys(Keys.ESCAPE);
				interval();
			} catch(Exception e1){
				//ignore
			}
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(17, String.format(message, name, name));
		}
	}

	// Find elements by label text; ideographic and ASCII spaces are ignored on both sides.
	private List<WebElement> findElementsByName(String name) {
		return driver.findElements(By.xpath(String.format("//*[translate(text(),'　 ','') = '%s' ]", name.replaceAll("\\s", ""))));
	}

	public void selectTag(String tags) {
		if (tags.length() == 0) {
			return;
		}

		// Tag panel
		moveToPanel("タグ");

		// Open the tag selection window.
		String selectableTag;
		String tagWindowMessage = "タグの選択画面を表示できませんでした。カテゴリの選択で問題がないか確認してください。";
		try {
			WebElement openTagWindowElement = findElementsByName("一覧からタグを選択").get(0);
			clickElementByJavascript(openTagWindowElement);
			selectableTag = "//*[text()='選択したタグを設定']";
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(16, tagWindowMessage);
		}

		// Wait up to ten seconds until the tag window is shown.
		for (int i = 0; i < 100 && driver.findElements(By.xpath(selectableTag)).size() == 0; i++) {
			getLog().getLogger().info("waiting tag window...");
			sleep(100);
		}
		if (driver.findElements(By.xpath(selectableTag)).size() == 0) {
			throw new MyException(16, tagWindowMessage);
		}

		// Tags may be separated by "、" or ",".
		String[] taglist = tags.replace("、", ",").split(",");

		for (String tag : taglist) {
			tag = tag.trim();
			try {
				if (tag.length() == 0) {
					continue;
				}
				String xpath = String.format("//div[@class='sell-tag-group__body']//span[@class='bmm-c-checkbox__body' and text()='%s']",
						tag);
				List<WebElement> elms = driver.findElements(By.xpath(xpath));
				if (elms.size() == 0) {
					getLog().getLogger().log(Level.WARNING, String.format("タグ「%s」に一致するタグが見つかりませんでした。表記に誤りがないかご確認ください。", tag));
					continue;
				}
				// The click goes to the label span's parent.
				clickElementByJavascript(elms.get(0).findElement(By.xpath("..")));
			} catch(Exception e) {
				getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			}
			// Brief wait, then scroll a little before the next tag.
			sleep(200);
			scroll(15);
		}

		// Confirm the tag selection.
		WebElement doneTagElement = findElementsByName("選択したタグを設定").get(0);
		clickElementByJavascript(doneTagElement);
		interval();
	}

	public void writeColorSize(String colorComment) {
		interval();
		colorComment = TextFilter.removeErrorText(colorComment);

		// Colour/size comment textarea in the fourth panel.
		String sizeColorTextAreaXpath = "//div[@class='bmm-c-panel'][4]//textarea";
		// Cleared first so the new text replaces whatever the field held.
		driver.findElement(By.xpath(sizeColorTextAreaXpath)).clear();
		inputText(By.xpath(sizeColorTextAreaXpath), colorComment);

		getLog().getLogger().info("wrote color and size comment");
	}

	// Write the stock amount, or set the stock of given colors/sizes.
	public void writeStock(List<String> amounts) {
		interval();

		// The targeted color and size
		String tergetColor = null;
		String tergetSize = null;
		String count = null;

		for(String amount:amounts) {
			// Formats: "5" writes the total stock; "red,M" sets that row out of stock; "red,M,3"
			// sets it in stock with count 3. Any other number of fields is ignored.
			String[] values = amount.split(",");
			// Only a count: write it directly as the stock amount.
			if (values.length == 1) {
				try {
					inputText(By.xpath("//div[@class='sell-amount-input']/input"), values[0]);
					getLog().getLogger().info("wrote Stock");
				} catch (Exception e) {
					getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
					throw new MyException(21, String.format(
							"数量の入力中にエラーが発生しました。数量の入力方法に誤りがないかご確認ください。\n「%s」",
							values[0]));
				}
				continue;
			}

			// Color and size (and optionally a count) are given; set them in the stock table.
			try {
				if (values.length == 2) {
					// Color and size only: mark that row out of stock.
					tergetColor = values[0].trim().toLowerCase();
					tergetSize = values[1].trim().toLowerCase();
					getLog().getLogger().info("color=" + tergetColor + " size=" + tergetSize);

					selectRemoveStock(tergetColor, tergetSize);
				} else if (values.length == 3) {
					// Color, size and count: set that row in stock with the count.
					tergetColor = values[0].trim().toLowerCase();
					tergetSize = values[1].trim().toLowerCase();
					// The count goes through Item.toIntPric and back to text before it is typed.
					count = String.valueOf(Item.toIntPric(values[2]));
					selectStockAmount(tergetColor,tergetSize,count);
					getLog().getLogger().info("InStock:"+amount);
				}
			} catch (Exception e) {
				getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
				throw new MyException(21, "在庫の設定中にエラーが発生しました。\n在庫設定の入力方法に誤りがないかご確認ください。「" + amount
						+ "」\nhttps://help.example/stock");
			}
		}
	}

	// Mark the targeted color and size "在庫なし" (out of stock).
	private void selectRemoveStock(String tergetColor, String tergetSize) {
		List<WebElement> tableRow = driver.findElements(By.xpath("//p[text()='販売可否/在庫']/../../..//tr"));

		String color = null;
		// Row 0 is skipped as the header. A blank color cell keeps the previous row's color, so
		// rows "Red|S" then "|M" give red/m for the second row.
		for (int j = 1; j < tableRow.size(); j++) {
			// Each table line holds a color, size, and a stock select box.
			List<WebElement> elms = tableRow.get(j).findElements(By.xpath("./td"));
			// Color (inherits the previous row's color when blank)
			String rowColor = elms.get(0).getText();
			if (rowColor != null && rowColor.length() > 0) {
				color = rowColor.trim().toLowerCase();
			}

			// Size, normalized by Item.toSmallNumber
			String rowSize = Item.toSmallNumber(elms.get(1).getText().trim().toLowerCase());

			// Only the row side is normalized here: its color is lower-cased and its size goes
			// through Item.toSmallNumber. The targets were lower-cased by writeStock. Only the
			// first matching row is changed.
			if (!tergetColor.equals(color) || !tergetSize.equals(rowSize)) {
				continue;
			}

			// Scroll the target row into view before opening its select box.
			moveToElement(elms.get(0));
			// Open the stock select box.
			elms.get(2).click();
			sleep(300);

			// Choose 在庫なし (out of stock) from the dropdown; writeStock reports a failure.
			if (!selectByDropDownMatchLabel("在庫なし")) {
				throw new IllegalStateException("在庫なし");
			}
			break;
		}
	}

	// Select in stock and input the stock amount.
	private void selectStockAmount(String tergetColor, String tergetSize, String amount) {
		List<WebElement> tableRow = driver.findElements(By.xpath("//p[text()='販売可否/在庫']/../../..//tr"));
		String color = null;
		for (int j = 1; j < tableRow.size(); j++) {
			// Each table line holds a color, size, and a stock select box.
			List<WebElement> elms = tableRow.get(j).findElements(By.xpath("./td"));
			// Color (inherits the previous row's color when blank)
			String rowColor = elms.get(0).getText();
			if (rowColor != null && rowColor.length() > 0) {
				color = rowColor.trim().toLowerCase();
			}

			// Size, normalized by Item.toSmallNumber
			String rowSize = Item.toSmallNumber(elms.get(1).getText().trim().toLowerCase());

			if (!tergetColor.equals(color) || !tergetSize.equals(rowSize)) {
				continue;
			}

			try {
				// Choose 手元に在庫あり (in stock) for the targeted row.
				elms.get(2).click();
				interval();
				if (!selectByDropDownMatchLabel("手元に在庫あり")) {
					throw new IllegalStateException("手元に在庫あり");
				}
				interval();

				// Write the amount into the row's amount input.
				WebElement elm = driver.findElement(By.xpath("//p[text()='販売可否/在庫']/../../..//tr[" + j + "]/td[4]/input"));
				elm.sendKeys(amount);
				break;
			}catch(Exception e) {
				// writeStock reports the failure.
				throw e;
			}
		}
	}

	public void colorSizeIsMust(boolean want) {
		WebElement element = driver.findElement(By.xpath("//*[text()='連絡事項']/../../../..//input[@class='bmm-c-checkbox__input']"));
		// Clicks only when the current state differs, so calling twice with the same value leaves
		// the box as wanted.
		if (element.isSelected()) {
			if(want == false) {
				// Currently checked; un-check when not wanted.
				clickElementByJavascript(element);
			}
		} else {
			if(want == true) {
				// Currently unchecked; check when wanted.
				clickElementByJavascript(element);
			}
		}
		interval();
	}

	public void selectMethod(ArrayList<String> shippingNames) {
		// Scroll to the shipping-method panel.
		moveToPanel("配送方法");

		// Strip parentheses and whitespace so names written slightly differently still match.
		String regex = "[（）()　\\s\\n]";

		// Used as is only when the panel has no method rows. Otherwise it is replaced below by the
		// list of offered names.
		String message = "BUYMAで配送方法を追加してください。\n→ https://www.almevan.com/my/shipping_methods/";

		for(String shippingName:shippingNames) {
			List<String> methodNames = new ArrayList<>();
			boolean result = false;
			shippingName = shippingName.replaceAll(regex, "");
			// Skip empty names.
			if (shippingName.length() == 0) {
				continue;
			}

			List<WebElement> elms = driver.findElements(By.xpath("//p[text()='配送方法']/../../..//tr/td[2]"));

			// Compare with the method names ALMEVAN offers.
			for (WebElement elm : elms) {
				String elmText = elm.getText();
				elmText = elmText.replaceAll(regex, "");
				methodNames.add(elmText);

				// Exact match after stripping. The first equal row wins, so duplicate names always
				// pick the earlier row.
				if (elmText.equals(shippingName)) {
					// Click the matching method row.
					clickElementByJavascript(elm.findElement(By.xpath("..")));
					getLog().getLogger().info("Selected:" + elmText);
					result = true;
					break;
				}
			}

			// The name does not match any offered method.
			if (result == false) {
				if (elms.size() == 0) {
					// No shipping methods registered at ALMEVAN.
					throw new MyException(20, message);
				}
				// When Config.isDisplay() is false, an unmatched name ends the method without an
				// error, and the remaining names are not tried.
				if (Config.isDisplay() == false) {
					return;
				}

				// List the available method names for the user.
				message = "「" + shippingName + "」は選択可能な配送方法と一致しませんでした。\n"
						+ "次の中から配送方法名を出品シートに入力してください。\n";
				for (String methodName : methodNames) {
					message += "「" + methodName + "」\n";
				}
				message += "\n"
						+ "同じ名前の配送方法名は初めに表示されている配送方法名が選択されます。\n"
						+ "配送方法名を区別するために「補足説明」を追加して他の配送方法名と違う名前にしてください。\n"
						+ "配送方法の追加と編集はBUYMAの配送方法管理から行えます。\n"
						+ "→ https://www.almevan.com/my/shipping_methods/\n\n"
						+ "配送方法の入力方法はこちらをご確認ください\n"
						+ "→ https://help.example/shipping";
				throw new MyException(20, message);
			}
		}
	}

	// Scroll to the panel titled `text`; false if not found.
	public boolean moveToPanel(String text) {
		// Title element of the panel.
		String TheardPanelXpath = "//p[@class='bmm-c-summary__ttl' and text()='" + text +"']";
		List<WebElement> elms = driver.findElements(By.xpath(TheardPanelXpath));
		for(WebElement elm:elms) {
			moveToElement(elm);
			interval();
			return true;
		}
		return false;
	}

	// Set the deadline on ALMEVAN (delegates to DeadlineHandler).
	public void writeDeadLine(String date) {
		// Scroll to the shop name panel first.
		moveToPanel("買付先ショップ名");

		try {
			DeadlineHandler deadlineHandler = new DeadlineHandler(driver);
			deadlineHandler.selectDeadline(date);

		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(7, "購入期限の入力中にエラーが発生しました。購入期限は本日から最大89日です。入力に誤りがないかご確認ください。" + date);
		}

	}

	public void selectLocation(String targetName, Country country) {
		// Domestic unless overseas
		String value = "domestic";
		if (country.isOverSee()) {
			value = "overseas";
		}

		String radioButtonXpath = "//p[text()='" + targetName + "']/../../..//input[@value='" + value + "']";
		WebElement radioButton = driver.findElement(By.xpath(radioButtonXpath));
		clickElementByJavascript(radioButton);

		// Select boxes of the location panel.
		String selectBoxXpath = "//p[text()='" + targetName + "']/../../..//div[@class='Select-control']";
		// Option with the given text inside the location panel.
		String selectTextXpath = "//p[text()='%s']/../../..//*[text()='%s']";

		try {
			// Open the area dropdown.
			driver.findElements(By.xpath(selectBoxXpath)).get(0).click();
			interval();
			// Pick the matching option.
			driver.findElements(By.xpath(String.format(selectTextXpath, targetName, country.getArea())))
					.get(0).click();
			interval();
		} catch (Exception e) {
			throw new MyException(9, String.format(baseErrorMessage, targetName, country.getArea()));
		}

		// Select the country.
		if(country.getCountry() == null) {
			return;
		}

		List<WebElement> selectBoxElements = driver.findElements(By.xpath(selectBoxXpath));
		// Country and detail area use the second and third select boxes. If those have not
		// appeared, the earlier choice stands.
		if(selectBoxElements.size() < 2) {
			// No country select box: keep the area.
			return;
		}

		try {
			// Open the country dropdown.
			driver.findElements(By.xpath(selectBoxXpath)).get(1).click();

			// Wait up to six seconds for the options; a country not offered fails the get below.
			for (int i = 0; i < 20 && driver.findElements(By.xpath(String.format(selectTextXpath, targetName, country.getCountry()))).size() == 0; i++) {
				interval();
			}
			driver.findElements(By.xpath(String.format(selectTextXpath, targetName, country.getCountry()))).get(0).click();
			interval();
		} catch (Exception e) {
			throw new MyException(9, String.format(baseErrorMessage, targetName, country.getCountry()));
		}

		//Select the detailed area
		try {
			// Here "選択なし" (not "指定なし") means no detail area.
			if(country.getLocal() == null || country.getLocal().equals("選択なし")) {
				return;
			}

			selectBoxElements = driver.findElements(By.xpath(selectBoxXpath));
			if(selectBoxElements.size() < 3) {
				// No detail-area select box: keep the country.
				return;
			}

			// Open the detail-area dropdown.
			selectBoxElements.get(2).click();
			interval();
			driver.findElements(By.xpath(String.format(selectTextXpath, targetName, country.getLocal()))).get(0).click();
			interval();

		} catch (Exception e) {
			throw new MyException(9, String.format(baseErrorMessage, targetName, country.getLocal()));
		}
	}

	public void selectImportFrom(Country country) {
		try {
			// A MyException from selectLocation already carries the field-specific message, so it
			// passes through.
			selectLocation("買付地", country);

		} catch (MyException e) {
			throw e;
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(9, "買付け地の入力中にエラーが発生しました。入力に誤りがあります。\n出品シートのドロップダウンメニューから再度選択してください。");
		}

	}

	/**
	 * Write the buying shop name.
	 */
	public void writeShopName(String store) {
		try {
			if (store == null || store.isEmpty()) {
				return;
			}

			interval();

			// Buying shop name input.
			String purchaseShopNameXpath = "//p[text()='買付先ショップ名']/../../..//input";
			inputText(By.xpath(purchaseShopNameXpath), store);
			getLog().getLogger().info("Set shop name " + store);
			interval();

			scroll(100);

		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(10, "買付先ショップ名の入力中にエラーが発生しました。入力内容に誤りがないかご確認ください。");
		}

	}


	// Set the shipping location.
	public void selectShipFrom(Country country) {
		// Scroll to the shipping location panel.
		moveToPanel("発送地");

		try {
			selectLocation("発送地", country);

		}  catch (MyException e) {
			// selectLocation names the 買付け地 column; this is the 発送地 one.
			throw new MyException(11, e.getMessage());
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(11, "発送地の入力中にエラーが発生しました。入力に誤りがあります。\n出品シートのドロップダウンメニューから再度選択してください。");
		}
	}

	public void writePrice(int price) {
		try {
		// Scroll near the price input.
		moveToPanel("関税");

		inputText(By.xpath("//p[text()='商品価格']/../../..//input"), String.valueOf(price));
		interval();
		getLog().getLogger().info("Write price:" + price);
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(18, "価格の入力中にエラーが発生しました。入力内容に誤りがないかご確認ください。「" + price + "」");
		}
	}

	public void setReferencePrice(int price, int refPrice) {
		// Reference-price panel.
		moveToPanel("参考価格/通常出品価格");

		// 0 means no reference price. The panel has been scrolled to either way.
		if(refPrice == 0) {
			getLog().getLogger().info("No ReferencePrice.");
			return;
		}

		// For example, with price 10000 and getNotShipDiscountA() 500, a refPrice below 9500 is
		// skipped with a warning, not an error.
		if(refPrice < price - Config.getNotShipDiscountA()) {
			getLog().getLogger().warning("Set reference price " +  refPrice + " is lower than price " + price);
			return;
		}

		try {
			// "参考価格" radio button.
			String radioButtonXpath = "//span[text()='参考価格']/..";
			click(By.xpath(radioButtonXpath));
			interval();

			inputText(By.xpath("//p[text()='参考価格/通常出品価格']/../../..//input[@class='bmm-c-text-field bmm-c-text-field--half-size-char']"), String.valueOf(refPrice));
			interval();
			getLog().getLogger().info("ReferencePrice is " + refPrice);
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(19, "参考価格の入力中にエラーが発生しました。入力内容に誤りがないかご確認ください。「" + refPrice + "」");
		}
	}

	/**
	 * Write the buying shop domains and URLs into the 買付先メモ rows.
	 * @param writeBuying whether to write buying URLs
	 */
	protected void writeBuyingInfo(Boolean writeBuying, String buyingUrls) {

		if(writeBuying == false) {
			return;
		}

		moveToPanel("買付先メモ");

		// Keywords of sites whose URLs are not written.
		String BLACK_LIST[] =
			{"bonanza","jollychic","rakuten","amazon","shopping.yahoo.","dena-ec","netsea","moshimo","speed-trade","ebay","auction",
				"marketplace.asos","sammydress","wholesale7","rosegal","dear-lover","onecases","fusionswag","lovelywholesale","sheinside",
				"shein.com", "aliexpress", "kenex", "netsea","facebook", "bidders", "modaqueen", "miraitonya","taobao","lovedesignerbags",
				"yourfashionmojo", "q0010", "fashion58", "romwe", "alibaba", "jomashop", "g6range","zaful", "dhgate", "joli.sg", "fabrixquare",
				"ticwatches", "designerposhwatches"
					};

		// Skip the memo entirely when any URL contains a listed keyword.
		for(String keyword:BLACK_LIST) {
			// A case-sensitive substring test over the whole comma-joined string. One listed
			// keyword in any URL skips every URL.
			if (buyingUrls.indexOf(keyword) != -1) {
				getLog().getLogger().info("black list keyword:" + keyword);
				return;
			}
		}

		String[] urls = buyingUrls.split(",");
		getLog().getLogger().info("buying url count:" + urls.length);
		// Index of the first input of the current row.
		int con = 0;
		// Current memo row.
		int line = 0;
		for(String url:urls) {
			scroll(200);
			// Three inputs per row.
			con = line*3;
			String[] words = url.split("/");
			if(words.length > 2) {
				// Domain without "www.".
				String domain = words[2].replace("www.", "");

				List<WebElement> elms = driver.findElements(By.xpath("//p[text()='買付先メモ']/../../..//input[@class='bmm-c-text-field']"));
				moveToElement(elms.get(con));
				// Write the domain into the first input of the row.
				elms.get(con).sendKeys(domain);

				// Write the URL into the second input of the row.
				elms.get(con+1).sendKeys(url);
			}

			// Add another row when more URLs follow.
			line +=1;
			// A new row is added only while more URLs follow, so the last URL adds none.
			if(urls.length > line) {
				driver.findElement(By.xpath("//*[text()='買付先メモを追加']")).click();
				sleep(100);
			}
		}
	}


	// Whether the page has the 品番/識別メモ form.
	private boolean hasStyleForm() {
		if (driver.findElements(By.xpath("//p[text()='品番/識別メモ']")).size() == 0) {
			return false;
		}
		return true;
	}

	// Write the style numbers / identification memos.
	public void writeStylelNo(String brandName, List<String> stylesNo) {

		// Scroll to the memo panel.
		moveToPanel("品番/識別メモ");

		String NobrandCanNotSelectStyleNo = "BUYMAに登録されていないブランドで型番メモの入力はできません。他の項目をご利用ください。";
		// Checked before the try, so items without a brand skip the memos silently.
		// NobrandCanNotSelectStyleNo is used only for "!" brands.
		if(isNobrand(brandName)) {
			return;
		}

		try {

			// Skip when there are no style numbers.
			if (stylesNo == null) {
				return;
			}

			// Brands marked with "!" cannot take style numbers.
			if(brandName.replace("！", "!").indexOf("!") != -1) {
				throw new Exception();
			}

			for (int i = 0; i < stylesNo.size(); i++) {

				// Add a row for every entry after the first.
				if (i > 0) {
					scroll(250);
					findElementsByName("品番を追加").get(0).click();
					interval();
				}

				String line = stylesNo.get(i).trim();

				if(line.length() > 0) {
					line = TextFilter.removeErrorText(line);
				}
				// Without a second value, use the same value for both inputs.
				if(line.indexOf(",") == -1) {
					// "ABC" becomes "ABC,ABC". "A,B,C" writes only A and B.
					line = line + "," + line;
				}

				String[] styleMemo = line.split(",");

				// Row position.
				int lineNum = i + 1;

				// An empty entry becomes ",", which split turns into an empty array. Its row stays
				// blank, although for i > 0 it was already added above.
				if(styleMemo.length == 0) {
					continue;
				}

				inputText(By.xpath("//div[contains(@class, 'sell-model-number-table')]//tbody/tr[" + lineNum + "]/td[1]/input"), styleMemo[0]);
				interval();
				inputText(By.xpath("//div[contains(@class, 'sell-model-number-table')]//tbody/tr[" + lineNum + "]/td[2]/input"), styleMemo[1]);
				interval();
			}
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);

			// The message depends on whether the 品番/識別メモ form is on the page at all.
			if (!hasStyleForm()) {
				// No style-number form on the page.
				if (brandName.replace("！", "!").indexOf("!") != -1) {
					throw new MyException(22, NobrandCanNotSelectStyleNo);
				}
				throw new MyException(22, "型番、識別メモの入力中にエラーが発生しました。\nブランドの選択ができていない可能性があります。出品シートからブランド名を選択し直してください。\nまた、出品中にBUYMAの画面でブランドを選択できているかご確認ください。\nBUYMAに登録されていないブランドやノーブランドで型番の設定は行えません。");
			} else {
				throw new MyException(22, "型番、識別メモの入力中にエラーが発生しました。入力方法に誤りがないかご確認ください。https://help.example/style-number");
			}
		}
		scroll(300);
	}

	// Configure import duties. "お客様負担" keeps the default; otherwise 関税込み is selected,
	// and for "購入者申請時、全額負担" that option too.
	public void selectTariff(String tariff) {

		// Duty panel
		moveToPanel("関税");

		try {
			getLog().getLogger().info("[Tariff]" + tariff);

			// 【お客様負担】
			if (tariff.equals("お客様負担")) {
				// Exact comparison. Any other value, including unknown ones, selects 関税込み.
				return;
			}

			// 関税込み (duties included)
			findElementsByName("関税込み (購入者の関税負担なし)").get(0).click();
			interval();

			// 購入者申請時、全額負担
			if (tariff.equals("購入者申請時、全額負担")) {
				findElementsByName(tariff).get(0).click();
			}
			interval();

		} catch (Exception e) {
			getLog().getLogger().warning("SalePage.selectTariff() has error");
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(23, "関税の設定中にエラーが発生しました。入力内容に誤りがないかご確認ください。「" + tariff + "」");
		}
	}

	// Write an exhibition memo (出品メモ).
	public void writeMemo(String memo) {

		interval();

		// Memo panel
		moveToPanel("品番/識別メモ");

		try {
			inputText(By.xpath("//p[text()='出品メモ']/../../..//textarea"), String.valueOf(memo));
			interval();
			getLog().getLogger().info("Write memo " +  memo);
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(24, "メモの入力中にエラーが発生しました。特殊文字などBUYMAで利用できない文字を使っていないかご確認ください。");
		}
	}

	// Read the error messages shown by ALMEVAN.
	public String readErrorMessages() {
		String message = "";
		try {
			// Messages are shown in the "bmm-c-box--alert" boxes.
			List<WebElement> elements = driver.findElements(By.xpath("//div[@class=\"bmm-c-box--alert\"]"));
			for(int i = 0; i < elements.size(); i++) {
				message += "\n" + elements.get(i).getText();
			}
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
		}

		return message;
	}

	private boolean isComplete(String keyword) {
		for (int j = 0; j < 30; j++) {
			interval();
			// Exactly one match counts as done, within up to 30 interval() polls.
			if (findElementsByConteinText(keyword).size() == 1) {
				return true;
			}
		}
		return false;
	}

	public int sale(String itemId) {
		interval();

		// Click to confirm the input.
		findElementsByConteinText("入力内容を確認する").get(0).click();

		// Click to publish.
		for (int i = 0; i < 15; i++) {
			interval();
			List<WebElement> elements = findElementsByConteinText("公開する");
			// If completion is not seen after this click, SALE_ERROR is returned without a
			// screenshot. The screenshot below is taken only when no 公開する button appeared within
			// 15 polls.
			if (elements.size() > 0) {
				elements.get(0).click();
				if (isComplete("出品が完了しました")) {
					return SALE_SUCCESS;
				}
				return SALE_ERROR;
			}
		}

		// Failed, save a screen-shot.
		File screenShot = new File(Config.ERROR_IMG_FOLDER + File.separator + itemId + "-sale-error.png");
		takeScreenShot(screenShot);
		return SALE_ERROR;
	}

	public int save() {
		try {
			int is_draft = DRAFT_ERROR;
			// Click to save as a draft.
			for (int i = 0; i < 15; i++) {
				interval();
				List<WebElement> elms = findElementsByConteinText("下書き保存する");
				// Exactly one button must be present. If there never is, the completion wait below
				// still runs and ends in DRAFT_ERROR.
				if (elms.size() == 1) {
					// Disable the page's alert before clicking save.
					disableAlart();
					elms.get(0).click();
					break;
				}
			}

			if (isComplete("下書きの保存が完了しました")) {
				return DRAFT_SUCCESS;
			}

			return is_draft;
		} catch (Exception e) {
			getLog().getLogger().warning("save as draft error");
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			return DRAFT_ERROR;
		}
	}

	private boolean isSized() {
		List<WebElement> elms = driver.findElements(By.xpath("//*[contains(text(), 'サイズ情報を自動で反映')]"));
		for(WebElement elm:elms) {
			return true;
		}
		return false;
	}

	// Select the colors and sizes.
	public void selectColorSize(ColorSize colorSize) {
		// Color/size helper bound to this page's driver.
		SizeColor sizeColor = new SizeColor();
		sizeColor.setDriver(driver);

		moveToPanel("色・サイズ");
		scroll(200);

		try {
			// Select the colors.
			sizeColor.selectColors(colorSize.getColorList());

		} catch (MyException e){
			throw e;
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(String.format(baseErrorMessageWithUrl, "色", colorSize.getColorList().toString(), "https://help.example/color"));
		}

		// Re-locate the panel (it may shift after color edits).
		moveToPanel("色・サイズ");
		scroll(200);

		// Skip sizes when ALMEVAN fills in the size information automatically.
		if(isSized() == true) {
			return;
		}

		try {
			sizeColor.selectSizes(colorSize.getSizeList());

		} catch (MyException e){
			throw e;
		} catch (Exception e) {
			getLog().getLogger().log(Level.WARNING, e.getMessage(), e);
			throw new MyException(String.format("%sの入力中にエラーが発生しました。入力内容に誤りがないかご確認ください。\n%s\n参考ページ：%s",
					"サイズ", colorSize.getSizeList().toString(), "https://help.example/size"));
		}
	}
}
