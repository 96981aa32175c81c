package com.fendalia.util.logging;

/**
 * A logger with numeric levels: -999 all messages, -4..0 Debug5..Debug, 1 Info, 2 Warning,
 * 3 Error, 999 no messages.
 */
public interface IstiLogger {
}
