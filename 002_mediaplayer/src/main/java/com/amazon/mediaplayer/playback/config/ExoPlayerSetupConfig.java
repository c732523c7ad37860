package com.amazon.mediaplayer.playback.config;

import com.amazon.mediaplayer.AMZNMediaPlayer;

/**
 * Configuration for setting up the Exo player
 */

public final class ExoPlayerSetupConfig implements BasePlayerSetupConfig{
  /**
   * Minimum time required to buffer in MS.
   */
  protected static final int DEFAULT_MIN_BUFFER_MS = 3000;

  /**
   * Minimum time required to re-buffer when player drainage. i.e.
   * when actively playing and rendering
   * and if at any point buffer is less than this during playback
   * player will rebuffer until it has minimum
   * buffer of time duration in ms maintained below.
   */
  protected static final int DEFAULT_MIN_REBUFFER_MS = 5000;

  /**
   * Minimum milliseconds of buffered media data required to start playback.
   */
  public int mMinBufferMs;

  /**
   * Minimum milliseconds of buffered media data required to resume playback after a rebuffer.
   */
  public int mMinRebufferMs;

  /**
   * Maximum number of dropped frame before informing that playback has been affected significantly.
   */
  public int mMaxDroppedFrameCountToNotify;

  /**
   * Constructor for creating the config object
   */
  public ExoPlayerSetupConfig() {
    // The defaults are 3000 ms of buffer to start, 5000 ms to resume after a rebuffer, and 15
    // dropped frames.
    this(DEFAULT_MIN_BUFFER_MS, DEFAULT_MIN_REBUFFER_MS);
  }

  /**
   * Constructor to initialize specific values for buffer config
   * @param minBufferMs min buffering time
   * @param minRebufferMs min re-buffering time.
   */
  public ExoPlayerSetupConfig(int minBufferMs, int minRebufferMs) {
    this(minBufferMs, minRebufferMs, AMZNMediaPlayer.MAX_DROPPED_FRAME_COUNT_TO_NOTIFY);
  }

  /**
   * Constructor to initialize specific values for buffer config
   * @param minBufferMs min buffering time
   * @param minRebufferMs min re-buffering time.
   * @param maxDroppedFrameToNotify max dropped frame to notify.
   */
  public ExoPlayerSetupConfig(int minBufferMs, int minRebufferMs, int maxDroppedFrameToNotify) {
    // Values are stored without checks. Zero or negative values are reported only by
    // doValuesPassBasicSanityCheck.
    mMinBufferMs = minBufferMs;
    mMinRebufferMs = minRebufferMs;
    mMaxDroppedFrameCountToNotify = maxDroppedFrameToNotify;
  }

  @Override
  public boolean doValuesPassBasicSanityCheck() {
    // All three values must be strictly positive. No order between mMinBufferMs and mMinRebufferMs
    // is required.
    if (mMinBufferMs <= 0
        || mMinRebufferMs <= 0
        || mMaxDroppedFrameCountToNotify <= 0) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return "ExoPlayerSetupConfig{"
           + "mMinBufferMs=" + mMinBufferMs
           + ", mMinRebufferMs=" + mMinRebufferMs
           + ", mMaxDroppedFrameCountToNotify=" + mMaxDroppedFrameCountToNotify
           + '}';
  }
}
