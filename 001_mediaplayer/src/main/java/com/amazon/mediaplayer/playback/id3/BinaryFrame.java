/*
 * Carries an ID3 frame of unrecognized type as its raw type id and payload bytes, tagged BINARY.
 */
package com.amazon.mediaplayer.playback.id3;

/**
 * Container for frames with types not known by the parser
 */
public final class  BinaryFrame extends Id3Frame {

    public final String mType;
    public final byte[] mData;

    public BinaryFrame(String type, byte[] data) {
        super(Id3FrameType.BINARY);
        mType = type;
        mData = data;
    }

    @Override
    public String toString() {
        // Reports the payload length, or "null" when data is absent, instead of the bytes.
        return "BinaryFrame{" +
                "mType=" + mType +
                ", mData length=" + (mData == null ? "null" : mData.length) +
                '}';
    }
}
