/*
 * Hands the tools' classes one shared java.util.logging logger, found by name; the first Log built
 * attaches an appending file handler with plain-text records, and later ones only return the same
 * logger.
 */
package com.almevan.newDisplayTool;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The tools' log: the first one made also writes the log to the ALMEVAN folder's log/tool.log.
 */
public class Log {
	private static boolean ready;
	private final Logger logger = Logger.getLogger("com.almevan.newDisplayTool");

	public Log() {
		synchronized (Log.class) {
			if (!ready) {
				// The flag is set before the attempt, so a failed file open is logged once and
				// never retried.
				ready = true;
				try {
					File folder = new File(Config.ALMEVAN_FOLDER, "log");
					folder.mkdirs();
					FileHandler file = new FileHandler(new File(folder, "tool.log").getPath(), true);
					file.setFormatter(new SimpleFormatter());
					logger.addHandler(file);
				} catch (IOException e) {
					logger.warning("No log file: " + e);
				}
			}
		}
	}

	public Logger getLogger() {
		return logger;
	}
}
