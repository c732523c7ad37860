/* Stand-in for the exoplayer library's SystemClock: the Clock over android.os.SystemClock. */
package com.google.android.exoplayer.util;

public final class SystemClock implements Clock {

  @Override
  public long elapsedRealtime() {
    return android.os.SystemClock.elapsedRealtime();
  }
}
