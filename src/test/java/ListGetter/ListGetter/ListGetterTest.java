/*
 * Runs the listing tool end to end. @BeforeAll starts StandInServer and writes the rate and item
 * templates the crawls read. Each crawl test runs App.start for one site and checks seven columns
 * of the CSV sheet it writes. Other tests cover the home-folder dialog in its own process, the
 * access-code file, the settings panel and the licence refusal. The settings test rewrites the
 * config and then calls sites() again, so later tests still read the first values.
 */
package ListGetter.ListGetter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.opencsv.CSVReader;

import net.monokoko.db.DBProxy;
import standin.StandInServer;
import support.Programs;
import support.Windows;

/**
 * ListGetter against the stand-in ALMEVAN, Raldeno, ASOS, yoox and database proxy. The
 * licence server never grants a licence: the crawls run behind the gate, from App.start.
 */
class ListGetterTest {

    /**
     * Used as the login password for every crawl and for the access-code round trip.
     */
    static final String ACCESS_CODE = "a1b2c3d4e5f6a7b8c9d0e1f2a3b4c5d6";
    /** A Raldeno session cookie has 454 characters. */
    static final String RALDENO_COOKIE = "r".repeat(454);

    /**
     * Runs once before all tests. settingsPanelWritesWhatTheCrawlReads calls it again to restore
     * the files.
     */
    @BeforeAll
    static void sites() throws Exception {
        StandInServer.start();
        new File(Config.CONFIG_FOLDER).mkdirs();
        // With these values the expected prices match purchase × 1.2, plus 10 %, plus 2000 and
        // 500, rounded up to 100. For example, 200000 gives 240000 + 20000 + 2500 = 262500, and 25
        // gives 2532.5, listed as 2600. farPass holds copied cookie text with a second cookie
        // after it.
        Json.export(Config.CONFIG_File, "{\"rate\":\"1\",\"itemRate\":\"1.2\",\"interFee\":\"2000\",\"localFee\":\"500\",\"taxRate\":\"10\","
                + "\"farPass\":\"__Host-FF.AppCookie=" + RALDENO_COOKIE + "; theme=dark\",\"matchCookies\":\"\",\"listFolderCondition\":\"site\"}");
        Json.export(Config.ITEM_CONFIG_File, "{\"header\":\"【$BRAND】\",\"buyFrom\":\"イタリア\",\"shipFrom\":\"イタリア\",\"amount\":\"1\",\"limit\":\"30\"}");
    }

    /** The rows of the site's listing sheet after crawling the list, header first. */
    static List<String[]> crawl(String site, String folder, String url) throws Exception {
        Path sheet = Path.of(Config.ALMEVAN_FOLDER.getPath(), folder, folder + ".csv");
        // Deleted first, so the rows read back come from this crawl alone.
        Files.deleteIfExists(sheet);
        App app = new App(site, url);
        app.getUser().setMail("mika@example.jp");
        app.getUser().setPass(ACCESS_CODE);
        try {
            app.start();
        } finally {
            // Quits the browser even when start throws, so no Chrome is left running between
            // tests.
            app.getAlmevan().getDriver().quit();
        }
        try (CSVReader reader = new CSVReader(Files.newBufferedReader(sheet))) {
            return reader.readAll();
        }
    }

    @Test
    void crawlsARaldenoListIntoTheListingSheet() throws Exception {
        // Removing Ivory first lets the final assertion show that the crawl stored the unknown
        // colour exactly once.
        new DBProxy().update("delete from Color where en = ?", "Ivory");
        List<String[]> rows = crawl("Raldeno", "Far", "https://www.raldeno.com/jp/shopping/women/sale/all/items.aspx");
        // The header plus three item rows.
        assertEquals(4, rows.size());
        assertEquals("＊フォルダ名", rows.get(0)[0]);
        // id, name, brand, colour groups, sizes, price, purchase price
        assertEquals(List.of("12345678", "【GUCCI】GG Marmont ショルダーバッグ", "Gucci", "ブラック系,Black", "ONE SIZE", "262500.0", "200000"), row(rows, "12345678"));
        assertEquals(List.of("23456789", "【PRADA】Re-Nylon ジャケット", "Prada", "マルチカラー,Ivory", "指定なし\nS\nM", "236500.0", "180000"), row(rows, "23456789"));
        assertEquals(1, new DBProxy().select("select * from Color where en = ?", "Ivory").getDataArray().length());
    }

    @Test
    void crawlsAnAsosListLeavingOutWhatIsSoldOut() throws Exception {
        List<String[]> rows = crawl("ASOS", "ASOS", "https://www.asos.com/women/sale/cat/?cid=7046");
        // The header and two items, so sold-out items of the list give no row.
        assertEquals(3, rows.size());
        assertEquals(List.of("13150474", "【ASOS】ASOS DESIGN oversized t-shirt in black", "ASOS", "ブラック系,Black", "指定なし\nS\nM", "2600.0", "25"),
                row(rows, "13150474"));
        assertEquals(List.of("20123456", "【ASOS】ASOS DESIGN linen shirt in beige", "ASOS", "ベージュ系,Beige", "指定なし\nM\nL", "2600.0", "28"),
                row(rows, "20123456"));
    }

    @Test
    void crawlsAYooxListLeavingOutWhatIsSoldOut() throws Exception {
        List<String[]> rows = crawl("yoox", "yoox", "https://www.yoox.com/jp/women/shoponline/");
        assertEquals(3, rows.size());
        assertEquals(List.of("12345678AB", "【MARNI】ニット", "MARNI", "レッド系,Red", "指定なし\nS\nM", "44800.0", "32500"), row(rows, "12345678AB"));
        // Several colours give one group per line, in the order the page lists them.
        assertEquals(List.of("23456789CD", "【ACNE STUDIOS】デニムパンツ", "ACNE STUDIOS", "ブルー系,Blue\nブラック系,Black", "指定なし\n28\n30", "64900.0", "48000"),
                row(rows, "23456789CD"));
    }

    @Test
    void homeFolderDialogKeepsTheChosenFolder(@TempDir Path home) throws Exception {
        String output = Programs.run(home, "ListGetter.ListGetter.SettingDialogUser", home.toString(), home.resolve("BUYMA").toString());
        // SettingDialogUser exits with 1 after 30 seconds, so "exit 0" means the dialog itself
        // ended the program.
        assertTrue(output.endsWith("exit 0"), output);
        // The check expects ':' escaped as "\:", as java.util.Properties stores it, so a Windows
        // drive letter still matches.
        assertTrue(Files.readString(home.resolve(".ListGetter")).contains("homePath=" + home.resolve("BUYMA").toString().replace(":", "\\:")));
        assertTrue(Files.isDirectory(home.resolve("BUYMA")));
    }

    @Test
    void savedAccessCodeReadsBackWithoutItsByteOrderMark() {
        com.almevan.Almevan.saveCookie("mika@example.jp", ACCESS_CODE);
        // Reading back must give exactly the saved code, with no extra leading byte.
        assertEquals(ACCESS_CODE, com.almevan.Almevan.readCookie("mika@example.jp"));
    }

    static List<String> row(List<String[]> rows, String id) {
        // orElseThrow fails the test when no row has that id in column 0.
        String[] row = rows.stream().filter(r -> r[0].equals(id)).findFirst().orElseThrow();
        return List.of(row[0], row[1], row[2], row[13], row[14], row[18], row[25]);
    }

    @Test
    void settingsPanelWritesWhatTheCrawlReads() throws Exception {
        ConfigPanel[] panel = new ConfigPanel[1];
        // A one-element array lets the lambda hand the panel built on the event thread back to the
        // test.
        SwingUtilities.invokeAndWait(() -> panel[0] = new ConfigPanel());
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = Windows.all(panel[0].getContentPane(), c -> c instanceof JTextField);
            // The first text field is the rate; the assertion below expects 1.5 to be saved.
            fields.get(0).setText("1.5");
        });
        Windows.click(panel[0].getContentPane(), "保存");
        // Waits up to 50 × 100 ms = 5 s for the panel to close after saving.
        for (int i = 0; i < 50 && panel[0].isDisplayable(); i++) {
            Thread.sleep(100);
        }
        Config config = new Json().getConfig();
        // itemRate keeps 1.2, and farPass holds only the 454-character cookie value.
        assertEquals(Map.of("rate", "1.5", "itemRate", "1.2", "farPass", RALDENO_COOKIE),
                Map.of("rate", config.getRate(), "itemRate", config.getItemRate(), "farPass", config.getFarPass()));
        // Restores rate 1, since JUnit gives no fixed order and the crawl tests expect it.
        sites();
    }

    @Test
    void withoutALicenceTheStartStops() throws Exception {
        MainPanel[] window = new MainPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new MainPanel();
            // The password field is excluded, so the first field is the mail and the second the
            // list URL.
            List<JTextField> fields = Windows.all(window[0].getContentPane(), c -> c instanceof JTextField && !(c instanceof JPasswordField));
            fields.get(0).setText("mika@example.jp");
            ((JPasswordField) Windows.find(window[0].getContentPane(), c -> c instanceof JPasswordField)).setText(ACCESS_CODE);
            fields.get(1).setText("https://www.raldeno.com/jp/shopping/women/sale/all/items.aspx");
        });
        Windows.click(window[0].getContentPane(), "スタート");
        // Waits for the dialog that the refused licence opens.
        Dialog refusal = Windows.dialog("ライセンスエラー");
        assertTrue(Windows.text(refusal).contains("ライセンス認証でエラーが発生致しました"));
        // Disposes both windows on the event thread so no window stays open after the test.
        SwingUtilities.invokeAndWait(() -> {
            refusal.dispose();
            window[0].dispose();
        });
    }
}
