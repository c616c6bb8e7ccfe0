/*
 * Each level goes to the android.util.Log call of matching priority, with trace mapped to verbose,
 * all under the tag fixed at construction; error passes the exception so its stack trace is logged
 * too.
 */
package com.elnotec.system.logging;

import android.util.Log;

/**
 * Writes to android.util.Log under one tag.
 */
public class TagLogger implements Logger {
  private final String tag;

  public TagLogger(String tag) {
    this.tag = tag;
  }

  @Override
  public void debug(String message) {
    Log.d(tag, message);
  }

  @Override
  public void trace(String message) {
    Log.v(tag, message);
  }

  @Override
  public void info(String message) {
    Log.i(tag, message);
  }

  @Override
  public void warning(String message) {
    Log.w(tag, message);
  }

  @Override
  public void error(String message, Exception e) {
    Log.e(tag, message, e);
  }
}
