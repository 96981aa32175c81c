package com.almevan.newDisplayTool;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import com.almevan.Option;

/**
 * The tools' folders and files, under the ALMEVAN folder that the list tool resolves (the chosen
 * home folder, else the desktop's), and the listing tool's settings.
 */
public class Config {
	public static final File ALMEVAN_FOLDER = ListGetter.ListGetter.Config.ALMEVAN_FOLDER;
	public static final File CONFIG_FOLDER = new File(ALMEVAN_FOLDER, "config");
	public static final File TEMPLATE_FOLDER = new File(ListGetter.ListGetter.Config.TEMPLATE_FOLDER);
	public static final File STOCK_FOLDER = new File(ALMEVAN_FOLDER, "stock");
	public static final File STOCK_CONFIG_FILE = new File(CONFIG_FOLDER, "stock.json");
	/** The item folders (one per sheet row, named in column A) with the images to list. */
	public static final File DISPLAY_FOLDER = new File(ALMEVAN_FOLDER, "出品");
	public static final File FINISH_FOLDER = new File(ALMEVAN_FOLDER, "出品済み");
	public static final File ERROR_FOLDER = new File(ALMEVAN_FOLDER, "エラー");
	public static final File ERROR_IMG_FOLDER = new File(ERROR_FOLDER, "img");
	public static final File ERROR_LOG_FOLDER = new File(ERROR_FOLDER, "log");
	/** The listing tool's settings: mail, sheet, 出品 or 下書き, 重複チェック:N, 非常時モード:true|false. */
	public static final File CONFIG_FILE = new File(CONFIG_FOLDER, "newDisplayTool.txt");

	private static String newItemCsv = "";
	private static boolean display = true;
	private static int duplicateDateRange = 30;
	private static boolean headlssMode;

	/** Makes the folders the tools work in, where they are missing. */
	public static void fileMaker() {
		for (File folder : new File[] { CONFIG_FOLDER, TEMPLATE_FOLDER, DISPLAY_FOLDER, ERROR_IMG_FOLDER }) {
			folder.mkdirs();
		}
	}

	/** Makes the template of that name with that text, where it is missing. */
	public static void createTemplateFile(String name, String text) {
		File template = new File(TEMPLATE_FOLDER, name);
		if (!template.exists()) {
			Option.createFile(template, text);
		}
	}

	/** Reads the listing tool's settings and gives the mail they hold ("" without them). */
	public static String readUserInfo() {
		List<String> lines;
		try {
			lines = Files.readAllLines(CONFIG_FILE.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
		for (String line : lines) {
			if (line.startsWith("重複チェック:")) {
				setDuplicateDateRange(line.substring(7));
			} else if (line.startsWith("非常時モード:")) {
				headlssMode = Boolean.parseBoolean(line.substring(7).trim());
			}
		}
		newItemCsv = lines.size() > 1 ? lines.get(1) : "";
		display = lines.size() <= 2 || !lines.get(2).equals("下書き");
		return lines.isEmpty() ? "" : lines.get(0);
	}

	public static String getNewItemCsv() {
		return newItemCsv;
	}

	public static boolean isDisplay() {
		return display;
	}

	public static void setDisplay(boolean display) {
		Config.display = display;
	}

	/** Items whose buying URL was listed within this many days are not listed again. */
	public static int getDuplicateDateRange() {
		return duplicateDateRange;
	}

	public static void setDuplicateDateRange(String days) {
		duplicateDateRange = Item.toIntPric(days);
	}

	public static boolean isHeadlssMode() {
		return headlssMode;
	}

	public static void setHeadlssMode(boolean headlssMode) {
		Config.headlssMode = headlssMode;
	}

	/** How far the reference price may lie under the price; no setting makes it other than 0. */
	public static int getNotShipDiscountA() {
		return 0;
	}
}
