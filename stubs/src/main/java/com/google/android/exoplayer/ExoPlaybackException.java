/* Stand-in for the exoplayer library's ExoPlaybackException: a failure of the player, with its cause. */
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

  public ExoPlaybackException(Throwable cause) {
    super(cause);
  }
}
