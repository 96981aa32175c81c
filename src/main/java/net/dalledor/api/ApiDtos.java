/*
 * Immutable record types for the results the client returns to callers; the private constructor
 * keeps the holder class itself from being instantiated.
 */
package net.dalledor.api;

/** DTOs returned to call sites. */
public final class ApiDtos {
  private ApiDtos() {}

  public record License(String accountId, boolean allowed, boolean trial) {}

  public record Item(String itemId, String buyingUrl) {}

  public record Download(String downloadId, String bigCategory, String middleCategory,
      String smallCategory) {}

  public record Site(String stockXpath, String acceptCookieXpath, String stockAttribute,
      String stockKeyword, String outOfStockXpath, String sizeButtonXpath,
      String closePopupXpath, String closePopupXpath2, String subStockXpath, String cartXpath) {}
}
