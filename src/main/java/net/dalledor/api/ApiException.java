/*
 * Carries a failure category and an optional request id as an unchecked exception whose message is
 * text meant for the user. The public constructors take that text from the category through
 * message(), while the package-private constructor lets callers in this package supply their own
 * text. In both cases a non-empty request id is appended in parentheses.
 */
package net.dalledor.api;

import java.util.Locale;

public class ApiException extends RuntimeException {
    public enum Result {
        NOT_FOUND, FORBIDDEN, LICENCE_INACTIVE, CONFLICT, REBIND_REQUIRED,
        IDEMPOTENCY_CONFLICT, INVALID_ARGUMENT, UNAVAILABLE, INTERNAL_ERROR,
        RATE_LIMITED, TOKEN_EXPIRED, UNAUTHENTICATED, ACCESS_DENIED, CANCELLED,
        EXPIRED_TOKEN, PROTOCOL_ERROR;

        /**
         * Matches the name case-insensitively, using Locale.ROOT so the result does not depend on
         * the default locale. Any name outside the enum becomes PROTOCOL_ERROR instead of
         * throwing.
         */
        static Result parse(String value) {
            try {
                return valueOf(value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException expected) {
                return PROTOCOL_ERROR;
            }
        }
    }

    private final Result result;
    private final String requestId;

    public ApiException(Result result) {
        this(result, "");
    }

    public ApiException(Result result, String requestId) {
        this(result, requestId, message(result));
    }

    /**
     * The request id must be non-null because isEmpty is called on it. An empty id leaves the
     * message without the suffix.
     */
    ApiException(Result result, String requestId, String message) {
        super(message + (requestId.isEmpty() ? "" : " (受付番号: " + requestId + ")"));
        this.result = result;
        this.requestId = requestId;
    }

    public Result result() {
        return result;
    }

    public String requestId() {
        return requestId;
    }

    /**
     * Some categories share one text, such as CONFLICT with IDEMPOTENCY_CONFLICT and TOKEN_EXPIRED
     * with UNAUTHENTICATED.
     */
    private static String message(Result result) {
        return switch (result) {
            case NOT_FOUND -> "対象の登録情報が見つかりません。";
            case FORBIDDEN -> "この操作を利用する権限がありません。";
            case LICENCE_INACTIVE -> "ライセンスが無効です。契約状況を確認してください。";
            case CONFLICT, IDEMPOTENCY_CONFLICT -> "登録情報が競合しています。サポートに連絡してください。";
            case REBIND_REQUIRED -> "ALMEVAN の会員IDが登録と異なります。サポートに連絡してください。";
            case INVALID_ARGUMENT -> "入力内容が API の受付条件に合いません。設定を確認してください。";
            case UNAVAILABLE -> "通信障害で確認できませんでした。接続状況を確認して再度お試しください。";
            case INTERNAL_ERROR, PROTOCOL_ERROR -> "API の応答を確認できませんでした。時間をおいて再度お試しください。";
            case RATE_LIMITED -> "アクセスが集中しています。時間をおいて再度お試しください。";
            case TOKEN_EXPIRED, UNAUTHENTICATED -> "端末が未承認です。BUYER ASSIST で端末承認を行ってください。";
            case ACCESS_DENIED -> "端末承認が拒否またはキャンセルされました。";
            case CANCELLED -> "承認をやめました。ツールを使うには、もう一度起動してください。";
            case EXPIRED_TOKEN -> "端末承認の有効期限が切れました。もう一度開始してください。";
        };
    }
}
