/*
 * Calls named remote operations by posting JSON to a versioned path and unwrapping a strict
 * response envelope. checkLicense must succeed first, because it sets the account id that
 * account() adds to every later request, and account() throws UNAUTHENTICATED without it. execute
 * sends each call with a bearer token and tool headers, checks the envelope, and retries once
 * after a token refresh. optional turns NOT_FOUND into an empty result, and pages follows cursors
 * through list operations.
 */
package net.dalledor.api;

import java.net.IDN;
import java.net.URI;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/** Business operation client used by the automation tool. */
public final class ApiClient {
  private static final Logger LOG = Logger.getLogger("com.almevan.newDisplayTool.api");
  private final HttpsTransport transport;
  private final AccessTokens tokens;
  private final String tool;
  private final String version;
  /**
   * Null until a license check allows access, and reset at the start of each check.
   */
  private String accountId;

  /**
   * The base URI comes from a system property with a default; the timeout is 30 s and test HTTP is
   * off.
   */
  public ApiClient(String tool, String version, DeviceAuthorization authorization) {
    this(URI.create(System.getProperty("dalledor.api.base", "https://service.example")),
        tool, version, authorization, Duration.ofSeconds(30), false);
  }

  ApiClient(URI base, String tool, String version, AccessTokens tokens, Duration timeout,
      boolean testHttp) {
    // The tool must be one of three fixed names, and the version must be 1 to 24 letters, digits,
    // dots or hyphens.
    if (!Set.of("NewDisplayTool", "ModelingTool", "StockManager").contains(tool)
        || version == null || !version.matches("[A-Za-z0-9.\\-]{1,24}"))
      throw new IllegalArgumentException("製品名・版が不正です。");
    transport = new HttpsTransport(base, timeout, testHttp);
    this.tokens = tokens;
    this.tool = tool;
    this.version = version;
  }

  public ApiDtos.License checkLicense(String almevanMail, String product) {
    // Cleared first so that a failed or refused check leaves the client unauthenticated rather
    // than bound to an earlier account.
    accountId = null;
    JSONObject data = execute("licenses.assist.check",
        new JSONObject().put("almevanMail", almevanMail).put("product", product));
    ApiDtos.License license =
        new ApiDtos.License(Json.id(data, "accountId"), Json.bool(data, "allowed"),
            Json.bool(data, "trial"));
    if (!license.allowed())
      throw new ApiException(ApiException.Result.LICENCE_INACTIVE);
    accountId = license.accountId();
    return license;
  }

  public String accountId() {
    return accountId;
  }

  public boolean trialStatus() {
    return Json.bool(execute("accounts.trial_status", account()), "within90Days");
  }

  public void verifyAlmevanId(String observedUserId) {
    // Only a positive decimal with no leading zero and at most ten digits is sent; "0" or "012"
    // fail here.
    if (observedUserId == null || !observedUserId.matches("[1-9][0-9]{0,9}"))
      throw new ApiException(ApiException.Result.INVALID_ARGUMENT);
    if (!Json.bool(execute("accounts.verify_almevan_id", account().put("observedUserId", observedUserId)),
        "matches"))
      throw new ApiException(ApiException.Result.REBIND_REQUIRED);
  }

  public boolean updateCounts(int sale, int request) {
    return Json.bool(execute("accounts.update_counts",
        account().put("sale", sale).put("request", request)), "changed");
  }

  public boolean createItem(String itemId, String buyingUrl) {
    return Json.bool(execute("items.create",
        account().put("itemId", itemId).put("buyingUrl", buyingUrl)), "created");
  }

  public Optional<ApiDtos.Item> buyingUrl(String itemId) {
    return optional("items.buying_url", account().put("itemId", itemId)).map(j -> new ApiDtos.Item(
        Json.id(j, "itemId"), Json.nullableString(j, "buyingUrl")));
  }

  public int countRecent(int days) {
    return Json.integer(execute("items.count_recent", account().put("days", days)), "count");
  }

  public int countByUrl(int days, String prefix) {
    // Zero days returns 0 without a request.
    if (days == 0)
      return 0;
    return Json.integer(execute("items.count_by_url",
        account().put("days", days).put("buyingUrlPrefix", prefix)), "count");
  }

  public boolean recordSale(String itemId, String orderId, String saleDate) {
    if (saleDate == null)
      throw new ApiException(ApiException.Result.INVALID_ARGUMENT);
    // Slashes become hyphens and the result must parse as an ISO local date. So yyyy/MM/dd passes,
    // while a one-digit month or day fails with INVALID_ARGUMENT.
    String normalized = saleDate.replace('/', '-');
    try {
      normalized = LocalDate.parse(normalized).toString();
    } catch (RuntimeException e) {
      throw new ApiException(ApiException.Result.INVALID_ARGUMENT);
    }
    return Json.bool(execute("sales.record", account().put("itemId", itemId)
        .put("orderId", orderId).put("saleDate", normalized)), "created");
  }

  public boolean saleExists(String orderId) {
    return Json.bool(execute("sales.exists", account().put("orderId", orderId)), "exists");
  }

  public List<ApiDtos.Item> listRange(int startDays, int endDays) {
    List<ApiDtos.Item> items = new ArrayList<>();
    pages("items.list_range", account().put("startDays", startDays).put("endDays", endDays),
        "items", j -> items.add(new ApiDtos.Item(Json.id(j, "itemId"),
            Json.nullableString(j, "buyingUrl"))));
    return List.copyOf(items);
  }

  public List<ApiDtos.Download> downloads() {
    List<ApiDtos.Download> downloads = new ArrayList<>();
    pages("downloads.list", account(), "downloads",
        j -> downloads.add(new ApiDtos.Download(Json.id(j, "downloadId"),
            empty(Json.nullableString(j, "bigCategory")),
            empty(Json.nullableString(j, "middleCategory")),
            empty(Json.nullableString(j, "smallCategory")))));
    return List.copyOf(downloads);
  }

  public boolean removeDownload(String downloadId) {
    return Json.bool(execute("downloads.remove", account().put("downloadId", downloadId)), "removed");
  }

  public String comment(String name) {
    return optional("comments.get", account().put("name", name))
        .map(j -> empty(Json.nullableString(j, "comment"))).orElse("");
  }

  public Optional<String> itemInfo(String itemId, int maxAgeHours) {
    return optional("item_info.get",
        account().put("itemId", itemId).put("maxAgeHours", maxAgeHours))
        .map(j -> Json.string(j, "text"));
  }

  public boolean putItemInfo(String itemId, String text) {
    return Json.bool(execute("item_info.put",
        account().put("itemId", itemId).put("text", text)), "stored");
  }

  /**
   * The domain is converted to its ASCII form and lowercased, so differently written names ask for
   * the same site.
   */
  public Optional<ApiDtos.Site> site(String domain) {
    return optional("sites.get",
        account().put("domain", IDN.toASCII(domain).toLowerCase(Locale.ROOT)))
        .map(j -> new ApiDtos.Site(Json.string(j, "stockXpath"),
            Json.string(j, "acceptCookieXpath"), Json.string(j, "stockAttribute"),
            Json.string(j, "stockKeyword"), Json.string(j, "outOfStockXpath"),
            Json.string(j, "sizeButtonXpath"), Json.string(j, "closePopupXpath"),
            Json.string(j, "closePopupXpath2"), Json.string(j, "subStockXpath"),
            Json.string(j, "cartXpath")));
  }

  public String color(String en) {
    // A missing entry and a null jp value both give the fixed default text, since a null returned
    // from map leaves the Optional empty.
    return optional("colors.lookup", account().put("en", en))
        .map(j -> Json.nullableString(j, "jp")).orElse("マルチカラー");
  }

  public boolean recordStart(String product) {
    return Json.bool(execute("telemetry.start",
        account().put("product", product).put("version", version)), "recorded");
  }

  private static String empty(String value) {
    return value == null ? "" : value;
  }

  private JSONObject account() {
    if (accountId == null)
      throw new ApiException(ApiException.Result.UNAUTHENTICATED);
    return new JSONObject().put("accountId", accountId);
  }

  /**
   * Only NOT_FOUND becomes empty; every other failure is rethrown.
   */
  private Optional<JSONObject> optional(String operation, JSONObject input) {
    try {
      return Optional.of(execute(operation, input));
    } catch (ApiException e) {
      if (e.result() == ApiException.Result.NOT_FOUND)
        return Optional.empty();
      throw e;
    }
  }

  /**
   * Requests 200 rows per page and passes each row object to consume, changing the input object in
   * place with the limit and each cursor. A null nextCursor ends the loop. An empty or repeated
   * cursor is treated as an invalid response, which ends any cursor cycle.
   */
  private void pages(String operation, JSONObject input, String key,
      Consumer<JSONObject> consume) {
    Set<String> cursors = new HashSet<>();
    while (true) {
      JSONObject page = execute(operation, input.put("limit", 200));
      JSONArray rows = Json.array(page, key);
      for (Object row : rows) {
        if (!(row instanceof JSONObject object))
          throw Json.invalid();
        consume.accept(object);
      }
      String cursor = Json.nullableString(page, "nextCursor");
      if (cursor == null)
        return;
      if (cursor.isEmpty() || !cursors.add(cursor))
        throw Json.invalid();
      input.put("cursor", cursor);
    }
  }

  private JSONObject execute(String operation, JSONObject input) {
    String token = tokens.accessToken();
    for (int attempt = 0; attempt < 2; attempt++) {
      // The token must be non-empty printable ASCII without spaces, so it can go into the header
      // unchanged.
      if (token == null || !token.matches("[!-~]+"))
        throw Json.invalid();
      HttpResponse<String> response =
          transport.post("/v1/ops/" + operation, "application/json", input.toString(),
              Map.of("Authorization", "Bearer " + token, "X-BAPI-Tool", tool,
                  "X-BAPI-Tool-Version", version));
      JSONObject envelope = HttpsTransport.json(response);
      String result = Json.string(envelope, "result");
      String requestId = Json.string(envelope, "requestId");
      try {
        // The request id must be a UUID whose canonical form matches it ignoring case, so
        // short-field forms that UUID.fromString still accepts are rejected.
        if (!UUID.fromString(requestId).toString().equalsIgnoreCase(requestId))
          throw Json.invalid();
      } catch (IllegalArgumentException e) {
        throw Json.invalid();
      }
      if (!envelope.has("data"))
        throw Json.invalid();
      // Success needs status 200, result "ok" and an object in data.
      if (response.statusCode() == 200 && "ok".equals(result)
          && envelope.opt("data") instanceof JSONObject) {
        LOG.info("bapi operation=" + operation + " result=ok requestId=" + requestId);
        return envelope.getJSONObject("data");
      }
      ApiException.Result failure = ApiException.Result.parse(result);
      // A failure must come with the status paired with its result and a JSON null in data. Any
      // result not listed maps to -1, which no response status can match.
      int expectedStatus = switch (failure) {
        case INVALID_ARGUMENT -> 400;
        case UNAUTHENTICATED, TOKEN_EXPIRED -> 401;
        case FORBIDDEN, LICENCE_INACTIVE -> 403;
        case NOT_FOUND -> 404;
        case CONFLICT, REBIND_REQUIRED, IDEMPOTENCY_CONFLICT -> 409;
        case RATE_LIMITED -> 429;
        case UNAVAILABLE -> 503;
        case INTERNAL_ERROR -> 500;
        default -> -1;
      };
      if (response.statusCode() != expectedStatus || !envelope.isNull("data"))
        throw Json.invalid();
      LOG.warning("bapi operation=" + operation + " result=" + failure + " requestId=" + requestId);
      // Only the first attempt, on a 401 with an expired or missing token, gets a refreshed token
      // and one more try. A second failure of any kind throws.
      if (attempt == 0 && response.statusCode() == 401
          && (failure == ApiException.Result.TOKEN_EXPIRED
              || failure == ApiException.Result.UNAUTHENTICATED)) {
        token = tokens.refreshAccessToken();
        // these operations are not retried after a token refresh
        if (Set.of("item_info.put", "telemetry.start").contains(operation))
          throw new ApiException(failure, requestId);
        continue;
      }
      throw new ApiException(failure, requestId);
    }
    throw Json.invalid();
  }
}
