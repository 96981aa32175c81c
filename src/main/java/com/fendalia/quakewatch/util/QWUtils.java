package com.fendalia.quakewatch.util;

import com.fendalia.quakewatch.client.gui.QWClient;

import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Helpers of the QuakeWatch client.
 */
public class QWUtils {
    private static volatile QWClient client;

    /** The running client, or null. */
    public static QWClient getClient() {
        return client;
    }

    public static void setClient(QWClient clientObj) {
        client = clientObj;
    }

    /** The date in UTC, e.g. "2026-12-17 11:03:14 UTC". */
    public static String toString(Date date) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'").withZone(java.time.ZoneOffset.UTC).format(date.toInstant());
    }

    /** Appends the Java heap use. */
    public static void getMemoryInfo(StringBuilder sb) {
        Runtime runtime = Runtime.getRuntime();
        long mb = 1024 * 1024;
        sb.append("Memory: ").append((runtime.totalMemory() - runtime.freeMemory()) / mb).append(" MB used, ")
                .append(runtime.totalMemory() / mb).append(" MB allocated, ").append(runtime.maxMemory() / mb).append(" MB max");
    }
}
