/*
 * Abstract base for playback buffer settings: each subclass fixes its config type when constructed
 * and supplies its own check of its values.
 */
package com.amazon.mediaplayer.playback.config;

public abstract class BaseContentPlaybackBufferConfig
{
    public enum PlaybackContentBufferConfigType {
        NON_ADAPTIVE_CONTENT_BUFFER,
        ADAPTIVE_CONTENT_BUFFER,
        EXTENDED_ADAPTIVE_CONTENT_BUFFER
    }

    /**
     * Final and set only through the subclass constructor, so it identifies which concrete config
     * a caller holds.
     */
    public final PlaybackContentBufferConfigType mPlaybackBufferConfigType;

    protected BaseContentPlaybackBufferConfig(final PlaybackContentBufferConfigType mPlaybackBufferConfigType)
    {
        this.mPlaybackBufferConfigType = mPlaybackBufferConfigType;
    }

    public abstract boolean valuesBasicSanityCheck();
}
