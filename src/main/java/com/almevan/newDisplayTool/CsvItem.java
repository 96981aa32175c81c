package com.almevan.newDisplayTool;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the listing sheet (columns A to Y), with its state in the listing tool: status and
 * label, the errors and warnings of the check, and the last error text.
 */
public class CsvItem {
	public String folder = "";
	public String itemName = "";
	public String brand = "";
	public String model = "";
	public String category = "";
	public String comment = "";
	public String sizeComment = "";
	public String dedline = "";
	public String url = "";
	public String area = "";
	public String shopName = "";
	public String dispatchArea = "";
	public String writeBuying = "";
	public String colorLine = "";
	public String sizeLine = "";
	public String season = "";
	public String tag = "";
	public String thema = "";
	public String priceA = "";
	public String referencePrice = "";
	public String shippingMethod = "";
	public String ammount = "";
	public String stylesNo = "";
	public String tariff = "";
	public String memo = "";

	public String lavel = "";
	public String error = "";
	public int status;
	public boolean apiFailed;
	public List<DataError> dataErrorList = new ArrayList<>();
	public List<DataError> dataWarmList = new ArrayList<>();

	/** The sheet fields A to Y in column order. */
	public String[] toFields() {
		return new String[] { folder, itemName, brand, model, category, comment, sizeComment, dedline, url, area, shopName,
				dispatchArea, writeBuying, colorLine, sizeLine, season, tag, thema, priceA, referencePrice, shippingMethod,
				ammount, stylesNo, tariff, memo };
	}

	/** Takes the sheet fields A to Y; missing ones stay "". */
	public void setFields(String[] fields) {
		String[] value = new String[25];
		for (int i = 0; i < value.length; i++) {
			value[i] = i < fields.length && fields[i] != null ? fields[i] : "";
		}
		folder = value[0];
		itemName = value[1];
		brand = value[2];
		model = value[3];
		category = value[4];
		comment = value[5];
		sizeComment = value[6];
		dedline = value[7];
		url = value[8];
		area = value[9];
		shopName = value[10];
		dispatchArea = value[11];
		writeBuying = value[12];
		colorLine = value[13];
		sizeLine = value[14];
		season = value[15];
		tag = value[16];
		thema = value[17];
		priceA = value[18];
		referencePrice = value[19];
		shippingMethod = value[20];
		ammount = value[21];
		stylesNo = value[22];
		tariff = value[23];
		memo = value[24];
	}

	public void addError(int position, String message) {
		dataErrorList.add(new DataError(position, message));
	}

	public void addWarm(int position, String message) {
		dataWarmList.add(new DataError(position, message));
	}

	/** After the check: an error makes the row invalid, and the label and error cell say so. */
	public void update() {
		if (!dataErrorList.isEmpty()) {
			status = SalePage.INVALID;
			lavel = "入力エラー";
			error = dataErrorList.get(0).message;
		} else if (status == 0) {
			lavel = "画像なし";
		}
	}

	/** The last error where the check found none (such as the API's), the errors, then the warnings, one paragraph each. */
	public String getErrorMessage() {
		StringBuilder text = new StringBuilder(error.isEmpty() || !dataErrorList.isEmpty() ? "" : error + "\n\n");
		for (DataError finding : dataErrorList) {
			text.append("[エラー] ").append(finding.message).append("\n\n");
		}
		for (DataError finding : dataWarmList) {
			text.append("[注意] ").append(finding.message).append("\n\n");
		}
		return text.toString();
	}

	/** The table row: this item, its label, its error, then the fields A to Y. */
	public Object[] toStringArray() {
		Object[] row = new Object[28];
		row[0] = this;
		row[1] = lavel;
		row[2] = error;
		System.arraycopy(toFields(), 0, row, 3, 25);
		return row;
	}

	@Override
	public String toString() {
		return folder + " " + itemName;
	}
}
