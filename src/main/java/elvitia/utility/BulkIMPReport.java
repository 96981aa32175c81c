/*
 * Imports a CSV file of transactions and stores each accepted row as a finalized report in the
 * database. showImportReport builds the dialog and the date_format choice that formatDateTime
 * later reads. importReports then reads the chosen file on a virtual thread, splits each line with
 * parseCSV and passes it to processReportLine. processReportLine resets and fills the per-row
 * fields, which addReport and its insert helpers share to write the report row, its pages,
 * answers, subjects, fee and profit rows, and an optional finalized copy. Person ids found while
 * matching names collect in ids; after the last line a Recalculation runs over each of them, and
 * the UI thread then shows the count and refreshes.
 */
package elvitia.utility;

import elvitia.model.Selecter;
import elvitia.model.WhereSQL;
import elvitia.report_utilities.CopyReport;
import elvitia.report_utilities.Recalculation;
import elvitia.statics.Columns;
import elvitia.statics.Container;
import elvitia.statics.DBHandler;
import elvitia.statics.FileHelper;
import elvitia.statics.Logger;
import elvitia.statics.ProfileHelper;
import elvitia.statics.Resolution;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.scene.Scene;
import javafx.scene.control.ChoiceBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Pair;

/**
 * Holds the state of one row at a time: every field below is overwritten for each imported line,
 * so the helpers must run in the order addReport calls them.
 */
public class BulkIMPReport {
    /**
     * Stays null until showImportReport has run on this instance; formatDateTime uses its selected
     * index to choose the day, month and year order.
     */
    ChoiceBox<String> date_format;
    /**
     * Id of the report inserted for the current row; 0 means the insert failed, and both addReport
     * and processReportLine's result check for that.
     */
    int report_id;
    /**
     * Raw and cleaned text of the row's columns. client_id and benef_id become ",<id>P" when a
     * requester or beneficiary name matches a person, for example ",42P".
     */
    String trans_number, type, comp_currency, comp_amount, start_currency, start_amount, req_name, benef_name,
            date_time, det_disposition, fee, client_id = "", benef_id = "", lctr_method = "", req_ref = "",
            req_number = "", req_type = "", req_holder = "", ben_ref = "", ben_number = "", ben_type = "", ben_holder = "";
    /**
     * sa_cad is derived from sa_rate and start_amount, and ca_cad is read from the file. feeDouble
     * is set by insertFee and read by insertProfit, so the fee must be stored first.
     */
    double ca_rate, sa_rate, ca_cad, sa_cad, feeDouble;
    /**
     * ir2020 starts from the row's currencies and can later be switched on by insertSubjAnswer;
     * copy_lctr is true only when the copy column holds exactly "1".
     */
    boolean ir2020 = false, copy_lctr;
    /**
     * Person ids collected for recalculation, paired with true for a requester and false for a
     * beneficiary; addID keeps each id and role pair once.
     */
    List<Pair<String, Boolean>> ids = new ArrayList<>();

    /**
     * Writes every database row for the current fields. Pages are created in a fixed order, each
     * followed by its answers, and the follow-up updates come only after all pages exist.
     */
    private void addReport() {
        insertEmptyReport();
        // A report that could not be inserted gets no pages.
        if (report_id == 0)
            return;
        // The general page id is kept because updateReferenceID later rewrites the reference
        // answer on that page.
        int general_id = insertReportPage(0, 1);
        insertGeneral(general_id);
        // Each page row is inserted just before its answers. insertReportPage returns 0 when the
        // insert fails.
        insertTransaction(insertReportPage(1, 2));
        insertInitiator(insertReportPage(2, 25));
        insertStarting(insertReportPage(5, 18));
        // insertRequester and insertBeneficiary set client_id and benef_id as a side effect, which
        // is why the reports update below comes after them.
        insertRequester(insertReportPage(6, 27));
        insertCompleting(insertReportPage(9, 22));
        insertBeneficiary(insertReportPage(11, 7));
        insertReceiver(insertReportPage(13, 6));
        // Runs before insertProfit, which subtracts the feeDouble that insertFee parses.
        insertFee();
        insertProfit();

        try {
            // Writes the person ids found during name matching back to the report row; an SQL
            // failure is logged and the import goes on.
            DBHandler.update("reports", List.of(new Pair<>("client_id", client_id), new Pair<>("benef_id", benef_id)),
                    List.of(new Pair<>("id=", report_id)), 1, null);
        } catch (SQLException e) {
            Logger.log(true, e);
        }

        // Each call passes an empty string for the other role, so addID records only one pair.
        if (!client_id.trim().isEmpty())
            addID(client_id, "");

        if (!benef_id.trim().isEmpty())
            addID("", benef_id);

        // comp_amount already has its commas removed, so 100,000.00 parses as 100000.0 and
        // triggers the check. An empty amount counts as 0.
        if (comp_currency.equals("CAD") && !comp_amount.trim().isEmpty() && Double.parseDouble(comp_amount) >= 100000)
            setPEPCheck();

        // Takes comp_amount when the completing currency is CAD and start_amount otherwise; for
        // example comp CAD "12000" gives 12000.0 and no IR2020 prefix.
        String amount_cad_text = (comp_currency.equals("CAD") ? comp_amount : start_amount).replace(",", "");
        double amount_cad = amount_cad_text.trim().isEmpty() ? 0 : Double.parseDouble(amount_cad_text);
        // The reference gets the IR2020 prefix only when the flag is set and the chosen amount is
        // under 10000, so an IRR row whose amount is 9500 gets "IR2020-" and one of 12000 does
        // not.
        updateReferenceID(general_id,  ir2020 && amount_cad < 10000);

        // Only EFTO rows flagged for copying are copied; constructing CopyReport for this report
        // yields the new report's id, and that copy is completed only when a method was given.
        if (type.equals("EFTO") && copy_lctr) {
            int lctr_id = new CopyReport(report_id, 2, 3).getNew_reportID();
            if (!lctr_method.trim().isEmpty())
                completeLCTRCopy(lctr_id);
        }
    }

    /**
     * Returns true only when a report row was inserted. Column order: 0 number, 1 type, 2
     * completing currency, 3 completing amount, 4 completing rate, 5 completing CAD, 6 starting
     * rate, 7 starting currency, 8 starting amount, 9 requester name, 10 fee, 11 date, 12
     * beneficiary name and disposition, then the optional columns.
     */
    private boolean processReportLine(String[] columns) {
        if (columns[0].trim().isEmpty())
            return false;
        else {
            // Only rows whose first column starts with a digit are imported, so a header row such
            // as "Transaction,..." is skipped.
            int firstChar = columns[0].charAt(0);
            if (firstChar >= '0' && firstChar <= '9') {
                // Clears everything left by the previous row, since optional columns that are
                // missing from this row would otherwise keep old values.
                trans_number = type = comp_currency = comp_amount = start_currency = start_amount = req_name = fee = date_time = benef_name = det_disposition = client_id = benef_id = lctr_method = req_ref = req_number = req_type = req_holder = ben_ref = ben_number = ben_type = ben_holder = "";
                ca_rate = sa_rate = ca_cad = sa_cad = feeDouble = 0;
                ir2020 = copy_lctr = false;
            }else
                return false;
        }

        // The first thirteen columns are required: a missing index or a malformed number in them
        // throws, and the row is dropped without any database write.
        int idx = 0;
        try {
            trans_number = columns[idx]; idx++;
            type = columns[idx]; idx++;
            // EFTO and EFTI are accepted in any case and upper-cased, so "efti" becomes "EFTI";
            // any other value becomes EFTO when it equals the literal and EFTI otherwise.
            if (!type.equalsIgnoreCase("EFTO") && !type.equalsIgnoreCase("EFTI"))
                type = type.equals("خرید") ? "EFTO" : "EFTI";
            else
                type = type.toUpperCase();

            comp_currency = columns[idx]; idx++;
            // A completing currency of ETRANS is treated as CAD from here on.
            if (comp_currency.equals("ETRANS"))
                comp_currency = "CAD";

            // Removes grouping commas and the quote characters that parseCSV leaves in, so
            // "\"1,250.50\"" becomes "1250.50".
            comp_amount = columns[idx].replace(",", "").replaceAll("\"", "");
            idx++;

            // An unparsable completing rate is only logged and leaves ca_rate at 0, whereas a bad
            // completing CAD or starting rate below drops the row.
            try {
                String temp_ca_rate = columns[idx].replace(",", "").replaceAll("\"", "");
                if (!temp_ca_rate.isEmpty())
                    ca_rate = Double.parseDouble(temp_ca_rate);
            }catch (NumberFormatException e) {
                Logger.log(true, e);
            }
            idx++;

            String temp_ca_cad = columns[idx].replace(",", "").replaceAll("\"", "");
            if (!temp_ca_cad.isEmpty())
                ca_cad = Double.parseDouble(temp_ca_cad);
            idx++;

            String temp_sa_rate = columns[idx].replace(",", "").replaceAll("\"", "");
            if (!temp_sa_rate.isEmpty())
                sa_rate = Double.parseDouble(temp_sa_rate);
            idx++;

            start_currency = columns[idx]; idx++;
            start_amount = columns[idx].replace(",", "").replaceAll("\"", "");
            idx++;
            req_name = columns[idx]; idx++;
            // Commas stay in fee; insertFee strips them before parsing.
            fee = columns[idx].replaceAll("\"", "");
            idx++;
            // formatDateTime logs its own failures and returns "", so a bad date still imports the
            // row, with an empty date.
            date_time = formatDateTime(columns[idx]);
            idx++;
            benef_name = columns[idx]; idx++;
            det_disposition = columns[idx]; idx++;
        }catch (Exception e){
            return false;
        }

        // Columns 13 to 22 are optional. A short row stops at the first missing column and keeps
        // what was read, so a row of 17 columns fills the four requester fields and leaves the
        // beneficiary ones empty.
        try {
            req_ref = columns[idx]; idx++;
            req_number = columns[idx]; idx++;
            req_type = columns[idx]; idx++;
            req_holder = columns[idx]; idx++;
            ben_ref = columns[idx]; idx++;
            ben_number = columns[idx]; idx++;
            ben_type = columns[idx]; idx++;
            ben_holder = columns[idx]; idx++;

            // If the flag is "1" but the method column is missing, the catch below resets
            // copy_lctr to false.
            copy_lctr = columns[idx].equals("1"); idx++;
            lctr_method = columns[idx];
        } catch (Exception e) {
            copy_lctr = false;
        }

        // Either currency being IRR sets the flag.
        ir2020 = comp_currency.equals("IRR") || start_currency.equals("IRR");

        try {
            // Multiplies and rounds to two decimals through the format, so 0.73 × 1000.555 =
            // 730.40515 becomes 730.41. A failure, such as an empty start_amount, is logged and
            // leaves sa_cad at 0.
            DecimalFormat df2 = new DecimalFormat("###.##");
            sa_cad = Double.parseDouble(df2.format(sa_rate * Double.parseDouble(start_amount)));
        }catch (Exception e){
            Logger.log(true, e);
        }

        addReport();
        return report_id != 0;
    }

    /**
     * Adds the method as answer 512 on the first form_part 2 page of the copied report, then marks
     * that copy Finalized; the status update runs even when no page was found or the insert
     * failed.
     */
    private void completeLCTRCopy(int lctr_id) {
        try {
            List<WhereSQL>wheres = new ArrayList<>();
            wheres.add(new WhereSQL("report_id=", lctr_id));
            wheres.add(new WhereSQL("form_part=", 2));
            ResultSet rs = DBHandler.select("report_pages", List.of("id"), new Selecter().whereAnd(wheres).limit(1));
            if (rs.next()) {
                int page_id = rs.getInt(1);
                List<Pair<String, Object>>columns = new ArrayList<>();
                columns.add(new Pair<>("page_id", page_id));
                columns.add(new Pair<>("form_id", 512));
                columns.add(new Pair<>("answer", lctr_method));
                DBHandler.insert("answers", columns);
            }
            rs.close();
        } catch (SQLException e) {
            Logger.log(true, e);
        }

        List<Pair<String, Object>> wheres1 = new ArrayList<>();
        wheres1.add(new Pair<>("id=", lctr_id));

        try {
            DBHandler.update("reports", List.of(new Pair<>("status", "Finalized")), wheres1, 1, null);
        } catch (SQLException e) {
            Logger.log(true, e);
        }
    }

    /**
     * Adds each non-empty id once per role. Calling addID(",42P", "") twice leaves one (",42P",
     * true) entry, while the same id as beneficiary would add a separate false entry.
     */
    private void addID(String client_id, String benef_id) {
        boolean found_client = false;
        boolean found_benef = false;
        // A match needs both the key and the role flag, so an id already listed as requester does
        // not block its beneficiary entry.
        for (Pair<String,Boolean> id : ids) {
            if (id.getKey().equals(client_id) && id.getValue())
                found_client = true;

            if (id.getKey().equals(benef_id) && !id.getValue())
                found_benef = true;
        }

        if (!found_client && !client_id.trim().isEmpty())
            ids.add(new Pair<>(client_id, true));

        if (!found_benef && !benef_id.trim().isEmpty())
            ids.add(new Pair<>(benef_id, false));
    }

    /**
     * Stores the beneficiary account answers, then tries to link the account holder and the
     * beneficiary name to persons rows.
     */
    private void insertBeneficiary(int page_id) {
        insertAnswer(page_id, 850, ben_ref);
        insertAnswer(page_id, 854, ben_number);
        insertAnswer(page_id, 855, ben_type);


        // Every split of the holder into a given-name prefix and surname remainder is tried in
        // turn: "A B C" tries given "A" with surname "B C", then "A B" with "C", then "A B C" with
        // "". The first match wins.
        String[] holder_parts = ben_holder.split(" ");
        // Holders that are empty or one character long skip the lookup.
        if (ben_holder.length() > 1) {
            for (int i = 1; i <= holder_parts.length; i++) {
                String givenName = String.join(" ", Arrays.copyOfRange(holder_parts, 0, i));
                String surname = String.join(" ", Arrays.copyOfRange(holder_parts, i, holder_parts.length));
                List<WhereSQL> wheres = new ArrayList<>();
                wheres.add(new WhereSQL("surname=", surname));
                wheres.add(new WhereSQL("given_name=", givenName));

                try {
                    ResultSet rs = DBHandler.selectStar("persons", wheres, 1);
                    if(rs.next()){
                        int item_id = rs.getInt("id");
                        // The holder is linked as subject type 1 under form 861; unlike the name
                        // match below, it does not set benef_id.
                        insertSubj(ben_holder, page_id, 861, 1, item_id, true);
                        break;
                    }
                    rs.close();
                } catch (SQLException e) {
                    Logger.log(true, e);
                }
            }
        }


        // There is no length guard here, so an empty name splits into one empty part and is looked
        // up with an empty given name and surname.
        String[] parts = benef_name.split(" ");
        for (int i = 1; i <= parts.length; i++) {
            String givenName = String.join(" ", Arrays.copyOfRange(parts, 0, i));
            String surname = String.join(" ", Arrays.copyOfRange(parts, i, parts.length));
            List<WhereSQL> wheres = new ArrayList<>();
            wheres.add(new WhereSQL("surname=", surname));
            wheres.add(new WhereSQL("given_name=", givenName));

            try {
                ResultSet rs = DBHandler.selectStar("persons", wheres, 1);
                if(rs.next()){
                    int item_id = rs.getInt("id");
                    // The matched id is kept as ",<id>P"; addReport stores it on the report, and
                    // the return stops after the first match.
                    benef_id = "," + item_id + "P";
                    insertSubj(benef_name, page_id, 832, 3, item_id, true);
                    return;
                }
                rs.close();
            } catch (SQLException e) {
                Logger.log(true, e);
            }
        }
    }

    /**
     * Rates use grouping and up to seven decimals, so 1234.5 becomes "1,234.5", while the CAD
     * value is rounded to two decimals without grouping.
     */
    private void insertCompleting(int page_id) {
        DecimalFormat df = new DecimalFormat("###,###.#######");
        insertAnswer(page_id, 822, det_disposition);
        insertAnswer(page_id, 823, comp_amount);
        insertAnswer(page_id, 824, findCurrency(comp_currency));
        insertAnswer(page_id, 826, df.format(ca_rate));
        insertAnswer(page_id, 828, "No");
        insertAnswer(page_id, 895, fee);
        insertAnswer(page_id, 827, new DecimalFormat("###.##").format(ca_cad));
    }

    /**
     * No fee row is written when the column is empty. A fee that is not a number throws
     * NumberFormatException, which neither this method nor processReportLine catches, so it
     * reaches importReports' catch.
     */
    private void insertFee() {
        if (fee.isEmpty())
            return;

        feeDouble = Double.parseDouble(fee.replace(",", ""));

        List<Pair<String, Object>> columns = new ArrayList<>();
        columns.add(new Pair<>("report_id", report_id));
        columns.add(new Pair<>("title", "Fee"));
        // Fees are stored as type 2 with the title "Fee"; insertProfit writes type 1 rows titled
        // with the transaction type.
        columns.add(new Pair<>("type", 2));
        columns.add(new Pair<>("cad", feeDouble));

        try {
            // The third argument sets created to NOW() on the database side.
            DBHandler.insertReturnID("proloss", columns, List.of(new Pair<>("created","NOW()")));
        } catch (SQLException e) {
            Logger.log(true, e);
        }
    }

    /**
     * Profit is only computed when both CAD values are positive, so a row without rates records no
     * profit.
     */
    private void insertProfit() {
        if (ca_cad <= 0 || sa_cad <= 0)
            return;

        try {
            // For example sa_cad 1010, ca_cad 1000 and a fee of 5 record a profit of 5, while a
            // fee of 15 gives -5 and nothing is written.
            double profit = sa_cad - ca_cad - feeDouble;
            if (profit > 0) {
                List<Pair<String, Object>> columns = new ArrayList<>();
                columns.add(new Pair<>("report_id", report_id));
                columns.add(new Pair<>("title", type));
                columns.add(new Pair<>("type", 1));
                columns.add(new Pair<>("cad", profit));
                DBHandler.insertReturnID("proloss", columns, List.of(new Pair<>("created","NOW()")));
            }
        } catch (SQLException e) {
            Logger.log(true, e);
        }
    }

    /**
     * Inserts the reports row and sets report_id. For EFTI the amount comes from the starting side
     * and CAD from the completing side; for EFTO it is the other way round.
     */
    private void insertEmptyReport() {
        DecimalFormat df2 = new DecimalFormat("###.##");
        // date_time holds a date and a time separated by a space; a date without a time, or an
        // empty one, gives an empty time.
        String[] time_split = date_time.split(" ");

        List<Pair<String, Object>> column = new ArrayList<>();
        column.add(new Pair<>("sa_currency", findCurrency(start_currency)));
        column.add(new Pair<>("ca_currency", findCurrency(comp_currency)));

        // Currencies that start with "CAD" use their amount as is; others multiply by the rate and
        // round to two decimals, so USD 100 at 1.3567 gives "135.67", and an empty amount gives
        // "".
        if (type.equals("EFTI")) {
            column.add(new Pair<>("amount", start_amount));
            if (comp_currency.startsWith("CAD"))
                column.add(new Pair<>("CAD", comp_amount));
            else
            if (!comp_amount.trim().isEmpty())
                column.add(new Pair<>("CAD", df2.format(ca_rate * Double.parseDouble(comp_amount))));
            else
                column.add(new Pair<>("CAD", ""));
        }else {
            column.add(new Pair<>("amount", comp_amount));
            if (start_currency.startsWith("CAD"))
                column.add(new Pair<>("CAD", start_amount));
            else
            if (!start_amount.trim().isEmpty())
                column.add(new Pair<>("CAD", df2.format(sa_rate * Double.parseDouble(start_amount))));
            else
                column.add(new Pair<>("CAD", ""));
        }

        column.add(new Pair<>("time_transaction", time_split.length > 1 ? time_split[1] : ""));
        column.add(new Pair<>("date_transaction", time_split[0]));
        column.add(new Pair<>("date_time_transaction", date_time));
        column.add(new Pair<>("internal", trans_number));
        // EFTI reports use form type 1 and every other type uses 2.
        column.add(new Pair<>("formtype_id", type.equals("EFTI") ? 1 : 2));
        column.add(new Pair<>("user_id", ProfileHelper.myID));
        column.add(new Pair<>("Version", 2));
        column.add(new Pair<>("concatenated", -1));
        // Imported reports are stored as Finalized at once, unlike a report still being edited.
        column.add(new Pair<>("status", "Finalized"));

        // Reset before the insert so that a failure leaves 0 and not the previous row's id, which
        // addReport relies on to stop.
        report_id = 0;
        try {
            report_id = DBHandler.insertReturnID("reports", column, null);
        }catch (Exception e){
            Logger.log(true, e);
        }
    }

    /**
     * The period answers are written only when a date exists, since both helpers parse the date
     * part of date_time.
     */
    private void insertGeneral(int page_id) {
        if (!date_time.trim().isEmpty()) {
            insertAnswer(page_id, 750, getPeriodStart());
            insertAnswer(page_id, 751, getPeriodEnd());
        }

        // Provisional reference made of an optional IR2020, the type and the report id;
        // updateReferenceID later overwrites this answer.
        insertAnswer(page_id, 755, (ir2020 ? "IR2020" : "") + type + report_id);
        insertAnswer(page_id, 756, "Foreign money services business");
        insertAnswer(page_id, 749, "Not applicable");
        insertAnswer(page_id, 752, ProfileHelper.getTimeZone());
        insertAnswer(page_id, 753, ir2020 ? "IR2020" : "");
    }

    /**
     * The initiator page gets the default sender or receiver chosen by setDefSR for form 790.
     */
    private void insertInitiator(int page_id) {
        setDefSR(790, page_id);
    }

    /**
     * Lets the user pick a CSV file, then parses and imports it off the UI thread, keeping a wait
     * indicator up until the work ends or fails.
     */
    public void importReports() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Text Files", "*.csv"));
        // The chooser has no owner window; cancelling returns before anything is shown or started.
        File selectedFile = fileChooser.showOpenDialog(null);
        if (selectedFile == null)
            return;


        Container.controller.showWait();
        // File and database work runs on a virtual thread, and every UI call inside it goes
        // through Platform.runLater.
        Thread.startVirtualThread(() -> {
            try (FileInputStream fis = new FileInputStream(selectedFile)) {
                // detectEncoding reads up to four bytes; the reader starts right after the UTF-16
                // byte order mark, or at the start of the file; a UTF-8 mark is skipped below.
                Charset charset = detectEncoding(fis);
                fis.getChannel().position(charset == StandardCharsets.UTF_8 ? 0 : 2);

                try (InputStreamReader isr = new InputStreamReader(fis, charset);
                     BufferedReader br = new BufferedReader(isr)) {

                    // Reads one character and pushes it back unless it is the U+FEFF mark that a
                    // UTF-8 file decodes to.
                    br.mark(1);
                    if (br.read() != '\uFEFF')
                        br.reset();

                    String line;
                    int idx = 0;
                    // Each physical line is one record, since parseCSV only ever sees a single
                    // line.
                    while ((line = br.readLine()) != null) {
                        String[] columns = parseCSV(line);
                        // Lines that split into one field, such as blank lines, are skipped; idx
                        // counts only rows that produced a report.
                        if (columns.length > 1 && processReportLine(columns)) {
                            idx++;
                        }
                    }

                    // Recalculation runs once per collected id after all rows, not once per row
                    // that references the id.
                    Recalculation recalculation = new Recalculation();
                    for (Pair<String, Boolean> id : ids)
                        recalculation.recalculate(id.getKey(), id.getValue());


                    // Copied into an effectively final local so the lambda below can capture it.
                    int finalIdx = idx;
                    Platform.runLater(() -> {
                        Container.controller.dismissWait();
                        Container.controller.showSnack(finalIdx + " Report(s) added");
                        Container.controller.refreshReports();
                        Container.controller.refreshItems(1);
                        Container.controller.refreshItems(2);
                    });
                }
            } catch (IOException | RuntimeException e) {
                // An I/O or runtime failure skips the recalculation and the count message and only
                // removes the wait indicator.
                Logger.log(true, e);
                Platform.runLater(Container.controller::dismissWait);
            }
        });
    }

    /**
     * The receiver page uses form 837, for which setDefSR picks the default the other way round
     * from the initiator.
     */
    private void insertReceiver(int page_id) {
        setDefSR(837, page_id);
    }

    /**
     * Mirrors insertBeneficiary: the holder links under form 849 as subject type 1, and the
     * requester name under form 867 as type 3, setting client_id.
     */
    private void insertRequester(int page_id) {
        insertAnswer(page_id, 838, req_ref);
        insertAnswer(page_id, 842, req_number);
        insertAnswer(page_id, 843, req_type);

        String[] holder_parts = req_holder.split(" ");
        if (req_holder.length() > 1) {
            for (int i = 1; i <= holder_parts.length; i++) {
                String givenName = String.join(" ", Arrays.copyOfRange(holder_parts, 0, i));
                String surname = String.join(" ", Arrays.copyOfRange(holder_parts, i, holder_parts.length));
                List<WhereSQL> wheres = new ArrayList<>();
                wheres.add(new WhereSQL("surname=", surname));
                wheres.add(new WhereSQL("given_name=", givenName));

                try {
                    ResultSet rs = DBHandler.selectStar("persons", wheres, 1);
                    if(rs.next()){
                        int item_id = rs.getInt("id");
                        insertSubj(req_holder, page_id, 849, 1, item_id, true);
                        break;
                    }
                    rs.close();
                } catch (SQLException e) {
                    Logger.log(true, e);
                }
            }
        }

        String[] parts = req_name.split(" ");
        // Unlike the beneficiary name, names of one character or none skip the lookup, leaving
        // client_id empty.
        if (req_name.length() > 1) {
            for (int i = 1; i <= parts.length; i++) {
                String givenName = String.join(" ", Arrays.copyOfRange(parts, 0, i));
                String surname = String.join(" ", Arrays.copyOfRange(parts, i, parts.length));
                List<WhereSQL> wheres = new ArrayList<>();
                wheres.add(new WhereSQL("surname=", surname));
                wheres.add(new WhereSQL("given_name=", givenName));

                try {
                    ResultSet rs = DBHandler.selectStar("persons", wheres, 1);
                    if(rs.next()){
                        int item_id = rs.getInt("id");
                        // Stored as ",<id>P"; setPEPCheck and addReport depend on this exact form.
                        client_id = "," + item_id + "P";
                        insertSubj(req_name, page_id, 867, 3, item_id, true);
                        return;
                    }
                    rs.close();
                } catch (SQLException e) {
                    Logger.log(true, e);
                }
            }
        }
    }

    /**
     * Inserts one report_pages row for the current report and returns its id, or 0 after logging
     * an SQL error.
     */
    private int insertReportPage(int order, int form_part) {
        try {
            List<Pair<String, Object>> page_columns = new ArrayList<>();
            page_columns.add(new Pair<>("orders", order));
            page_columns.add(new Pair<>("report_id", report_id));
            page_columns.add(new Pair<>("form_part", form_part));
            return DBHandler.insertReturnID("report_pages", page_columns, null);
        } catch (SQLException e) {
            Logger.log(true, e);
        }
        return 0;
    }

    /**
     * Formats like insertCompleting, with sa_cad rounded to two decimals.
     */
    private void insertStarting(int page_id) {
        DecimalFormat df = new DecimalFormat("###,###.#######");
        insertAnswer(page_id, 768, start_amount);
        insertAnswer(page_id, 769, findCurrency(start_currency));
        insertAnswer(page_id, 781, "No");
        insertAnswer(page_id, 770, df.format(sa_rate));
        insertAnswer(page_id, 902, new DecimalFormat("###.##").format(sa_cad));
    }

    /**
     * Writes the fixed transaction answers, with the direction answers chosen by type.
     */
    private void insertTransaction(int page_id) {
        insertAnswer(page_id, 772, trans_number);
        insertAnswer(page_id, 773, "No");
        insertAnswer(page_id, 771, "Yes");
        insertAnswer(page_id, 765, "Non-SWIFT");
        // The space between date and time becomes "T", turning "yyyy-MM-dd HH:mm:ss" into
        // "yyyy-MM-ddTHH:mm:ss".
        insertAnswer(page_id, 766, date_time.replace(" ", "T"));
        insertAnswer(page_id, 767, ProfileHelper.getTimeZone());
        // EFTI reports get the receipt-side answers and every other type the initiation-side ones.
        insertAnswer(page_id, 748, type.equals("EFTI") ? "Final receipt" : "Initiation");
        if (type.equals("EFTI")) {
            insertAnswer(page_id, 779, "No");
            insertAnswer(page_id, 780, "No");
            insertAnswer(page_id, 778, "Into Canada"); // direction
            insertAnswer(page_id, 777, "In Canada");
        } else {
            insertAnswer(page_id, 774, "No");
            insertAnswer(page_id, 775, "No");
            insertAnswer(page_id, 778, "Out of Canada");
            insertAnswer(page_id, 777, "Outside Canada");
        }
        insertAnswer(page_id, 776, "In Canada");
        insertAnswer(page_id, 872, "No");
    }

    /**
     * Rewrites a slash date in the chosen order as "yyyy-MM-dd" plus its time, converting a
     * 12-hour time with AM or PM to "HH:mm:ss".
     */
    private String formatDateTime(String date) {
        try {
            if (date.trim().isEmpty())
                return date;

            String[] time_split = date.split(" ");
            String[] dates = time_split[0].split("/");
            // Dates already written with dashes, or without exactly three slash parts, are
            // returned unchanged.
            if (dates.length != 3)
                return date;


            String month, day, year;
            // The selected index of date_format decides the order of the three slash-separated
            // parts, as its labels show (index 0 is the dash-separated ISO form). date_format is
            // only set by showImportReport, which must run on this instance first.
            switch (date_format.getSelectionModel().getSelectedIndex()) {
                case 1 -> {
                    month = dates[0];
                    day = dates[1];
                    year = dates[2];
                }
                case 2 -> {
                    day = dates[0];
                    month = dates[1];
                    year = dates[2];
                }
                case 3 -> {
                    year = dates[0];
                    month = dates[1];
                    day = dates[2];
                }
                default -> {
                    dates = date.split("-");
                    year = dates[0];
                    month = dates[1];
                    day = dates[2];
                }
            }

            // Single-digit parts are zero-padded, so month "7" becomes "07", and a two-digit year
            // gets the prefix "20".
            if (month.length() == 1)
                month = "0" + month;
            if (day.length() == 1)
                day = "0" + day;

            if (year.length() == 2)
                year = "20" + year;

            // A date with no time part makes time_split[1] throw, which ends in the catch and an
            // empty result.
            String date_time_12 = year + "-" + month + "-" + day + " " + time_split[1];
            // A third token is taken as the AM or PM marker, so "2:05 PM" comes out as "14:05:00".
            if (time_split.length > 2) {
                date_time_12 += " " + time_split[2];
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
                Date input = inputFormat.parse(date_time_12);

                // Output format in 24-hour format
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                return outputFormat.format(input);
            }
            // Without a marker the time is kept as written, for example "9:30" stays "9:30".
            return date_time_12;
        } catch (Exception e) {
            Logger.log(true, e);
        }
        return "";
    }

    /**
     * Joins the row's date with the profile's period start time; both must fit "yyyy-MM-dd
     * HH:mm:ss" or parse throws.
     */
    private String getPeriodStart() {
        String[] time_split = date_time.split(" ");
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime dateTime = LocalDateTime.parse(time_split[0] + " " + ProfileHelper.getPeriodStart(), formatter);
        return dateTime.format(formatter).replace(" ", "T");
    }

    /**
     * One day later minus one second, so a start time of "08:00:00" ends at "07:59:59" on the next
     * day.
     */
    private String getPeriodEnd() {
        String[] time_split = date_time.split(" ");
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime dateTime = LocalDateTime.parse(time_split[0] + " " + ProfileHelper.getPeriodStart(), formatter);
        LocalDateTime end = dateTime.plusDays(1).minusSeconds(1);
        return end.format(formatter).replace(" ", "T");
    }

    /**
     * Builds the import dialog; the import and sample buttons each run their action and then close
     * the dialog.
     */
    public void showImportReport() {
        Stage stage = new Stage(StageStyle.TRANSPARENT);
        stage.setResizable(false);
        stage.initOwner(Container.stage);
        try {
            VBox vBox = Resolution.uiLoader.loadVBOX("elvitia/utility/view_norm/stage_import_reports.fxml");
            vBox.getStylesheets().add(ProfileHelper.getStyle());

            var nav_close = (StackPane) vBox.lookup("#nav_close");
            nav_close.setOnMouseEntered(event -> {
                nav_close.setStyle("-fx-background-color:#FC4950; -fx-background-radius:2;");
                ((ImageView) nav_close.getChildren().get(0)).setImage(new Image("elvitia/resource/close_white.png"));
            });
            nav_close.setOnMouseExited(event -> {
                nav_close.setStyle(null);
                ((ImageView) nav_close.getChildren().get(0)).setImage(new Image("elvitia/resource/close_gray.png"));
            });
            nav_close.setOnMouseClicked(event -> stage.close());

            // importReports opens its file chooser before this dialog closes, so the chosen date
            // order is already set.
            vBox.lookup("#importt").setOnMouseClicked(event -> {
                importReports();
                stage.close();
            });

            vBox.lookup("#download").setOnMouseClicked(event -> {
                downloadSampleReports();
                stage.close();
            });

            // importReports and formatDateTime read this selection.
            date_format = (ChoiceBox<String>) vBox.lookup("#date_format");
            // Each label shows one date order, and its index is the case that formatDateTime uses;
            // index 0 is selected by default.
            String[] formats = {"2025-01-30", "01/30/2025", "30/01/2025", "2025/01/30"};
            date_format.setItems(FXCollections.observableArrayList(formats));
            date_format.getSelectionModel().select(0);

            Scene scene = new Scene(vBox);
            scene.setFill(Color.TRANSPARENT);
            stage.setScene(scene);
            stage.show();
        } catch (IOException e) {
            Logger.log(true, e);
        }
    }

    /**
     * Finds the default party for the initiator (790) or receiver (837) page. EFTI initiators and
     * EFTO receivers use the def_sen flag, the other two cases def_rec, and a person is preferred,
     * with entities queried only when no person is flagged.
     */
    private void setDefSR(int form_id, int page_id) {
        boolean isPerson = false;
        int item_id = 0;
        String name = "";
        if (form_id == 790) {
            if (type.equals("EFTI")) {
                try {
                    ResultSet rsP = DBHandler.select("persons", List.of("id", "surname", "given_name")
                            , List.of(new WhereSQL("def_sen=", 1)),null,1,null,0,true);
                    if (rsP.next()) {
                        item_id = rsP.getInt("id");
                        name = rsP.getString("surname") + " " + rsP.getString("given_name");
                        isPerson = true;
                    }

                    // The entity lookup runs only when no person was found.
                    if (item_id == 0) {
                        ResultSet rsE = DBHandler.select("entities", List.of("id", "entity_name")
                                , List.of(new WhereSQL("def_sen=", 1)), null, 1, null, 0, true);
                        if (rsE.next()) {
                            item_id = rsE.getInt("id");
                            name = rsE.getString("entity_name");
                            isPerson = false;
                        }
                    }
                    rsP.close();
                }catch (SQLException e) {
                    Logger.log(true, e);
                }
            } else {
                try {
                    ResultSet rsP = DBHandler.select("persons", List.of("id", "surname", "given_name")
                            , List.of(new WhereSQL("def_rec=", 1)), null, 1, null, 0, true);
                    if (rsP.next()) {
                        item_id = rsP.getInt("id");
                        name = rsP.getString("surname") + " " + rsP.getString("given_name");
                        isPerson = true;
                    }
                    if (item_id == 0) {
                        ResultSet rsE = DBHandler.select("entities", List.of("id", "entity_name"),
                                List.of(new WhereSQL("def_rec=", 1)), null, 1, null, 0, true);
                        if (rsE.next()) {
                            item_id = rsE.getInt("id");
                            name = rsE.getString("entity_name");
                            isPerson = false;
                        }
                    }
                    rsP.close();
                } catch (SQLException e) {
                    Logger.log(true, e);
                }
            }
        } else if (form_id == 837) {
            if (type.equals("EFTI")) {
                try {
                    ResultSet rsP = DBHandler.select("persons", List.of("id", "surname", "given_name")
                            , List.of(new WhereSQL("def_rec=", 1)), null, 1, null, 0, true);
                    if (rsP.next()) {
                        item_id = rsP.getInt("id");
                        name = rsP.getString("surname") + " " + rsP.getString("given_name");
                        isPerson = true;
                    }

                    if (item_id == 0) {
                        ResultSet rsE = DBHandler.select("entities", List.of("id", "entity_name"),
                                List.of(new WhereSQL("def_rec=", 1)), null, 1, null, 0, true);
                        if (rsE.next()) {
                            item_id = rsE.getInt("id");
                            name = rsE.getString("entity_name");
                            isPerson = false;
                        }
                    }
                    rsP.close();
                } catch (SQLException e) {
                    Logger.log(true, e);
                }
            } else {
                try {
                    ResultSet rsP = DBHandler.select("persons", List.of("id", "surname", "given_name")
                            , List.of(new WhereSQL("def_sen=", 1)), null, 1, null, 0, true);
                    if (rsP.next()) {
                        item_id = rsP.getInt("id");
                        name = rsP.getString("surname") + " " + rsP.getString("given_name");
                        isPerson = true;
                    }

                    if (item_id == 0) {
                        ResultSet rsE = DBHandler.select("entities", List.of("id", "entity_name"),
                                List.of(new WhereSQL("def_sen=", 1)), null, 1, null, 0, true);
                        if (rsE.next()) {
                            item_id = rsE.getInt("id");
                            name = rsE.getString("entity_name");
                            isPerson = false;
                        }
                    }
                    rsP.close();
                } catch (SQLException e) {
                    Logger.log(true, e);
                }
            }
        }
        // Nothing is written when no default exists or the form id is neither 790 nor 837.
        if (item_id > 0) {
            int subj_type;
            // In every case a def_sen party becomes subject type 7 or 8 and a def_rec party type 1
            // or 2, the lower number for a person.
            if (type.equals("EFTI")) {
                if (form_id == 790)
                    subj_type = isPerson ? 7 : 8;
                else
                    subj_type = isPerson ? 1 : 2;
            } else {
                if (form_id == 790)
                    subj_type = isPerson ? 1 : 2;
                else
                    subj_type = isPerson ? 7 : 8;
            }
            insertSubj(name, page_id, form_id, subj_type, item_id, isPerson);
        }
    }

    /**
     * Links a person or entity to a page: one subjs row, one answer naming the item, then one
     * subject answer per subject form, filled from the item's own columns.
     */
    private void insertSubj(String name, int page_id, int form_id, int subj_type, int item_id, boolean isPerson) {
        int subj_id = 0;
        try {
            List<Pair<String, Object>> column = new ArrayList<>();
            column.add(new Pair<>("name", name));
            column.add(new Pair<>("form_part", subj_type));
            column.add(new Pair<>("item_id", item_id));
            column.add(new Pair<>("page_id", page_id));
            column.add(new Pair<>("rpform_id", form_id));
            // If this insert fails subj_id stays 0, and the subject answers below are still
            // written with that id.
            subj_id = DBHandler.insertReturnID("subjs", column, null);
        } catch (Exception e) {
            Logger.log(true, e);
        }

        try {
            List<Pair<String, Object>> columns2 = new ArrayList<>();
            columns2.add(new Pair<>("page_id", page_id));
            columns2.add(new Pair<>("form_id", form_id));
            // The answer is the id plus a kind marker, so person 42 is stored as "42P," while
            // client_id uses ",42P".
            columns2.add(new Pair<>("answer", item_id + (isPerson ? "P," : "E,")));
            DBHandler.insert("answers", columns2);
        } catch (Exception e) {
            Logger.log(true, e);
        }

        // The subject form ids for this subject type are read in their `order` so they line up
        // with the column list below.
        List<Integer> form_ids = new ArrayList<>();
        try {
            PreparedStatement statement = DBHandler.dbc.prepareStatement("select * from " + DBHandler.subj_forms + " where formpart_id=? order by `order`");
            statement.setInt(1, subj_type);
            ResultSet rs = statement.executeQuery();
            while (rs.next())
                form_ids.add(rs.getInt("id"));
        } catch (Exception e) {
            Logger.log(true, e);
        }

        List<String> columns;
        // Picks the columns whose values answer those forms; types 8 and any unlisted type use the
        // entity list for type 8.
        switch (subj_type) {
            case 1 -> columns = Arrays.stream(Columns.person_fp1).toList();
            case 2 -> {
                columns = new ArrayList<>();
                columns.add(Columns.entity_main[0]);
            }
            case 3 -> columns = Arrays.stream(Columns.person_main).toList();
            case 4 -> columns = Arrays.stream(Columns.entity_main).toList();
            case 7 -> columns = Arrays.stream(Columns.person_fp7).toList();
            default -> columns = Arrays.stream(Columns.entity_fp8).toList();
        }
        try (ResultSet rs = DBHandler.select(isPerson ? "persons" : "entities", columns,
                List.of(new WhereSQL("id=", item_id)),
                null, 1, null, 0, true)) {
            if (rs.next()) {
                // j indexes the form ids and idx the 1-based JDBC columns, moving together so the
                // nth form gets the nth column.
                for (int j = 0, idx = 1; j < form_ids.size(); ++j, idx++) {
                    int subj_form_id = form_ids.get(j);
                    insertSubjAnswer(subj_id, subj_form_id, rs.getString(idx));
                }
            }
        } catch (SQLException e) {
            Logger.log(true, e);
        }
    }

    /**
     * Returns the first currency name that starts with the code followed by " -", so "USD" matches
     * a name beginning "USD -"; no match or an SQL error gives "".
     */
    private String findCurrency(String curr) {
        List<WhereSQL> wheres = new ArrayList<>();
        wheres.add(new WhereSQL(DBHandler.name_field + " like ", curr + " -%"));
        try (var rs = DBHandler.select("currencies", List.of(DBHandler.name_field),
                new Selecter().whereAnd(wheres).limit(1))) {
            if (rs.next())
                return rs.getString(1);
        } catch (SQLException e) {
            Logger.log(true, e);
        }
        return "";
    }

    /**
     * Reads up to four bytes and moves the stream past them. Only the two UTF-16 byte order marks
     * are recognised; everything else, including a UTF-8 mark, is reported as UTF-8, and the
     * caller repositions the stream.
     */
    public static Charset detectEncoding(FileInputStream fis) throws IOException {
        byte[] bom = new byte[4];
        int bytesRead = fis.read(bom);

        if (bytesRead >= 2 && bom[0] == (byte) 0xff && bom[1] == (byte) 0xfe) {
            return StandardCharsets.UTF_16LE;
        } else if (bytesRead >= 2 && bom[0] == (byte) 0xfe && bom[1] == (byte) 0xff) {
            return StandardCharsets.UTF_16BE;
        } else {
            return StandardCharsets.UTF_8;
        }
    }

    /**
     * Only a requester matched to a person gets a check date; ",42P" is stripped of its first and
     * last characters to give id 42.
     */
    private void setPEPCheck() {
        if (client_id.endsWith("P")) {
            try {
                PreparedStatement statement = DBHandler.dbc.prepareStatement("Update persons set pep_check = NOW()  where id=? and pep_check is NULL limit 1");
                // The pep_check is NULL condition means an existing check date is never
                // overwritten.
                statement.setInt(1, Integer.parseInt(client_id.substring(1, client_id.length() - 1)));
                statement.executeUpdate();
            } catch (SQLException e) {
                Logger.log(true, e);
            }
        }
    }

    /**
     * Sets the final reference, for example "EFTO57" or "IR2020-EFTO57", on the reports row and in
     * answer 755 of the general page.
     */
    private void updateReferenceID(int page_id, boolean IR2020) {
        try {
            int reference_form_id = 755;
            int ir2020_formid = 753;
            String reference;
            if (IR2020)
                reference ="IR2020-"+ type + report_id;
            else
                reference =type + report_id;

            PreparedStatement statement1 = DBHandler.dbc.prepareStatement("UPDATE `reports` SET `refrence`=? where `id`=? limit 1");
            statement1.setString(1, reference);
            statement1.setInt(2, report_id);
            statement1.executeUpdate();

            PreparedStatement statement2 = DBHandler.dbc.prepareStatement("Update `answers` set `answer`=?  WHERE `form_id`=? and `page_id`=? limit 1");
            statement2.setString(1, reference);
            statement2.setInt(2, reference_form_id);
            statement2.setInt(3, page_id);
            statement2.executeUpdate();

            // The flag can turn on after insertGeneral ran, through insertSubjAnswer, which is why
            // the flag answer may still be missing.
            if (IR2020) {
                PreparedStatement statement3 = DBHandler.dbc.prepareStatement("Update `answers` set `answer`=?  WHERE `form_id`=? and `page_id`=? limit 1");
                statement3.setString(1, "IR2020");
                statement3.setInt(2, ir2020_formid);
                statement3.setInt(3, page_id);
                // insertGeneral stores no blank answer, so the flag may have no row to update yet.
                if (statement3.executeUpdate() == 0)
                    insertAnswer(page_id, ir2020_formid, "IR2020");
            }
        } catch (Exception e) {
            Logger.log(true, e);
        }
    }

    /**
     * Blank and null answers are dropped, so empty optional columns leave no answer row.
     */
    private void insertAnswer(int page_id, int form_id, String answer) {
        if (answer == null || answer.trim().isEmpty())
            return;

        List<Pair<String, Object>> columns = new ArrayList<>();
        columns.add(new Pair<>("page_id", page_id));
        columns.add(new Pair<>("form_id", form_id));
        columns.add(new Pair<>("answer", answer));

        try {
            DBHandler.insert("answers", columns);
        } catch (SQLException e) {
            Logger.log(true, e);
        }
    }

    /**
     * Unlike insertAnswer, empty and null answers are stored too.
     */
    private void insertSubjAnswer(int subj_id, int form_id, String answer) {
        List<Pair<String, Object>> columns = new ArrayList<>();
        columns.add(new Pair<>("subj_id", subj_id));
        columns.add(new Pair<>("form_id", form_id));
        columns.add(new Pair<>("answer", answer));

        // Any subject answer starting with "Iran" switches on the IR2020 flag, which
        // updateReferenceID reads later in addReport.
        if (!ir2020  && answer != null && answer.startsWith("Iran"))
            ir2020 = true;

        try {
            DBHandler.insert("subj_answers", columns);
        } catch (SQLException e) {
            Logger.log(true, e);
        }
    }

    /**
     * Copies the bundled sample workbook under the first free name and opens its folder; with
     * reports_1 and reports_2 present the copy becomes reports_3.xlsx.
     */
    private void downloadSampleReports() {
        int idx = 1;
        while (true) {
            File file = new File(FileHelper.rootFolder() + File.separator + "reports_" + idx + ".xlsx");
            if (file.exists())
                idx++;
            else
                break;
        }
        FileHelper.copier(Container.run_path + File.separator + "reports.xlsx", FileHelper.rootFolder(), "reports_" + idx + ".xlsx");
        FileHelper.openFile(FileHelper.rootFolder(), true);
    }

    /**
     * Splits on commas outside double quotes and trims each field; the quote characters stay in,
     * so 1,"2,500",x gives 1, "2,500" and x.
     */
    private String[] parseCSV(String line) {
        List<String> result = new ArrayList<>();
        int start = 0;
        boolean insideQuotes = false;

        for (int i = 0; i < line.length(); i++) {
            char currentChar = line.charAt(i);
            // Each quote toggles the state, so a doubled quote inside a quoted field leaves it
            // unchanged.
            if (currentChar == '"') {
                insideQuotes = !insideQuotes;
            } else if (currentChar == ',' && !insideQuotes) {
                result.add(line.substring(start, i).trim()); // Add the field
                start = i + 1; // Move to the next field
            }
        }

        // Add the last field
        result.add(line.substring(start).trim());

        // A trailing comma yields an empty last field, and an empty line yields a single empty
        // field.
        return result.toArray(new String[0]);
    }
}
