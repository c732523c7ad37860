/*
 * Holds a parsed GEOB (general encapsulated object) ID3 frame: an embedded object's MIME type,
 * file name, description and raw bytes, tagged GEOB through the base class id.
 */
package com.amazon.mediaplayer.playback.id3;

/**
 * General encapsulated object (GEOB tag)
 */
public final class GeobFrame extends Id3Frame {

    public final String mMimeType;
    public final String mFilename;
    public final String mDescription;
    public final byte[] mData;

    public GeobFrame(String mimeType, String filename, String description, byte[] data) {
        super(Id3FrameType.GEOB);
        this.mMimeType = mimeType;
        this.mFilename = filename;
        this.mDescription = description;
        this.mData = data;
    }

    @Override
    public String toString() {
        // Shows the three text fields verbatim but the data only as a length, or "null" when
        // absent.
        return "GeobFrame{"  +
                ", mMimeType=" + mMimeType +
                ", mFilename=" + mFilename +
                ", mDescription=" + mDescription +
                ", mData length=" + (mData == null ? "null" : mData.length) +
                '}';
    }
}
