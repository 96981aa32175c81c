/*
 * Fixed stock texts that ItemStockCsv compares the stock column against.
 */
package com.ixletra;

public class MyMessage {
	public static final String defaultError  = "取得失敗";
	public static final String doesNotSupport  = "このサイトは対応していません";
	public static final String isOutOfStock = "在庫切れ";
}
