package com.fendalia.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Finding the program's files.
 */
public class FileUtils {

    /** The file of that name in the working folder, else on the class path; null when there is none. */
    public static URL fileMultiOpenInputURL(String name) {
        File file = new File(name);
        if (file.isFile()) {
            try {
                return file.toURI().toURL();
            } catch (MalformedURLException e) {
                return null;
            }
        }
        return FileUtils.class.getClassLoader().getResource(name);
    }
}
