/*
 * Holds a parsed TXXX ID3 frame: a user-defined description key paired with its text value.
 */
package com.amazon.mediaplayer.playback.id3;

/**
 * User defined text description (TXXX tag)
 */
public final class TxxxFrame extends Id3Frame {

    public final String mDescription;
    public final String mValue;

    public TxxxFrame(String description, String value) {
        super(Id3FrameType.TXXX);
        this.mDescription = description;
        this.mValue = value;
    }

    @Override
    public String toString() {
        // Both strings are concatenated as-is, so a null field prints as "null".
        return "TxxxFrame{" +
                ", mDescription=" + mDescription +
                ", mValue=" + mValue +
                '}';
    }
}
