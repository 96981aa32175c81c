/*
 * Maps color names scraped from product pages to group names ending in 系, and holds one color
 * option's name, id and stock. getAlmevanColor tries substring matching against a fixed Japanese
 * and English keyword table, then a database lookup, and falls back to the multicolor group.
 * setName strips a trailing price from the name.
 */
package ListGetter.ListGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Color {

	/**
	 * Keys are the search terms and values the group names; the English keys are lowercase because
	 * the lookup lowercases its input.
	 */
	private HashMap<String,String> colorMap= new HashMap<String,String>();

	public Color() {
		colorMap.put("ホワイト", "ホワイト系");
		colorMap.put("ブラック", "ブラック系");
		colorMap.put("グレー", "グレー系");
		colorMap.put("ブラウン", "ブラウン系");
		colorMap.put("ベージュ", "ベージュ系");
		colorMap.put("ブルー", "ブルー系");
		colorMap.put("グリーン", "グリーン系");
		colorMap.put("ネイビー", "ネイビー系");
		colorMap.put("パープル", "パープル系");
		colorMap.put("イエロー", "イエロー系");
		colorMap.put("ピンク", "ピンク系");
		colorMap.put("レッド", "レッド系");
		colorMap.put("オレンジ", "オレンジ系");
		colorMap.put("シルバー", "シルバー系");
		colorMap.put("ゴールド", "ゴールド系");
		colorMap.put("クリア", "クリア系");

		colorMap.put("white", "ホワイト系");
		colorMap.put("black", "ブラック系");
		colorMap.put("brown", "ブラウン系");
		colorMap.put("beige", "ベージュ系");
		colorMap.put("blue", "ブルー系");
		colorMap.put("green", "グリーン系");
		colorMap.put("navy", "ネイビー系");
		colorMap.put("purple", "パープル系");
		colorMap.put("yellow", "イエロー系");
		colorMap.put("pink", "ピンク系");
		colorMap.put("red", "レッド系");
		colorMap.put("orange", "オレンジ系");
		colorMap.put("silver", "シルバー系");
		colorMap.put("gold", "ゴールド系");
		colorMap.put("clear", "クリア系");
	}

	@Override
	public String toString() {
		return "Color [name=" + name + ", id=" + id + ", stock=" + stock + "]";
	}

	public static void main(String[] args) {
		Color color=new Color();
		color.setName("Black £19.50");
		System.out.println(color.getName());
	}

	String name=null;
	String id=null;
	String stock=null;

	public String getName() {
		return name;
	}

	/**
	 * Cuts at the later of the first '$' and the first '£', so "Black £19.50" becomes "Black". An
	 * empty name is only trimmed, and a null name throws.
	 */
	public void setName(String name) {

		if(0 < name.length()) {
			int doll=name.indexOf("$");
			int pond=name.indexOf("£");
			int end=Math.max(doll, pond);
			if(end!=-1)name=name.substring(0, end);
		}

		this.name = name.trim();
	}

	public String getId() {
		return id;
	}

	public String getStock() {
		return stock;
	}
	public void setStock(String stock) {
		this.stock = stock;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the value of the first key found inside the lowercased name, in HashMap iteration
	 * order, so a name holding two keywords may match either one; returns null when none matches.
	 */
	private String getColorByKeyword(String colorName ) {
		 Iterator<Map.Entry<String, String>> it=colorMap.entrySet().iterator();
		 Map.Entry<String, String> colorEntry=null;

		 while(it.hasNext()) {
			 colorEntry=it.next();
			 if(colorName.toLowerCase().indexOf(colorEntry.getKey())!=-1) {
				 return colorEntry.getValue();
			 }
		 }
		 return null;
	}

	public String getAlmevanColor(ArrayList<String>colorArray) {

		String almevanColorName=null;
		String almevanColor="";

		// An exception ends the loop, but the lines built so far are still returned.
		try {
			for(String colorName: colorArray) {
				colorName=colorName.trim();
				almevanColorName=this.getColorByKeyword(colorName);
				if(almevanColorName==null) {
					almevanColorName=Dao.findColorName(colorName);
				}
				// A database result equal to the multicolor group is logged as not found too, so
				// such names show up in the error output.
				if(almevanColorName==null||almevanColorName.equals("マルチカラー")) {
					System.err.println("Not found color name: " + colorName);
					almevanColorName="マルチカラー";
				}

				// Each input adds one line of the form group,original name; for example, "Black"
				// adds "ブラック系,Black" and a newline.
				almevanColor=almevanColor+almevanColorName + "," + colorName +"\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error!");
		}

		return almevanColor;
	}
}
