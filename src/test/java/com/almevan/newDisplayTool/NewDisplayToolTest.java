/*
 * Writes one sheet of five rows and their image folders in sheet(), then checks the tool in two
 * ways. The window test loads the sheet in the window, checks the labels and error positions the
 * window sets, and stops at the licence refusal. The listing test validates the same rows through
 * checked(), opens a grant directly and lists rows one by one with a logged-in NewDisplay. It
 * expects a publish, a duplicate refusal, a draft and a thrown error. The values the site received
 * are then read back through listed(). The sheet file, Config's folders and the saved cookie are
 * shared by both tests. @AfterEach closes the session between them.
 */
package com.almevan.newDisplayTool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JTable;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.almevan.Almevan;

import net.dalledor.api.ApiSession;
import net.monokoko.Utility;
import net.monokoko.lang.MyException;
import net.dalledor.api.GrantedSession;
import standin.AlmevanSite;
import standin.StandInServer;
import support.Windows;

/**
 * NewDisplayTool against the stand-in ALMEVAN (login, listing form, item lists) and dalledor
 * service. The licence is never granted: the run stops at its refusal, and listing runs behind
 * the gate.
 */
class NewDisplayToolTest {

    /**
     * Saved as the member's cookie in sheet() and passed to login in the listing test.
     */
    static final String ACCESS_CODE = "a1b2c3d4e5f6a7b8c9d0e1f2a3b4c5d6";
    /**
     * Milliseconds at class load. It is appended to the item URLs and to the faulty row's name, so
     * these differ from one run to the next.
     */
    static final String RUN = String.valueOf(System.currentTimeMillis());
    /**
     * Lives under Config's folder and is named in the config file that the window test writes.
     */
    static final File SHEET = new File(Config.ALMEVAN_FOLDER, "ndt-sheet.csv");

    @BeforeAll
    static void sheet() throws Exception {
        StandInServer.start();
        // Called before anything is written under Config's folders.
        Config.fileMaker();
        // Thirty days ahead keeps the bag's deadline in the future on any run. The faulty row uses
        // an unparsable month instead.
        String deadline = LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        String bag = "https://www.raldeno.com/jp/shopping/women/gucci-gg-marmont-bag-item-12345678.aspx?run=" + RUN;
        List<CsvItem> rows = new ArrayList<>();
        // Row order matters because the tests read rows by index. Row 0 is published and row 1 is
        // saved as a draft. Row 2 repeats row 0's URL, row 3 carries the input errors, and row 4
        // has a shipping place the form rejects.
        rows.add(row("ndt-bag", "【GUCCI】GG Marmont ショルダーバッグ", "Gucci", "GG Marmont", "レディースファッション バッグ・カバン ショルダーバッグ・ポシェット",
                "レザー製のショルダーバッグ。", "幅 26 cm", deadline, bag, "海外:ヨーロッパ:イタリア:ミラノ", "Raldeno", "海外:ヨーロッパ:イタリア:選択なし",
                "保存する", "ブラック系,Black", "ONE SIZE", "2026-27秋冬", "ギフト、きれいめ", "ギフト特集", "262500.0", "300000",
                "EMS（追跡あり）", "1", "443,GG", "関税込み (購入者の関税負担なし)", "仕入値 200000"));
        // The newline-separated colour and size cells give this row two colour pairs and three
        // sizes. The stock check at the end of the listing test reads them back.
        rows.add(row("ndt-jacket", "【PRADA】Re-Nylon ジャケット", "Prada", "", "レディースファッション アウター ジャケット", "リサイクルナイロン。", "",
                "", "https://www.raldeno.com/jp/shopping/women/prada-re-nylon-jacket-item-23456789.aspx?run=" + RUN, "国内:東京都::", "", "国内:東京都::", "",
                "マルチカラー,Ivory\nブラック系,Black", "指定なし\nS\nM", "", "", "", "236500", "", "ゆうパック（国内）", "2\nIvory,M", "", "", ""));
        // Same URL as row 0, so once row 0 is published this row must come back as a duplicate.
        rows.add(row("ndt-bag-again", "【GUCCI】GG Marmont ショルダーバッグ", "Gucci", "", "レディースファッション バッグ・カバン", "", "", "", bag,
                "海外:ヨーロッパ:イタリア:選択なし", "", "海外:ヨーロッパ:イタリア:選択なし", "", "ブラック系,Black", "ONE SIZE", "", "", "", "262500", "",
                "EMS（追跡あり）", "1", "", "", ""));
        // Its fields at indexes 2, 4, 7, 9, 11 and 22 are the ones the window test expects
        // flagged. No image folder is made under its name.
        rows.add(row("ndt-wrong-" + RUN, "ショルダーバッグ", "グッチ", "", "バッグ", "", "", "2027/ab/01", "", "イタリア", "", "イタリア", "", "赤系,Red",
                "ONE SIZE", "", "", "", "12000", "", "EMS（追跡あり）", "1", "AB", "", ""));
        // Its shipping place at index 11 differs from row 1. The listing test expects this row to
        // throw with code 11, the same index.
        rows.add(row("ndt-jacket", "【PRADA】Re-Nylon ジャケット", "Prada", "", "レディースファッション アウター ジャケット", "", "", "", "", "国内:東京都::", "",
                "海外:中東::", "", "ブラック系,Black", "ONE SIZE", "", "", "", "236500", "", "ゆうパック（国内）", "1", "", "", ""));
        // Written once for both tests. Each test reloads it from disk, so neither sees the other's
        // in-memory item state.
        CsvLoader.save(SHEET, rows);
        // Both jacket rows share the one jacket folder. The faulty row gets none.
        for (String folder : List.of("ndt-bag", "ndt-jacket", "ndt-bag-again")) {
            File images = new File(Config.DISPLAY_FOLDER, folder);
            images.mkdirs();
            ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(images, "1.png"));
        }
        File bagImages = new File(Config.DISPLAY_FOLDER, "ndt-bag");
        // Creates WebP and AVIF copies of the picture with external encoders that must be on the
        // path; a non-zero exit fails the setup. After the window's reload, the folder must hold
        // 1.png, 2.png and 3.jpg, so both files end up converted.
        assertEquals(0, new ProcessBuilder("cwebp", "-quiet", new File(bagImages, "1.png").getPath(), "-o", new File(bagImages, "2.webp").getPath()).start().waitFor());
        assertEquals(0, new ProcessBuilder("avifenc", new File(bagImages, "1.png").getPath(), new File(bagImages, "3.avif").getPath()).start().waitFor());
        Almevan.saveCookie("mika@example.jp", ACCESS_CODE);
    }

    /**
     * Fills an item from column values in sheet order, so each row's position in the argument list
     * is its field index.
     */
    static CsvItem row(String... fields) {
        CsvItem item = new CsvItem();
        item.setFields(fields);
        return item;
    }

    @AfterEach
    void close() {
        // Closes the session a test opened, so a grant from one test does not carry into the next.
        ApiSession.close();
    }

    /** The sheet's items as the window checks them. */
    static List<CsvItem> checked() throws Exception {
        List<CsvItem> items = CsvLoader.load(SHEET);
        for (CsvItem item : items) {
            // Applies the same validation the window runs and stores the result in the item. The
            // listing test therefore gets items with labels and error lists already set.
            new CsvItemValidation().apply(item).update();
        }
        return items;
    }

    @Test
    void theWindowChecksTheSheetAndStopsAtTheLicence() throws Exception {
        // Written before main so the window starts with the account mail, this sheet, the listing
        // mode, a duplicate check of 30 and the emergency-mode flag.
        Utility.outPutLogFile(Config.CONFIG_FILE.getPath(), "mika@example.jp\n" + SHEET.getPath() + "\n出品\n重複チェック:30\n非常時モード:true");
        NewDisplayTool.main(new String[0]);
        Frame window = null;
        // Polls up to 600 times at 100 ms, about a minute, for a showing frame titled like the
        // tool. If none appears, window stays null and the click fails.
        for (int i = 0; i < 600 && window == null; i++, Thread.sleep(100)) {
            for (Frame frame : Frame.getFrames()) {
                window = frame.isShowing() && frame.getTitle().startsWith("出品ツール") ? frame : window;
            }
        }
        Windows.click(window, "再読込");
        JTable table = (JTable) Windows.find(window, c -> c instanceof JTable);
        // Waits up to 30 s until all five sheet rows are in the table.
        for (int i = 0; i < 300 && table.getRowCount() < 5; i++) {
            Thread.sleep(100);
        }
        CsvItem bag = (CsvItem) table.getModel().getValueAt(0, 0);
        // The label is set by the reload itself, with no start pressed yet.
        assertEquals("出品待ち", bag.lavel);
        assertEquals(List.of("1.png", "2.png", "3.jpg"), List.of(new File(Config.DISPLAY_FOLDER, "ndt-bag").list()).stream().sorted().toList());
        CsvItem wrong = (CsvItem) table.getModel().getValueAt(3, 0);
        assertEquals("入力エラー", wrong.lavel);
        // brand, category, deadline, buying and shipping place, style number; no folder yet, colour family
        assertEquals(List.of(2, 4, 7, 9, 11, 22), wrong.dataErrorList.stream().map(e -> e.position).distinct().sorted().toList());
        // Only two warnings, at indexes 0 and 13, in that order.
        assertEquals(List.of(0, 13), wrong.dataWarmList.stream().map(e -> e.position).toList());

        // Starting goes through the licence check, which is never granted here, so the run ends at
        // this dialog.
        Windows.click(window, "開始");
        Dialog refused = Windows.dialog("BUYER ASSIST");
        assertTrue(Windows.text(refused).contains("出品ツールのご契約が有効ではありません。"));
        Windows.click(refused, "OK");
        window.dispose();
    }

    @Test
    void listsPublishedAndDraftRowsAndRefusesADuplicate() throws Exception {
        List<CsvItem> items = checked();
        // Grants the display product directly, which the window test never gets past.
        GrantedSession.open(ApiSession.Product.DISPLAY, "1");
        Config.setHeadlssMode(true);
        NewDisplay display = new NewDisplay();
        try {
            // Login returns the member id, the same id that listed() queries the site with.
            assertEquals("4711001", display.login("mika@example.jp", ACCESS_CODE));
            assertFalse(display.isTooMatchDisplay("4711001"));
            User user = new User();
            // With display on, the row is published and later found under status 1. With it off,
            // the row is saved as a draft under status 4.
            Config.setDisplay(true);
            assertEquals(SalePage.SALE_SUCCESS, display.newDisplay(items.get(0), user, 30));
            assertEquals(SalePage.DUPLICATION_ERROR, display.newDisplay(items.get(2), user, 30));
            Config.setDisplay(false);
            assertEquals(SalePage.DRAFT_SUCCESS, display.newDisplay(items.get(1), user, 30));
            // The error code equals the failing field's index, and the same index is recorded
            // first on the item.
            MyException unknownPlace = assertThrows(MyException.class, () -> display.newDisplay(items.get(4), user, 30));
            assertEquals(11, unknownPlace.getCode());
            assertEquals(11, items.get(4).dataErrorList.get(0).position);
        } finally {
            // Quits the browser even when an assertion above fails.
            display.getSalePage().getDriver().quit();
        }
        JSONObject bag = listed("1", "【GUCCI】GG Marmont ショルダーバッグ");
        assertEquals("[\"レディースファッション\",\"バッグ・カバン\",\"ショルダーバッグ・ポシェット\"]", bag.getJSONArray("category").toString());
        assertEquals("[\"1.png\",\"2.png\",\"3.jpg\"]", bag.getJSONArray("images").toString());
        // Brand and model come back with a reading added, the tags reordered, the price without
        // its decimal part and the customs choice as included.
        assertEquals(List.of("Gucci(グッチ)", "GG Marmont(GGマーモント)", "2026-27秋冬", "ギフト特集", "きれいめ、ギフト", "262500", "300000", "included"),
                List.of(bag.get("brand"), bag.get("model"), bag.get("season"), bag.get("theme"), bag.get("tags"), bag.get("price"), bag.get("referencePrice"), bag.get("tariff")));
        // The first part of the buying place selects the overseas kind, and the remaining three
        // parts become levels.
        assertEquals("{\"kind\":\"overseas\",\"levels\":[\"ヨーロッパ\",\"イタリア\",\"ミラノ\"]}", bag.getJSONObject("buyFrom").toString());
        assertEquals("[[\"443\",\"GG\"]]", bag.getJSONArray("styles").toString());
        JSONObject jacket = listed("4", "【PRADA】Re-Nylon ジャケット");
        assertEquals("[[\"マルチカラー\",\"Ivory\"],[\"ブラック系\",\"Black\"]]", jacket.getJSONArray("colors").toString());
        assertEquals("[[\"S\",\"買付可\",\"\"],[\"M\",\"在庫なし\",\"\"],[\"S\",\"買付可\",\"\"],[\"M\",\"買付可\",\"\"]]", jacket.getJSONArray("stock").toString());
    }

    /** The form's values of the member's latest item of that status and title. */
    static JSONObject listed(String status, String title) throws Exception {
        // Keeps the member's listings of that status whose element 8 equals the title, and takes
        // the last one. If none match, get(-1) throws.
        List<String[]> items = AlmevanSite.listings("4711001", status).stream().filter(item -> item[8].equals(title)).toList();
        // Element 1 of a listing is the key that AlmevanSite.listed looks the form values up by.
        return AlmevanSite.listed(items.get(items.size() - 1)[1]);
    }
}
