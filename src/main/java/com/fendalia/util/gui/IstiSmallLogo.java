/*
 * Loads the PNG resource that sits beside this class into one shared byte array when the class
 * first initializes; a read failure becomes an UncheckedIOException.
 */
package com.fendalia.util.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * The developer's small logo (PNG), for buttons and labels.
 */
public class IstiSmallLogo {
    public static final byte[] dataArray;
    static {
        try (InputStream in = IstiSmallLogo.class.getResourceAsStream("isti_small_logo.png")) {
            dataArray = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
