package team.asos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.almevan.Almevan;
import com.almevan.newDisplayTool.Config;
import com.almevan.newDisplayTool.CsvItem;

import net.dalledor.api.ApiSession;
import net.dalledor.api.GrantedSession;
import net.monokoko.Utility;
import standin.AlmevanSite;
import standin.StandInServer;
import support.Programs;
import support.Windows;

/**
 * team.asos against the stand-in ASOS, ALMEVAN and dalledor service (mika's download list).
 * The licence is never granted: both starts stop at it, and the jobs run behind the gate.
 */
class SaleManagerTest {

    @BeforeAll
    static void start() throws Exception {
        StandInServer.start();
        Almevan.saveCookie("mika@example.jp", "a1b2c3d4e5f6a7b8c9d0e1f2a3b4c5d6");
        // Written before any test runs, so each test finds the config file already in place, with
        // the account mail that the cookie was saved for on its first line.
        Utility.outPutLogFile(Config.CONFIG_FILE.getPath(), "mika@example.jp\n\n出品\n重複チェック:30\n非常時モード:true");
    }

    @AfterEach
    void close() {
        // Ends any session a test opened with GrantedSession.open, so the next test, the licence
        // test above all, starts with no granted session.
        ApiSession.close();
    }

    @Test
    void bothStartsStopAtTheLicence() throws Exception {
        SaleManager.main(new String[] { "30", "1" });
        Dialog refused = Windows.dialog("BUYER ASSIST");
        assertTrue(Windows.text(refused).contains("出品ツールのご契約が有効ではありません。"));
        Windows.click(refused, "OK");
        // AsosItemPage is started as its own program through Programs.run in the working
        // directory, and its returned output must carry the same refusal; that output is also the
        // assertion message when it does not.
        String scrape = Programs.run(Path.of("."), "team.asos.AsosItemPage");
        assertTrue(scrape.contains("出品ツールのご契約が有効ではありません。"), scrape);
    }

    @Test
    void readsAnAsosProductPage() throws Exception {
        GrantedSession.open(ApiSession.Product.DISPLAY, "1");
        AsosItemPage page = new AsosItemPage();
        page.startChrome(true);
        CsvItem item = new CsvItem();
        item.folder = "13150474";
        try {
            item = page.readItem(item);
        } finally {
            // Quitting in finally closes the browser even when readItem throws.
            page.getDriver().quit();
        }
        assertEquals(List.of("ASOS DESIGN oversized t-shirt in black", "ASOS", "6400", "£25", "マルチカラー,Black", "2\nBlack,L"),
                List.of(item.itemName, item.brand, item.priceA, item.memo, item.colorLine, item.ammount));
        assertEquals("https://www.asos.com/asos-design/oversized-t-shirt/prd/13150474", item.url);
        // File.list returns names in no fixed order, so they are sorted before comparing.
        assertEquals(List.of("1.png", "2.png"), List.of(new File(Config.DISPLAY_FOLDER, "13150474").list()).stream().sorted().toList());
    }

    @Test
    void listsDownloadsUpToTheLimitAndRemovesThemFromTheList() throws Exception {
        // mika's download list: a product, a duplicate of one listed before, a sold-out one, a
        // product, then sixteen ASOS no longer has.
        List<String> downloads = List.of("13150474", "20123456", "30987654", "40111222");
        try (Connection db = DriverManager.getConnection("jdbc:mariadb://localhost:3306/almevan", "almevan", "almevan")) {
            // Clearing account 1's earlier ASOS items and downloads lets the test run again on the
            // same database with the same result.
            db.createStatement().executeUpdate("delete from Item where accountId = 1 and buyingUrl like 'https://www.asos.com/%'");
            db.createStatement().executeUpdate("delete from Download where accountId = 1");
            PreparedStatement add = db.prepareStatement("insert into Download values (1, ?, 'メンズファッション', 'トップス', 'Tシャツ・カットソー')");
            for (int i = 0; i < 20; i++) {
                // Rows 0 to 3 take the four ids above; rows 4 to 19 take 90000001 + i, that is
                // 90000005 to 90000020, for twenty rows in all.
                add.setString(1, i < downloads.size() ? downloads.get(i) : String.valueOf(90000001 + i));
                add.executeUpdate();
            }
        }
        // Records product 20123456 as already listed for the account, so the second download is
        // the duplicate.
        GrantedSession.open(ApiSession.Product.DISPLAY, "1").createItem("4000000001", "https://www.asos.com/asos-design/linen-shirt/prd/20123456");
        AlmevanSite.reset();
        Config.setDisplay(true);
        SaleManager manager = new SaleManager();
        call(manager, "setDateRange", "30");
        call(manager, "setDisplayLimit", "2");
        // userRole behind the licence check
        Object items = call(manager, "loadTargetItems", "mika@example.jp");
        manager.startBrowser(true);
        Field page = SaleManager.class.getDeclaredField("asosItemPage");
        page.setAccessible(true);
        ((AsosItemPage) page.get(manager)).setDriver(manager.getSalePage().getDriver());
        try {
            call(manager, "itemLoop", items, "mika@example.jp");
        } finally {
            manager.getSalePage().getDriver().quit();
        }
        // 20 - 4 = 16: the four ids above are gone from the list, two listed and two not, before
        // the limit of 2 ended the loop.
        assertEquals(16, ApiSession.current().downloads().size());
        List<String[]> listed = AlmevanSite.listings("4711001", "1").stream().filter(item -> item[1].length() == 10).toList();
        assertEquals(List.of("ASOS DESIGN oversized t-shirt in black", "ASOS DESIGN knit jumper in grey"), listed.stream().map(item -> item[8]).toList());
        JSONObject jumper = AlmevanSite.listed(listed.get(1)[1]);
        assertEquals("[[\"XS\",\"買付可\",\"\"],[\"S\",\"買付可\",\"\"],[\"M\",\"在庫なし\",\"\"],[\"L\",\"在庫なし\",\"\"],[\"XL\",\"買付可\",\"\"]]",
                jumper.getJSONArray("stock").toString());
        assertEquals(List.of("ASOS(エイソス)", "2019-20AW", "日本未入荷", "ヤマト運輸 - ネコポス", "[\"1.png\"]"),
                List.of(jumper.get("brand"), jumper.get("season"), jumper.get("tags"), jumper.getJSONArray("methods").get(0), jumper.getJSONArray("images").toString()));
        assertTrue(jumper.getString("comment").contains("Regular fit."));
    }

    /**
     * Invokes the first method with that name declared by the target's own class, made accessible
     * so private ones work. Parameter types are not checked, so with overloads the pick follows
     * getDeclaredMethods' order, and inherited methods are never found.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
