package com.almevan.newDisplayTool;

import java.io.File;

/**
 * The tools' folders and files, under the ALMEVAN folder that the list tool resolves (the chosen
 * home folder, else the desktop's).
 */
public class Config {
	public static final File ALMEVAN_FOLDER = ListGetter.ListGetter.Config.ALMEVAN_FOLDER;
	public static final File CONFIG_FOLDER = new File(ALMEVAN_FOLDER, "config");
	public static final File STOCK_FOLDER = new File(ALMEVAN_FOLDER, "stock");
	public static final File STOCK_CONFIG_FILE = new File(CONFIG_FOLDER, "stock.json");

	/** Makes the folders the tools work in, where they are missing. */
	public static void fileMaker() {
		CONFIG_FOLDER.mkdirs();
	}
}
