/* Stand-in for the exoplayer library's device quirks: tells the Fire TV first generation from its model. */
package com.google.android.exoplayer.util;

import android.os.Build;

public final class AmazonQuirks {

  private AmazonQuirks() {}

  /** The first-generation Fire TV box and stick report these models. */
  public static boolean isFireTVGen1Family() {
    return "AFTB".equals(Build.MODEL) || "AFTM".equals(Build.MODEL);
  }
}
