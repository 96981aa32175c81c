package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.List;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the tools' database proxy (db-proxy.example/api): runs the posted SQL (form fields
 * type select|update, sql, and a param for each ?) on the MariaDB database almevan that
 * stubs/setup.sh makes (stubs/db/almevan.sql) and answers JSON: {"data": rows} or
 * {"updated": count}, or {"error": message}. The User table, where the tools look up their
 * licences, holds no licence: as a licence server it never grants one.
 */
class DbProxySite extends Handler.Abstract {

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        Fields form = StandInServer.form(request);
        JSONObject answer = new JSONObject();
        try (Connection db = DriverManager.getConnection("jdbc:mariadb://localhost:3306/almevan", "almevan", "almevan");
                PreparedStatement statement = db.prepareStatement(form.getValue("sql"))) {
            List<String> params = form.getValues("param");
            for (int i = 0; params != null && i < params.size(); i++) {
                statement.setString(i + 1, params.get(i));
            }
            if ("select".equals(form.getValue("type"))) {
                JSONArray rows = new JSONArray();
                try (ResultSet rs = statement.executeQuery()) {
                    ResultSetMetaData meta = rs.getMetaData();
                    while (rs.next()) {
                        JSONObject row = new JSONObject();
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            row.put(meta.getColumnLabel(i), rs.getString(i) == null ? JSONObject.NULL : rs.getString(i));
                        }
                        rows.put(row);
                    }
                }
                answer.put("data", rows);
            } else {
                answer.put("updated", statement.executeUpdate());
            }
        } catch (Exception e) {
            answer.put("error", e.getMessage());
        }
        return StandInServer.send(response, callback, 200, "application/json", answer.toString());
    }
}
