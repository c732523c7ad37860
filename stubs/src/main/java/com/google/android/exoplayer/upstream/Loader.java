/* Stand-in for the exoplayer library's Loader: only its exception for unexpected load failures. */
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public final class Loader {

  /**
   * Cannot be built, unlike ExoPlayer's Loader.
   */
  private Loader() {}

  /** Wraps a failure that a load did not expect. */
  public static final class UnexpectedLoaderException extends IOException {

    public UnexpectedLoaderException(Throwable cause) {
      super("Unexpected " + cause.getClass().getSimpleName() + ": " + cause.getMessage(), cause);
    }
  }
}
