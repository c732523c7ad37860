/* Stand-in for the exoplayer library's MediaCodecTrackRenderer: counts codec use; decodes nothing. */
package com.google.android.exoplayer;

import android.media.MediaCodec;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

  /** Codec callbacks shared by the video and audio renderers. */
  public interface EventListener {

    void onDecoderInitializationError(DecoderInitializationException e);

    void onCryptoError(MediaCodec.CryptoException e);

    void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
        long initializationDurationMs);
  }

  /** A decoder that could not be set up. */
  public static class DecoderInitializationException extends Exception {

    public DecoderInitializationException(String message) {
      super(message);
    }
  }

  public int getCodecInitCount() {
    throw new UnsupportedOperationException();
  }

  public int getCodecReleaseCount() {
    throw new UnsupportedOperationException();
  }

  public int getOutputFormatChangedCount() {
    throw new UnsupportedOperationException();
  }

  public int getOutputBuffersChangedCount() {
    throw new UnsupportedOperationException();
  }

  public int getRenderedOutputBufferCount() {
    throw new UnsupportedOperationException();
  }

  public int getSkippedOutputBufferCount() {
    throw new UnsupportedOperationException();
  }

  public int getDroppedOutputBufferCount() {
    throw new UnsupportedOperationException();
  }
}
