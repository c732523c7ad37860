package com.amazon.mediaplayer.playback.config;

import com.amazon.mediaplayer.AMZNMediaPlayer;
import com.amazon.mediaplayer.AMZNMediaPlayerFactory;

public abstract class BaseExoContentPlaybackBufferConfig extends BaseContentPlaybackBufferConfig {
  /**
   * Protected constructor to be used by this/sub-classes
   * @param configType - Content playback buffer type
   */
  protected BaseExoContentPlaybackBufferConfig(PlaybackContentBufferConfigType configType) {
    super(configType);
  }

  /**
   * Returns Exo buffer config if the MediaPlayer type is Exo
   * @param playerType required to resolve type of buffer config
   * @param contentMimeType type of content
   * @return Base Exo content buffer config object
   * @throws UnsupportedOperationException for any other player type
   */
  public static final BaseContentPlaybackBufferConfig getPlaybackBufferConfigInstance(AMZNMediaPlayerFactory.PlayerType playerType, AMZNMediaPlayer.ContentMimeType contentMimeType) {
    // A null playerType throws NullPointerException at this switch. Only EXOPLAYER is handled, and
    // every other type throws, so this method never returns null.
    switch (playerType) {
      case EXOPLAYER:
        return getPlaybackBufferConfigForExo(contentMimeType);
      default:
        throw new UnsupportedOperationException("Not Implemented yet!");
    }
  }

  /**
   * Util to get correct exo buffer config
   * @param contentMimeType into which buffer config is requested.
   * @return Correct Exo Buffer Config
   */
  private static final BaseExoContentPlaybackBufferConfig getPlaybackBufferConfigForExo(AMZNMediaPlayer.ContentMimeType contentMimeType) {
    // A null contentMimeType throws NullPointerException here. HLS gets the single-pool adaptive
    // config, and Smooth Streaming and DASH share the extended config with separate video, audio
    // and text pools. Every other type falls back to the non-adaptive config.
    switch(contentMimeType) {
      case CONTENT_HLS:
        return new ExoAdaptivePlaybackBufferConfig();
      case CONTENT_SMOOTH_STREAMING:
      case CONTENT_DASH:
        return new ExoExtendedAdaptivePlaybackBufferConfig();
      default:
        return new ExoNonAdaptivePlaybackBufferConfig();
    }
  }

  /**
   * Method to clone given config into new object.
   * @return Complete a deep-copy of Config
   */
  public abstract BaseExoContentPlaybackBufferConfig cloneInstance();
}
