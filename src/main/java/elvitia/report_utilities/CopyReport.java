package elvitia.report_utilities;

import elvitia.statics.DBHandler;
import elvitia.statics.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

/**
 * Copies a report of one form type into a new draft report of another, with its pages, answers,
 * subjects and subject answers.
 */
public class CopyReport {
    private int new_reportID;

    public CopyReport(int reportID, int fromFormtype, int toFormtype) {
        try {
            PreparedStatement type = DBHandler.dbc.prepareStatement("SELECT `id` FROM `reports` WHERE `id`=? AND `formtype_id`=?");
            type.setInt(1, reportID);
            type.setInt(2, fromFormtype);
            if (!type.executeQuery().next()) {
                return;
            }
            Map<Integer, Integer> reports = copy("reports", "id", Map.of(reportID, 0), Map.of("formtype_id", toFormtype, "status", "Draft"));
            new_reportID = reports.getOrDefault(reportID, 0);
            Map<Integer, Integer> pages = copy("report_pages", "report_id", reports, Map.of());
            copy("answers", "page_id", pages, Map.of());
            Map<Integer, Integer> subjs = copy("subjs", "page_id", pages, Map.of());
            copy("subj_answers", "subj_id", subjs, Map.of());
        } catch (SQLException e) {
            Logger.log(true, e);
        }
    }

    public int getNew_reportID() {
        return new_reportID;
    }

    /**
     * Copies the rows of the table whose key column (the id itself for "id") holds one of the old
     * ids, pointing each copy at the new id and setting the given values; returns old row id to
     * new row id.
     */
    private static Map<Integer, Integer> copy(String table, String key, Map<Integer, Integer> ids, Map<String, Object> set) throws SQLException {
        Map<Integer, Integer> copies = new HashMap<>();
        for (Map.Entry<Integer, Integer> id : ids.entrySet()) {
            PreparedStatement select = DBHandler.dbc.prepareStatement("SELECT * FROM `" + table + "` WHERE `" + key + "`=?");
            select.setInt(1, id.getKey());
            try (ResultSet rows = select.executeQuery()) {
                ResultSetMetaData meta = rows.getMetaData();
                while (rows.next()) {
                    List<Pair<String, Object>> columns = new ArrayList<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        String column = meta.getColumnName(i);
                        if (!column.equals("id")) {
                            columns.add(new Pair<>(column, column.equals(key) ? id.getValue() : set.containsKey(column) ? set.get(column) : rows.getObject(i)));
                        }
                    }
                    int copy = DBHandler.insertReturnID(table, columns, null);
                    if (meta.getColumnName(1).equals("id")) {
                        copies.put(rows.getInt("id"), copy);
                    }
                }
            }
        }
        return copies;
    }
}
