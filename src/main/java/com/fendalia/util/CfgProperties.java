/*
 * Keeps the registered items in order and copies their values to and from a properties file. Items
 * must be added before load or save, since both only walk the items present at that time.
 */
package com.fendalia.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A program's configuration properties, kept in a properties file.
 */
public class CfgProperties {
    private final List<CfgPropItem> items = new ArrayList<>();

    public CfgPropItem add(CfgPropItem item) {
        items.add(item);
        return item;
    }

    public List<CfgPropItem> getItems() {
        return items;
    }

    /** Reads the values the file holds; a missing file leaves the defaults. */
    public void load(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            return;
        }
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(file)) {
            properties.load(in);
        }
        for (CfgPropItem item : items) {
            String text = properties.getProperty(item.getName());
            // A key missing from the file keeps its current value, and so does text that
            // setValueString rejects.
            if (text != null) {
                item.setValueString(text);
            }
        }
    }

    public void save(Path file) throws IOException {
        Properties properties = new Properties();
        for (CfgPropItem item : items) {
            properties.setProperty(item.getName(), item.stringValue());
        }
        // Creates any missing parent folders first, so that the first save into a new folder
        // succeeds.
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (Writer out = Files.newBufferedWriter(file)) {
            properties.store(out, null);
        }
    }
}
