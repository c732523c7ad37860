/* Stand-in for the exoplayer library's Assertions. */
package com.google.android.exoplayer.util;

public final class Assertions {

  private Assertions() {}

  /** Throws NullPointerException for a null reference, else returns it. */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
