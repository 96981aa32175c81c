/*
 * Starts each tool behind device authorization and keeps an API client for the calling thread.
 * launch works on a separate startup thread: it obtains an access token through one cached
 * DeviceAuthorization per product and only then shows the main window. open builds an ApiClient,
 * checks the licence for a mail address and stores the client in a thread-local that current()
 * reads and close() clears. Failures surface as ApiException, which showFailure logs and, when a
 * display exists, shows in a dialog.
 */
package net.dalledor.api;

import ListGetter.ListGetter.VersionChecker;

import com.almevan.newDisplayTool.Config;
import com.almevan.newDisplayTool.Log;

import java.awt.GraphicsEnvironment;
import java.net.InetAddress;
import java.util.EnumMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public final class ApiSession {
    /**
     * Each constant holds the product key sent with licence and start calls, the OAuth client id
     * that also selects its token store, the tool name passed to ApiClient, and the display name
     * used in device names and messages.
     */
    public enum Product {
        DISPLAY("display", "new_display_tool", "NewDisplayTool", "出品ツール"),
        MODELING("modeling", "modeling_tool", "ModelingTool", "モデリングツール"),
        MANAGER("manager", "stock_manager", "StockManager", "在庫管理ツール");

        final String product, clientId, tool, displayName;
        Product(String product, String clientId, String tool, String displayName) {
            this.product = product;
            this.clientId = clientId;
            this.tool = tool;
            this.displayName = displayName;
        }
    }

    private static final Logger LOG = Logger.getLogger("com.almevan.newDisplayTool.api");
    /**
     * Thread-local, so current() only sees a client opened on the same thread.
     */
    private static final ThreadLocal<ApiClient> CURRENT = new ThreadLocal<>();
    /**
     * Guarded by the synchronized authorization(), so each product gets at most one
     * DeviceAuthorization and its cached token is reused.
     */
    private static final EnumMap<Product, DeviceAuthorization> AUTHORIZATIONS = new EnumMap<>(Product.class);

    private ApiSession() {
    }

    public static void launch(Product product, Runnable showMainWindow) {
        // Authorization can block on the approval prompt, so it runs off the caller's thread. An
        // ApiException ends startup with a dialog, and the window is never shown.
        Thread startup = new Thread(() -> {
            try {
                new Log();
                launch(authorization(product), showMainWindow);
            } catch (ApiException exception) {
                showFailure(exception);
            }
        }, "dalledor-startup");
        startup.start();
    }

    /**
     * A failure here throws before showMainWindow runs.
     */
    static void launch(AccessTokens authorization, Runnable showMainWindow) {
        // The credential prompt completes here, before any tool window becomes reachable.
        authorization.accessToken();
        showMainWindow.run();
    }

    private static synchronized DeviceAuthorization authorization(Product product) {
        try {
            // If construction throws, computeIfAbsent stores nothing, so a later call tries again.
            return AUTHORIZATIONS.computeIfAbsent(product, value -> new DeviceAuthorization(
                    value.clientId, deviceName(value),
                    TokenStore.forClient(value.clientId, Config.CONFIG_FOLDER.toPath()),
                    new SwingDevicePrompt()));
        } catch (IllegalArgumentException exception) {
            throw new ApiException(ApiException.Result.INVALID_ARGUMENT);
        }
    }

    static String deviceName(Product product) {
        return deviceName(product, System.getenv("COMPUTERNAME"), () -> {
            try {
                return InetAddress.getLocalHost().getHostName();
            } catch (Exception ignored) {
                return null;
            }
        }, System.getProperty("os.name", "OS"));
    }

    /**
     * Takes the first non-blank value among the COMPUTERNAME value, the host name, the OS name and
     * "OS". It then shortens the name so the whole result stays within 64 code points. For
     * example, " / " plus a five-character display name is 8 code points, so the name keeps at
     * most 56.
     */
    static String deviceName(Product product, String computerName,
            Supplier<String> hostName, String osName) {
        String value = computerName;
        if (value == null || value.isBlank()) {
            value = hostName.get();
        }
        if (value == null || value.isBlank()) {
            value = osName;
        }
        if (value == null || value.isBlank()) {
            value = "OS";
        }
        value = value.strip();
        String suffix = " / " + product.displayName;
        int maximum = 64 - suffix.codePointCount(0, suffix.length());
        if (value.codePointCount(0, value.length()) > maximum) {
            value = value.substring(0, value.offsetByCodePoints(0, maximum));
        }
        return value + suffix;
    }

    public static ApiDtos.License open(Product product, String mail) {
        return open(product, mail, System.out::println);
    }

    public static ApiDtos.License open(Product product, String mail, Consumer<String> notice) {
        // Cleared first, so after a failed open current() throws UNAUTHENTICATED instead of
        // returning an earlier client.
        CURRENT.remove();
        new Log();
        String version = new VersionChecker().getLocalVersion();
        if (version == null) {
            version = "0.0.1-SNAPSHOT";
        }
        ApiClient client;
        try {
            client = new ApiClient(product.tool, version, authorization(product));
        } catch (IllegalArgumentException exception) {
            throw new ApiException(ApiException.Result.INVALID_ARGUMENT);
        }
        ApiDtos.License license;
        try {
            license = client.checkLicense(mail, product.product);
        } catch (ApiException exception) {
            throw licenceFailure(product, exception);
        }
        // Set only after the licence check passes. A failed start record afterwards only produces
        // a notice.
        CURRENT.set(client);
        recordStartup(() -> client.recordStart(product.product), notice);
        return license;
    }

    /**
     * Only NOT_FOUND and LICENCE_INACTIVE get product-specific text, and they keep the original
     * result and request id. Other exceptions are returned unchanged.
     */
    static ApiException licenceFailure(Product product, ApiException exception) {
        String governingAccount = "\n別のアカウントで承認した時は、マイページの「接続中の端末」でこのパソコンを解除し、\nご契約時のメールアドレスのアカウントで承認し直してください。\n";
        String message = switch (exception.result()) {
            case NOT_FOUND -> product.displayName
                    + "の利用申請が見つかりません。\nツールに入れた ALMEVAN のメールアドレスが、マイページで利用申請したものと同じかご確認ください。"
                    + governingAccount;
            case LICENCE_INACTIVE -> product.displayName
                    + "のご契約が有効ではありません。\nマイページでご契約内容をご確認ください。"
                    + governingAccount;
            default -> null;
        };
        return message == null ? exception
                : new ApiException(exception.result(), exception.requestId(), message);
    }

    /**
     * Returns quietly when the record call reports true. A false result or an ApiException is
     * logged and passed to notice, while other exceptions propagate.
     */
    static void recordStartup(BooleanSupplier record, Consumer<String> notice) {
        try {
            if (record.getAsBoolean()) {
                return;
            }
            LOG.warning("bapi telemetry_start recorded=false");
        } catch (ApiException exception) {
            LOG.warning("bapi telemetry_start result=" + exception.result());
        }
        String message = "起動記録を送れませんでした";
        LOG.warning(message);
        notice.accept(message);
    }

    public static ApiClient current() {
        ApiClient client = CURRENT.get();
        if (client == null) {
            throw new ApiException(ApiException.Result.UNAUTHENTICATED);
        }
        return client;
    }

    public static void close() {
        CURRENT.remove();
    }

    public static void showFailure(ApiException exception) {
        LOG.warning("bapi stopped result=" + exception.result()
                + " requestId=" + exception.requestId());
        // Headless runs get only the log line.
        if (!GraphicsEnvironment.isHeadless()) {
            SwingDevicePrompt.onEdt(() -> JOptionPane.showMessageDialog(null,
                    exception.getMessage(), "BUYER ASSIST",
                    JOptionPane.ERROR_MESSAGE));
        }
    }
}
