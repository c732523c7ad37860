package com.amazon.mediaplayer.MimeSniffer;

import com.amazon.mediaplayer.AMZNMediaPlayer;

/**
 * Recognizes one or more content types from the first bytes of the content.
 */
public interface MimeSnifferBase {
    /**
     * Must not throw, so the remaining sniffers still run.
     *
     * @return the recognized type, or CONTENT_TYPE_UNKNOWN
     */
    AMZNMediaPlayer.ContentMimeType sniff(SniffSource input);
}
