/*
 * Handles each request in a fixed order: the bare host is redirected first, paths outside /my/ are
 * declined (false) so that the next handler can serve them, and a missing or unknown access cookie
 * leads to /login/; only then do the sell form, the JSON listing POST and the form-driven list
 * pages each go by path. The item table is one shared list of string arrays that is loaded on
 * first use and changed in place, and every read or write of it or of LISTED holds the AlmevanSite
 * class lock, which is the same lock the static synchronized methods use. Batch editing is a chain
 * of three steps, from the edit page to confirm to complete, and the chosen ids and values pass
 * between them only as hidden fields, so complete changes whichever ids the last form posted. In
 * buyeritems.txt the published date and the limit are numbers of days, which are turned into
 * yyyy/MM/dd on loading: a published value of 3 becomes the date three days before the day it is
 * read.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.json.JSONObject;

/**
 * Stand-in for the ALMEVAN (BUYMA) marketplace: almevan.com sends every page to www.almevan.com;
 * a member's pages (/my/) open with the member's session cookie _GEWZxdbe2H2bte4N (the access
 * code in users.txt) and show the member id; without it they go to /login/ (static). The member's
 * item lists (/my/buyeritems/?ssts=2 request items, 3 stopped, 1 or none on sale) come from
 * buyeritems.txt and keep the changes of the アクション menu: 商品削除 and 商品一括編集 (公開期限,
 * 出品 or 停止), until reset(). The listing form /my/sell/new/ (sell.html, sell.js) lists an item there,
 * published (status 1) or as a draft (4), keeping what the form sent.
 */
public class AlmevanSite extends Handler.Abstract {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static List<String[]> listings;

    /** The listings sent from the listing form (/my/sell/new/), by item id. */
    private static final Map<String, JSONObject> LISTED = new LinkedHashMap<>();

    /** The listing form's values for that item, as the form sent them. */
    public static synchronized JSONObject listed(String id) {
        return LISTED.get(id);
    }

    /** Reloads the members' items from buyeritems.txt, undoing every change. */
    public static synchronized void reset() throws Exception {
        listings = new ArrayList<>();
        for (String line : Files.readAllLines(StandInServer.WWW.resolve("www.almevan.com/buyeritems.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                // member id, item id, status, published, limit, stock, cart, favorites, name, note
                String[] item = (line + " ").split(";");
                LocalDate published = LocalDate.now().minusDays(Integer.parseInt(item[3]));
                item[3] = published.format(DATE);
                item[4] = published.plusDays(Integer.parseInt(item[4])).format(DATE);
                item[9] = item[9].trim();
                listings.add(item);
            }
        }
    }

    /** Every member's items, loaded from buyeritems.txt on first use. */
    private static synchronized List<String[]> all() throws Exception {
        if (listings == null) {
            reset();
        }
        return listings;
    }

    /** The member's items of that status. */
    public static synchronized List<String[]> listings(String member, String status) throws Exception {
        return all().stream().filter(item -> item[0].equals(member) && item[2].equals(status)).toList();
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        String path = request.getHttpURI().getPath();
        if (Request.getServerName(request).equals("almevan.com")) {
            return StandInServer.redirect(response, callback, "https://www.almevan.com" + path);
        }
        if (!path.startsWith("/my/")) {
            return false;
        }
        String[] member = member(StandInServer.cookie(request, "_GEWZxdbe2H2bte4N"));
        if (member == null) {
            return StandInServer.redirect(response, callback, "https://www.almevan.com/login/");
        }
        if (path.equals("/my/sell/new/")) {
            return StandInServer.send(response, callback, 200, "text/html", Files.readString(StandInServer.WWW.resolve("www.almevan.com/sell.html")));
        }
        if (path.equals("/my/sell/") && request.getMethod().equals("POST")) {
            JSONObject listing = new JSONObject(Content.Source.asString(request, StandardCharsets.UTF_8));
            String id;
            synchronized (AlmevanSite.class) {
                // Ten digits from the time in tenths of seconds, so no two listings share an id.
                id = String.valueOf(1_000_000_000L + System.currentTimeMillis() / 100 % 3_000_000_000L);
                LISTED.put(id, listing);
                String amount = listing.getString("amount");
                all().add(new String[] { member[3], id, listing.getString("status"), LocalDate.now().format(DATE), listing.getString("deadline"),
                        amount.isEmpty() ? "0" : amount, "0", "0", listing.getString("title"), "" });
            }
            return StandInServer.send(response, callback, 200, "application/json", new JSONObject().put("itemId", id).toString());
        }
        Fields form = StandInServer.form(request);
        List<String> ids = form.getValuesOrEmpty("ids");
        switch (path) {
            case "/my/buyeritems/" -> {
                return page(response, callback, "出品リスト", list(member[3], Objects.requireNonNullElse(form.getValue("ssts"), "1")));
            }
            case "/my/buyeritems/delete/" -> {
                synchronized (AlmevanSite.class) {
                    all().removeIf(item -> item[0].equals(member[3]) && ids.contains(item[1]));
                }
                return StandInServer.redirect(response, callback, "/my/buyeritems/?sro=2&ssts=" + form.getValue("ssts") + "&rows=100");
            }
            case "/my/itembatchedit/" -> {
                return page(response, callback, "商品一括編集", "<form method=\"post\" action=\"confirm/\">" + hidden("ids", ids)
                        + "<p>公開期限 <label><input type=\"radio\" name=\"yukodateKbn\" value=\"0\" checked>変更しない</label>"
                        + "<label><input type=\"radio\" id=\"rdoYukodateEditKbn1\" name=\"yukodateKbn\" value=\"1\">日付を指定</label>"
                        + " <input type=\"text\" name=\"yukodate\" class=\"hasDatepicker\"></p>"
                        + "<p>出品ステータス <label><input type=\"radio\" name=\"syupinStatus\" value=\"1\" checked>出品する</label>"
                        + "<label><input type=\"radio\" id=\"rdoSyupinStatus2\" name=\"syupinStatus\" value=\"2\">出品停止</label></p>"
                        + "<input type=\"submit\" value=\"入力内容を確認する\"></form>");
            }
            case "/my/itembatchedit/confirm/" -> {
                String limit = "1".equals(form.getValue("yukodateKbn")) ? form.getValue("yukodate") : null;
                return page(response, callback, "商品一括編集", "<form method=\"post\" action=\"../complete/\">" + hidden("ids", ids)
                        + hidden("yukodate", limit == null ? List.of() : List.of(limit)) + hidden("syupinStatus", List.of(form.getValue("syupinStatus")))
                        + "<p>" + ids.size() + " 件 公開期限: " + (limit == null ? "変更しない" : limit) + " 出品ステータス: "
                        + ("2".equals(form.getValue("syupinStatus")) ? "出品停止" : "出品する") + "</p><input type=\"submit\" value=\"この内容で確定する\"></form>");
            }
            case "/my/itembatchedit/complete/" -> {
                String limit = form.getValue("yukodate");
                if (limit != null) {
                    LocalDate.parse(limit, DATE);
                }
                synchronized (AlmevanSite.class) {
                    for (String[] item : all()) {
                        if (item[0].equals(member[3]) && ids.contains(item[1])) {
                            item[2] = "2".equals(form.getValue("syupinStatus")) ? "3" : "1";
                            item[4] = limit == null ? item[4] : limit;
                        }
                    }
                }
                return page(response, callback, "商品一括編集", "<p>" + ids.size() + " 件を変更しました。</p>");
            }
            default -> {
                return page(response, callback, "マイページ", "<div class=\"my-profile\"><p>" + member[0] + "</p><p>会員ID：<span>" + member[3] + "</span></p></div>");
            }
        }
    }

    /** The list form: the アクション menu, then the table whose first row is the header. */
    private static String list(String member, String status) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (String[] item : listings(member, status)) {
            rows.append("<tr><td><input type=\"checkbox\" name=\"ids\" value=\"").append(item[1]).append("\"></td>")
                    .append("<td class=\"item_name\" onclick=\"this.parentNode.querySelector('input').click()\"><p><a href=\"/item/")
                    .append(item[1]).append("/\">").append(item[8]).append("</a></p><p><a>").append(item[1]).append("</a></p></td>")
                    .append("<td><span class=\"_item_kokaidate_text\">").append(item[3]).append("</span></td>")
                    .append("<td><div><span class=\"_item_yukodate_text\">").append(item[4]).append("</span></div></td>")
                    .append("<td><span class=\"js-list-capacity-amount\">").append(item[5]).append("</span></td>")
                    .append("<td></td>".repeat(5))
                    .append("<td><span class=\"fab-typo-nowrap\">").append(item[6]).append("</span></td>")
                    .append("<td><span class=\"fab-typo-nowrap\">").append(item[7]).append("</span></td>")
                    .append("<td>").append(item[9]).append("</td></tr>");
        }
        if (rows.isEmpty()) {
            rows.append("<tr><td colspan=\"13\"><div>出品アイテムはありません</div></td></tr>");
        }
        return "<form id=\"inputform\" method=\"post\" action=\"delete/\"><input type=\"hidden\" name=\"ssts\" value=\"" + status + "\">"
                + "<button type=\"button\" onclick=\"document.getElementById('actions').style.display = 'block'\">アクション</button>"
                + "<ul id=\"actions\" style=\"display: none\"><li onclick=\"this.closest('form').action = '/my/itembatchedit/'; this.closest('form').submit()\">"
                + "商品一括編集</li><li onclick=\"document.getElementById('delete').style.display = 'block'\">商品削除</li></ul>"
                + "<div id=\"delete\" style=\"display: none\"><input type=\"submit\" value=\"この商品を削除する\"></div>"
                + "<table><tbody><tr><th><input type=\"checkbox\" class=\"js-checkbox-check-all\" onclick=\"for (const box of "
                + "document.getElementsByName('ids')) box.checked = this.checked\"></th><th>商品名</th></tr>" + rows + "</tbody></table></form>";
    }

    private static String hidden(String name, List<String> values) {
        StringBuilder fields = new StringBuilder();
        values.forEach(value -> fields.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(value).append("\">"));
        return fields.toString();
    }

    private static boolean page(Response response, Callback callback, String title, String body) {
        return StandInServer.send(response, callback, 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + title
                + " | ALMEVAN</title></head><body>" + body + "</body></html>");
    }

    /** The member whose access code the cookie holds: mail, password, access code, member id. */
    static String[] member(String accessCode) throws Exception {
        for (String line : Files.readAllLines(StandInServer.WWW.resolve("www.almevan.com/users.txt"), StandardCharsets.UTF_8)) {
            String[] member = line.split(";");
            if (!line.startsWith("#") && member[2].equals(accessCode)) {
                return member;
            }
        }
        return null;
    }
}
