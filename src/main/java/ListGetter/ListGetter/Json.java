/*
 * Loads two JSON settings files with Jackson. getItem turns the file at Config.ITEM_CONFIG_File
 * into an Item, and getConfig turns the file at Config.CONFIG_File into a Config. The constructor
 * calls both, so creating an instance reads the files at once. The parsed item tree is kept in
 * configItemNode, so later getItem calls build a new Item from memory without reading the file.
 * getConfig reuses its Config once the rate is set.
 */
package ListGetter.ListGetter;

import com.almevan.Item;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JFrame;

public class Json {

	private Item item = null;

	private Config config = null;

	/**
	 * Set on the first successful read. Null means the item file has not been parsed yet.
	 */
	private JsonNode configItemNode = null;
	private JFrame frame = new JFrame();

	public static void main(String[] args) throws JsonProcessingException {

		Json main = new Json();
		main.getItem();
		main.getConfig();

	}

	/*
	 * constructor 初期化処理はここで行う
	 */
	public Json() {
		this.item = getItem();
		this.config = getConfig();
	}

	/*
	 * configuration of set value for almevan
	 */
	public Item getItem() {

		Item item = null;
		try {

			// configItemNode が読み込み済みならそれを使う
			if (configItemNode != null) {

				ObjectMapper mapper = new ObjectMapper();
				item = mapper.readValue(configItemNode.toString(), Item.class);

			} else {
				System.out.println("[item config file]" + Config.ITEM_CONFIG_File);

				// nodeの生成
				File file = new File(Config.ITEM_CONFIG_File);
				// A missing file makes getItem return null instead of throwing. configItemNode
				// stays null, so the next call checks the file again.
				if (!file.exists()) {
					System.out.println("Not found " + file.getAbsolutePath());
				} else {
					// JacksonAPIを使用してJSONを読み込み
					configItemNode = new ObjectMapper().readTree(file);

					ObjectMapper mapper = new ObjectMapper();
					item = mapper.readValue(configItemNode.toString(), Item.class);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return item;
	}

	/*
	 * config setting of application
	 */
	public Config getConfig() {
		// A Config without a rate counts as not loaded, so the file is read again.
		if (config != null && config.getRate() != null) {
			return config;
		} else {

			System.out.println("[config file]" + Config.CONFIG_File);

			File configFile = new File(Config.CONFIG_File);
			if (!configFile.exists()) {
				System.out.println("Not found " + configFile.getAbsolutePath());
				// Returns the current value, which is null on a first load.
				return config;
			}

			try {
				// JacksonAPIを使用してJSONを読み込み
				JsonNode configJsonNode = new ObjectMapper().readTree(configFile);

				ObjectMapper mapper = new ObjectMapper();

				// config設定
				config = mapper.readValue(configJsonNode.toString(), Config.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	public static void export(String fileName, String message) {
		try {
			File file = new File(fileName);
			// false opens the file for overwriting, so each call replaces its previous content
			// instead of adding to it.
			BufferedWriter bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
			bufferedWriter.write(message);
			bufferedWriter.newLine();
			bufferedWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
