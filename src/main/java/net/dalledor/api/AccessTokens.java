package net.dalledor.api;

/** Supplies and refreshes access tokens. */
interface AccessTokens {
  String accessToken();

  /**
   * Called at most once per operation, after a 401 token failure.
   */
  String refreshAccessToken();
}
