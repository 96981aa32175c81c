/*
 * Covers the stock tool. The window saves its settings and stops at the licence error. The jobs
 * run under a grant opened directly: a stock scan written to a CSV and read back, extending
 * request items that pass the filters, deleting stopped items, and one LineItem filter case.
 * login() opens the grant, starts the browser, sets the cookie and verifies the user id. Each test
 * closes the session afterwards, and results are read back from AlmevanSite by status through
 * ids().
 */
package com.ixletra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.almevan.Almevan;
import com.almevan.newDisplayTool.Config;
import com.almevan.newDisplayTool.Item;
import com.almevan.switcher.ItemListPage;
import com.almevan.switcher.LineItem;

import net.dalledor.api.ApiSession;
import net.dalledor.api.GrantedSession;
import regex.com.Regex;
import standin.AlmevanSite;
import standin.StandInServer;
import support.Windows;

/**
 * StockManager against the stand-in ALMEVAN, YOOX and dalledor service. The licence is never
 * granted: the window stops at the licence error, and the jobs run behind the gate.
 */
class StockManagerTest {

    /**
     * Used both as the saved cookie and inside the pasted cookie text.
     */
    static final String ACCESS_CODE = "a1b2c3d4e5f6a7b8c9d0e1f2a3b4c5d6";

    @BeforeAll
    static void sites() throws Exception {
        StandInServer.start();
    }

    @AfterEach
    void close() {
        ApiSession.close();
    }

    static Map<String, String> ids(String status) throws Exception {
        // Maps each listing's element 1 to element 4 for the member and status. Collectors.toMap
        // throws if element 1 repeats.
        return AlmevanSite.listings("4711001", status).stream().collect(Collectors.toMap(item -> item[1], item -> item[4]));
    }

    /** Mika's list page, logged in with the access code pasted as cookie text, her ALMEVAN id verified. */
    static ItemListPage login() throws Exception {
        // The grant must be open before ApiSession.current() is used below.
        GrantedSession.open(ApiSession.Product.MANAGER, "1");
        ItemListPage page = new ItemListPage();
        page.startChrome(true);
        // The raw cookie header text goes through Regex.toLoginKey. The assertion fails if the
        // page does not accept the result.
        assertTrue(page.setAlmevanCookie(Regex.toLoginKey("_GEWZxdbe2H2bte4N=" + ACCESS_CODE + "; path=/")));
        ApiSession.current().verifyAlmevanId(page.readUserId());
        return page;
    }

    @Test
    void theWindowSavesItsSettingsAndStopsAtTheLicence() throws Exception {
        Almevan.saveCookie("mika@example.jp", ACCESS_CODE);
        StockManager[] window = new StockManager[1];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new StockManager();
            window[0].setVisible(true);
        });
        // Only fields of exactly JTextField class, so subclasses such as password fields are
        // skipped. The values below follow their order.
        List<JTextField> fields = Windows.all(window[0].getContentPane(), c -> c.getClass() == JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            // mail, min, max, extend, keywords, within, fun
            String[] values = { "mika@example.jp", "30", "100000", "14", "", "30", "1" };
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
        });
        // The settings are already saved when the refusal appears, as the read-back below shows.
        Windows.click(window[0].getContentPane(), "在庫を確認する");
        Dialog refused = Windows.dialog("ライセンスエラー");
        assertTrue(Windows.text(refused).contains("ライセンス認証でエラーが発生致しました。"));
        Windows.click(refused, "OK");
        StockConfig saved = StockConfig.readJsonFile(Config.STOCK_CONFIG_FILE);
        assertEquals(30, saved.getPublishInt());
        assertEquals(1, saved.getFavoriteInt());
        // No field holds the access code, yet the saved pass matches the cookie stored at the
        // start.
        assertEquals(ACCESS_CODE, saved.getPass());

        JMenuItem home = (JMenuItem) window[0].getJMenuBar().getMenu(0).getItem(0);
        // The first item of the first menu opens the home folder dialog. The test only checks that
        // it appears, then closes it.
        SwingUtilities.invokeLater(home::doClick);
        Windows.dialog("ホームディレクトリの変更").dispose();
        SwingUtilities.invokeAndWait(window[0]::dispose);
    }

    @Test
    void checksTheStockOfTheListedItemsIntoACsv() throws Exception {
        GrantedSession.open(ApiSession.Product.MANAGER, "1");
        Almevan almevan = new Almevan();
        almevan.startChrome(true);
        almevan.openLoginPage();
        // Unlike login(), this path passes the bare code to toLoginKey instead of a cookie header.
        assertTrue(almevan.setAlmevanCookie(Regex.toLoginKey(ACCESS_CODE)));
        ApiSession.current().verifyAlmevanId(almevan.readUserId());
        StockScan scan = new StockScan();
        scan.setDriver(almevan.getDriver());
        scan.readItems(Item.toItems(ApiSession.current().listRange(30, 100000)), 24);
        Map<String, String> stock = scan.getCsvItems().stream().collect(Collectors.toMap(ItemStockCsv::getId, ItemStockCsv::getStock));
        // Stock text per id: sizes one per line, sold out, an unsupported site or an invalid URL
        // message. Id 71000201 is not among the scanned items.
        assertEquals("S\nM", stock.get("71000101"));
        assertEquals("在庫切れ", stock.get("71000102"));
        assertEquals("このサイトは対応していません", stock.get("71000103"));
        assertEquals("無効なURLです www.yoox.com/jp/23456789CD/item", stock.get("71000104"));
        assertFalse(stock.containsKey("71000201"));
        // the CSV reads back as it was written, header line aside
        File csv = File.createTempFile("stock", ".csv");
        // Written to a temporary file. Reading it back must give the same id-to-stock map.
        new CsvFileDao().write(csv.getPath(), scan.getCsvItems());
        try (Reader reader = Files.newBufferedReader(csv.toPath())) {
            assertEquals(stock, new CsvFileDao().read(reader).stream().collect(Collectors.toMap(ItemStockCsv::getId, ItemStockCsv::getStock)));
        }
    }

    @Test
    void extendsTheRequestItemsThatPassTheFiltersAndDeletesTheRest() throws Exception {
        // Resets the site's listings, because this test and the next one change them.
        AlmevanSite.reset();
        ItemListPage page = login();
        StockConfig config = new StockConfig();
        config.setWithIn("30");
        config.setFun("1");
        config.setExtend("14");
        config.setException_keywords("取り寄せ");
        try {
            // Afterwards status 1 holds exactly the two items that passed, each with a deadline 14
            // days from today, and status 2 is empty.
            page.saleRequestItems(config);
        } finally {
            // Quits the browser even when the job throws.
            page.getDriver().quit();
        }
        String limit = LocalDate.now().plusDays(14).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        assertEquals(Map.of("71000201", limit, "71000205", limit), ids("1"));
        assertEquals(Map.of(), ids("2"));
    }

    @Test
    void deletesEveryStoppedItem() throws Exception {
        AlmevanSite.reset();
        ItemListPage page = login();
        try {
            page.deleteAllStopItems();
        } finally {
            page.getDriver().quit();
        }
        // Status 3 becomes empty, while the five items of status 2 stay.
        assertEquals(Map.of(), ids("3"));
        assertEquals(5, ids("2").size());
    }

    @Test
    void aCartWithStockOrAnExceptedIdKeepsAnItemThatTheWindowWouldDrop() {
        LineItem.main(new String[0]);
        StockConfig config = new StockConfig();
        config.setWithIn("30");
        config.setException_ids("9999,71000");
        LineItem old = new LineItem();
        old.setId("12345");
        old.setWithIn("2020/01/01");
        old.setAlmevanStock("1");
        old.setCart("1");
        old.setFavorite("0");
        // The deadline is long past, yet a cart of 1 with stock 1 keeps the item for sale. With
        // cart 0 it is dropped. Id 71000999 begins with the excepted 71000 and is kept again,
        // while 12345 matches neither excepted id.
        old.applyFilter(config);
        assertTrue(old.isSale());
        old.setCart("0");
        old.applyFilter(config);
        assertFalse(old.isSale());
        old.setId("71000999");
        old.applyFilter(config);
        assertTrue(old.isSale());
    }
}
