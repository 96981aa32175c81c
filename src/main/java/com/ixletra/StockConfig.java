package com.ixletra;

import java.io.File;
import java.io.IOException;

import com.almevan.newDisplayTool.Item;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The stock manager's settings, kept as JSON in Config.STOCK_CONFIG_FILE. The window stores the
 * request filter as withIn (公開から N 日以内) and fun (お気に入り N 個以上); the filter reads them as
 * getPublishInt and getFavoriteInt.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StockConfig {
	private String mail = "";
	private String pass = "";
	private String minDays = "";
	private String maxDays = "";
	private String exception_ids = "";
	private String exception_keywords = "";
	private String inStockTo = "出品する";
	private String extend = "";
	private String fun = "";
	private String withIn = "";
	private boolean headlessMode;
	private boolean stockCheck;
	private boolean stop;

	/** The saved settings; the defaults when the file cannot be read. */
	public static StockConfig readJsonFile(File file) {
		try {
			return new ObjectMapper().readValue(file, StockConfig.class);
		} catch (IOException e) {
			e.printStackTrace();
			return new StockConfig();
		}
	}

	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public String getMinDays() {
		return minDays;
	}
	public void setMinDays(String minDays) {
		this.minDays = minDays;
	}
	public String getMaxDays() {
		return maxDays;
	}
	public void setMaxDays(String maxDays) {
		this.maxDays = maxDays;
	}
	public String getException_ids() {
		return exception_ids;
	}
	public void setException_ids(String exception_ids) {
		this.exception_ids = exception_ids;
	}
	public String getException_keywords() {
		return exception_keywords;
	}
	public void setException_keywords(String exception_keywords) {
		this.exception_keywords = exception_keywords;
	}
	public String getInStockTo() {
		return inStockTo;
	}
	public void setInStockTo(String inStockTo) {
		this.inStockTo = inStockTo;
	}
	public String getExtend() {
		return extend;
	}
	public void setExtend(String extend) {
		this.extend = extend;
	}
	public String getFun() {
		return fun;
	}
	public void setFun(String fun) {
		this.fun = fun;
	}
	public String getWithIn() {
		return withIn;
	}
	public void setWithIn(String withIn) {
		this.withIn = withIn;
	}
	public boolean isHeadlessMode() {
		return headlessMode;
	}
	public void setHeadlessMode(boolean headlessMode) {
		this.headlessMode = headlessMode;
	}
	public void setStockCheck(boolean stockCheck) {
		this.stockCheck = stockCheck;
	}
	public boolean isStop() {
		return stop;
	}
	public void setStop(boolean stop) {
		this.stop = stop;
	}

	/** The comma-separated exception keywords. */
	public String[] getKeywordsArray() {
		return exception_keywords.split(",");
	}

	/** The comma-separated exception item ids. */
	public String[] getException_idsArray() {
		return exception_ids.split(",");
	}

	public int getExtendInt() {
		return Item.toIntPric(extend);
	}

	/** 公開から N 日以内: the withIn setting. */
	public int getPublishInt() {
		return Item.toIntPric(withIn);
	}

	/** お気に入り N 個以上: the fun setting. */
	public int getFavoriteInt() {
		return Item.toIntPric(fun);
	}
}
