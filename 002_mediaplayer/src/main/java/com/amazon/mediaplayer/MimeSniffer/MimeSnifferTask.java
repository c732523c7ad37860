/*
 * Runs MimeSniffer.getMimeType on an AsyncTask background thread for the first Uri passed to
 * execute, then reports the result from onPostExecute. Only the callback is checked at
 * construction. The context and buffer size are stored as given and validated later by
 * getMimeType, which returns its errors inside the SniffResult rather than throwing. Results
 * carrying an exception go to onSniffError; all others go to onSniffResult.
 */
package com.amazon.mediaplayer.MimeSniffer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.security.InvalidParameterException;

/**
 * MimeSnifferTask used for async sniffing.
 */
public class MimeSnifferTask extends AsyncTask<Uri, Void, SniffResult> {
    private final MimeSniffResultCallback mCallback;
    private static final String TAG = MimeSnifferTask.class.getSimpleName();
    private final Context mContext;
    private Uri mUrl;
    private int mSniffBufferSize;

    private static final int DEFAULT_SNIFF_BUFFER_SIZE = 2048;
    /**
     * This accessor for the 2048-byte default is also used by MimeSniffRunnable, so both sniffing
     * paths read the same amount.
     */
    public static int getDefaultSniffBufferSize() {return DEFAULT_SNIFF_BUFFER_SIZE;}
    public MimeSnifferTask(MimeSniffResultCallback callback, Context context) {
        this(callback, context, DEFAULT_SNIFF_BUFFER_SIZE);
    }

    public MimeSnifferTask(MimeSniffResultCallback callback, Context context, int sniffBufferSize) {
        if (callback == null) {
            throw new InvalidParameterException("Callback is null. Asynchronous sniff result cannot be returned.");
        }

        mCallback = callback;
        mContext = context;
        mSniffBufferSize = sniffBufferSize;
    }


    @Override
    protected SniffResult doInBackground(Uri... urls) {
        // sniffing can be called only with 1 url
        mUrl = urls[0];

        // perform the actual sniffing
        return MimeSniffer.getMimeType(mUrl, mContext,mSniffBufferSize);
    }

    @Override
    protected void onPostExecute(SniffResult result) {
        // report the result (all errors are in the result)
        String urlTrunc = String.valueOf(mUrl);
        // Caps the logged Uri at 50 characters. String.valueOf turns a null mUrl into the text
        // "null", so substring never runs on a null reference.
        urlTrunc =urlTrunc.substring(0, Math.min(50,urlTrunc.length()));
        Log.d(TAG,"Sniffing final result: "+result.toString()+"; buffer size: "+mSniffBufferSize+"; Url: "+urlTrunc);
        if (result.mException != null) {
            mCallback.onSniffError(mUrl, result.mException);
        } else {
            mCallback.onSniffResult(mUrl, result.mRecognizedType);
        }
    }
}
