package com.elnotec.system.logging;

import com.rollbar.android.Rollbar;

/**
 * AppLog is the central access point for ELNOTEC's logging system.
 */
public final class AppLog {

  /**
   * Long messages go out under their own tag.
   */
  private static final Logger mainLogger = new TagLogger("ELNOTEC");
  private static final Logger longLogger = new TagLogger("LONGLOGS");

  /**
   * Gates debug, trace and longLog only; info, warning and error always log.
   */
  public static boolean debugEnabled = false;

  public static void debug(String message) {
    if (debugEnabled) {
      mainLogger.debug(message);
    }
  }

  /**
   * error and warning also pass the message to Rollbar; the other levels only write to the logger.
   */
  public static void error(String message, Exception e) {
    mainLogger.error(message, e);
    Rollbar.reportException(e, "error", message);
  }

  public static void trace(String message) {
    if (debugEnabled) {
      mainLogger.trace(message);
    }
  }

  public static void info(String message) {
    mainLogger.info(message);
  }

  public static void warning(String message) {
    mainLogger.warning(message);
    Rollbar.reportMessage(message, "warning");
  }

  public static void longLog(String message) {
    if (debugEnabled) {
      longLogger.info(message);
    }
  }
}
