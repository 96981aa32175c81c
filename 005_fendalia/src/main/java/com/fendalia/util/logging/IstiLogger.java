package com.fendalia.util.logging;

/**
 * A logger with numeric levels: -999 all messages, -4..0 Debug5..Debug, 1 Info, 2 Warning,
 * 3 Error, 999 no messages. Each method returns whether the message was logged.
 */
public interface IstiLogger {
    boolean debug(String msg);

    boolean debug2(String msg);

    boolean debug3(String msg);

    boolean debug4(String msg);

    boolean debug5(String msg);

    boolean error(String msg);

    boolean info(String msg);

    boolean isLoggable(int level);

    boolean println(int level, String msg);

    boolean println(int level, String msg, Throwable t);

    boolean println(String msg);

    boolean warning(String msg);
}
