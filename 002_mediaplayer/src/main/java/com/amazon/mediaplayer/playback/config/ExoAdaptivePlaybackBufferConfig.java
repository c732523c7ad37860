package com.amazon.mediaplayer.playback.config;

/**
 * Adaptive content playback buffer configuration.
 */
public final class ExoAdaptivePlaybackBufferConfig extends BaseExoContentPlaybackBufferConfig {
  /**
   * Holds number of additional audio segments that can be allocated.
   * Default: 16
   */
  public int mAdditionalAudioBufferSegments;

  /**
   * Minimum amount of forward buffer to have to EXO player before switching up to higher bitrate.
   */
  public int mMinBufferToSwitchUpMs;

  /**
   * Maximum amount of forward buffer to have to ExoPlayer before switching down to lower bitrate.
   */
  public int mMaxBufferToSwitchDownMs;

  /**
   * Holds segment size in bytes.
   */
  public int mBufferSegmentSzBytes;

  /**
   * Holds number of segments to be allocated for buffer memory.
   */
  public int mNumBufferSegments;

  /**
   * Holds number of Text segments can be allocated in addition to Audio and Video Buffer segments.
   */
  public int mNumTextBufferSegments;

  /**
   * Holds number of segments to be pre-allocated for Player buffer initialization.
   */
  public int mNumBufferSegmentPreAllocate;

  /**
   * Minimum number of times to retry a load in the case of a load error, before propagating
   * the error.
   */
  public int mMinLoadableRetryCount;

  /**
   * Maximum number of samples to be held for Bandwidth Meter
   */
  public int mMaxSamplesForBandwidthMeter;

  /**
   * Seek offset in ms for Live contents.
   */
  public int mLiveSeekOffsetMs;

  /**
   * Maximum bitrate cap for track selection
   */
  public long mMaxBitrateCap;

  /**
   * Copy constructor for ExoAdaptivePlaybackBufferConfig
   *
   * @param config top copy from
   */
  public ExoAdaptivePlaybackBufferConfig(ExoAdaptivePlaybackBufferConfig config) {
    // A null config throws NullPointerException at the first field read below.
    super(PlaybackContentBufferConfigType.ADAPTIVE_CONTENT_BUFFER);

    // Every field must be copied here. A field left out keeps Java's default of 0, so
    // cloneInstance would quietly return a copy that fails valuesBasicSanityCheck.
    mBufferSegmentSzBytes = config.mBufferSegmentSzBytes;
    mNumBufferSegments = config.mNumBufferSegments;
    mNumTextBufferSegments = config.mNumTextBufferSegments;
    mNumBufferSegmentPreAllocate = config.mNumBufferSegmentPreAllocate;
    mMinBufferToSwitchUpMs = config.mMinBufferToSwitchUpMs;
    mMaxBufferToSwitchDownMs = config.mMaxBufferToSwitchDownMs;
    mMinLoadableRetryCount = config.mMinLoadableRetryCount;
    mMaxSamplesForBandwidthMeter = config.mMaxSamplesForBandwidthMeter;
    mMaxBitrateCap = config.mMaxBitrateCap;
    mLiveSeekOffsetMs = config.mLiveSeekOffsetMs;
    mAdditionalAudioBufferSegments = config.mAdditionalAudioBufferSegments;
  }

  /**
   *  Constructor for ExoPlayer adaptive buffer config
   */
  public ExoAdaptivePlaybackBufferConfig() {
    super(PlaybackContentBufferConfigType.ADAPTIVE_CONTENT_BUFFER);

    // The defaults give 290 segments of 128 * 1024 bytes, or 38,010,880 bytes. Pre-allocation
    // defaults to 290 + 16 = 306 segments, which also covers the additional audio segments.
    mBufferSegmentSzBytes = ExoBufferConfigsDefaults.AV_BUFFER_SEGMENT_SIZE;
    mNumBufferSegments = ExoBufferConfigsDefaults.AV_BUFFER_SEGMENTS;
    mNumTextBufferSegments = ExoBufferConfigsDefaults.TEXT_BUFFER_SEGMENTS;
    mNumBufferSegmentPreAllocate = ExoBufferConfigsDefaults.AV_NUM_BUFFER_SEGMENTS_PREALLOC;
    mMinBufferToSwitchUpMs = ExoBufferConfigsDefaults.AV_DEFAULT_MIN_BUFFER_TO_SWITCH_UP_MS;
    mMaxBufferToSwitchDownMs = ExoBufferConfigsDefaults.AV_DEFAULT_MAX_BUFFER_TO_SWITCH_DOWN_MS;
    mMinLoadableRetryCount = ExoBufferConfigsDefaults.DEFAULT_MIN_LOADABLE_RETRY_COUNT;
    mMaxSamplesForBandwidthMeter =
        ExoBufferConfigsDefaults.DEFAULT_MAX_SAMPLES_FOR_BANDWIDTH_METER;
    // NO_VALUE (-1) leaves the cap unset. It passes the sanity check, since only 0 and
    // Long.MAX_VALUE are rejected.
    mMaxBitrateCap = ExoBufferConfigsDefaults.NO_VALUE;
    mLiveSeekOffsetMs = ExoBufferConfigsDefaults.DEFAULT_SEEK_OFFSET_MS;
    mAdditionalAudioBufferSegments = ExoBufferConfigsDefaults.ADD_AUDIO_SEGMENTS;
  }

  /**
   * Gets string representation of this class
   *
   * @return Look above ^^^
   */
  @Override
  public String toString() {
    return "ExoAdaptivePlaybackBufferConfig{"
           + "mBufferSegmentSzBytes=" + mBufferSegmentSzBytes
           + ", mNumBufferSegments=" + mNumBufferSegments
           + ", mNumTextBufferSegments= " + mNumTextBufferSegments
           + ", mNumBufferSegmentPreAllocate=" + mNumBufferSegmentPreAllocate
           + ", mMinBufferToSwitchUpMs=" + mMinBufferToSwitchUpMs
           + ", mMaxBufferToSwitchDownMs=" + mMaxBufferToSwitchDownMs
           + ", mMinLoadableRetryCount=" + mMinLoadableRetryCount
           + ", mMaxSamplesForBandwidthMeter=" + mMaxSamplesForBandwidthMeter
           + ", mMaxBitrateCap=" + mMaxBitrateCap
           + ", mLiveSeekOffsetMs=" + mLiveSeekOffsetMs
           + ", mAdditionalAudioBufferSegments= " + mAdditionalAudioBufferSegments
           + '}';
  }

  /**
   * All fields are primitives, so the copy shares no state with this instance.
   */
  @Override
  public BaseExoContentPlaybackBufferConfig cloneInstance() {
    return new ExoAdaptivePlaybackBufferConfig(this);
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
    // Pre-allocation and the live seek offset may be 0, and everything else below must be
    // positive. The bitrate cap is the exception: any value other than 0 and Long.MAX_VALUE is
    // accepted, including -1.
    if (mBufferSegmentSzBytes > 0
        && mNumBufferSegments > 0
        && mNumTextBufferSegments > 0
        && mNumBufferSegmentPreAllocate >= 0
        && mMinBufferToSwitchUpMs > 0
        && mMaxBufferToSwitchDownMs > 0
        && mMinLoadableRetryCount > 0
        && mMaxSamplesForBandwidthMeter > 0
        && mMaxBitrateCap != 0
        && mMaxBitrateCap != Long.MAX_VALUE
        && mLiveSeekOffsetMs >= 0
        && mAdditionalAudioBufferSegments > 0) {
      return true;
    }
    return false;
  }
}
