/*
 * Wraps the sniffed bytes in an XmlPullParser and skips the events before the first start tag. It
 * then hands the parser, positioned there, to the subclass's validateXml. A parse error, or
 * content that ends before any element, yields CONTENT_TYPE_UNKNOWN, so a subclass only ever sees
 * a root element.
 */
package com.amazon.mediaplayer.MimeSniffer;

import android.util.Xml;

import com.amazon.mediaplayer.AMZNMediaPlayer;
import com.google.android.exoplayer.util.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;

/**
 * Base of the sniffers for XML manifests. The sniffed bytes are parsed up to the root element, and
 * the subclass decides from there.
 */
public abstract class MimeSnifferXmlBase implements MimeSnifferBase {
    /** set by each subclass, so the log lines carry its tag */
    protected Logger log;

    @Override
    public AMZNMediaPlayer.ContentMimeType sniff(SniffSource input) {
        // Only the part up to the root start tag is parsed, so a manifest cut off by the buffer
        // size is still recognized. Anything that is not well-formed there counts as no match.
        try {
            final XmlPullParser parser = Xml.newPullParser();
            // Only the first getBufferLength bytes are wrapped, never the stale tail of the
            // buffer; the null encoding lets the parser detect it from the declaration or the
            // bytes.
            parser.setInput(new ByteArrayInputStream(input.getBuffer(), 0, input.getBufferLength()), null);
            int eventType = parser.getEventType();
            // Prolog events such as START_DOCUMENT and leading text are skipped; END_DOCUMENT ends
            // the loop for content with no element at all.
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }
            if (eventType == XmlPullParser.START_TAG) {
                // validateXml runs inside the try, so an exception it throws is also caught below
                // and turns into CONTENT_TYPE_UNKNOWN.
                return validateXml(parser);
            }
        } catch (Exception e) {
            log.v("Content is not XML: " + e);
        }
        return AMZNMediaPlayer.ContentMimeType.CONTENT_TYPE_UNKNOWN;
    }

    /**
     * @param xmlPullParser positioned at the root start tag
     * @return the recognized type, or CONTENT_TYPE_UNKNOWN
     */
    protected abstract AMZNMediaPlayer.ContentMimeType validateXml(XmlPullParser xmlPullParser);
}
