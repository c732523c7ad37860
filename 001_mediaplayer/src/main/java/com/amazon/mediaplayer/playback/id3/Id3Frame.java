package com.amazon.mediaplayer.playback.id3;

/**
 * Base class for ID3 frame types that require subclass to specify types.
 */
public abstract class Id3Frame {

    /**
     * BINARY is used by BinaryFrame for frames the parser does not recognise.
     */
    public enum Id3FrameType {
        TXXX,
        PRIV,
        GEOB,
        BINARY
    }

    /**
     * Each subclass fixes this in its constructor. Check it before casting a frame.
     */
    public final Id3FrameType mId;

    public Id3Frame(Id3FrameType id) {
        mId = id;
    }
}
