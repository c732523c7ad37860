/*
 * Keeps content-specific setup out of the player: the player passes itself and a callback, and the
 * builder answers through that callback.
 */
package com.amazon.mediaplayer.exoplayer;

/**
 * Builds the renderers for one content type. The result is reported through the callback, possibly
 * later and on another thread (e.g. once a manifest has loaded).
 */
public interface RendererBuilder {
    void buildRenderers(ExoPlayerStateMachineImpl player, RendererBuilderCallback callback);
}
