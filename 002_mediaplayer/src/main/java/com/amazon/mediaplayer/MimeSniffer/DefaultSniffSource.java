package com.amazon.mediaplayer.MimeSniffer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.Logger;
import com.google.android.exoplayer.util.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidParameterException;

/**
 * MimeSniffer default implementation of SniffSource - reads supplied Uri and extracts up to
 * bufferSize bytes using ExoPlayer's data source classes.
 */
public class DefaultSniffSource implements SniffSource {

    private static final String TAG = "MimeSniffer";
    private final boolean DEBUG = false;
    private final Logger log = new Logger(Logger.Module.Player, TAG);

    private final byte[] peekBuffer;
    private int readPosition = 0;
    private int mBufferLength;

    /**
     * Sniff source that loads up to bufferSize original bytes from targetUri into memory.
     *
     * @param targetUri  the URL to be sniffed
     * @param context For available sniff sources, an Android context is needed (e.g. for http request)
     * @param bufferSize Maximum data size to read (less is kept if the stream ends earlier)
     * @throws java.io.IOException Thrown if opening or reading the stream fails
     */
    public DefaultSniffSource(Uri targetUri, Context context,int bufferSize) throws IOException {
        // Opens the URI and reads from it on the calling thread, so construction blocks on network
        // or disk I/O.
        log.v("DefaultSniffSource with bufferSize "+bufferSize+"; targetUri:"+targetUri);

        // argument validity checks
        if(targetUri==null){
            throw new InvalidParameterException("URI cannot be null");
        }
        if(bufferSize<=0){
            throw new InvalidParameterException("Buffer size must be positive.");
        }

        // Small sizes are only warned about, not rejected.
        if(bufferSize<1024) {
            log.w("Buffer size is small, make sure it is enough for sniffing. Size:" + bufferSize);
        }

        mBufferLength = bufferSize;
        // The array always has the requested size, even if the stream turns out shorter.
        peekBuffer = new byte[mBufferLength];
        DataSourceInputStream inputStream = null;
        BufferedInputStream bis = null;
        try {
            // create data source via ExoPlayer factories and methods
            String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
            UriDataSource dataSource = new DefaultUriDataSource(context, userAgent);
            DataSpec dataSpec = new DataSpec(targetUri, DataSpec.FLAG_ALLOW_GZIP);
            inputStream = new DataSourceInputStream(dataSource, dataSpec);
            bis = new BufferedInputStream(inputStream);
            int bytesLeft = mBufferLength;
            int readPos = 0;
            // A single read may return fewer bytes than asked, so reading repeats until the buffer
            // is full or the stream ends.
            while (bytesLeft > 0) {
                int bytesRead = bis.read(peekBuffer,readPos, bytesLeft);
                if (bytesRead == -1) { // stream ended, may contain less or 0 bytes
                    // Shrinks the usable length to the bytes actually read. For example,
                    // bufferSize 2048 and a 700-byte stream give mBufferLength 700, while
                    // getBuffer still returns the 2048-byte array. An empty stream gives 0.
                    mBufferLength = readPos; // save the actual available buffer size
                    break;
                }

                bytesLeft-=bytesRead;
                readPos+=bytesRead;
            }
        } catch (Exception e){
            log.e("Sniffing stream open error!",e);
            // Logged and rethrown, so a failed open never yields a half-filled source.
            throw e;
        } finally {
            if (bis != null) {
                // Close failures are swallowed so they cannot replace a read exception or a
                // successful result.
                try{ bis.close();} catch(Exception dummy){};
            }
            if (inputStream != null) {
                try{ inputStream.close();} catch(Exception dummy){};
            }
        }
    }


    // logs up to 512 bytes of the buffer, use only for detailed debugging
    private void debugLogResponseBuffer() {
        // Logs at most 512 bytes, or fewer if less data was read.
        int size = Math.min(512,mBufferLength);

        log.d("----------------- - - UTF-8 - - -----------------");
        try {
            log.d(new String(peekBuffer, 0, size, "UTF-8"));
        } catch (UnsupportedEncodingException e) {}

        log.d("----------------- - - UTF-16 - - -----------------");
        try {
            log.d(new String(peekBuffer, 0, size, "UTF-16"));
        } catch (UnsupportedEncodingException e) {}

        log.d("----------------- - - OVER - - -----------------");

        Charset defCharset = Charset.defaultCharset();
        String charsetName = defCharset.name();
        // The platform-charset dump is added only when it differs from the two decodings already
        // logged.
        if (!charsetName.equals("UTF-8") && !charsetName.equals("UTF-16")) {
            log.d("---------- RESPONSE CONTENT decoded using platform's charset ("+charsetName+")----------");
            log.d(new String(peekBuffer, 0, size));
        }
    }

    @Override
    public int getBufferLength() {
        return mBufferLength;
    }

    @Override
    public byte[] getBuffer() {
        return peekBuffer;
    }

    @Override
    public long open(DataSpec unused) throws IOException {
        // Resets the position so each consumer starts from the first buffered byte. The DataSpec
        // is ignored.
        readPosition = 0;
        return mBufferLength;
    }

    @Override
    public void close() throws IOException {
        // data is there in the buffer; nothing needs to be done
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A request that runs past the end copies the bytes that remain. With mBufferLength 700
        // and readPosition 690, a 20-byte read returns 10 and the next one -1. A 0-byte read
        // returns 0.
        if (readLength > 0 && readPosition >= mBufferLength) {
            return -1; // end of data reached
        }
        readLength = Math.min(readLength, mBufferLength - readPosition);
        System.arraycopy(peekBuffer, readPosition, buffer, offset, readLength);
        readPosition += readLength;
        return readLength;
    }
}
