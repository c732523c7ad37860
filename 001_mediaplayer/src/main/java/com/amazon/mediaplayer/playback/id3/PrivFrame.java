/*
 * Holds a parsed PRIV ID3 frame: an owner identifier string and an opaque private payload, tagged
 * PRIV.
 */
package com.amazon.mediaplayer.playback.id3;

/**
 * Metadata with generic content (PRIV tag)
 */
public final class PrivFrame extends Id3Frame {

    public final String mOwner;
    public final byte[] mPrivateData;

    public PrivFrame(String owner, byte[] privateData) {
        super(Id3FrameType.PRIV);
        this.mOwner = owner;
        this.mPrivateData = privateData;
    }

    @Override
    public String toString() {
        // The owner is printed in full, the private bytes only as a count or "null".
        return "PrivFrame{" +
                ", mOwner=" + mOwner +
                ", mPrivateData length=" + (mPrivateData == null ? "null" : mPrivateData.length) +
                '}';
    }
}
