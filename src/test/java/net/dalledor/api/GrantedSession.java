package net.dalledor.api;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * For tests behind the licence gate, which the stand-in never opens: the session that a granted
 * licence would give, on the calling thread, for that account.
 */
public final class GrantedSession {

    @SuppressWarnings("unchecked")
    public static ApiClient open(ApiSession.Product product, String accountId) throws Exception {
        Method authorization = ApiSession.class.getDeclaredMethod("authorization", ApiSession.Product.class);
        authorization.setAccessible(true);
        ApiClient client = new ApiClient(product.tool, "1.0", (DeviceAuthorization) authorization.invoke(null, product));
        Field account = ApiClient.class.getDeclaredField("accountId");
        account.setAccessible(true);
        account.set(client, accountId);
        Field current = ApiSession.class.getDeclaredField("CURRENT");
        current.setAccessible(true);
        ((ThreadLocal<ApiClient>) current.get(null)).set(client);
        return client;
    }
}
