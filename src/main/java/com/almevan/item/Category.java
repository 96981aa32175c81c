/*
 * Holds a three-level category path plus a store name, parsed from one space-separated string by
 * setName and mapped to a category number by the static getCategoryNo. The getters turn a null
 * level into an empty string and write the trimmed value back into the field. toString and
 * getCategoryNo read the raw fields instead, so they can see null or untrimmed text. getCategoryNo
 * uses the big level to pick a lookup table and the middle level to pick the number; the small
 * level is never consulted.
 */
package com.almevan.item;

import java.util.HashMap;

/**
 * カテゴリーのオブジェクト
 *
 */
public class Category {

	//大カテゴリ
	private String big = null;
	//中カテゴリー
	private String middle = null;
	//小カテゴリ
	private String small = null;
	//ストア名
	private String store = null;

	/**
	 * A null level becomes an empty string and the trimmed result is stored back, so after the
	 * first call the field itself is non-null and trimmed; middle and small use the same pattern.
	 */
	public String getBig() {
		if (this.big == null) {
			this.big = "";
		}
		this.big = this.big.trim();
		return big;
	}

	public void setBig(String big) {
		this.big = big;
	}

	public String getMiddle() {
		if (this.middle == null) {
			this.middle = "";
		}
		this.middle = this.middle.trim();
		return middle;
	}

	public void setMiddle(String middle) {
		this.middle = middle;
	}

	public String getSmall() {
		if (this.small == null) {
			this.small = "";
		}
		this.small = this.small.trim();
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}
	
	/**
	 * Reads the fields directly, so a level never read through its getter may print as null or
	 * with surrounding blanks.
	 */
	public String toString() {
		return "カテゴリ [大=" + this.big + ", 中=" + this.middle + ", 小=" + this.small + "]";
	}
	
	/**
	 * すべてのカテゴリをクリアする
	 */
	public void clear() {
		// Only the three category levels are reset; the store name is left untouched.
		this.big = null;
		this.middle = null;
		this.small = null;
	}
	
	
	
	/**
	 * カテゴリの文字からカテゴリ番号に変換する
	 */
	public static String getCategoryNo( Category category ) {
		// The big level is read without the getter's null-to-empty step, so it must already be set
		// before this call; the middle level may be null.
		String bigCategoryString = category.big;
		String middleCategory = category.middle;
		String middleCategoryNo = null;
		HashMap<String, String> categoryNumberList;
		categoryNumberList = new HashMap<String, String>();
		// Each big-category branch fills a table keyed by the exact middle-level text; for
		// example, big メンズファッション with middle トップス resolves to 2201, while the same middle under
		// レディースファッション resolves to 2101.
		if (bigCategoryString.equals("メンズファッション")) {
			categoryNumberList.put("トップス", "2201");
			categoryNumberList.put("ボトムス", "2202");
			categoryNumberList.put("アウター・ジャケット", "2203");
			categoryNumberList.put("靴・ブーツ・サンダル", "2204");
			categoryNumberList.put("バッグ・カバン", "2205");
			categoryNumberList.put("アクセサリー", "2206");
			categoryNumberList.put("腕時計", "2216");
			categoryNumberList.put("財布・雑貨", "2208");
			categoryNumberList.put("アイウェア", "2215");
			categoryNumberList.put("帽子", "2217");
			categoryNumberList.put("ファッション雑貨・小物", "2214");
			categoryNumberList.put("スマホケース・テックアクセサリー", "3416");
			categoryNumberList.put("インナー・ルームウェア", "2209");
			categoryNumberList.put("水着・ビーチグッズ", "2210");
			categoryNumberList.put("フィットネス", "2218");
			categoryNumberList.put("スーツ", "2219");
			categoryNumberList.put("セットアップ", "2220");
			categoryNumberList.put("その他ファッション", "2213");
		} else if (bigCategoryString.equals("ビューティー")) {
			categoryNumberList.put("スキンケア・基礎化粧品", "2311");
			categoryNumberList.put("メイクアップ", "2301");
			categoryNumberList.put("メイク小物", "2304");
			categoryNumberList.put("香水・フレグランス", "2305");
			categoryNumberList.put("ヘアケア", "2307");
			categoryNumberList.put("ボディ・ハンド・フットケア", "2303");
			categoryNumberList.put("オーラル・デンタルケア", "2313");
			categoryNumberList.put("ネイルグッズ", "2306");
			categoryNumberList.put("バスグッズ", "2312");
			categoryNumberList.put("アロマ・バスグッズ", "2302");
			categoryNumberList.put("美容家電・グッズ", "2314");
			categoryNumberList.put("メンズビューティ", "2315");
			categoryNumberList.put("ビューティーその他", "2310");
		} else if (bigCategoryString.equals("レディースファッション")) {
			System.out.print("This item is ladies");
			categoryNumberList.put("トップス", "2101");
			categoryNumberList.put("ボトムス", "2102");
			categoryNumberList.put("ワンピース・オールインワン", "2103");
			categoryNumberList.put("アウター", "2104");
			categoryNumberList.put("靴・シューズ", "2105");
			categoryNumberList.put("ブーツ", "2113");
			categoryNumberList.put("バッグ・カバン", "2106");
			categoryNumberList.put("財布・小物", "2114");
			categoryNumberList.put("アクセサリー", "2107");
			categoryNumberList.put("腕時計", "2115");
			categoryNumberList.put("アイウェア", "2108");
			categoryNumberList.put("ファッション雑貨・小物", "2109");
			categoryNumberList.put("スマホケース・テックアクセサリー", "3172");
			categoryNumberList.put("インナー・ルームウェア", "2110");
			categoryNumberList.put("水着・ビーチグッズ", "2111");
			categoryNumberList.put("ブライダル・パーティー", "2116");
			categoryNumberList.put("ヨガ・フィットネス", "2118");
			categoryNumberList.put("その他ファッション", "2112");
		} else if (bigCategoryString.equals("ベビー・キッズ") && middleCategory != null) {
			System.out.print("This item is Baby・Kids:");
			switch (middleCategory) {
			// Matching is exact, so the particular tilde character in each label (U+301C here,
			// U+FF5E in the shoe labels) must match the incoming text.
			case "ベビーファッション（\u301c90cm）":
				middleCategoryNo = "2501";
				break;
			case "キッズファッション（85cm\u301c）":
				middleCategoryNo = "2502";
				break;
			case "キッズバッグ・財布":
				middleCategoryNo = "2507";
				break;
			case "ベビーシューズ・靴（\uff5e14cm）":
				middleCategoryNo = "2505";
				break;
			case "キッズシューズ・靴（14.5cm\uff5e）":
				middleCategoryNo = "2506";
				break;
			case "マタニティウェア・授乳服・グッズ":
				middleCategoryNo = "2503";
				break;
			case "マザーズバッグ":
				middleCategoryNo = "3862";
				break;
			case "ベビーカー":
				middleCategoryNo = "3783";
				break;
			case "チャイルドシート(ベビー/ジュニア)":
				middleCategoryNo = "3789";
				break;
			case "お出かけ・ベビーキャリア・抱っこ紐":
				middleCategoryNo = "3784";
				break;
			case "おしゃぶり・授乳・食事用グッズ":
				middleCategoryNo = "2508";
				break;
			case "ベビースキンケア":
				middleCategoryNo = "3786";
				break;
			case "おもちゃ・知育グッズ":
				middleCategoryNo = "2509";
				break;
			case "キッズ・ベビー・マタニティその他":
				middleCategoryNo = "2504";
				break;
			default:
				break;
			}
		}
		// The table is consulted only when the switch chose nothing. An unrecognised big level
		// leaves the table empty, and HashMap accepts a null key, so both cases return null.
		if (middleCategoryNo == null) {
			middleCategoryNo = categoryNumberList.get(middleCategory);
		}
		System.out.println("[Category:No]" + middleCategory + ":" + middleCategoryNo);
		return middleCategoryNo;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	/**
	 * name must be non-null, since it is trimmed before any check.
	 */
	public void setName(String name) {
		name = name.trim();
		// Everything up to and including the first colon is dropped, e.g. 'カテゴリ:A B C' keeps 'A B
		// C'.
		if (name.indexOf(":") > -1) {
			name = name.substring(name.indexOf(":") + 1);
		}
		// Ideographic spaces become ASCII spaces before the split on single spaces, so two
		// adjacent separators yield an empty token at that level.
		String[] cat = name.replace("\u3000", " ").replace("T", "T").trim().split(" ");
		// With fewer than three tokens the earlier levels are still assigned, and the later levels
		// stay null.
		clear();
		// The out-of-range index for a short path is caught and only logged to standard output, so
		// fewer than three tokens never make this method fail.
		try {
			big = cat[0];
			middle = cat[1];
			small = cat[2];
		} catch (Exception e) {
			System.out.println("Category is 2:" + name);
		}

	}
}
