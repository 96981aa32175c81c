/*
 * Builds one client on the event thread in start() and drives it through its window and menus. All
 * tests share client and table. until() polls a condition for about a minute, menu() clicks a menu
 * item by its text, and login() fills and confirms the Login dialog. The first test waits for
 * polled rows, fails a sign-in, then signs in and waits for a pushed event to add a row. The last
 * test builds a second client against a local server that demands a newer version and restores the
 * shared frame and client afterwards.
 */
package com.fendalia.quakewatch.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fendalia.quakewatch.util.QWUtils;
import com.sun.net.httpserver.HttpServer;

import standin.QuakeWatchSite;
import standin.StandInServer;
import support.Windows;

/** QuakeWatch client against the stand-in quakewatch.example: config, events, sign-in, SignalR hub. */
class QWClientTest {

    /**
     * Shared by all tests and set on the event thread in start().
     */
    static QWClient client;
    static JTable table;

    @BeforeAll
    static void start() throws Exception {
        StandInServer.start();
        SwingUtilities.invokeAndWait(() -> {
            client = new QWClient();
            // Lowered to 3 before start(), so the client already uses it when it starts.
            client.cfgObj.loginWaitSecondsProp.setValue(3);
            client.start();
        });
        // The event table is found once in the frame's content pane and reused by every test.
        table = (JTable) Windows.find(((javax.swing.JFrame) QWClient.programFrameObj).getContentPane(), c -> c instanceof JTable);
    }

    static String status() {
        // The connection state is read from the status component's tooltip. The update test reads
        // getText instead.
        return ((JComponent) client.getConnectionStatusDisplay().getComponent()).getToolTipText();
    }

    static void until(Supplier<Boolean> condition) throws InterruptedException {
        // Up to 600 tries at 100 ms. The final check fails the test if the condition never held.
        for (int i = 0; i < 600 && !condition.get(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.get());
    }

    static void menu(String text) {
        // The empty loop header only scopes menus. The body runs once and either returns on a
        // match or throws.
        for (var menus = ((javax.swing.JFrame) QWClient.programFrameObj).getJMenuBar(); ; ) {
            for (int m = 0; m < menus.getMenuCount(); m++) {
                for (int i = 0; i < menus.getMenu(m).getItemCount(); i++) {
                    JMenuItem item = menus.getMenu(m).getItem(i);
                    if (item.getText().equals(text)) {
                        // invokeLater, because an item that opens a modal dialog would block the
                        // caller until the dialog closed.
                        SwingUtilities.invokeLater(item::doClick);
                        return;
                    }
                }
            }
            // Reached only when no item of any menu has exactly that text.
            throw new AssertionError("no menu item " + text);
        }
    }

    static void login(String password) throws Exception {
        menu("Login...");
        Dialog dialog = Windows.dialog("Login");
        // The fields are set on the event thread. The name field is the text field that is not a
        // JPasswordField, which extends JTextField.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) Windows.find(dialog, c -> c instanceof JTextField && !(c instanceof JPasswordField))).setText("alice");
            ((JPasswordField) Windows.find(dialog, c -> c instanceof JPasswordField)).setText(password);
        });
        Windows.click(dialog, "OK");
    }

    @Test
    void pollsEventsThenLogsInAndReceivesPushedEvents() throws Exception {
        // Two polled events and the polling status must be there before any sign-in.
        until(() -> table.getRowCount() >= 2 && "Polling events".equals(status()));

        login("wrong");
        Dialog warning = Windows.dialog("Server Login Failure");
        assertTrue(Windows.text(warning).contains("Your password is incorrect."), Windows.text(warning));
        // The warning must be closed before the next login opens its own dialog.
        Windows.click(warning, "OK");

        login("Quake#2026");
        until(() -> "Receiving push notifications".equals(status()));
        // Added on the server after sign-in, so the third row can only come from the push
        // connection.
        QuakeWatchSite.addEvent(new JSONObject("{\"type\":\"Feature\",\"id\":\"ci40999999\",\"properties\":{\"mag\":4.6,"
                + "\"place\":\"12 km W of Bishop, CA\",\"time\":1797505200000},\"geometry\":{\"type\":\"Point\",\"coordinates\":[-118.53,37.36,5.0]}}"));
        until(() -> table.getRowCount() >= 3);
        // The new event sits in the first row, with magnitude, place, id and state in columns 1,
        // 2, 4 and 5.
        assertEquals(List.of("4.6", "12 km W of Bishop, CA", "ci40999999", "new"),
                List.of(String.valueOf(table.getValueAt(0, 1)), table.getValueAt(0, 2), table.getValueAt(0, 4), table.getValueAt(0, 5)));
    }

    @Test
    void aboutAndSettingsOpen() throws Exception {
        menu("About");
        Dialog about = Windows.dialog("About QuakeWatch");
        assertTrue(Windows.text(about).contains("QuakeWatch 3.15.070"), Windows.text(about));
        // About is closed by disposing it, not through a button.
        SwingUtilities.invokeAndWait(about::dispose);
        menu("Settings...");
        Dialog settings = Windows.dialog("QuakeWatch Settings");
        assertTrue(Windows.text(settings).contains("Events read timeout (ms)"), Windows.text(settings));
        Windows.click(settings, "Cancel");
    }

    @Test
    void aServerThatRequiresANewerVersionAsksForAnUpdate() throws Exception {
        // Port 0 takes any free port. This server answers only the client config, with a minimum
        // version far above the client's.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config/client.properties", exchange -> {
            byte[] body = "minVersion=99.0.0\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set only around the constructor and cleared right after, so the shared client is not
        // pointed at this server.
        System.setProperty("QWBASEURL", "http://127.0.0.1:" + server.getAddress().getPort());
        QWClient[] outdated = new QWClient[1];
        // Building a second client may replace programFrameObj, so the shared frame is kept and
        // put back, and QWUtils is set back to the shared client.
        Component frame = QWClient.programFrameObj;
        SwingUtilities.invokeAndWait(() -> outdated[0] = new QWClient());
        System.clearProperty("QWBASEURL");
        QWClient.programFrameObj = frame;
        QWUtils.setClient(client);
        // A separate manager drives the outdated client. It is stopped in finally together with
        // the server, even if the wait fails.
        QWEventManagerImp manager = new QWEventManagerImp(outdated[0]);
        manager.start();
        try {
            until(() -> "Update this program".equals(outdated[0].getConnectionStatusDisplay().getText()));
        } finally {
            manager.stopUpdates();
            server.stop(0);
        }
    }
}
