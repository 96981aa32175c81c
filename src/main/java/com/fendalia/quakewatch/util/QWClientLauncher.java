package com.fendalia.quakewatch.util;

import java.io.File;

/**
 * Where the client runs from and writes to.
 */
public class QWClientLauncher {

    /** The folder the client writes its settings and logs to: .quakewatch in the user's home. */
    public static String getBaseWriteDirStr() {
        return System.getProperty("user.home") + File.separator + ".quakewatch";
    }

    public static String getProgramRunDirStr() {
        return System.getProperty("user.dir");
    }
}
