/* Stand-in for the exoplayer library's MediaCodecVideoTrackRenderer: keeps its surface and reports the size of its format in use. */
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.drm.DrmSessionManager;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

  /** The message that carries the output Surface (may be null). */
  public static final int MSG_SET_SURFACE = 1;

  /** Video callbacks. */
  public interface EventListener extends MediaCodecTrackRenderer.EventListener {

    void onDroppedFrames(int count, long elapsed);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio);

    void onDrawnToSurface(Surface surface);
  }

  private final Handler eventHandler;
  private final EventListener eventListener;
  private Surface surface;

  public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
      MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
      DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
      Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
    super("video/", drmSessionManager, source);
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
  }

  public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
      MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
      Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
    this(context, source, mediaCodecSelector, videoScalingMode, allowedJoiningTimeMs, null, false,
        eventHandler, eventListener, maxDroppedFrameCountToNotify);
  }

  @Override
  protected void onFormat(MediaFormat format) {
    if (format.width > 0 && format.height > 0 && eventHandler != null && eventListener != null) {
      // This stub reports the size from the track format; the library reports it from decoder
      // output as frames are rendered.
      eventHandler.post(() -> eventListener.onVideoSizeChanged(format.width, format.height,
          format.rotationDegrees, format.pixelWidthHeightRatio));
    }
  }

  @Override
  public void handleMessage(int messageType, Object message) {
    if (messageType == MSG_SET_SURFACE) {
      // The surface is only kept in this stub; nothing is drawn, and onDrawnToSurface is never
      // called.
      surface = (Surface) message;
    }
  }
}
