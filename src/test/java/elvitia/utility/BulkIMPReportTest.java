/*
 * Starts the JavaFX program once, opens its import dialog from the main window and drives it
 * through the UI, then checks the rows written through DBHandler.dbc. The fx and until helpers run
 * work on the JavaFX application thread and wait for it from the test thread. The click helper
 * posts a synthetic mouse click without waiting, and choose answers the native file dialog with
 * keystrokes sent by xdotool. Both tests share the one running program and database, so the import
 * test scopes its rows by the 900 prefix of internal numbers, and the download test counts the
 * files already present.
 */
package elvitia.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import elvitia.Main;
import elvitia.statics.Container;
import elvitia.statics.DBHandler;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/** The report tool's bulk import and the sample download from the running program, through MariaDB. */
class BulkIMPReportTest {

    @BeforeAll
    static void program() throws Exception {
        CompletableFuture<Void> started = new CompletableFuture<>();
        // Platform.startup may be called only once in a JVM, so the program is started here for
        // the whole class; the future hands back either success or the start failure to the test
        // thread.
        Platform.startup(() -> {
            try {
                new Main().start(new Stage());
                started.complete(null);
            } catch (Exception e) {
                started.completeExceptionally(e);
            }
        });
        // A failure or a 30-second timeout here fails every test in the class.
        started.get(30, TimeUnit.SECONDS);
    }

    /** The import dialog opened from the main window's button. */
    static Node dialog() throws Exception {
        // fire must run on the FX thread, so the press goes through fx and has finished before the
        // window search begins.
        fx(() -> ((Button) Container.stage.getScene().lookup("#import_reports")).fire());
        // Polls the windows other than the main stage for one whose scene contains #importt, and
        // returns that scene's root so later lookups reach every control of the dialog.
        return until(() -> Window.getWindows().stream().filter(w -> w != Container.stage && w.getScene() != null)
                .map(w -> w.getScene().lookup("#importt")).filter(n -> n != null).findFirst().orElse(null)).getScene().getRoot();
    }

    static void click(Node node) {
        // One primary-button click; runLater returns at once, so a handler that opens a modal file
        // dialog cannot block the test thread that must then answer it.
        Platform.runLater(() -> node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null)));
    }

    @Test
    void importsTransactionsAsReportsWithTheirCopies(@TempDir Path folder) throws Exception {
        // Clears reports from earlier runs so that the snack count and the row list below see only
        // this import.
        DBHandler.dbc.createStatement().executeUpdate("DELETE FROM reports WHERE internal LIKE '900%'");
        // a UTF-8 byte order mark and no header line: the first row is a transaction too; 9004 has
        // no time and no completing amount
        Path csv = Files.writeString(folder.resolve("transactions.csv"), "\uFEFF" + String.join("\n",
                "9001,EFTO,USD,\"1,000.00\",1.36,1360,1,CAD,1400.00,Ali Rezaei,15.00,30/01/2025 2:05 PM,Marie Claire Dubois,Deposit,"
                        + "R-1,4500123,Personal,John Smith,B-1,7700456,Personal,Marie Claire Dubois,1,In person",
                "9002,efti,CAD,2000,1,2000,0.00011,IRR,18000000,Marie Claire Dubois,10,31/01/2025 09:30:00,Ali Rezaei,Cash",
                "9003,EFTO,USD",
                "9004,EFTI,CAD,,1,0,1,CAD,500,Marie Claire Dubois,5,01/02/2025,Ali Rezaei,Cash",
                ""));
        Node dialog = dialog();
        // Selected before the import so that the file is read with this date format.
        fx(() -> ((ChoiceBox<?>) dialog.lookup("#date_format")).getSelectionModel().select(2));
        click(dialog.lookup("#importt"));
        choose(csv);
        // Waits for the label whose text ends in Report(s) added; three transactions are counted
        // while four report rows appear, because 9001 yields rows for form types 2 and 3, and
        // 9003, with only three columns, yields none.
        Label snack = (Label) until(() -> Container.stage.getScene().getRoot().lookupAll(".label").stream()
                .filter(l -> ((Label) l).getText().endsWith("Report(s) added")).findFirst().orElse(null));
        assertEquals("3 Report(s) added", snack.getText());
        // Each row's columns are joined by single spaces, so the empty transaction time of 9004
        // shows as a double space in its expected row.
        List<String> reports = rows("SELECT internal, formtype_id, date_time_transaction, status, refrence, client_id FROM reports WHERE internal LIKE '900%' ORDER BY id");
        // the requester lives in Iran: an IR2020 report below 10000 CAD
        assertEquals(List.of("9001 2 2025-01-30 14:05:00 Finalized IR2020-EFTO" + id("9001") + " ,1P",
                "9001 3 2025-01-30 14:05:00 Finalized IR2020-EFTO" + id("9001") + " ,1P",
                "9002 1 2025-01-31 09:30:00 Finalized IR2020-EFTI" + id("9002") + " ,2P",
                "9004 1  Finalized IR2020-EFTI" + id("9004") + " ,2P"), reports);
        // form_id DESC places the answer of form 753 before the answer of form 512.
        assertEquals(List.of("IR2020", "In person"), rows("SELECT a.answer FROM answers a JOIN report_pages p ON a.page_id = p.id JOIN reports r ON p.report_id = r.id"
                + " WHERE r.internal = '9001' AND r.formtype_id = 3 AND a.form_id IN (753, 512) ORDER BY a.form_id DESC"));
        assertEquals(List.of("Fee 2 15", "EFTO 1 25"), rows("SELECT p.title, p.type, p.cad FROM proloss p JOIN reports r ON p.report_id = r.id"
                + " WHERE r.internal = '9001' AND r.formtype_id = 2 ORDER BY p.id"));
    }

    @Test
    void downloadsTheSampleTemplate() throws Exception {
        Path elvitia = Path.of(System.getProperty("user.home"), "Elvitia");
        // Counts the files in the Elvitia folder before the click: with two files already there,
        // the download should be named reports_3.xlsx.
        int before = elvitia.toFile().exists() ? elvitia.toFile().list().length : 0;
        click(dialog().lookup("#download"));
        // until treats null as not found yet, so false is mapped to null and the check repeats
        // until a new file appears.
        until(() -> elvitia.toFile().exists() && elvitia.toFile().list().length > before ? true : null);
        assertTrue(Files.exists(elvitia.resolve("reports_" + (before + 1) + ".xlsx")));
    }

    /** Answers the file dialog as a user does: the location typed in, then Enter. */
    static void choose(Path file) throws Exception {
        // the file dialog is the newest window, after the main window and the import dialog
        List<String> windows = List.of();
        // Waits up to 100 tries of 200 ms for four visible windows and takes the last listed id as
        // the file dialog; if none are listed, windows.get throws.
        for (int i = 0; i < 100 && windows.size() < 4; i++) {
            Thread.sleep(200);
            windows = exec("xdotool", "search", "--onlyvisible", "--class", ".").lines().toList();
        }
        String window = windows.get(windows.size() - 1);
        exec("xdotool", "windowfocus", "--sync", window);
        // Ctrl+L, then the typed path, then Return, with pauses so the dialog has taken each step
        // before the next one.
        exec("xdotool", "key", "ctrl+l");
        Thread.sleep(500);
        exec("xdotool", "type", "--delay", "20", file.toString());
        Thread.sleep(500);
        exec("xdotool", "key", "Return");
    }

    static String exec(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor so a full pipe cannot stall the child, and stderr is
        // merged into the same stream.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    static String id(String internal) throws Exception {
        // Returns the lowest report id for that internal number, which the expected refrence
        // values embed; the number is placed in the SQL text as given.
        return rows("SELECT id FROM reports WHERE internal = '" + internal + "' ORDER BY id").get(0);
    }

    static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = DBHandler.dbc.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                List<String> values = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // String.valueOf turns an SQL NULL into the text null rather than failing.
                    values.add(String.valueOf(rs.getString(i)));
                }
                rows.add(String.join(" ", values));
            }
        }
        return rows;
    }

    static void fx(Runnable action) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            action.run();
            done.complete(null);
        });
        // An exception thrown by the action leaves the future incomplete, so the caller sees a
        // TimeoutException after 10 seconds.
        done.get(10, TimeUnit.SECONDS);
    }

    static <T> T until(Supplier<T> found) throws Exception {
        // Up to 300 tries, each evaluated on the FX thread and 100 ms apart, so the wait is about
        // 30 seconds plus evaluation time before the AssertionError.
        for (int i = 0; i < 300; i++) {
            CompletableFuture<T> value = new CompletableFuture<>();
            Platform.runLater(() -> value.complete(found.get()));
            T result = value.get(10, TimeUnit.SECONDS);
            if (result != null) {
                return result;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not found");
    }
}
