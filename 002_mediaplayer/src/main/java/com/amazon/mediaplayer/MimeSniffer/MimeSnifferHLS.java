package com.amazon.mediaplayer.MimeSniffer;

import com.amazon.mediaplayer.AMZNMediaPlayer;
import com.google.android.exoplayer.util.Logger;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * MimeSnifferHLS is to sniff the hls mime type of the
 * supplied m3u file.
 * </p>
 */
public class MimeSnifferHLS implements MimeSnifferBase {
    private static final String TAG = MimeSnifferHLS.class.getSimpleName();
    private final Logger log = new Logger(Logger.Module.Player,TAG);

    private static final String HLS_HEADER = "#EXTM3U";

    public MimeSnifferHLS() {
    }

    @Override
    public AMZNMediaPlayer.ContentMimeType sniff(SniffSource input) {
        // only checks whether the buffer starts with the EXTM3U header

        try {
            // Reads the raw array directly, leaving the source's read position untouched. The
            // check is case-sensitive, so a leading byte-order mark or whitespace means no match.
            String obtainedHeader = new String( input.getBuffer(), 0, HLS_HEADER.length(), "UTF-8");
            if (HLS_HEADER.equals(obtainedHeader)) {
                log.d("Manifest seems to be valid!");
                return AMZNMediaPlayer.ContentMimeType.CONTENT_HLS;
            }
        } catch (UnsupportedEncodingException e) {
            // ignore this exception as it is not expected to be thrown
        }

        // header not found
        log.v("Manifest seems to be invalid");
        return AMZNMediaPlayer.ContentMimeType.CONTENT_TYPE_UNKNOWN;
    }
}
