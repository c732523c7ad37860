package com.amazon.mediaplayer.playback.config;

/**
 * Default constants for Exo Buffer Configs.
 */
final class ExoBufferConfigsDefaults {
  // Non-Instantiable
  private ExoBufferConfigsDefaults() {
  }

  /**
   * No Value for Configs
   */
  public static final long NO_VALUE = -1;

  /*
   * Adaptive and non-adaptive default values
   */

  /**
   * Default segment size in bytes.
   */
  static final int AV_BUFFER_SEGMENT_SIZE = 128 * 1024;

  /**
   * Default number of segments to be allocated for buffer memory.
   */
  static final int AV_BUFFER_SEGMENTS = 290;

  /**
   * Additional audio segments for multi audio track
   */
  static final int ADD_AUDIO_SEGMENTS = 16;

  /**
   * Buffers = AV_BUFFER_SEGMENTS + ADDITIONAL AUDIO SEGMENTS
   */
  static final int AV_NUM_BUFFER_SEGMENTS_PREALLOC =
      AV_BUFFER_SEGMENTS + ADD_AUDIO_SEGMENTS;

  /**
   * Default minimum duration of forward buffer in milliseconds before switching up.
   * Set to 8.5secs
   */
  static final int AV_DEFAULT_MIN_BUFFER_TO_SWITCH_UP_MS = 8500;

  /**
   * Default maximum duration of forward buffer in milliseconds before switching down.
   * Set to 26secs
   */
  static final int AV_DEFAULT_MAX_BUFFER_TO_SWITCH_DOWN_MS = 26000;


  /*
   * Extended adaptive default values
   */

  /**
   * Default size (bytes) of each allocation and length of all statically allocated buffers.
   */
  static final int BUFFER_SEGMENT_SIZE = 128 * 1024;

  /**
   * Default number of segments to be allocated for video buffer memory.
   */
  static final int VIDEO_BUFFER_SEGMENTS = 238;

  /**
   * Default number of segments to be allocated for audio buffer memory.
   * Allocation : 8,448KB
   */
  static final int AUDIO_BUFFER_SEGMENTS = 66;

  /**
   * Default number of segments to be allocated for text buffer memory.
   */
  static final int TEXT_BUFFER_SEGMENTS = 2;

  /**
   * Pre-allocated segments: video and audio buffer segments.
   */
  static final int NUM_BUFFER_SEGMENTS_PREALLOC = VIDEO_BUFFER_SEGMENTS
                                                  + AUDIO_BUFFER_SEGMENTS;

  /*
   * Generic default values
   **/

  /**
   * Default assumed initial bitrate to be used until a valid representative bitrate value can
   * be determined.
   */
  static final int DEFAULT_MAX_INITIAL_BITRATE = 500_000;

  /**
   * Default minimum duration of forward buffer in milliseconds before switching up.
   */
  static final int DEFAULT_MIN_BUFFER_TO_SWITCH_UP_MS = 12_000; // 12 sec

  /**
   * Default maximum duration of forward buffer in milliseconds before switching down.
   */
  static final int DEFAULT_MAX_BUFFER_TO_SWITCH_DOWN_MS = 26_000; // 26 sec

  /**
   * Default amount of forward media in ms Exo plays after discard event of media
   * when new bitrate requested is lower then already download media.
   */
  static final int DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS = 20_000;

  /**
   * Default minimum number of times to retry a load in the case of a load error, before propagating
   * the error.
   */
  static final int DEFAULT_MIN_LOADABLE_RETRY_COUNT = 4;

  /**
   * Default bandwidth fraction to be used
   */
  static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;

  /**
   * Default maximum number of samples to be held for Bandwidth Meter
   */
  static final int DEFAULT_MAX_SAMPLES_FOR_BANDWIDTH_METER = 2000;

  /**
   * Default latency in ms allowed from live edge for only live contents. Set to 30secs.
   */
  static final int LIVE_EDGE_LATENCY_MS = 30_000;

  /**
   * Holds duration of seek-offset in ms for Live contents. Set to 2.5secs.
   */
  static final int DEFAULT_SEEK_OFFSET_MS = 2500;
}
