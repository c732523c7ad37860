package com.amazon.mediaplayer.MimeSniffer;

import com.amazon.mediaplayer.AMZNMediaPlayer;
import com.google.android.exoplayer.util.Logger;

import org.xmlpull.v1.XmlPullParser;

/**
 * MimeSnifferSmoothStreaming is to sniff the SmoothStreaming mime type of the
 * supplied content uri.
 * </p>
 */
public class MimeSnifferSmoothStreaming extends MimeSnifferXmlBase {
    private final String TAG = MimeSnifferSmoothStreaming.class.getSimpleName();

    public MimeSnifferSmoothStreaming() {
        // The logger is set here so the shared XML base logs under this class's tag.
        log = new Logger(Logger.Module.Player,TAG);
    }

    @Override
    protected AMZNMediaPlayer.ContentMimeType validateXml(XmlPullParser xmlPullParser) {
        try {
            // A null namespace matches the root tag in any namespace.
            xmlPullParser.require(XmlPullParser.START_TAG, null, "SmoothStreamingMedia"); // root tag of a SmoothStreaming manifest
        } catch (Exception e) {
            log.v("Manifest seems to be invalid");
            return AMZNMediaPlayer.ContentMimeType.CONTENT_TYPE_UNKNOWN;
        }
        log.d("Manifest seems to be valid!");
        return AMZNMediaPlayer.ContentMimeType.CONTENT_SMOOTH_STREAMING;
    }
}
