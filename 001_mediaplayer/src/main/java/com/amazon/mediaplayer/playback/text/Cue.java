/*
 * Immutable value object for one decoded subtitle cue: it is built once with all eight values and
 * afterwards only read through its public final fields.
 */
package com.amazon.mediaplayer.playback.text;

import android.text.Layout;

/**
 * A piece of subtitle text to show, with its placement. The fields carry the values of the cue the
 * player decoded, unchanged; their meaning is that of the exoplayer cue they come from.
 */
public class Cue {

    /** the text to show; may hold styling spans */
    public final CharSequence text;

    /** alignment of the text, or null if the subtitle gives none */
    public final Layout.Alignment textAlignment;

    public final float line;

    public final int lineType;

    public final int lineAnchor;

    public final float position;

    public final int positionAnchor;

    public final float size;

    /**
     * Stores every argument as given, with no null or range check, so a null text or any
     * out-of-range or sentinel number reaches readers unchanged.
     */
    public Cue(CharSequence text, Layout.Alignment textAlignment, float line, int lineType, int lineAnchor,
               float position, int positionAnchor, float size) {
        this.text = text;
        this.textAlignment = textAlignment;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.position = position;
        this.positionAnchor = positionAnchor;
        this.size = size;
    }
}
