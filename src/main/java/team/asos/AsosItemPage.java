/*
 * Scrapes one ASOS product page, found by its id, into a CsvItem for listing, or returns null when
 * the item should be skipped. readItem drives everything: it opens the page, retries while the
 * error page shows, rejects out-of-stock, real-leather and blacklisted items, then fills the name,
 * price, color, stock and size text, comment and URL, and downloads the images. Every step reads
 * through the inherited driver, so the page must stay on the item until readItem returns. The
 * class shares that driver when another object supplies it with setDriver.
 */
package team.asos;

import com.almevan.newDisplayTool.Config;
import com.almevan.newDisplayTool.CsvItem;
import com.almevan.newDisplayTool.Log;
import com.almevan.newDisplayTool.SalePage2018;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dalledor.api.ApiSession;
import net.monokoko.img.ImgDonwloader;
import org.selenium.Browser;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

@SuppressWarnings("deprecation")
public class AsosItemPage extends Browser {
	private Log log = new Log();
	/**
	 * Per-pound multiplier used in toAlmevanPrice.
	 */
	private Integer GBP_RATE = 155;
	/**
	 * Multiplier applied to the converted price before FEE is added; see the worked example in
	 * toAlmevanPrice.
	 */
	private double SALE_RATE = 1.3;
	private int FEE = 1400;
	/**
	 * Matched with find() against the lowercased product title, so a brand name anywhere in the
	 * title rejects the item; the alternatives must stay lowercase to match.
	 */
	private String BLACK_LIST_REGEX = "(allsaints|emelyn|ted baker|stradivairus|chuck taylor|burton menswear|superdry|converse|convserse|stradivarius|bershka|pull\\&bear|fred perry|oysho)";
	
	/**
	 * Stand-alone run that opens one fixed item id and logs the result; the finally block quits
	 * the browser and exits the JVM even when scraping fails.
	 */
	public static void main(String[] args) {
		AsosItemPage asosItemPage = new AsosItemPage();
		try{
			asosItemPage.startChrome(false);
			ApiSession.open(ApiSession.Product.DISPLAY, Config.readUserInfo());
			CsvItem csvItem = new CsvItem();
			csvItem.folder = "13150474";
			csvItem = asosItemPage.readItem(csvItem);
			if(csvItem == null) return;
			asosItemPage.log.getLogger().info(csvItem.toString());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			asosItemPage.driver.quit();
			System.exit(0);
		}
	}
	
	/**
	 * Returns null whenever the item is to be skipped; callers treat null as "discard this id".
	 * The checks run before any field is read, and the image download comes last, so skipped items
	 * never leave a folder behind.
	 */
	public CsvItem readItem(CsvItem csvItem){
		if(openPageById(csvItem.folder) == false) return null;
		if(isItemPage() == false) return null;
		//頁面出錯時重新載入
		while(isSomethingHappen()){
			System.out.println("something happen");
			click(By.linkText("TRY AGAIN"));
			sleep(10000);
			driver.navigate().refresh();
			sleep(10000);
		}
		if(isOutOfStock()) return null;
		if(isLeather()) return null;
		String name = readTitle();
		csvItem.itemName = shorten(name);
		// The blacklist is tested against the full title, not the shortened one, so a brand word
		// dropped by shorten is still caught.
		if(isExceptBrand(name)) return null;
		//讀取資料
		String price = readPrice();
		csvItem.memo = price;
		csvItem.priceA = toAlmevanPrice(price);
		csvItem.brand = readBrand();
		String enColor = readColor();
		// Pairs the session's color lookup for the English color with the English color itself,
		// separated by a comma.
		csvItem.colorLine = String.format("%s,%s", ApiSession.current().color(enColor), enColor);
		csvItem.ammount = readNoStockSize(enColor);
		csvItem.comment = readComment();
		csvItem.sizeComment = readStockSize()+"\n"+readSizeDesc();
		// readStockSize falls back to "ONE SIZE / FREE SIZE" when no in-stock option text was
		// found, so such items get the one-size line; otherwise the sizeLine set by the caller
		// stays.
		if(csvItem.sizeComment.indexOf("ONE SIZE") != -1) csvItem.sizeLine = "ONE SIZE,M";
		csvItem.url = driver.getCurrentUrl();
		//下載圖片
		saveImgUrls(csvItem.folder);
		log.getLogger().info(String.format("%s original price is %s", csvItem.folder, price));
		return csvItem;
	}

	private boolean isSomethingHappen() {
		// Detects the site's error page by a container heading whose text contains "something has
		// gone wrong", ignoring case.
		List<WebElement> elms = driver.findElements(By.xpath("//div[@class='container']/h1"));
		for(WebElement webElement : elms){
			String text = webElement.getText();
			if(text.toLowerCase().indexOf("something has gone wrong") != -1){
				return true;
			}
		}
		return false;
	}

	private boolean isItemPage() {
		sleep(1000);
		// Product URLs contain "prd", so any redirect away from a product page fails this check
		// after a short wait.
		String url = driver.getCurrentUrl();
		if(url.matches(".*prd.*")){
			return true;
		} else {
			log.getLogger().warning("this is not item page.");
			return false;
		}
	}

	/**
	 * 由商品名判斷是否為黑名單品牌
	 * @param name 商品名
	 */
	private boolean isExceptBrand(String name) {
		Pattern pattern = Pattern.compile(BLACK_LIST_REGEX);
		name = name.toLowerCase();
		Matcher matcher = pattern.matcher(name);
		if (matcher.find()) {
			System.err.println("this is except brand:"+name);
			return true;
		}
		return false;
	}

	private boolean isLeather() {
		// Throws if the description section is missing, because findElement is used rather than
		// findElements.
		String discription = driver.findElement(By.xpath("//section[@class='product-description']")).getText().toLowerCase();
		if(discription.indexOf("real leather") != -1){
			System.err.println("This is real leather");
			return true;
		}
		return false;
	}

	/**
	 * 當商品名 > 60,造成byte overflow縮短商品名
	 */
	private String shorten(String title) {
		// Drops leading words until the measured size is at most 60, so the end of the title is
		// kept; for example, a 70-unit title loses words from the front until it fits.
		int len = SalePage2018.getSize(title);
		while (len > 60) {
			title = removeHeadWord(title);
			len = SalePage2018.getSize(title);
		}
		return title;
	}

	private String removeHeadWord(String text) {
		// Keeps everything after the first space.
		int start = text.indexOf(" ") + 1;
		return text.substring(start);
	}

	/**
	 * Worked example: "£25" gives 25 × 155 = 3875, then 3875 × 1.3 = 5037.5, plus 1400 = 6437.5,
	 * rounded to the nearest 100 = 6400.0, returned as "6400". The input must already be a whole
	 * number, which readPrice ensures by cutting at the decimal point.
	 */
	private String toAlmevanPrice(String stingPrice) {
		int price = Integer.valueOf(stingPrice.replace("£",""));
		price *= GBP_RATE;
		double p = 0;
		System.out.println("-------priceMaker()---------");
		System.out.println("input:"+price);
		p = price * SALE_RATE;
		System.out.println("After bairtsu:"+p);
		p += FEE;
		int cut = 100;
		System.out.println("Add fee:"+p);
		p = Math.round(p / cut) * cut;
		System.out.println("Round:"+p);
		System.out.println("--------end--------");
		return String.valueOf(p).split("\\.")[0];
	}

	/** 以id開啟商品頁面，商品已下架時回傳false
	 * 
	 * @param id
	 */
	private boolean openPageById(String id) {
		// Remembers the URL before navigating, so an unchanged URL after loading means the id did
		// not resolve to a page.
		String url = driver.getCurrentUrl();
		String target = String.format("https://www.asos.com/prd/%s", id);
		driver.get(target);
		sleep(3000);
		if(url.equals(driver.getCurrentUrl())) {
			log.getLogger().warning(String.format("%s has closed", id));
			return false;
		}
		// A redirect to the home page also means the product is no longer listed.
		if(driver.getCurrentUrl().equals("https://www.asos.com/")){
			log.getLogger().warning(String.format("%s has closed", id));
			return false;
		}
		return true;
	}
	
	/** return "2\n(color),(size1),(size2),..." 缺貨的尺寸
	 */
	public String readNoStockSize(String color) {
		// Starts with "2" and the color, then appends each unavailable size; an option text such
		// as "UK 10 - Not available" becomes ",UK10".
		String stock = "2\n"+color;
		List<WebElement> elms = driver.findElements(By.xpath("//*[@id=\"product-size\"]/section/div/div[1]/div[2]/select//option[contains(text(), 'Not')]"));
		for(WebElement webElement: elms){
			stock += ","+webElement.getText().split(" - ")[0].replace(" ", "");
		}
		return stock;
	}
	
	/**ex:"【在庫あり】\n(size1)\n(size2)\n"
	 * 
	 */
	private String readStockSize() {
		// Options without "Not" are listed one per line, and blank options are skipped.
		String text = "【在庫あり】\n";
		List<WebElement> elms = driver.findElements(By.xpath("//*[@id=\"product-size\"]/section/div/div[1]/div[2]/select//option"));
		for(WebElement webElement : elms){
			String size = webElement.getText();
			if(size.indexOf("Not") == -1){
				if(size.length() != 0) text += size+"\n";
			}
		}
		// The reference comparison holds only when nothing was appended, because text then still
		// refers to the same literal.
		if(text == "【在庫あり】\n") text = "ONE SIZE / FREE SIZE\n";
		return text;
	}
	
	private String readSizeDesc() {
		// Expands the collapsed section first so the size-and-fit and about-me blocks can be read;
		// each block is added only if present.
		click( By.xpath("//*[text()='SHOW MORE']"));
		sleep(3000);
		String text = "";
		List<WebElement> elms = driver.findElements(By.xpath("//div[@class='size-and-fit']"));
		if(elms.size() != 0){
			text = elms.get(0).getText()+"\n";
		}
		elms = driver.findElements(By.xpath("//div[@class='about-me']"));
		if(elms.size() != 0){
			text += elms.get(0).getText()+"\n";
		}
		return text;
	}

	public boolean isOutOfStock() {
		// The presence of the out-of-stock label alone decides this; its text is not read.
		List<WebElement> elms = driver.findElements(By.xpath("//h3[@class='product-out-of-stock-label']"));
		if(elms.size() != 0){
			log.getLogger().warning("out of stock");
			return true;
		}
		log.getLogger().info("has stock");
		return false;
	}

	/**從頁面上抓取圖片的url，下載到商品的資料夾
	 * @param id 商品id
	 * 
	 */
	public void saveImgUrls(String id) {
		ArrayList<String> urls = new ArrayList<String>();
		String param = "?$XXL$&wid=800&fit=constrain";
		List<WebElement> webElements = driver.findElements(By.xpath("//li[contains(@class, 'image-thumbnail')]//img"));
		for(WebElement webElement : webElements){
			String url = webElement.getAttribute("src");
			if(url == null) continue;
			// Drops the original query string and requests a larger, width-limited image, then
			// skips URLs already collected so each image is downloaded once.
			url = url.split("\\?")[0]+param;
			System.out.println("url:"+url);
			if(urls.indexOf(url) == -1){
				System.out.println("->OK");
				urls.add(url);
			} else {
				System.out.print(":NG");
			}
		}
		// The folder is DISPLAY_FOLDER/id, the same path the caller deletes after a skip or a
		// completed listing.
		String imgFolderPath = Config.DISPLAY_FOLDER + File.separator + id + File.separator;
		new File(imgFolderPath).mkdir();
		sleep(500);
		ImgDonwloader.download(urls, imgFolderPath);
	}

	private String readComment() {
		return getText(By.xpath("//div[@class='product-description']"));
	}

	private String readColor() {
		return driver.findElement(By.xpath("//div[@id='product-colour']/section/div/div/span")).getText();
	}

	private String readBrand() {
		return "ASOS";
	}

	private String readPrice() {
		String price = getTextByXpath("//div[@id='product-price']/div/span[2]");
		// Keeps only the part before the decimal point, so "£25.00" becomes "£25" for
		// toAlmevanPrice.
		return price.split("\\.")[0];
	}

	private String readTitle() {
		return driver.findElement(By.xpath("//div[@id='aside-content']/div/h1")).getText();
	}

}
