package com.fendalia.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;

/**
 * Small helpers shared by the programs.
 */
public class UtilFns {
    /** Sentinel for "no URL"; compare by identity. */
    public static final URL EMPTY_URL;
    static {
        try {
            EMPTY_URL = new URL("http://empty.invalid/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final String newline = System.lineSeparator();

    /**
     * Wraps the text so no line is longer than maxWidth where it can break: after the last
     * delimiter character before the limit, inserting wrapStr and then indentStr (if not null).
     * A stretch without a delimiter stays whole.
     */
    public static String softWordWrapString(String text, int maxWidth, String indentStr, String wrapStr, String delimiterStr) {
        StringBuilder sb = new StringBuilder();
        String rest = text;
        while (rest.length() > maxWidth) {
            int cut = -1;
            for (int i = maxWidth - 1; i > 0 && cut < 0; i--) {
                if (delimiterStr.indexOf(rest.charAt(i)) >= 0) {
                    cut = i + 1;
                }
            }
            if (cut < 0) {
                break;
            }
            sb.append(rest, 0, cut).append(wrapStr);
            if (indentStr != null) {
                sb.append(indentStr);
            }
            rest = rest.substring(cut);
        }
        return sb.append(rest).toString();
    }

    public static String getOsName() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")";
    }

    /**
     * Appends prefix and the trust store type in use (javax.net.ssl.trustStoreType, else
     * defaultType, else the JVM's default).
     */
    public static void getTrustStoreType(StringBuilder sb, String defaultType, String prefix) {
        String type = System.getProperty("javax.net.ssl.trustStoreType", defaultType == null ? KeyStore.getDefaultType() : defaultType);
        sb.append(prefix).append(type);
    }

    /** The string without any of that character. */
    public static String stripChar(String str, char ch) {
        return str.replace(String.valueOf(ch), "");
    }

    public static String getStackTraceString(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
