package net.monokoko.db;

/**
 * The tools' shared records.
 */
public class Dao {

	/** Records that the user started the tool in that version. */
	public static QueryResult insertStartLog(String userId, String tool, String version) {
		return new DBProxy().update("insert into StartLog(userId, tool, version) values (?, ?, ?)", userId, tool, version);
	}
}
