/* Stand-in for the exoplayer library's Logger: tagged logging over android.util.Log. */
package com.google.android.exoplayer.util;

import android.util.Log;

public final class Logger {

  /** The module a logger belongs to. */
  public enum Module {
    Player
  }

  private final String tag;

  public Logger(Module module, String tag) {
    this.tag = tag;
  }

  public boolean allowDebug() {
    return Log.isLoggable(tag, Log.DEBUG);
  }

  public boolean allowVerbose() {
    return Log.isLoggable(tag, Log.VERBOSE);
  }

  public void v(String message) {
    Log.v(tag, message);
  }

  public void d(String message) {
    Log.d(tag, message);
  }

  public void i(String message) {
    Log.i(tag, message);
  }

  public void w(String message) {
    Log.w(tag, message);
  }

  public void e(String message) {
    Log.e(tag, message);
  }

  public void e(String message, Throwable throwable) {
    Log.e(tag, message, throwable);
  }
}
