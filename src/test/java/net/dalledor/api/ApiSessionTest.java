/*
 * Exercises ApiSession and ApiClient against DalledorService, served by StandInServer: the
 * device-authorization launch, the refusals at open, and the client operations on a session made
 * by GrantedSession. Failures are checked through ApiException.result(), with message prefixes
 * checked where open refuses.
 */
package net.dalledor.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.nio.file.Files;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.almevan.newDisplayTool.Config;

import standin.DalledorService;
import standin.StandInServer;
import support.Windows;

/** net.dalledor.api against the stand-in portal.example and service.example. */
class ApiSessionTest {

    @BeforeAll
    static void start() throws Exception {
        StandInServer.start();
    }

    @Test
    void launchShowsTheCodeThenOpensTheToolWindow() throws Exception {
        // Deleting the saved file makes launch go through the authorization prompt; the final
        // check shows that the file is written again.
        Files.deleteIfExists(Config.CONFIG_FOLDER.toPath().resolve(".dalledor-modeling_tool"));
        CountDownLatch shown = new CountDownLatch(1);
        // The callback counts down the latch when the tool window shows, so the test can look for
        // the prompt first and then wait.
        ApiSession.launch(ApiSession.Product.MODELING, shown::countDown);
        Dialog prompt = Windows.dialog("BUYER ASSIST 端末承認");
        assertTrue(Windows.text(prompt).contains("承認コード: "));
        // Fails if the window has not shown within 60 seconds.
        assertTrue(shown.await(60, TimeUnit.SECONDS));
        assertTrue(Files.exists(Config.CONFIG_FOLDER.toPath().resolve(".dalledor-modeling_tool")));
    }

    @Test
    void openRefusesTheLicenceAndKeepsNoClient() {
        ApiException refused = assertThrows(ApiException.class, () -> ApiSession.open(ApiSession.Product.DISPLAY, "mika@example.jp"));
        assertEquals(ApiException.Result.LICENCE_INACTIVE, refused.result());
        assertTrue(refused.getMessage().startsWith("出品ツールのご契約が有効ではありません。"));
        // After a refused open, current must still throw UNAUTHENTICATED, so no client was kept
        // for this thread.
        assertEquals(ApiException.Result.UNAUTHENTICATED, assertThrows(ApiException.class, ApiSession::current).result());
        ApiException unknown = assertThrows(ApiException.class, () -> ApiSession.open(ApiSession.Product.DISPLAY, "nobody@example.jp"));
        assertTrue(unknown.getMessage().startsWith("出品ツールの利用申請が見つかりません。"));
    }

    @Test
    void operationsWorkOnTheAccountsData() throws Exception {
        ApiClient client = GrantedSession.open(ApiSession.Product.MANAGER, "2");
        // Seconds since the epoch give each run a new item id, so the first createItem succeeds
        // and the second, with the same id, is a CONFLICT.
        String itemId = String.valueOf(System.currentTimeMillis() / 1000);
        assertTrue(client.createItem(itemId, "https://shop.example/a,https://shop.example/b"));
        assertEquals(ApiException.Result.CONFLICT, assertThrows(ApiException.class, () -> client.createItem(itemId, "x")).result());
        assertEquals(Optional.of(new ApiDtos.Item(itemId, "https://shop.example/a,https://shop.example/b")), client.buyingUrl(itemId));
        assertEquals(Optional.empty(), client.buyingUrl("4294967295"));
        assertTrue(client.countByUrl(1, "https://shop.example/") >= 1);
        assertTrue(client.listRange(0, 1).contains(new ApiDtos.Item(itemId, "https://shop.example/a,https://shop.example/b")));
        assertTrue(client.putItemInfo(itemId, "S\nM"));
        assertEquals(Optional.of("S\nM"), client.itemInfo(itemId, 24));
        assertTrue(client.recordSale(itemId, "order-" + itemId, "2026/12/01"));
        assertTrue(client.saleExists("order-" + itemId));
        // The date here has a one-digit month and day, unlike the date accepted above, and it is
        // refused with INVALID_ARGUMENT.
        assertEquals(ApiException.Result.INVALID_ARGUMENT, assertThrows(ApiException.class, () -> client.recordSale(itemId, "o", "2026/1/5")).result());
        client.verifyAlmevanId("4711002");
        // Once one id is verified, a different id for the same account is answered with
        // REBIND_REQUIRED.
        assertEquals(ApiException.Result.REBIND_REQUIRED, assertThrows(ApiException.class, () -> client.verifyAlmevanId("4711001")).result());
        assertEquals("レッド系", client.color("Burgundy"));
        // A colour name without its own mapping receives the fallback value.
        assertEquals("マルチカラー", client.color("Ultraviolet"));
        assertEquals("", client.comment("CommentHeader"));
        assertEquals(Optional.empty(), client.site("ショップ.example"));
        assertTrue(client.recordStart("manager"));
    }

    @Test
    void anExpiredTokenIsRenewedOnceAndOnlyRetriedWhereAllowed() throws Exception {
        ApiClient client = GrantedSession.open(ApiSession.Product.MANAGER, "2");
        // The first call obtains a token, so the expiry below has one to expire.
        client.trialStatus();
        DalledorService.expireAccessTokens();
        // After the expiry, countRecent still succeeds, because the client renews the token once
        // and repeats the call.
        assertTrue(client.countRecent(1) >= 0);
        DalledorService.expireAccessTokens();
        // After a second expiry, putItemInfo reports UNAUTHENTICATED instead of repeating, while
        // updateCounts is repeated and succeeds.
        assertEquals(ApiException.Result.UNAUTHENTICATED, assertThrows(ApiException.class, () -> client.putItemInfo("1", "S")).result());
        assertTrue(client.updateCounts(3, 4));
    }
}
