/* Stand-in for the exoplayer library's Clock: the source of elapsed real time. */
package com.google.android.exoplayer.util;

public interface Clock {

  /** Milliseconds since boot, as SystemClock.elapsedRealtime gives them. */
  long elapsedRealtime();
}
