/* Stand-in for the exoplayer library's MediaCodecAudioTrackRenderer: keeps the volume it is sent; plays nothing. */
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.drm.DrmSessionManager;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

  /** The message that carries the volume, a Float gain from 0 to 1. */
  public static final int MSG_SET_VOLUME = 1;

  /** Audio callbacks. */
  public interface EventListener extends MediaCodecTrackRenderer.EventListener {

    void onAudioTrackInitializationError(AudioTrack.InitializationException e);

    void onAudioTrackWriteError(AudioTrack.WriteException e);

    void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
  }

  private float volume = 1f;

  public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
      DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
      Handler eventHandler, EventListener eventListener, AudioCapabilities audioCapabilities,
      int streamType) {
    this(new SampleSource[] {source}, mediaCodecSelector, drmSessionManager,
        playClearSamplesWithoutKeys, eventHandler, eventListener, audioCapabilities, streamType);
  }

  public MediaCodecAudioTrackRenderer(SampleSource[] sources, MediaCodecSelector mediaCodecSelector,
      DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
      Handler eventHandler, EventListener eventListener, AudioCapabilities audioCapabilities,
      int streamType) {
    // The codec selector, handler, listener, audio capabilities and stream type are all ignored in
    // this stub.
    super("audio/", drmSessionManager, sources);
  }

  @Override
  public void handleMessage(int messageType, Object message) {
    if (messageType == MSG_SET_VOLUME) {
      // This stub only stores the gain, while the library passes it on to its AudioTrack.
      volume = (Float) message;
    }
  }
}
