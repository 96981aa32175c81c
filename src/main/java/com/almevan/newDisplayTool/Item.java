package com.almevan.newDisplayTool;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import net.dalledor.api.ApiDtos;

/** One of the user's listed items: its ALMEVAN id and its buying URLs (comma separated). */
public class Item {
	private final String itemId;
	private final String buying;

	private Item(String itemId, String buying) {
		this.itemId = itemId;
		this.buying = buying == null ? "" : buying;
	}

	public static ArrayList<Item> toItems(List<ApiDtos.Item> items) {
		ArrayList<Item> list = new ArrayList<>();
		for (ApiDtos.Item item : items) {
			list.add(new Item(item.itemId(), item.buyingUrl()));
		}
		return list;
	}

	public String getItemId() {
		return itemId;
	}

	public String getBuying() {
		return buying;
	}

	/**
	 * The whole number the text writes, its other characters and any decimal fraction dropped
	 * ("¥1,200" gives 1200, "262500.0" gives 262500); 0 without digits.
	 */
	public static int toIntPric(String text) {
		String digits = text == null ? "" : text.trim().replaceAll("\\.\\d*$", "").replaceAll("[^0-9]", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/** The size label in half-width letters and digits without spaces ("ＵＫ ８" gives "UK8", "２３．５" gives "23.5"). */
	public static String toSmallNumber(String size) {
		return Normalizer.normalize(size, Normalizer.Form.NFKC).replaceAll("\\s", "");
	}
}
