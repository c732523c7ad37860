package com.amazon.mediaplayer.MimeSniffer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazon.mediaplayer.AMZNMediaPlayer;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * MimeSniffer class is to sniff the mime type of the supplied URL.
 * This public class is to expose the sniffing functionality to the
 * mediaplayer clients.
 * </p>
 *
 */
@SuppressWarnings("JavadocReference")
public class MimeSniffer {
    private static final String TAG = MimeSniffer.class.getSimpleName();

    /**
     * Private so the class cannot be instantiated; only static methods are exposed.
     */
    private MimeSniffer() {
        // This is static only public class.
    }

    /**
     * Keep in mind that sniffers are NOT done in threads - therefore take care when adding new sniff implementations.
     */
    private static final List<MimeSnifferBase> DEFAULT_SNIFFER_CLASSES = new ArrayList<>();
    static {
        DEFAULT_SNIFFER_CLASSES.add( new MimeSnifferHLS());
        DEFAULT_SNIFFER_CLASSES.add( new MimeSnifferDash());
        DEFAULT_SNIFFER_CLASSES.add( new MimeSnifferSmoothStreaming());
        DEFAULT_SNIFFER_CLASSES.add( new MimeSnifferExtractorBased());
    }

    /**
     * Obtain mime type of supplied uri.
     * @param url create data source for it... null not allowed
     * @param context needed for data source creation
     * @param manifestBufferSizeBytes maximum buffer size to read
     * @return SniffResult
     */
    public static SniffResult getMimeType(Uri url, Context context, int manifestBufferSizeBytes) {
        // parameter validity checks
        if (manifestBufferSizeBytes <= 0) {
            return new SniffResult( new InvalidParameterException("Buffer size NOT positive!"));
        }

        if (url == null) {

            return new SniffResult(new InvalidParameterException("Content URI cannot be null!"));
        }
        if (context == null) {
            return new SniffResult( new InvalidParameterException("Context cannot be null!"));
        }

        SniffSource sniffSource = null;
        try {
            // This call reads the content immediately. Every sniffer below then works on the same
            // in-memory buffer, not on the network.
            sniffSource = new DefaultSniffSource(url, context,manifestBufferSizeBytes);
        } catch (Exception e) {
            Log.e(TAG, "Could not create sniffer source: " + e.getMessage() );
            return  new SniffResult(e);
        } catch (OutOfMemoryError e) {
            return  new SniffResult(e);
        }

        for( MimeSnifferBase sniff : DEFAULT_SNIFFER_CLASSES) {
            AMZNMediaPlayer.ContentMimeType result = sniff.sniff(sniffSource);
            if (result != AMZNMediaPlayer.ContentMimeType.CONTENT_TYPE_UNKNOWN) {
                return  new SniffResult(result);
            }
        }

        // no sniffer recognized the content
        return new SniffResult(new UnsupportedOperationException("Mime type not recognized"));
    }

}
