package ListGetter.ListGetter;

import net.monokoko.db.DBProxy;
import net.monokoko.db.QueryResult;

import org.json.JSONArray;

/**
 * データベース処理用プロキシークラス。
 *
 */
public class Dao {

	/**
	 * Every method passes this URL to DBProxy except selectJpColorByUsColor and selectUserByMail,
	 * which use the no-argument constructor.
	 */
	private static String url = "https://db-proxy.example/api";

	
	/**
	 * Returns null only when the lookup throws. A colour with no Japanese name gives "マルチカラー"
	 * and is registered by its English name, so that one can be given.
	 */
	public static String findColorName(String color) {
		String string = null;
		
		try {
			string = selectJpColorByUsColor(color);
			if ("マルチカラー".equals(string)) {
				insertColor(color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return string;
		
	}
	
	/**
	 *　色を登録する。
	 * @param color
	 * @return データベース更新結果
	 */
	public static QueryResult insertColor(String color) {
		DBProxy proxy = new DBProxy(url);
		String sql = String.format("insert into Color (Color.en)value('%s')",
				SQLEscape(color));
		return proxy.update(sql);
	}
	
	/**
	 *　カテゴリーの大分類のリストを取得する。
	 * @return カテゴリー大分類リスト
	 */
	public static QueryResult selectCategory() {
		DBProxy proxy = new DBProxy(url);
		String sql = String.format("select * from Category order by categoryId");
		return proxy.select(sql);
	}
	
	
	/**
	 *　英語の色名から日本語の色名を取得する。
	 * @param englishColorName
	 * @return 色名
	 */
	public static String selectJpColorByUsColor(String englishColorName) {
		DBProxy proxy = new DBProxy();
		String sql = String.format("select * from Color where en ='%s'", SQLEscape(englishColorName));
		System.out.println("selectJpColorByUsColor:" + sql);
		
		JSONArray jsonArray = proxy.select(sql).getDataArray();
		
		try {
			if (jsonArray.length() == 0) {
				// No matching color row falls back to the same default as a row without "jp".
				return "マルチカラー";
			} else {
				return jsonArray.getJSONObject(0).getString("jp");
			}
		} catch (Exception e) {
			System.err.println("Please set ALMEVAN color name of " + englishColorName);
			return "マルチカラー";
		}
	}

	/**
	 * 指定されたステータスのユーザーリストを取得する。
	 * 
	 * @param status
	 *            ユーザステータス
	 * @return ユーザーリスト
	 */
	public static QueryResult selectUser(String status) {
		DBProxy proxy = new DBProxy(url);
		String sql = String.format(
				"select * from User where status = '%s'", SQLEscape(status));
		return proxy.select(sql);
	}

	/***
	 * ダウンロード情報を登録する。
	 * 
	 * @param downloadKey
	 *            　ダウンロードキー
	 * @param itemId
	 *            商品ID
	 * @param itemName
	 *            商品名
	 * @param mail
	 *            メールアドレス
	 * @param categoryNo
	 *            カテゴリー番号
	 * @param brand
	 *            ブランド
	 * @param itemUrl
	 *            商品URL
	 * @return データベース更新結果
	 */
	public static QueryResult insertDownload2(String downloadKey, String itemId, String itemName, String mail, int categoryNo
			,String brand, String itemUrl) {
		// categoryNo is an int placed with %d, so it goes in unquoted and needs no escaping.
		DBProxy proxy = new DBProxy(url);
		String sql = String.format(
				"INSERT INTO Download2(downloadKey, itemId, itemName, mail, categoryNo, brand, url) VALUES ('%s','%s', '%s', '%s', %d, '%s', '%s')",
				SQLEscape(downloadKey), SQLEscape(itemId), SQLEscape(itemName), SQLEscape(mail), categoryNo, SQLEscape(brand), SQLEscape(itemUrl));
		return proxy.update(sql);
	}
	
	/**
	 * 指定されたメールアドレスのダウンロード情報を取得する。
	 * @param mail 　メールアドレス
	 * @return QueryResult
	 */
	public static QueryResult slectDownload2ByMail(String mail) {
		DBProxy proxy = new DBProxy(url);
		String sql = String.format("select * from Download2 where mail = '%s'", SQLEscape(mail));
		return proxy.select(sql);
	}

	
	/**
	 * すべてのダウンロード情報を取得する。
	 * @return QueryResult
	 */
	public static QueryResult slectDownload2() {
		DBProxy proxy = new DBProxy(url);
		String sql = String.format("select * from Download2");
		return proxy.select(sql);
	}

	/**
	 * 指定されたダウンロードキーのダウンロード情報を取得する。
	 * @param downloadKey ダウンロードキー
	 * @return QueryResult
	 */
	public static QueryResult slectDownload2(String downloadKey) {
		DBProxy proxy = new DBProxy(url);
		String sql = String.format("select * from Download2  where downloadKey = '%s'", SQLEscape(downloadKey));
		return proxy.select(sql);
	}
	
	/**
	 * dateがNULLのレコードを取得する。
	 * @param mail
	 *            メールアドレス
	 * @return QueryResult
	 */
	public static QueryResult slectDownload2DateIsNull(String mail) {
		DBProxy proxy = new DBProxy(url);
		String sql = String.format("select * from Download2 where downloadDate is null and mail = '%s'", SQLEscape(mail));
		return proxy.select(sql);
	}
	
	/**
	 * 指定された日付とユーザーのmailに該当レコードを取得する。
	 * @param mail
	 *            メールアドレス
	 * @param downloadDate ダウンロードした日付
	 * @return QueryResult レコード
	 */
	public static QueryResult slectDownload2Date(String mail, java.sql.Timestamp downloadDate) {
		DBProxy proxy = new DBProxy(url);
		// The Timestamp is formatted by its toString, as yyyy-mm-dd hh:mm:ss.fffffffff, inside
		// quotes.
		String sql = String.format("SELECT * FROM `Download2` WHERE downloadDate is not null and downloadDate > '%s' and mail = '%s'",
				downloadDate, SQLEscape(mail));
		return proxy.select(sql);
	}
		
	/**
	 * ダウンロード日を更新する。
	 * @param downloadKey　ダウンロードキー
	 * @param downloadDate　ダウンロードする日
	 * @return データベース更新結果
	 */
	public static QueryResult updateDownload2DownloadDate(String downloadKey, java.sql.Timestamp downloadDate) {
		DBProxy proxy = new DBProxy(url);
		String sql = String.format(
				"UPDATE `Download2` SET downloadDate='%s' where downloadKey = '%s'",
				downloadDate, SQLEscape(downloadKey));
		return proxy.update(sql);
	}
	/**
	 * ダウンロード情報を削除する。
	 * @param downloadKey　ダウンロードキー
	 * @return データベース更新結果
	 */
	public static QueryResult deleteDownload2DownloadDate(String downloadKey) {
		DBProxy proxy = new DBProxy(url);
		String sql = String.format(
				"delete from `Download2` where downloadKey='%s'",
				SQLEscape(downloadKey));
		return proxy.update(sql);
	}
	/**
	 * 色の一覧を取得する。
	 * @return QueryResult
	 */
	public static QueryResult selectColor() {
		DBProxy proxy = new DBProxy(url);
		String sql = String.format("select * from Color");
		return proxy.select(sql);
	}
	
	/**
	 * SQLの文字列リテラル用に ' と \ をエスケープする。nullは空文字にする。
	 */
	public static String SQLEscape(String input) {
		if(input == null){
			return "";
		}
		input = Dao.substitute(input, "'", "''");
		input = Dao.substitute(input, "\\", "\\\\");
		return input;
	}
	
	/**
	 * Replaces every non-overlapping match from left to right and never rescans the inserted
	 * replacement, e.g. a'b'c with ' to '' gives a''b''c. Each match adds one recursion level. An
	 * empty pattern matches at index 0 forever and ends in StackOverflowError.
	 */
	public static String substitute(String input, String pattern,
			String replacement) {
		int index = input.indexOf(pattern);
		if (index == -1) {
			return input;
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append(input.substring(0, index) + replacement);
			// A match at the very end leaves no remainder to process.
			if (index + pattern.length() < input.length()) {
				String rest = input.substring(index + pattern.length(),
						input.length());
				buffer.append(substitute(rest, pattern, replacement));
			}
			return buffer.toString();
		}
	}

	/**
	 * ユーザーconfig.
	 * @return QueryResult
	 */
	public static QueryResult selectUserConfig() {
		DBProxy proxy = new DBProxy(url);
		String sql = String.format("select * from User_config");
		return proxy.select(sql);
	}

	/**
	 * user mailに該当レコードを取得する。
	 * @param mail
	 *            メールアドレス
	 * @return QueryResult レコード
	 */
	public static QueryResult selectUserByMail(String mail) {
		DBProxy proxy = new DBProxy();
		String sql = String.format("select * from User where mail ='%s'", SQLEscape(mail));
		return proxy.select(sql);
	}
}
