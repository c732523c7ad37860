/*
 * onRenderers carries a successful build, onRenderersError a failed one, and seekOffsetToUse a
 * live seek adjustment.
 */
package com.amazon.mediaplayer.exoplayer;

import com.google.android.exoplayer.TrackRenderer;

/**
 * Receives the outcome of a {@link RendererBuilder}.
 */
public interface RendererBuilderCallback {
    /**
     * @param renderers one slot per track type, indexed by its ordinal; null where the content has none
     * @param bandwidthMeter the meter the sources report to, or null if the builder uses none
     */
    void onRenderers(TrackRenderer[] renderers, CappedBandwidthMeter bandwidthMeter);

    /**
     * Reports a failed build with the builder's exception in place of renderers.
     */
    void onRenderersError(Exception e);

    /**
     * Offset in ms to add to the start of a live seek window.
     */
    void seekOffsetToUse(int offset);
}
