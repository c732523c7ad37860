/*
 * Runs MimeSniffer.getMimeType synchronously on whatever thread executes run(), using the default
 * sniff buffer size from MimeSnifferTask. It then posts the outcome to the supplied Handler, so
 * the callback fires on that Handler's thread. An exception in the result goes to onSniffError,
 * and so does CONTENT_TYPE_UNKNOWN; any other type goes to onSniffResult.
 */
package com.amazon.mediaplayer.MimeSniffer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.amazon.mediaplayer.AMZNMediaPlayer;

/**
 * MimeSniffRunnable used for thread style sniffing.
 */
public class MimeSniffRunnable implements Runnable  {
    // need to call back to this Application to report result.
    final MimeSniffResultCallback mResultCallback;
    final Handler mCallbackHandler;
    final Uri mSniffTarget;
    final Context mContext;

    public MimeSniffRunnable(Uri url, MimeSniffResultCallback callback, Handler handler, Context context) {
        mResultCallback = callback;
        mCallbackHandler = handler;
        mSniffTarget = url;
        mContext = context;
    }

    @Override
    public void run() {
        // sniffing blocks on this thread
        final SniffResult sniffResult =  MimeSniffer.getMimeType(mSniffTarget, mContext, MimeSnifferTask.getDefaultSniffBufferSize());
        // report result to calling thread
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // The exception is checked first because a SniffResult built from an exception has
                // a null mRecognizedType.
                if (sniffResult.mException != null) {
                    mResultCallback.onSniffError(mSniffTarget,sniffResult.mException);
                } else if (sniffResult.mRecognizedType == AMZNMediaPlayer.ContentMimeType.CONTENT_TYPE_UNKNOWN) {
                    mResultCallback.onSniffError(mSniffTarget,new RuntimeException("Sniffing of this type is not implemented yet."));
                } else {
                    mResultCallback.onSniffResult(mSniffTarget, sniffResult.mRecognizedType);
                }
            }
        });
    }
}
