package standin;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the dalledor services the ALMEVAN tools use. portal.example is the device
 * authorization portal (/device/code, /device/token): a sign-in stand-in, it approves at once the
 * device codes it gave out, and renews tokens. service.example is the business API (POST /v1/ops/&lt;op&gt;, the
 * envelope {"result", "requestId", "data"}), computing from the MariaDB database almevan
 * (stubs/db/almevan.sql). As a licence server, licenses.assist.check never allows.
 */
public class DalledorService extends Handler.Abstract {

    /** Access token to its expiry (ms); refresh token, and device code not yet used, to its client id. */
    private static final Map<String, Long> ACCESS = new ConcurrentHashMap<>();
    private static final Map<String, String> REFRESH = new ConcurrentHashMap<>();
    private static final Map<String, String> DEVICE = new ConcurrentHashMap<>();

    /** Ends every access token before its time, as when they expire. */
    public static void expireAccessTokens() {
        ACCESS.clear();
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        String path = request.getHttpURI().getPath();
        if (Request.getServerName(request).equals("portal.example")) {
            return path.startsWith("/device/") && request.getMethod().equals("POST") && portal(path, StandInServer.form(request), response, callback);
        }
        if (!path.startsWith("/v1/ops/")) {
            return false;
        }
        String token = String.valueOf(request.getHeaders().get(HttpHeader.AUTHORIZATION)).replaceFirst("^Bearer ", "");
        Long expiry = ACCESS.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return envelope(response, callback, 401, expiry == null ? "unauthenticated" : "token_expired", null);
        }
        JSONObject input = new JSONObject(Content.Source.asString(request, StandardCharsets.UTF_8));
        try (Connection db = DriverManager.getConnection("jdbc:mariadb://localhost:3306/almevan", "almevan", "almevan")) {
            String op = path.substring(8);
            if (!op.equals("licenses.assist.check") && row(db, "select accountId from Account where accountId = ?", input.optString("accountId")) == null) {
                return envelope(response, callback, 400, "invalid_argument", null);
            }
            return answer(db, op, input, response, callback);
        }
    }

    private boolean portal(String path, Fields form, Response response, Callback callback) {
        JSONObject answer = new JSONObject();
        if (path.equals("/device/code")) {
            String userCode = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
            String deviceCode = UUID.randomUUID().toString();
            // The device code stays usable until it is exchanged, although the answer says it
            // expires in 600 seconds; under RFC 8628 an expired code is refused with
            // expired_token.
            DEVICE.put(deviceCode, String.valueOf(form.getValue("client_id")));
            answer.put("device_code", deviceCode).put("user_code", userCode)
                    .put("verification_uri", "https://portal.example/device")
                    .put("verification_uri_complete", "https://portal.example/device?user_code=" + userCode)
                    .put("expires_in", 600).put("interval", 1);
        } else if ("refresh_token".equals(form.getValue("grant_type")) ? !REFRESH.containsKey(form.getValue("refresh_token"))
                : !String.valueOf(form.getValue("client_id")).equals(DEVICE.remove(String.valueOf(form.getValue("device_code"))))) {
            // Any grant_type other than refresh_token is taken as a device-code exchange here,
            // whereas RFC 8628 names urn:ietf:params:oauth:grant-type:device_code for it and an
            // OAuth server refuses unknown grant types with unsupported_grant_type.
            return StandInServer.send(response, callback, 400, "application/json", new JSONObject().put("error", "invalid_grant").toString());
        } else {
            String access = UUID.randomUUID().toString();
            ACCESS.put(access, System.currentTimeMillis() + 3600_000L);
            String refresh = UUID.randomUUID().toString();
            REFRESH.put(refresh, String.valueOf(form.getValue("client_id")));
            answer.put("access_token", access).put("refresh_token", refresh).put("token_type", "Bearer").put("expires_in", 3600);
        }
        return StandInServer.send(response, callback, 200, "application/json", answer.toString());
    }

    private static boolean answer(Connection db, String op, JSONObject in, Response response, Callback callback) throws Exception {
        String account = in.optString("accountId");
        JSONObject data;
        switch (op) {
            case "licenses.assist.check" -> {
                JSONObject row = row(db, "select cast(accountId as char) as accountId from Account where mail = ?", in.optString("almevanMail"));
                if (row == null) {
                    return envelope(response, callback, 404, "not_found", null);
                }
                data = new JSONObject().put("accountId", row.getString("accountId")).put("allowed", false).put("trial", false);
            }
            case "accounts.trial_status" -> data = new JSONObject().put("within90Days",
                    row(db, "select 1 from Account where accountId = ? and created > now() - interval 90 day", account) != null);
            case "accounts.verify_almevan_id" -> data = new JSONObject().put("matches",
                    row(db, "select 1 from Account where accountId = ? and almevanUserId = ?", account, in.optString("observedUserId")) != null);
            case "accounts.update_counts" -> data = new JSONObject().put("changed", update(db,
                    "update Account set saleCount = ?, requestCount = ? where accountId = ?", in.optInt("sale"), in.optInt("request"), account) > 0);
            case "items.create" -> {
                if (row(db, "select 1 from Item where accountId = ? and itemId = ?", account, in.optString("itemId")) != null) {
                    return envelope(response, callback, 409, "conflict", null);
                }
                data = new JSONObject().put("created", update(db, "insert into Item (accountId, itemId, buyingUrl) values (?, ?, ?)",
                        account, in.optString("itemId"), in.optString("buyingUrl")) > 0);
            }
            case "items.buying_url" -> data = row(db, "select itemId, buyingUrl from Item where accountId = ? and itemId = ?", account, in.optString("itemId"));
            case "items.count_recent" -> data = row(db, "select count(*) as count from Item where accountId = ? and created > now() - interval ? day",
                    account, in.optInt("days"));
            case "items.count_by_url" -> data = row(db, "select count(*) as count from Item where accountId = ? and created > now() - interval ? day"
                    + " and buyingUrl like concat(?, '%')", account, in.optInt("days"), in.optString("buyingUrlPrefix"));
            case "items.list_range" -> data = page(db, "items", "select itemId, buyingUrl from Item where accountId = ? and created <= now() - interval ? day"
                    + " and created >= now() - interval ? day order by itemId", in, account, in.optInt("startDays"), in.optInt("endDays"));
            case "downloads.list" -> data = page(db, "downloads", "select downloadId, bigCategory, middleCategory, smallCategory from Download"
                    + " where accountId = ? order by downloadId", in, account);
            case "downloads.remove" -> data = new JSONObject().put("removed",
                    update(db, "delete from Download where accountId = ? and downloadId = ?", account, in.optString("downloadId")) > 0);
            case "comments.get" -> data = row(db, "select comment from Comment where accountId = ? and name = ?", account, in.optString("name"));
            case "item_info.get" -> data = row(db, "select text from ItemInfo where accountId = ? and itemId = ? and updated > now() - interval ? hour",
                    account, in.optString("itemId"), in.optInt("maxAgeHours"));
            case "item_info.put" -> data = new JSONObject().put("stored", update(db, "replace into ItemInfo (accountId, itemId, text) values (?, ?, ?)",
                    account, in.optString("itemId"), in.optString("text")) > 0);
            case "sites.get" -> data = row(db, "select stockXpath, acceptCookieXpath, stockAttribute, stockKeyword, outOfStockXpath, sizeButtonXpath,"
                    + " closePopupXpath, closePopupXpath2, subStockXpath, cartXpath from Site where domain = ?", in.optString("domain"));
            case "colors.lookup" -> data = row(db, "select jp from Color where en = ?", in.optString("en"));
            case "sales.record" -> data = new JSONObject().put("created", update(db,
                    "insert ignore into Sale (accountId, orderId, itemId, saleDate) values (?, ?, ?, ?)",
                    account, in.optString("orderId"), in.optString("itemId"), in.optString("saleDate")) > 0);
            case "sales.exists" -> data = new JSONObject().put("exists",
                    row(db, "select 1 from Sale where accountId = ? and orderId = ?", account, in.optString("orderId")) != null);
            case "telemetry.start" -> data = new JSONObject().put("recorded", update(db,
                    "insert into Telemetry (accountId, product, version) values (?, ?, ?)", account, in.optString("product"), in.optString("version")) > 0);
            default -> {
                return envelope(response, callback, 404, "not_found", null);
            }
        }
        return data == null ? envelope(response, callback, 404, "not_found", null) : envelope(response, callback, 200, "ok", data);
    }

    /** One page of rows under key: limit rows after the cursor (an offset); nextCursor is null on the last page. */
    private static JSONObject page(Connection db, String key, String sql, JSONObject in, Object... params) throws Exception {
        int offset = Integer.parseInt(in.optString("cursor", "0"));
        JSONArray rows = rows(db, sql + " limit " + in.optInt("limit", 200) + " offset " + offset, params);
        return new JSONObject().put(key, rows).put("nextCursor", rows.length() < in.optInt("limit", 200) ? JSONObject.NULL
                : String.valueOf(offset + rows.length()));
    }

    private static JSONObject row(Connection db, String sql, Object... params) throws Exception {
        JSONArray rows = rows(db, sql, params);
        return rows.isEmpty() ? null : rows.getJSONObject(0);
    }

    private static JSONArray rows(Connection db, String sql, Object... params) throws Exception {
        try (PreparedStatement statement = bind(db, sql, params); ResultSet rs = statement.executeQuery()) {
            JSONArray rows = new JSONArray();
            while (rs.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    row.put(rs.getMetaData().getColumnLabel(i), value == null ? JSONObject.NULL : value instanceof Number n ? (Object) n.longValue() : value.toString());
                }
                rows.put(row);
            }
            return rows;
        }
    }

    private static int update(Connection db, String sql, Object... params) throws Exception {
        try (PreparedStatement statement = bind(db, sql, params)) {
            return statement.executeUpdate();
        }
    }

    private static PreparedStatement bind(Connection db, String sql, Object... params) throws Exception {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    private static boolean envelope(Response response, Callback callback, int status, String result, JSONObject data) {
        return StandInServer.send(response, callback, status, "application/json", new JSONObject().put("result", result)
                .put("requestId", UUID.randomUUID().toString()).put("data", data == null ? JSONObject.NULL : data).toString());
    }
}
