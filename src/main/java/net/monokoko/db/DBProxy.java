package net.monokoko.db;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;

/**
 * Runs SQL on the tools' database through its HTTP proxy: the statement is posted as the form
 * field sql (with type select or update, and a field param for each ? in it), the answer is JSON.
 */
public class DBProxy {
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build();
	private final String url;

	public DBProxy() {
		this("https://db-proxy.example/api");
	}

	public DBProxy(String url) {
		this.url = url;
	}

	public QueryResult select(String sql, Object... params) {
		return send("select", sql, params);
	}

	public QueryResult update(String sql, Object... params) {
		return send("update", sql, params);
	}

	private QueryResult send(String type, String sql, Object... params) {
		try {
			StringBuilder form = new StringBuilder("type=" + type + "&sql=" + URLEncoder.encode(sql, StandardCharsets.UTF_8));
			for (Object param : params) {
				form.append("&param=").append(URLEncoder.encode(String.valueOf(param), StandardCharsets.UTF_8));
			}
			HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60))
					.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
			return new QueryResult(new JSONObject(CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body()));
		} catch (Exception e) {
			System.err.println("DB proxy: " + e);
			return new QueryResult(new JSONObject().put("error", e.toString()));
		}
	}
}
