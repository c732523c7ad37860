package com.amazon.mediaplayer.MimeSniffer;

import android.net.Uri;

import com.amazon.mediaplayer.AMZNMediaPlayer;

/**
 * Receives the outcome of one sniff. MimeSnifferTask and MimeSniffRunnable each call exactly one
 * of the two methods, on the UI thread or the given handler's thread respectively.
 */
public interface MimeSniffResultCallback {

    /**
     * Called when MimeSniffer finishes reading and analyzing remote content properties.
     * It is only called in case no exception occurs - @see public void onSniffError(Uri url, Throwable e)
     *
     * The returned content type lets higher level modules (e.g. application) make decisions,
     * mostly the choice of an appropriate player.
     *
     * @param url the sniffed content uri
     * @param recognizedContentTypes the mime types of the successfully verified content
     */
    public void onSniffResult(Uri url, final AMZNMediaPlayer.ContentMimeType recognizedContentTypes);

    /**
     * Called if there was an error opening or reading the remote content.
     * Otherwise the same rules apply as for onSniffResult.
     * @param url the sniffed content uri
     * @param e explains the underlying error.
     */
    public void onSniffError(Uri url, Throwable e);
}
