/* Stand-in for the exoplayer library's MediaCodecTrackRenderer: counts codec use and opens the DRM session of protected content; decodes nothing. */
package com.google.android.exoplayer;

import android.media.MediaCodec;

import com.google.android.exoplayer.drm.DrmSessionManager;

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
  private final DrmSessionManager drmSessionManager;
  // Written on the playback thread, read from app threads.
  private volatile int codecInitCount;
  private volatile int codecReleaseCount;

  /**
   * A renderer of the tracks of sources whose MIME type starts with mimeTypePrefix; the keys of
   * protected content come through drmSessionManager.
   */
  MediaCodecTrackRenderer(String mimeTypePrefix, DrmSessionManager drmSessionManager,
      SampleSource... sources) {
    super(sources);
    this.mimeTypePrefix = mimeTypePrefix;
    this.drmSessionManager = drmSessionManager;
  }

  /** Protected content is prepared once its session has the keys. */
  @Override
  protected void onPrepared() throws ExoPlaybackException {
    for (SampleSource source : sources) {
      byte[] drmInitData = source.getDrmInitData();
      if (drmInitData != null && drmSessionManager != null) {
        try {
          drmSessionManager.open(drmInitData);
        } catch (Exception e) {
          throw new ExoPlaybackException(e);
        }
      }
    }
  }

  @Override
  protected boolean handlesTrack(MediaFormat format) {
    // Only the MIME prefix is checked in this stub; the library also asks its codec selector for a
    // decoder.
    return format.mimeType != null && format.mimeType.startsWith(mimeTypePrefix);
  }

  /** A codec is taken up for the enabled track. */
  @Override
  protected void onEnabled() {
    // This stub counts on enable without any codec; the library creates a MediaCodec once a format
    // arrives.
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
