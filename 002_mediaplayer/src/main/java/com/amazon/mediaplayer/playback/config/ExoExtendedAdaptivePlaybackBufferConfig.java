package com.amazon.mediaplayer.playback.config;

/**
 * Adaptive content playback buffer configuration.
 */
public final class ExoExtendedAdaptivePlaybackBufferConfig extends BaseExoContentPlaybackBufferConfig {
  /**
   * Holds segment size if in bytes.
   */
  public int mBufferSegmentSzBytes;

  /**
   * Holds number of segments to be allocated for video buffer memory.
   */
  public int mNumVideoBufferSegments;

  /**
   * Holds number of segments to be allocated for audio buffer memory.
   */
  public int mNumAudioBufferSegments;

  /**
   * Holds number of segments to be allocated for text buffer memory.
   */
  public int mNumTextBufferSegments;

  /**
   * Holds number of segments to be pre-allocated for Player buffer initialization.
   */
  public int mNumBufferSegmentPreAllocate;

  /**
   * The minimum duration of media that the player will attempt to ensure is buffered at all
   * times, in milliseconds.
   */
  public int mMinBufferToSwitchUpMs;

  /**
   * The maximum duration of media that will be buffered for a specific period of time.
   * In case of Bandwidth shortage.
   */
  public int mMaxBufferToSwitchDownMs;

  /**
   * Minimum duration of media retained after a discard in case of bitrate drop
   */
  public int mMinDurationToRetainPostDiscardMs;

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
   * Assumed initial bitrate to be used until a valid representative bitrate value can
   * be determined.
   */
  public int mAssumedMaxInitialBitrate;

  /**
   * Fraction of bandwidth to be used for buffer filling.
   */
  public float mBandwidthFractionUse;

  /**
   * Start video for only live contents from age in ms.
   */
  public int mLiveEdgeLatencyMs;

  /**
   * Maximum bitrate cap for track selection
   */
  public long mMaxBitrateCap;

  /**
   * Seek offset in ms for Live contents.
   */
  public int mLiveSeekOffsetMs;

  /**
   * Copy constructor for ExoExtendedAdaptivePlaybackBufferConfig
   *
   * @param bufferConfig top copy from
   */
  public ExoExtendedAdaptivePlaybackBufferConfig(ExoExtendedAdaptivePlaybackBufferConfig bufferConfig) {
    // A null bufferConfig throws NullPointerException at the first field read below.
    super(PlaybackContentBufferConfigType.EXTENDED_ADAPTIVE_CONTENT_BUFFER);

    // Every field must be copied here. A field left out keeps Java's default (0 or 0.0f), and the
    // clone then fails valuesBasicSanityCheck.
    mBufferSegmentSzBytes = bufferConfig.mBufferSegmentSzBytes;
    mNumVideoBufferSegments = bufferConfig.mNumVideoBufferSegments;
    mNumAudioBufferSegments = bufferConfig.mNumAudioBufferSegments;
    mNumTextBufferSegments = bufferConfig.mNumTextBufferSegments;
    mNumBufferSegmentPreAllocate = bufferConfig.mNumBufferSegmentPreAllocate;
    mMinBufferToSwitchUpMs = bufferConfig.mMinBufferToSwitchUpMs;
    mMaxBufferToSwitchDownMs = bufferConfig.mMaxBufferToSwitchDownMs;
    mMinDurationToRetainPostDiscardMs = bufferConfig.mMinDurationToRetainPostDiscardMs;
    mMinLoadableRetryCount = bufferConfig.mMinLoadableRetryCount;
    mMaxSamplesForBandwidthMeter = bufferConfig.mMaxSamplesForBandwidthMeter;
    mAssumedMaxInitialBitrate = bufferConfig.mAssumedMaxInitialBitrate;
    mBandwidthFractionUse = bufferConfig.mBandwidthFractionUse;
    mLiveEdgeLatencyMs = bufferConfig.mLiveEdgeLatencyMs;
    mMaxBitrateCap = bufferConfig.mMaxBitrateCap;
    mLiveSeekOffsetMs = bufferConfig.mLiveSeekOffsetMs;
  }

  /**
   *  Constructor for Exo Adaptive Extended Buffer Config
   */
  public ExoExtendedAdaptivePlaybackBufferConfig() {
    super(PlaybackContentBufferConfigType.EXTENDED_ADAPTIVE_CONTENT_BUFFER);

    // With the defaults, 238 video, 66 audio and 2 text segments of 128 * 1024 bytes are used.
    // That is 30,464 KB for video and 8,448 KB for audio. Pre-allocation is 238 + 66 = 304
    // segments, so the text segments are not included.
    mBufferSegmentSzBytes = ExoBufferConfigsDefaults.BUFFER_SEGMENT_SIZE;
    mNumVideoBufferSegments = ExoBufferConfigsDefaults.VIDEO_BUFFER_SEGMENTS;
    mNumAudioBufferSegments = ExoBufferConfigsDefaults.AUDIO_BUFFER_SEGMENTS;
    mNumTextBufferSegments = ExoBufferConfigsDefaults.TEXT_BUFFER_SEGMENTS;
    mNumBufferSegmentPreAllocate = ExoBufferConfigsDefaults.NUM_BUFFER_SEGMENTS_PREALLOC;
    // Switch-up here defaults to 12 s, against 8.5 s in the HLS config. Switch-down is 26 s in
    // both. After a bitrate drop, 20 s of media is retained by default.
    mMinBufferToSwitchUpMs = ExoBufferConfigsDefaults.DEFAULT_MIN_BUFFER_TO_SWITCH_UP_MS;
    mMaxBufferToSwitchDownMs = ExoBufferConfigsDefaults.DEFAULT_MAX_BUFFER_TO_SWITCH_DOWN_MS;
    mMinDurationToRetainPostDiscardMs =
        ExoBufferConfigsDefaults.DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS;
    mMinLoadableRetryCount = ExoBufferConfigsDefaults.DEFAULT_MIN_LOADABLE_RETRY_COUNT;
    mMaxSamplesForBandwidthMeter =
        ExoBufferConfigsDefaults.DEFAULT_MAX_SAMPLES_FOR_BANDWIDTH_METER;
    // A bitrate of 500,000 is assumed until one is measured. With the 0.75 fraction, a 4,000,000
    // estimate leaves 3,000,000 for buffer filling.
    mAssumedMaxInitialBitrate = ExoBufferConfigsDefaults.DEFAULT_MAX_INITIAL_BITRATE;
    mBandwidthFractionUse = ExoBufferConfigsDefaults.DEFAULT_BANDWIDTH_FRACTION;
    mLiveEdgeLatencyMs = ExoBufferConfigsDefaults.LIVE_EDGE_LATENCY_MS;
    // NO_VALUE (-1) leaves the cap unset and still passes valuesBasicSanityCheck.
    mMaxBitrateCap = ExoBufferConfigsDefaults.NO_VALUE;
    mLiveSeekOffsetMs = ExoBufferConfigsDefaults.DEFAULT_SEEK_OFFSET_MS;
  }

  /**
   * Gets string representation of this class
   *
   * @return Look above ^^^
   */
  @Override
  public String toString() {
    return "ExoExtendedAdaptivePlaybackBufferConfig{"
           + "mBufferSegmentSzBytes=" + mBufferSegmentSzBytes
           + ", mNumVideoBufferSegments=" + mNumVideoBufferSegments
           + ", mNumAudioBufferSegments=" + mNumAudioBufferSegments
           + ", mNumTextBufferSegments=" + mNumTextBufferSegments
           + ", mNumBufferSegmentPreAllocate=" + mNumBufferSegmentPreAllocate
           + ", mMinBufferToSwitchUpMs=" + mMinBufferToSwitchUpMs
           + ", mMaxBufferToSwitchDownMs=" + mMaxBufferToSwitchDownMs
           + ", mMinDurationToRetainPostDiscardMs=" + mMinDurationToRetainPostDiscardMs
           + ", mMinLoadableRetryCount=" + mMinLoadableRetryCount
           + ", mAssumedMaxInitialBitrate=" + mAssumedMaxInitialBitrate
           + ", mMaxSamplesForBandwidthMeter=" + mMaxSamplesForBandwidthMeter
           + ", mBandwidthFractionUse=" + mBandwidthFractionUse
           + ", mLiveEdgeLatencyMs=" + mLiveEdgeLatencyMs
           + ", mMaxBitrateCap= " + mMaxBitrateCap
           + ", mLiveSeekOffsetMs=" + mLiveSeekOffsetMs
           + '}';
  }

  @Override
  public BaseExoContentPlaybackBufferConfig cloneInstance() {
    return new ExoExtendedAdaptivePlaybackBufferConfig(this);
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
    // Pre-allocation and the live seek offset may be 0. The bandwidth fraction must be above 0,
    // and the bitrate cap may be any value other than 0 and Long.MAX_VALUE.
    if (mBufferSegmentSzBytes > 0
        && mNumVideoBufferSegments > 0
        && mNumAudioBufferSegments > 0
        && mNumTextBufferSegments > 0
        && mNumBufferSegmentPreAllocate >= 0
        && mMinBufferToSwitchUpMs > 0
        && mMaxBufferToSwitchDownMs > 0
        && mMinDurationToRetainPostDiscardMs > 0
        && mMinLoadableRetryCount > 0
        && mAssumedMaxInitialBitrate > 0
        && mMaxSamplesForBandwidthMeter > 0
        && !(mBandwidthFractionUse <= 0)
        && mLiveEdgeLatencyMs > 0
        && mMaxBitrateCap != 0
        && mMaxBitrateCap != Long.MAX_VALUE
        && mLiveSeekOffsetMs >= 0) {
      return true;
    }
    return false;
  }
}
