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

  private final String mimeTypePrefix;
  // Written on the playback thread, read from app threads.
  private volatile int codecInitCount;
  private volatile int codecReleaseCount;

  /** A renderer of the tracks of sources whose MIME type starts with mimeTypePrefix. */
  MediaCodecTrackRenderer(String mimeTypePrefix, SampleSource... sources) {
    super(sources);
    this.mimeTypePrefix = mimeTypePrefix;
  }

  @Override
  protected boolean handlesTrack(MediaFormat format) {
    return format.mimeType != null && format.mimeType.startsWith(mimeTypePrefix);
  }

  /** A codec is taken up for the enabled track. */
  @Override
  protected void onEnabled() {
    codecInitCount++;
  }

  @Override
  protected void onDisabled() {
    codecReleaseCount++;
  }

  public int getCodecInitCount() {
    return codecInitCount;
  }

  public int getCodecReleaseCount() {
    return codecReleaseCount;
  }

  // Nothing is decoded, so no output format, output buffer or frame is ever counted.

  public int getOutputFormatChangedCount() {
    return 0;
  }

  public int getOutputBuffersChangedCount() {
    return 0;
  }

  public int getRenderedOutputBufferCount() {
    return 0;
  }

  public int getSkippedOutputBufferCount() {
    return 0;
  }

  public int getDroppedOutputBufferCount() {
    return 0;
  }
}
