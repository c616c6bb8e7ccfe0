/*
 * Five levels, each taking a message; only error also carries the exception.
 */
package com.elnotec.system.logging;

/**
 * One log output, by level.
 */
public interface Logger {
  void debug(String message);

  void trace(String message);

  void info(String message);

  void warning(String message);

  void error(String message, Exception e);
}
