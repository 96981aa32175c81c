package elvitia.report_utilities;

import elvitia.statics.DBHandler;
import elvitia.statics.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recomputes which of a client's (or beneficiary's) reports are concatenated under the 24-hour
 * rule: reports on one day whose CAD amounts reach 10000 together, without one doing so alone,
 * are marked concatenated (1); the others not (0).
 */
public class Recalculation {

    /** id is the subject's id as reports hold it, e.g. ",12P"; client says which column holds it. */
    public void recalculate(String id, boolean client) {
        String column = client ? "client_id" : "benef_id";
        try {
            PreparedStatement select = DBHandler.dbc.prepareStatement("SELECT `id`, `date_transaction`, `CAD` FROM `reports` WHERE `"
                    + column + "` LIKE ?");
            select.setString(1, "%" + id + "%");
            Map<String, List<double[]>> days = new HashMap<>();
            try (ResultSet rs = select.executeQuery()) {
                while (rs.next()) {
                    days.computeIfAbsent(rs.getString(2), d -> new ArrayList<>()).add(new double[] {rs.getInt(1), parse(rs.getString(3))});
                }
            }
            PreparedStatement update = DBHandler.dbc.prepareStatement("UPDATE `reports` SET `concatenated`=? WHERE `id`=?");
            for (List<double[]> reports : days.values()) {
                double total = reports.stream().mapToDouble(r -> r[1]).sum();
                for (double[] report : reports) {
                    update.setInt(1, reports.size() > 1 && total >= 10000 && report[1] < 10000 ? 1 : 0);
                    update.setInt(2, (int) report[0]);
                    update.executeUpdate();
                }
            }
        } catch (SQLException e) {
            Logger.log(true, e);
        }
    }

    private static double parse(String cad) {
        try {
            return Double.parseDouble(cad.replace(",", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
