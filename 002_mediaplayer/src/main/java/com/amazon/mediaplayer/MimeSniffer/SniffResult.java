package com.amazon.mediaplayer.MimeSniffer;

import com.amazon.mediaplayer.AMZNMediaPlayer;

/**
 * Holds the sniff results... one of two conditions or correctly filled.
 * Result or the Exception is filled, the other is null.
 */
public class SniffResult {
    /**
     * Each constructor sets exactly one field and leaves the other null, so readers test
     * mException first.
     */
    public final Throwable mException;
    public final AMZNMediaPlayer.ContentMimeType mRecognizedType;

    public SniffResult(AMZNMediaPlayer.ContentMimeType type) {
        mRecognizedType = type;
        mException = null;
    }

    public SniffResult(Throwable exception) {
        mException = exception;
        mRecognizedType = null;
    }

    @Override
    public String toString() {
        if (mException != null) {
            return "Sniff Failed: "+mException.getMessage();
        } else {
            // Assumes a non-null type whenever there is no exception.
            return mRecognizedType.toString();
        }
    }
}
