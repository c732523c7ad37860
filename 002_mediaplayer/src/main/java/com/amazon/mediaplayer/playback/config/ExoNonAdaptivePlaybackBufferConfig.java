package com.amazon.mediaplayer.playback.config;

/**
 *  Progressive content playback buffer configuration.
 */
public class ExoNonAdaptivePlaybackBufferConfig extends BaseExoContentPlaybackBufferConfig {
  /**
   * Holds segment size if in bytes.
   */
  public int mBufferSegmentSzBytes;

  /**
   * Holds number of segments to be allocated for whole buffer, each of size @BufferSegmentSizeBytes.
   */
  public int mNumBufferSegments;

  /**
   * Maximum number of samples to be held for Bandwidth Meter
   */
  public int mMaxSamplesForBandwidthMeter;

  /**
   * Holds number of segments to be pre-allocated for Player buffer initialization.
   */
  public int mNumBufferSegmentPreAllocate;

  /**
   * Copy constructor for ExoNonAdaptivePlaybackBufferConfig
   *
   * @param bufferConfig top copy from
   */
  public ExoNonAdaptivePlaybackBufferConfig(ExoNonAdaptivePlaybackBufferConfig bufferConfig) {
    // A null bufferConfig throws NullPointerException at the first field read below.
    super(PlaybackContentBufferConfigType.NON_ADAPTIVE_CONTENT_BUFFER);

    mBufferSegmentSzBytes = bufferConfig.mBufferSegmentSzBytes;
    mNumBufferSegments = bufferConfig.mNumBufferSegments;
    mMaxSamplesForBandwidthMeter = bufferConfig.mMaxSamplesForBandwidthMeter;
    mNumBufferSegmentPreAllocate = bufferConfig.mNumBufferSegmentPreAllocate;
  }

  /**
   *  Constructor for ExoPlayer buffer config
   */
  public ExoNonAdaptivePlaybackBufferConfig() {
    // This uses the same AV defaults as the HLS config: 290 segments of 128 * 1024 bytes.
    // Pre-allocation is 306 segments, because it includes 16 additional audio segments that this
    // class has no field for.
    super(PlaybackContentBufferConfigType.NON_ADAPTIVE_CONTENT_BUFFER);

    mBufferSegmentSzBytes = ExoBufferConfigsDefaults.AV_BUFFER_SEGMENT_SIZE;
    mNumBufferSegments = ExoBufferConfigsDefaults.AV_BUFFER_SEGMENTS;
    mMaxSamplesForBandwidthMeter =
        ExoBufferConfigsDefaults.DEFAULT_MAX_SAMPLES_FOR_BANDWIDTH_METER;
    mNumBufferSegmentPreAllocate = ExoBufferConfigsDefaults.AV_NUM_BUFFER_SEGMENTS_PREALLOC;
  }

  /**
   * Gets string representation of this class
   *
   * @return Look above ^^^
   */
  @Override
  public String toString() {
    return "ExoNonAdaptivePlaybackBufferConfig{"
           + "mBufferSegmentSzBytes=" + mBufferSegmentSzBytes
           + ", mNumBufferSegments=" + mNumBufferSegments
           + ", mMaxSamplesForBandwidthMeter=" + mMaxSamplesForBandwidthMeter
           + ", mNumBufferSegmentPreAllocate= " + mNumBufferSegmentPreAllocate
           + '}';
  }

  /**
   * This always builds this exact class. A subclass that does not override it gets back a copy of
   * the base fields only.
   */
  @Override
  public BaseExoContentPlaybackBufferConfig cloneInstance() {
    return new ExoNonAdaptivePlaybackBufferConfig(this);
  }

  /**
   * Method to perform a basic check to establish if all values are usable without fatal issues.
   * Checks are not exhaustive, failing on this can guarantee failing playback but to really know,
   * attempt to play and see if it does.
   *
   * @return true, if quickly values are usable.
   */
  @Override
  public boolean valuesBasicSanityCheck() {
    // Only signs are checked here. Pre-allocation may be 0, and no count is compared with another.
    if (mBufferSegmentSzBytes > 0
        && mNumBufferSegments > 0
        && mMaxSamplesForBandwidthMeter > 0
        && mNumBufferSegmentPreAllocate >= 0) {
      return true;
    }

    return false;
  }
}
