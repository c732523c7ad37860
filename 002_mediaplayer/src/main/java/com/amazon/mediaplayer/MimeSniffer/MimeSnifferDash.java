package com.amazon.mediaplayer.MimeSniffer;

import com.amazon.mediaplayer.AMZNMediaPlayer;
import com.google.android.exoplayer.util.Logger;

import org.xmlpull.v1.XmlPullParser;

/**
 * MimeSnifferDash is to sniff the dash mime type of the
 * supplied content uri. MimeSnifferXmlBase base shares large amount of code
 * with other xml-based implementations (DASH and SmoothStreaming use this base).
 * </p>
 */
public class MimeSnifferDash extends MimeSnifferXmlBase {
    private static final String TAG = MimeSnifferDash.class.getSimpleName();

    public MimeSnifferDash() {
        // The logger is set here so the shared XML base logs under this class's tag.
        log = new Logger(Logger.Module.Player,TAG);
    }

    @Override
    protected AMZNMediaPlayer.ContentMimeType validateXml(XmlPullParser xmlPullParser) {
        try {
            // A null namespace matches MPD in any namespace. Any other current event or root tag
            // yields UNKNOWN.
            xmlPullParser.require(XmlPullParser.START_TAG, null, "MPD");
        } catch (Exception e) {
            log.v("Manifest seems to be invalid");
            return AMZNMediaPlayer.ContentMimeType.CONTENT_TYPE_UNKNOWN;
        }
        log.d("Manifest seems to be valid!");
        return AMZNMediaPlayer.ContentMimeType.CONTENT_DASH;
    }
}
