/*
 * Delegates to slf4j's own factory for a logger named after the class.
 */
package com.fendalia.quakewatch.logging;

import org.slf4j.Logger;

/**
 * The program's loggers (slf4j).
 */
public class LoggerFactory {
    public static Logger getLogger(Class<?> c) {
        return org.slf4j.LoggerFactory.getLogger(c);
    }
}
