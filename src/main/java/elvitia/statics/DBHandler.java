/*
 * Holds the single shared JDBC connection and builds SQL text for SELECT, INSERT and UPDATE from
 * table and column names, with values behind ? placeholders. connect must run before any other
 * method, as all of them use dbc. Conditions are WhereSQL pairs whose field already ends with its
 * operator; where turns them into the WHERE clause and bind fills the placeholders in list order,
 * so clause text and value list must be built in the same order.
 */
package elvitia.statics;

import elvitia.model.Selecter;
import elvitia.model.WhereSQL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.util.Pair;

/**
 * The connection to the MariaDB database and the statements the program builds; every value is a
 * statement parameter.
 */
public class DBHandler {
    /**
     * Null until connect runs; shared by every statement here and by callers that prepare their
     * own.
     */
    public static Connection dbc;
    /** The table of the subject forms' fields. */
    public static String subj_forms = "subj_forms";
    /** The name column of the currencies. */
    public static String name_field = "name";

    /** Opens the connection: settings elvitia.db.url, elvitia.db.user, elvitia.db.password. */
    public static void connect() throws SQLException {
        dbc = DriverManager.getConnection(System.getProperty("elvitia.db.url", "jdbc:mariadb://localhost:3306/elvitia"),
                System.getProperty("elvitia.db.user", "elvitia"), System.getProperty("elvitia.db.password", "elvitia"));
    }

    public static ResultSet select(String table, List<String> cols, Selecter selecter) throws SQLException {
        // Passes no ORDER BY, so row order is whatever the database returns; a limit of 0 adds no
        // LIMIT.
        return select(table, cols, selecter.getWheres(), null, selecter.getLimit(), null, 0, true);
    }

    public static ResultSet select(String table, List<String> cols, List<WhereSQL> where, String orderBy, int limit,
            String groupBy, int offset, boolean and) throws SQLException {
        // Names are wrapped in backticks but otherwise go into the SQL as given; orderBy is
        // inserted verbatim, e.g. "id DESC". A limit of 0 or less adds no LIMIT.
        String sql = "SELECT " + cols.stream().map(c -> "`" + c + "`").collect(Collectors.joining(", ")) + " FROM `" + table + "`"
                + where(where) + (orderBy == null ? "" : " ORDER BY " + orderBy) + (limit > 0 ? " LIMIT " + limit : "");
        // Only the where values are bound, in the order the where text lists their placeholders.
        return bind(sql, where.stream().map(WhereSQL::getValue).toList()).executeQuery();
    }

    public static ResultSet selectStar(String table, List<WhereSQL> where, int limit) throws SQLException {
        String sql = "SELECT * FROM `" + table + "`" + where(where) + (limit > 0 ? " LIMIT " + limit : "");
        return bind(sql, where.stream().map(WhereSQL::getValue).toList()).executeQuery();
    }

    public static void insert(String table, List<Pair<String, Object>> cols) throws SQLException {
        insertReturnID(table, cols, null);
    }

    /** Inserts a row and returns its generated id; raw columns take SQL expressions such as NOW(). */
    public static int insertReturnID(String table, List<Pair<String, Object>> cols, List<Pair<String, String>> raw) throws SQLException {
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (Pair<String, Object> col : cols) {
            names.add("`" + col.getKey() + "`");
            values.add("?");
        }
        // Raw values are SQL text, not parameters, so the ? placeholders stay the first
        // cols.size() ones and the index loop below matches them.
        for (Pair<String, String> col : raw == null ? List.<Pair<String, String>>of() : raw) {
            names.add("`" + col.getKey() + "`");
            values.add(col.getValue());
        }
        PreparedStatement statement = dbc.prepareStatement("INSERT INTO `" + table + "` (" + String.join(", ", names) + ") VALUES ("
                + String.join(", ", values) + ")", Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < cols.size(); i++) {
            statement.setObject(i + 1, cols.get(i).getValue());
        }
        statement.executeUpdate();
        try (ResultSet keys = statement.getGeneratedKeys()) {
            // Gives 0 when the table returns no generated key.
            return keys.next() ? keys.getInt(1) : 0;
        }
    }

    /** Updates the rows the conditions (column with operator, joined with AND) select, at most limit of them. */
    public static int update(String table, List<Pair<String, Object>> set, List<Pair<String, Object>> where, int limit,
            List<Pair<String, String>> raw) throws SQLException {
        List<String> sets = new ArrayList<>();
        set.forEach(col -> sets.add("`" + col.getKey() + "`=?"));
        List<Object> values = new ArrayList<>();
        set.forEach(col -> values.add(col.getValue()));
        where.forEach(col -> values.add(col.getValue()));
        String sql = "UPDATE `" + table + "` SET " + String.join(", ", sets)
                + where(where.stream().map(w -> new WhereSQL(w.getKey(), w.getValue())).toList()) + (limit > 0 ? " LIMIT " + limit : "");
        return bind(sql, values).executeUpdate();
    }

    private static String where(List<WhereSQL> where) {
        // Each field carries its operator, so ("id=", 5) becomes "id=?"; an empty list adds no
        // WHERE.
        return where.isEmpty() ? "" : " WHERE " + where.stream().map(w -> w.getField() + "?").collect(Collectors.joining(" AND "));
    }

    private static PreparedStatement bind(String sql, List<Object> values) throws SQLException {
        PreparedStatement statement = dbc.prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            statement.setObject(i + 1, values.get(i));
        }
        return statement;
    }
}
