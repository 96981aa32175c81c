/*
 * Builds the output location for a listing CSV and fills it. createFolder picks a folder name,
 * stores the folder and file paths in the static Config.LIST_FOLDER and Config.CSV_FILE, and keeps
 * the file path in csv. writeHeader then writes the column header once, and writeCsv appends one
 * comma-separated row per Item. Because csv stays null until createFolder runs, createFolder must
 * be called before the other two, and setSiteName must be called before createFolder because the
 * folder name is built from the site name. An item is skipped when its id already occurs anywhere
 * in the file.
 */
package ListGetter.ListGetter;

import com.almevan.Item;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public class Csv {

	ArrayList<String> rowList = new ArrayList<String>();

	private Config config = new Config();

	private String csv = null;

	private PriceMaker priceMaker = new PriceMaker();

	/**
	 * Kept across createFolder calls. Once it is set, later calls take the else branch of
	 * swichFolderName, where only the url condition renames it.
	 */
	private String folderName = null;

	private String siteName = null;

	public static void main(String[] args) {

		Csv csv = new Csv();

		System.out.println(csv.hasItemId("42194431"));

		csv.writeHeader();
	}

	/*
	 * create folder for output csv
	 */
	public void createFolder() {

		// Re-reads the config file through a fresh Json on every call, which replaces any Config
		// given to setConfig.
		config = readConfig();

		folderName = swichFolderName(siteName, folderName, config.getListFolderCondition());

		// creates listfolder
		Config.LIST_FOLDER = Config.ALMEVAN_FOLDER + File.separator + folderName;

		// The file is named after its folder. For example, folder name "shop_x" gives
		// ALMEVAN_FOLDER/shop_x/shop_x.csv.
		Config.CSV_FILE = Config.LIST_FOLDER + File.separator + folderName + ".csv";

		// mkdirs also creates missing parent folders, and it leaves an existing folder as it is,
		// so a rerun writes into the same place.
		new File(Config.LIST_FOLDER).mkdirs();

		System.out.println("Make LIST_FOLODER:" + Config.LIST_FOLDER);

		csv = Config.CSV_FILE;
		System.out.println("[csv]" + csv);


	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	/*
	 * swich output folder name by the listfolder condition:
	 * condition = site then listfolder = siteName,
	 * condition = tool then listfolder = siteName_MAIN_PANEL_DATE,
	 * condition = url then listfolder = siteName_dateTime
	 * (when a folder name is already set, only the url condition renames it,
	 * using the first 3 characters of siteName).
	 */
	private String swichFolderName(String siteName, String folderName, String condition) {

		// If the condition matches none of the three values, null is returned and the path segment
		// becomes the text "null".
		if (folderName == null) {
			if (condition.equals("site")) {
				folderName = siteName;
			} else if (condition.equals("tool")) {
				System.out.println("[MAIN_PANEL_DATE]" + MainPanel.MAIN_PANEL_DATE);
				folderName = siteName + "_" + MainPanel.MAIN_PANEL_DATE;

			} else if (condition.equals("url")) {
				folderName = siteName + "_" + Config.dateTime();
			}
		} else {
			if (condition.equals("url")) {
				// siteName must be at least 3 characters long, or substring throws
				// StringIndexOutOfBoundsException.
				folderName = siteName.substring(0, 3) + "_" + Config.dateTime();
			}
		}
		return folderName;
	}

	/*
	 * 商品押さえ期限 登録日より days 日後 yyyy/MM/dd
	 */
	private String toLimitDate(String days) {
		// Empty days leaves the limit column blank. Non-numeric text makes parseInt throw
		// NumberFormatException, which writeCsv does not catch. Example: "14" gives today plus 14
		// days as yyyy/MM/dd.
		if (days.length() == 0)
			return "";
		LocalDateTime d = LocalDateTime.now();
		LocalDateTime limitDate = d.plusDays(Integer.parseInt(days));
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy/MM/dd");
		System.out.println("limit date: " + limitDate.format(f));
		return limitDate.format(f);
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public Config readConfig() {
		Json json = new Json();
		return json.getConfig();
	}

	/*
	 * write the header
	 */
	public void writeHeader() {

		// header has already exists

		if (new File(csv).exists()) {
			System.out.println("[csv]" + csv + " has header.");
			return;
		}

		// Each of the 26 labels ends in a comma, so the header line ends with a trailing comma,
		// while item rows hold 26 fields without one. The order of the labels must match the
		// append order in writeCsv.
		ArrayList<String> list = new ArrayList<String>();
		list.add("＊フォルダ名,");
		list.add("＊商品名 (このセルの幅がBUYMAの６０文字前後です),");
		list.add("＊ブランド,");
		list.add("モデル・ライン,");
		list.add("＊カテゴリ,");
		list.add("商品コメント,");
		list.add("サイズ補足 説明,");
		list.add("購入期限,");
		list.add("仕入れ先URL,");
		list.add("＊買付け地,");
		list.add("ショップ名,");
		list.add("＊発送地,");
		list.add("連絡事項,");
		list.add("色の系統,");
		list.add("＊サイズ展開,");
		list.add("シーズン,");
		list.add("タグ,");
		list.add("テーマ,");
		list.add("＊価格,");
		list.add("参考価格,");
		list.add("＊配送方法名,");
		list.add("数量,");
		list.add("型番：メモ,");
		list.add("関税負担,");
		list.add("メモ,");
		list.add("仕入値,");

		String text = "";
		for (String string : list) {
			text = text + string;
		}

		try {
			// Opens the file in append mode with UTF-8. The exists check above has already
			// returned for an existing file, so this runs only for a new file and the header
			// becomes its first line.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csv, true), "UTF-8"));
			writer.append(text);
			writer.newLine();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when id occurs as a substring of any line, not only in the first column, so
	 * "123" inside "41234" also counts. A missing file raises FileNotFoundException, which is
	 * caught, so the result is false.
	 */
	private boolean hasItemId(String id) {
		try {

			FileReader fr = new FileReader(csv);
			BufferedReader br = new BufferedReader(fr);

			String line;
			while ((line = br.readLine()) != null) {

				if (line.indexOf(id) != -1) {
					System.out.println(line);
					return true;
				}
			}
			br.close();
			fr.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Trims the value and wraps it in double quotes, so a comma in the colour group or size stays
	 * inside one field.
	 */
	private String escape(String text) {

		text = "\"" + text.trim() + "\"";

		return text;

	}

	/*
	 * write the item
	 */
	public void writeCsv(Item item) {

		// Prevents a second row when the same item is written into the same file again.
		if (hasItemId(item.getId()))
			return;

		System.out.println("---item.csv---");

		try {

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csv, true), "UTF-8"));

			// 仕入価格ではなく、セール価格があれば、セール価格を設定する
			if (item.getSalePrice() != null && item.getSalePrice().length()>0 && !"0".equals(item.getSalePrice())) {
				// This changes the Item itself, so the last column (purchase price) also carries
				// the sale price instead of the original price.
				item.setPrice(item.getSalePrice());
			}
			
			// makePrice works on the price after the sale-price replacement. Its result fills the
			// price column, while the raw value goes to the last column.
			String price = priceMaker.makePrice(item.getPrice());

			// The id fills the first header column. The appends below follow the header order one
			// for one, with blank fields for the contact, reference price, model-number memo and
			// memo columns.
			writer.append(item.getId());
			writer.append(",");

			// "$BRAND" in the header template becomes the upper-cased brand, e.g. "[$BRAND] " with
			// brand "Gucci" gives "[GUCCI] " followed by the name.
			// Name, brand and model are quoted, so a comma in them stays in one field.
			String name = item.getHeader().replace("$BRAND", item.getBrand().toUpperCase()) + item.getName();
			writer.append("\"" + name + "\"");
			writer.append(",");

			writer.append("\"" + item.getBrand() + "\"");
			writer.append(",");

			writer.append("\"" + item.getModel() + "\"");
			writer.append(",");

			writer.append(item.getCategory());
			writer.append(",");

			writer.append("\"");
			writer.append(item.getComment());
			writer.append("\"");
			writer.append(",");

			writer.append("\"");
			writer.append(item.getColorDesc());
			writer.append("\"");
			writer.append(",");

			// Turns the day count into a date, or into an empty field when no count is set.
			writer.append(toLimitDate(item.getLimit()));
			writer.append(",");

			writer.append(item.getPageUrl());
			writer.append(",");

			writer.append(item.getBuyFrom());
			writer.append(",");

			writer.append(item.getShop());
			writer.append(",");

			writer.append(item.getShipFrom());
			writer.append(",");

			writer.append("");
			writer.append(",");

			writer.append(escape(item.getColorGroup()));
			writer.append(",");

			writer.append(escape(item.getSize()));
			writer.append(",");

			writer.append(item.getSeason());
			writer.append(",");

			writer.append("\"");
			writer.append(item.getTag());
			writer.append("\"");
			writer.append(",");
	
			writer.append(item.getTheme());
			writer.append(",");

			writer.append(price);
			writer.append(",");

			// 参考価格
			writer.append("");
			writer.append(",");

			writer.append("\"");
			writer.append(item.getShippingId());
			writer.append("\"");
			writer.append(",");

			writer.append(item.getAmount()); // 数量
			writer.append(",");

			// 型番：メモ
			writer.append("");
			writer.append(",");

			writer.append(item.getDuty());
			writer.append(",");

			// メモ
			writer.append("");
			writer.append(",");

			// 仕入れ値
			writer.append(item.getPrice());

			writer.newLine();

			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
