/*
 * Holds one listing's color and size text and reshapes it. The description can be filtered line by
 * line and scrubbed of symbols; color and size lines are parsed into lists by setColor and
 * setSize; and the static converters normalize full-width characters and size bounds. Header,
 * footer and per-brand size texts are read from Option.TEMPLATE_FOLDER using the JVM's
 * file.encoding. removeOutOfLange and removeWord rewrite colorDescription in place, so
 * setColorDesc must come first.
 */
package com.almevan;

import java.io.File;
import java.util.ArrayList;

import net.monokoko.MonoFile;

public class ColorSize {
private String colorDescription = null;
private String colorHeader = null;
private String colorFooter = null;
private String colorBrand = null;
private String encoding = null;
private boolean check = true;

	public static void main(String[] args) {
		String colorComment = "XS - 在庫切れ\nS\nM";
		colorComment = ColorSize.removeNoStockSize(colorComment,"在庫切れ");
		System.out.println(colorComment);
		}

	public ColorSize(){
		encoding = System.getProperty("file.encoding");
	}
	
	/**
	 * A line of colorDescription whose length lies in [min, max) survives unless it holds a remove
	 * word; any other line survives only if it holds a keep word. Each kept line is prefixed with
	 * "\n", so the result starts with a newline. With min 2 and max 30, "品番 123" is dropped and a
	 * 40-character line containing "cm" is kept.
	 */
	public void removeOutOfLange(int min, int max) {
		String message = colorDescription;
		String[] oneLine = message.split("\n");
		String newMessage = "";
		for (int i = 0; i < oneLine.length; i++) {
			String text = oneLine[i];
			if (min <= oneLine[i].length() && oneLine[i].length() < max) {
				boolean reemoveWord = isRemoveWord(text);
				if(reemoveWord==false)
					newMessage = newMessage +"\n" + text;
			} else {
				boolean keepWord = isKeepWord(text);
				if(keepWord ==true)
					newMessage = newMessage +"\n" +text;
			}
		}
		colorDescription = newMessage;
	}
	
	public void removeWord(){
		String text = colorDescription;
		// replaceAll takes a regex, so the asterisk is escaped; the other patterns are plain
		// characters.
		text= text.replaceAll("\\*", "");
		text= text.replaceAll("〓", "");
		text= text.replaceAll("○", "");
		text= text.replaceAll("×", "");
		text= text.replaceAll("色指定なし", "");
		text= text.replaceAll("サイズの名称", "サイズ");

		colorDescription= text;
	}
	/**
	 * Returns true once any listed word is found; result ends false only when none is. Matching is
	 * case-sensitive, so "Cm" matches none of the forms listed.
	 */
	private static boolean isKeepWord(String text) {
		boolean result = true;
		ArrayList<Integer> words = new ArrayList<Integer>(); 
		words.add(text.indexOf("cm"));
		words.add(text.indexOf("uk"));
		words.add(text.indexOf("us"));
		words.add(text.indexOf("CM"));
		words.add(text.indexOf("UK"));
		words.add(text.indexOf("US"));
		words.add(text.indexOf("fr"));
		words.add(text.indexOf("Cotton"));
		words.add(text.indexOf("Fabric"));
		words.add(text.indexOf("Acrylic"));
		words.add(text.indexOf("Polyester"));
		words.add(text.indexOf("素材"));
		words.add(text.indexOf("Polyurethane"));
		words.add(text.indexOf("Nylon"));
		words.add(text.indexOf("Polyester"));
		words.add(text.indexOf("サイズ："));
		words.add(text.indexOf("Rib:"));
		words.add(text.indexOf("Materials"));
		words.add(text.indexOf("Model is wearing: "));
		words.add(text.indexOf("Shell:"));
		words.add(text.indexOf("Leather"));
		for (int i = 0; i < words.size(); i++) {
			if (words.get(i) > -1) {
				result = true;
				break;
			}else{
				result =false;
			}
		}
		return result;
	}
	/**
	 * Uses the same test as isKeepWord over another word list: a line containing "です" or
	 * "Product", for example, returns true.
	 */
	private static boolean isRemoveWord(String text) {
		boolean result = true;
		ArrayList<Integer> words = new ArrayList<Integer>();
		words.add(text.indexOf("品番"));
		words.add(text.indexOf("返品"));
		words.add(text.indexOf("重要"));
		words.add(text.indexOf("離島"));
		words.add(text.indexOf("発送"));
		words.add(text.indexOf("Item code"));
		words.add(text.indexOf("管理"));
		words.add(text.indexOf("番号"));
		words.add(text.indexOf("PRODUCT"));
		words.add(text.indexOf("Product"));
		words.add(text.indexOf("CODE号"));
		words.add(text.indexOf("です"));
		words.add(text.indexOf("ます"));
		words.add(text.indexOf("さい"));
		words.add(text.indexOf("ません"));
		words.add(text.indexOf(".Khaki)"));
		words.add(text.indexOf("Code)"));
		words.add(text.indexOf("Outer"));		
		words.add(text.indexOf("Do Not Wash"));		
		words.add(text.indexOf("Body"));
		words.add(text.indexOf("Lining"));
		words.add(text.indexOf("Machine wash according"));
		words.add(text.indexOf("Hand Wash Only"));
		words.add(text.indexOf("Polyurethane"));
		words.add(text.indexOf("Sock"));
		words.add(text.indexOf("Upper"));
		words.add(text.indexOf("Sole"));
		words.add(text.indexOf("Other Materials"));
		words.add(text.indexOf("Polyester"));
		words.add(text.indexOf("Wadding"));
		words.add(text.indexOf("Oxblood"));
		words.add(text.indexOf("Main"));
		words.add(text.indexOf("Other Materials"));
		for (int i = 0; i < words.size(); i++) {
			if (words.get(i) > -1) {
				result = true;
				break;
			}else{
				result = false;
			}
		}
		return result;
	}

	public String getColorDesc() {
		return colorDescription;
	}

	public void setColorDesc(String colorDesc) {
		this.colorDescription = colorDesc;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getColorHeader() {
		return colorHeader;
	}

	public void readColorHeader() {
		colorHeader = MonoFile.readFile(Option.TEMPLATE_FOLDER+File.separator+"ColorHeader.txt",encoding);
	}
	
	public String replace(String text){
		text = text.replace("\t", "");

		return text;
	}

	public String getColorFooter() {
		return colorFooter;
	}

	public void readColorFooter() {
		colorFooter = MonoFile.readFile(Option.TEMPLATE_FOLDER+File.separator+"ColorFooter.txt",encoding);
	}
	public void readColorBrand(String brand) {

		// A missing <brand>Size.txt is passed to Option.createFile with 「補足説明」 before the read.
		File f = new File(Option.TEMPLATE_FOLDER + File.separator + brand + "Size.txt");
		if (!f.exists()) {
			Option.createFile(f, "「補足説明」");
		}
		colorBrand = MonoFile.readFile(f.getAbsolutePath(),encoding);
	}

	public String getColorBrand() {
		return colorBrand;
	}

	private int sizePattern = 1;
	/**
	 * Each setColor clears and refills colorList, and getColorList returns this same list, so
	 * earlier holders see the new contents.
	 */
	private ArrayList<String> colorList = new ArrayList<String>();
	private String sizeUnit = null;
	private ArrayList<String> sizeList = new ArrayList<String>();
	
	public void setColor(String colorLine){
		colorList.clear();
		if(colorLine ==null || colorLine.equals("")){
			return;
		}
		
		// The listing sheet gives one "family,display name" a line; the older form is spaced.
		String [] colorArray = colorLine.split(colorLine.matches("(?s).*[,、].*") ? "\\r?\\n" : " ");
	
		// (?s) lets the dot cross newlines, so a comma or 、 on any line selects splitting by
		// lines. When any ":" is present, each piece without ":" is glued with "_" to the piece
		// before it, and the result is split again on spaces. For example, "赤:レッド ダーク グレー:灰"
		// becomes "赤:レッド_ダーク" and "グレー:灰".
		if(colorLine.indexOf(":")!= -1){
			String colorLine2 ="";
			for (String s:colorArray){
				if(s.indexOf(":")==-1){
					colorLine2 = colorLine2+"_"+s;
				}else{
					colorLine2 = colorLine2+" "+s;
				}
			}
			colorLine2 = colorLine2.trim();
			colorArray = colorLine2.split(" ");
		}
		for(String s:colorArray){
			colorList.add(s);
		}
	}	
	
	/**
	 * Takes the sheet's size lines: the first names the size system (e.g. 指定なし, cm, 日本), each
	 * further line is one size.
	 */
	public void setSize(String sizeLine){
		// "cm\n25\n\n 26 " gives unit "cm" and sizes [25, 26]. Null or blank input leaves the unit
		// null and the list empty, clearing any earlier call.
		sizeList.clear();
		sizeUnit = null;
		if(sizeLine == null || sizeLine.trim().equals("")){
			return;
		}
		String[] lines = sizeLine.trim().split("\r?\n");
		sizeUnit = lines[0].trim();
		for (int i = 1; i < lines.length; i++) {
			if (!lines[i].trim().isEmpty()) {
				sizeList.add(lines[i].trim());
			}
		}
	}

	public int getSizePattern(){
		return sizePattern;
	}
	
	public ArrayList<String> getColorList() {
		return colorList;
	}

	public String getSizeUnit(){
		return sizeUnit;
	}
	
	public ArrayList<String> getSizeList() {
		return sizeList;
	}


	/**
	 * Turns full-width spaces and colons into the half-width space and ":" that setColor splits
	 * on, and turns half-width "_", the glue setColor inserts, into full-width "＿".
	 */
	public static String colorConverter(String text) {
		text = text.replace("　", " ");
		text = text.replace("：", ":");
		text = text.replace("_", "＿");
		return text;
	}

	public static String sizeConverter(String text) {
		text = text.replace("Ｘ", "X");
		text = text.replace("Ｓ", "S");
		text = text.replace("Ｍ", "M");
		text = text.replace("Ｌ", "L");
		text = text.replace("　", " ");
		text = text.replace("  ", " ");
		text = text.replace("：", ":");
		text = text.replace(": ", ":");
		// Bare bounds get 以下 or 以上 added, then doubled suffixes are collapsed, so ":XS" and
		// ":XS以下" both end as ":XS以下". The "以上cm" rule undoes the suffix, so ":160cm" stays
		// ":160cm"; なし is treated the same way.
		text = text.replace(":XS", ":XS以下");
		text = text.replace(":XL", ":XL以上");
		text = text.replace(":50", ":50以下");
		text = text.replace(":160", ":160以上");
		text = text.replace(":XS以下以下", ":XS以下");
		text = text.replace(":XL以上以上", ":XL以上");
		text = text.replace(":50以下以下", ":50以下");
		text = text.replace(":160以上以上", ":160以上");
		text = text.replace("以上cm", "cm");
		text = text.replace("なし", "指定なし");
		text = text.replace("指定指定なし", "指定なし");

		// 2種類以上のサイズ表
		int oneSize = text.indexOf("ONE SIZE");
		int freeSize = text.indexOf("FREE");
		// The two indexes can be equal only when both are -1, since the strings start with
		// different letters, so trailing pieces are trimmed only when neither ONE SIZE nor FREE
		// appears.
		if(oneSize==freeSize){
			text = removeToManyCoron(text);
		}else{
			System.out.println("ONE SIZE or FREE");
		}

		return text;
	}

	private static String removeToManyCoron(String text){
		// Cuts at the last space while it lies after the last colon: "S:XS以下 M L" becomes "S:XS以下
		// M", then "S:XS以下". With no colon, every word after the first is cut.
		int coron = text.lastIndexOf(":");
		int space = text.lastIndexOf(" ");
		if(coron<space){
			text = text.substring(0, space);
			text = removeToManyCoron(text);
		}
		return text;
	}
	/**
	 * Lines holding keyword are dropped and every kept line gets a trailing "\n", so "XS -
	 * 在庫切れ\nS\nM" gives "S\nM\n".
	 */
	public static String removeNoStockSize(String text,String keyword){

		String[] lines = text.split("\n");
		String outPut = "";
		for (String line:lines) {
			int index = line.indexOf(keyword);
			if(index>-1){
				System.out.println("remove this line:" +line);
			} else {
				outPut = outPut + line + "\n";
			}
		}
		return outPut;
	}
}
