/* Stand-in for the exoplayer library's AudioTrack: only its exceptions (nothing is played). */
package com.google.android.exoplayer.audio;

public final class AudioTrack {

  private AudioTrack() {}

  /** The audio output could not be set up. */
  public static final class InitializationException extends Exception {

    public InitializationException(String message) {
      super(message);
    }
  }

  /** Writing to the audio output failed. */
  public static final class WriteException extends Exception {

    /**
     * Takes a message instead of the library's int error code, and keeps no errorCode field.
     */
    public WriteException(String message) {
      super(message);
    }
  }
}
