/*
 * Reads typed fields from org.json objects. A missing field or a value of the wrong type becomes a
 * PROTOCOL_ERROR ApiException, so callers handle a single failure type.
 */
package net.dalledor.api;

import org.json.JSONArray;
import org.json.JSONObject;

final class Json {
    private Json() {
    }

    static ApiException invalid() {
        return new ApiException(ApiException.Result.PROTOCOL_ERROR);
    }

    static String string(JSONObject object, String field) {
        Object value = object.opt(field);
        if (!(value instanceof String)) {
            throw invalid();
        }
        return (String) value;
    }

    /**
     * The field must be present. An explicit JSON null gives Java null, and any other value must
     * be a string.
     */
    static String nullableString(JSONObject object, String field) {
        if (!object.has(field)) {
            throw invalid();
        }
        if (object.isNull(field)) {
            return null;
        }
        return string(object, field);
    }

    static boolean bool(JSONObject object, String field) {
        Object value = object.opt(field);
        if (!(value instanceof Boolean)) {
            throw invalid();
        }
        return (Boolean) value;
    }

    /**
     * Only Integer or Long values from 0 to Integer.MAX_VALUE pass. Doubles such as 5.0 and
     * negative numbers are rejected.
     */
    static int integer(JSONObject object, String field) {
        Object value = object.opt(field);
        if (!(value instanceof Integer) && !(value instanceof Long)
                || ((Number) value).longValue() < 0 || ((Number) value).longValue() > Integer.MAX_VALUE) {
            throw invalid();
        }
        return ((Number) value).intValue();
    }

    static JSONArray array(JSONObject object, String field) {
        if (!(object.opt(field) instanceof JSONArray)) {
            throw invalid();
        }
        return object.getJSONArray(field);
    }

    /**
     * Accepts decimal digits without a leading zero, from 1 to 4294967295. The regex allows at
     * most ten digits, so the parse cannot overflow, and it rejects values such as 9999999999.
     */
    static String id(JSONObject object, String field) {
        String value = string(object, field);
        if (!value.matches("[1-9][0-9]{0,9}")
                || Long.parseLong(value) > 4_294_967_295L) {
            throw invalid();
        }
        return value;
    }
}
