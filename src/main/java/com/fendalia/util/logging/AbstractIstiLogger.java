package com.fendalia.util.logging;

import com.fendalia.util.UtilFns;

/**
 * Class AbstractIstiLogger provides an abstract implementation of an
 * ISTI Logger.
 */

public abstract class AbstractIstiLogger implements IstiLogger {
    /**
     * Gets a user readable level code.
     * @param level the level
     * @return the string
     */
    public static String getLevelString(int level) {
        // Falls back to "level" plus the number for unmapped codes, so this never returns null;
        // for example, 5 gives "level5".
        String retStr;
        return (   // get level string
                (retStr = getLevelStringNull(level)) != null ?
                        retStr : ("level" + level));
    }

    /**
     * Gets a user readable level code.
     * @param level the level
     * @return the string
     */
    public static String getLevelStringNull(int level) {
        // Lower codes are more verbose. -999 sits below every named level and 999 above them. Any
        // code not listed here returns null.
        switch (level) {
            case -999:return ("ALL_MSGS");
            case -4:  return ("Debug5");
            case -3:  return ("Debug4");
            case -2:  return ("Debug3");
            case -1:  return ("Debug2");
            case 0:   return ("Debug");
            case 1:   return ("Info");
            case 2:   return ("Warning");
            case 3:   return ("Error");
            case 999: return ("NO_MSGS");
        }
        return null;
    }

  /**
     * Converts a level name to a numeric level value.
     * @param levelName the level name
     * @return the Integer value of the level. null if it can't resolve.
     */
  public static Integer levelStringToValue(String levelName) {
    // This is the inverse of getLevelStringNull. A null name, or a name not in that table, returns
    // null rather than a default level.
    if (levelName == null) {
      return null;
    }
    // Surrounding whitespace is ignored and the match is case-insensitive; for example, " debug3 "
    // gives -2.
    levelName = levelName.trim();
    int val;
    if (levelName.equalsIgnoreCase("Error")) {
      val = 3;
    } else if (levelName.equalsIgnoreCase("Warning")) {
      val = 2;
    } else if (levelName.equalsIgnoreCase("Info")) {
      val = 1;
    } else if (levelName.equalsIgnoreCase("Debug")) {
      val = 0;
    } else if (levelName.equalsIgnoreCase("Debug2")) {
      val = -1;
    } else if (levelName.equalsIgnoreCase("Debug3")) {
      val = -2;
    } else if (levelName.equalsIgnoreCase("Debug4")) {
      val = -3;
    } else if (levelName.equalsIgnoreCase("Debug5")) {
      val = -4;
    } else if (levelName.equalsIgnoreCase("ALL_MSGS")) {
      val = -999;
    } else if (levelName.equalsIgnoreCase("NO_MSGS")) {
      val = 999;
    } else {
      return null;
    }
    return val;
  }

    /*
     * (non-Javadoc)
     * @see com.fendalia.util.logging.IstiLogger#debug(java.lang.String)
     */
    public boolean debug(String msg) {
        return (println(0, msg));
    }

    /*
     * (non-Javadoc)
     * @see com.fendalia.util.logging.IstiLogger#debug2(java.lang.String)
     */
    public boolean debug2(String msg) {
        return (println(-1, msg));
    }

    /*
     * (non-Javadoc)
     * @see com.fendalia.util.logging.IstiLogger#debug3(java.lang.String)
     */
    public boolean debug3(String msg) {
        return (println(-2, msg));
    }

    /*
     * (non-Javadoc)
     * @see com.fendalia.util.logging.IstiLogger#debug4(java.lang.String)
     */
    public boolean debug4(String msg) {
        return (println(-3, msg));
    }

    /*
     * (non-Javadoc)
     * @see com.fendalia.util.logging.IstiLogger#debug5(java.lang.String)
     */
    public boolean debug5(String msg) {
        return (println(-4, msg));
    }

    /*
     * (non-Javadoc)
     * @see com.fendalia.util.logging.IstiLogger#error(java.lang.String)
     */
    public boolean error(String msg) {
        return (println(3, msg));
    }

    /**
     * Logs an error message along with the given Throwable.
     * @param msg the message.
     * @param t the Throwable to get messages and stack trace from.
     * @return true if successful, otherwise false
     */
    public boolean error(String msg, Throwable t) {
        // Level 3 is the Error code; the throwable is passed through with the message.
        return (println(3, msg, t));
    }

    /**
     * Gets a message line formatted for this logger. Derived classes can
     * override this to format their message according such that filtering and
     * formatter features will work properly.
     * @param level the level of the message.
     * @param msg the user message to log.
     * @param t the Throwable to get messages and stack trace from.
     * @return  a formatted message for the logger. Derivations may
     * provide additional levels of message formatting.
     */
    protected String getMessage(int level, String msg, Throwable t) {
        // A null message becomes empty and gets no newline, even when a throwable is given. Only a
        // non-null message with a throwable gets a trailing newline.
        if (msg == null) {
          msg = "";
        }
        else if (t != null) {
          // message plus throwable to get messages from - add a
          // newline before we add throw messages/stack trace
          msg += UtilFns.newline;
        }
        // The level prefix always comes first; for example, level 2 with "disk full" gives
        // "[Warning] disk full".
        final String levelStr = getMessage(level);
        return (levelStr + msg);

    }

    /**
     * Gets a message line formatted for this logger. Derived classes can
     * override this to format their message according such that filtering and
     * formatter features will work properly.
     * @param level the level of the message.
     * @return a formatted message for the logger. Derivations may
     * provide additional levels of message formatting.
     */
    protected String getMessage(int level) {
        // Unmapped levels still get a prefix, such as "[level5] ", through getLevelString.
        return ("[" + getLevelString(level) + "] ");
    }

    /**
     * Gets a message line formatted for this logger. Derived classes can
     * override this to format their message.
     * @param msg the message.
     * @param t the Throwable to get messages and stack trace from.
     * @return a formatted message for the logger. Derivations may
     * provide additional levels of message formatting.
     */
    protected String getMessage(String msg, Throwable t) {
        if (t != null) {
            msg += UtilFns.getStackTraceString(t);
        }
        return (msg);
    }

    /**
     * Gets the minimum level that this logger will log.
     * @return the minimum level of the logger
     */
    public int getMinLevel() {
        // -999 is the ALL_MSGS code, so with this minimum every level passes isLoggable.
        return (-999);
    }

    /*
     * (non-Javadoc)
     * @see com.fendalia.util.logging.IstiLogger#info(java.lang.String)
     */
    public boolean info(String msg) {
        return (println(1, msg));
    }

    /*
     * (non-Javadoc)
     * @see com.fendalia.util.logging.IstiLogger#isLoggable(int)
     */
    public boolean isLoggable(int level) {
        // A level is loggable when it is at or above the minimum; for example, -4 (Debug5) is at
        // or above -999.
        return (level >= getMinLevel() ? true : false);
    }

    /**
     * Writes a logging use the specified level.
     * @param level the level
     * @param msg the message
     * @return true if successful, otherwise false
     */
    public boolean log(int level, String msg) {
        return (println(level, msg, null));
    }

    /**
     * Writes a logging use the specified level.
     * @param level the level
     * @param msg the message
     * @param t the Throwable to get messages and stack trace from.
     * @return true if successful, otherwise false
     */
    public boolean log(int level, String msg, Throwable t) {
        return (println(level, msg, t));
    }

    /**
     * Logs the message.
     * @param level the message level.
     * @param msg the message.
     * @param t the Throwable to get messages and stack trace from.
     * @return <code>true</code> if the message was successfully logged.
     */
    protected abstract boolean logMessage(int level, String msg, Throwable t);

    /*
     * (non-Javadoc)
     * @see com.fendalia.util.logging.IstiLogger#println(int, java.lang.String)
     */
    public boolean println(int level, String msg) {
        // Without a throwable, formatting and logMessage both receive null for it.
        return (println(level, msg, null));
    }

    /*
     * (non-Javadoc)
     * @see com.fendalia.util.logging.IstiLogger#println(int, java.lang.String, java.lang.Throwable)
     */
    public boolean println(int level, String msg, Throwable t) {
        // build the message -- the deriving class here builds the formatted
        // message so that filtering will work properly
        msg = getMessage(level, msg, t);
        // log message, return if an error was logged by deriving class
        return (logMessage(level, msg, t));
    }

    /*
     * (non-Javadoc)
     * @see com.fendalia.util.logging.IstiLogger#println(java.lang.String)
     */
    public boolean println(String msg) {
        // A message with no level is logged at 1, the Info code.
        return (println(1, msg));
    }

    /*
     * (non-Javadoc)
     * @see com.fendalia.util.logging.IstiLogger#warning(java.lang.String)
     */
    public boolean warning(String msg) {
        return (println(2, msg));
    }
}
