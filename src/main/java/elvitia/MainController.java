/*
 * Builds the main window in code and fills it from the database: the reports list holds one line
 * per report, and the status line shows the last message and the person and entity counts. The
 * wait indicator is stacked over the list and starts hidden; showWait and dismissWait toggle it.
 * Each refresh method rereads its table through DBHandler and logs an SQLException as an error.
 */
package elvitia;

import elvitia.statics.DBHandler;
import elvitia.statics.Logger;
import elvitia.utility.BulkIMPReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

/**
 * The main window: the reports list, the button that opens the import dialog, a wait overlay and
 * a status line with messages and the counts of persons and entities.
 */
public class MainController {
    private final BorderPane root = new BorderPane();
    private final ListView<String> reports = new ListView<>();
    private final ProgressIndicator wait = new ProgressIndicator();
    private final Label snack = new Label();
    private final Label persons = new Label();
    private final Label entities = new Label();

    public MainController() {
        Button importReports = new Button("Import reports");
        importReports.setId("import_reports");
        importReports.setOnAction(event -> new BulkIMPReport().showImportReport());
        wait.setVisible(false);
        root.setTop(new HBox(8, importReports));
        // The StackPane draws wait above the list, so the indicator covers it while visible.
        root.setCenter(new StackPane(reports, wait));
        root.setBottom(new HBox(16, snack, persons, entities));
    }

    public BorderPane getRoot() {
        return root;
    }

    public void showWait() {
        wait.setVisible(true);
    }

    public void dismissWait() {
        wait.setVisible(false);
    }

    public void showSnack(String message) {
        snack.setText(message);
    }

    /** Lists the newest reports: id, form type, transaction number, CAD amount and status. */
    public void refreshReports() {
        // The newest 100 reports, highest id first.
        try (ResultSet rs = DBHandler.select("reports", List.of("id", "formtype_id", "internal", "CAD", "status"), List.of(), "id DESC", 100, null, 0, true)) {
            reports.getItems().clear();
            while (rs.next()) {
                // formtype_id indexes the label list: 2 gives "EFTO", 0 gives an empty label, and
                // a value above 3 throws. E.g. id 7, type 2, internal T-1, CAD 500, status Draft
                // reads "7  EFTO  T-1  500 CAD  Draft".
                reports.getItems().add(rs.getInt(1) + "  " + List.of("", "EFTI", "EFTO", "LCTR").get(rs.getInt(2)) + "  " + rs.getString(3)
                        + "  " + rs.getString(4) + " CAD  " + rs.getString(5));
            }
        } catch (SQLException e) {
            Logger.log(true, e);
        }
    }

    /** Shows how many persons (1) or entities (2) there are. */
    public void refreshItems(int type) {
        // Any type other than 1 counts entities.
        String table = type == 1 ? "persons" : "entities";
        try (ResultSet rs = DBHandler.select(table, List.of("id"), List.of(), null, 0, null, 0, true)) {
            int count = 0;
            // Counts rows by stepping through every id.
            while (rs.next()) {
                count++;
            }
            (type == 1 ? persons : entities).setText(table + ": " + count);
        } catch (SQLException e) {
            Logger.log(true, e);
        }
    }
}
