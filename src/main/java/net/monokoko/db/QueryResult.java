package net.monokoko.db;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the database proxy answered: the rows of a select, each a JSON object by column.
 */
public class QueryResult {
	private final JSONObject answer;

	public QueryResult(JSONObject answer) {
		this.answer = answer;
	}

	/** The rows; empty when there are none or the query failed. */
	public JSONArray getDataArray() {
		return answer.optJSONArray("data", new JSONArray());
	}
}
