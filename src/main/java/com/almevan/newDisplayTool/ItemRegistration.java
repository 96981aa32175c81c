package com.almevan.newDisplayTool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dalledor.api.ApiException;

/**
 * Items listed on ALMEVAN whose registration with the API failed, by item folder: the next run
 * only registers them, so they are not listed twice.
 */
public class ItemRegistration {

	/** An item listed on ALMEVAN: its item id there and the listing's status. */
	public record Listed(String itemId, int status) {
	}

	/** The listed items, by item folder. */
	private static final Map<String, Listed> PENDING = new ConcurrentHashMap<>();

	/** Keeps the listed item until it is registered. */
	public static void pending(CsvItem item, String itemId, int status) {
		PENDING.put(item.folder, new Listed(itemId, status));
	}

	/** The listed item, taken off the waiting list, or null when none waits. */
	public static Listed registered(CsvItem item) {
		return PENDING.remove(item.folder);
	}

	public static boolean hasPending(CsvItem item) {
		return PENDING.containsKey(item.folder);
	}

	/** Marks the row as failed at the API, with the failure's message. */
	public static void failed(CsvItem item, ApiException exception) {
		item.status = SalePage.SALE_ERROR;
		item.lavel = hasPending(item) ? "登録待ち" : "API エラー";
		item.error = exception.getMessage();
	}

	/** Whether a run takes the row: checked and waiting, or listed and waiting for its registration. */
	public static boolean runnable(CsvItem item) {
		return item.status == SalePage.WAIT || hasPending(item);
	}
}
