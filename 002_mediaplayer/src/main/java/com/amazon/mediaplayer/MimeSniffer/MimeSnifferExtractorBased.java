/*
 * Recognizes raw media container formats by trying ExoPlayer extractors' sniff methods, in a fixed
 * order, against the bytes a SniffSource already holds in memory. A static list pairs each mime
 * type with an extractor class. sniff wraps the source in one DefaultExtractorInput and walks the
 * list, returning the mime type of the first extractor whose sniff succeeds. It returns
 * CONTENT_TYPE_UNKNOWN if none succeeds or if setup fails. Extractor instances are created lazily
 * and kept in the static list, so every caller of every MimeSnifferExtractorBased shares them.
 */
package com.amazon.mediaplayer.MimeSniffer;

import android.util.Log;

import com.amazon.mediaplayer.AMZNMediaPlayer;
import com.google.android.exoplayer.extractor.DefaultExtractorInput;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;
import com.google.android.exoplayer.extractor.flv.FlvExtractor;
import com.google.android.exoplayer.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.extractor.ogg.OggExtractor;
import com.google.android.exoplayer.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer.extractor.ts.PsExtractor;
import com.google.android.exoplayer.extractor.ts.TsExtractor;
import com.google.android.exoplayer.extractor.wav.WavExtractor;
import com.google.android.exoplayer.extractor.webm.WebmExtractor;

import java.util.ArrayList;
import java.util.List;

/**
 * MimeSnifferExtractorBased is to sniff various raw encoded content mime type using
 * Exoplayer's extractors.
 * </p>
 */
public class MimeSnifferExtractorBased implements MimeSnifferBase {

    /**
     * Pairs a content mime type with the extractor class that recognizes it.
     */
    private static class MimeMatching {
        private final AMZNMediaPlayer.ContentMimeType mMimeType;
        private final Class<? extends Extractor> mClass;
        /**
         * Created on the first getExtractor call and reused for each later sniff.
         */
        private Extractor mExtractor;
        public MimeMatching(AMZNMediaPlayer.ContentMimeType mimeType, Class<? extends Extractor> matchingClass) {
            mClass = matchingClass;
            mMimeType = mimeType;
        }

        public AMZNMediaPlayer.ContentMimeType getMimeType() {return mMimeType;}

        public Extractor getExtractor() {
            if (mExtractor == null) {
                try {
                    // Class.newInstance needs an accessible no-argument constructor. Reflection
                    // failures are rethrown unchecked, and the outer catch in sniff turns them
                    // into CONTENT_TYPE_UNKNOWN.
                    mExtractor = mClass.newInstance();
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }

            return mExtractor;
        }
    }

    private final String TAG = MimeSnifferExtractorBased.class.getSimpleName();

    private static void addMimeMatching(AMZNMediaPlayer.ContentMimeType mimeType, Class<? extends Extractor> matchingClass) {
        mExtractorMatchings.add(new MimeMatching(mimeType, matchingClass));
    }


    /**
     * Two entries map to CONTENT_MP4 and two to CONTENT_TS, so either extractor in each pair
     * yields the same type.
     */
    private static final List<MimeMatching> mExtractorMatchings = new ArrayList<MimeMatching>();
    static {
        // Order matters: the first extractor that sniffs successfully wins.
        addMimeMatching(AMZNMediaPlayer.ContentMimeType.CONTENT_MP4, FragmentedMp4Extractor.class); // fragmented mp4 is checked first
        addMimeMatching(AMZNMediaPlayer.ContentMimeType.CONTENT_MP4, Mp4Extractor.class);
        addMimeMatching(AMZNMediaPlayer.ContentMimeType.CONTENT_WEBM, WebmExtractor.class);
        addMimeMatching(AMZNMediaPlayer.ContentMimeType.CONTENT_MP3, Mp3Extractor.class);
        addMimeMatching(AMZNMediaPlayer.ContentMimeType.CONTENT_AAC, AdtsExtractor.class);
        addMimeMatching(AMZNMediaPlayer.ContentMimeType.CONTENT_TS, TsExtractor.class);
        addMimeMatching(AMZNMediaPlayer.ContentMimeType.CONTENT_FLV, FlvExtractor.class);
        addMimeMatching(AMZNMediaPlayer.ContentMimeType.CONTENT_OGG, OggExtractor.class);
        addMimeMatching(AMZNMediaPlayer.ContentMimeType.CONTENT_TS, PsExtractor.class); // PS streams are reported as TS
        addMimeMatching(AMZNMediaPlayer.ContentMimeType.CONTENT_WAV, WavExtractor.class);
    }

    @Override
    public AMZNMediaPlayer.ContentMimeType sniff(SniffSource input) {
        try {
            // The input spans from position 0 to getBufferLength. That is the number of bytes
            // actually read, which is fewer than the requested buffer size when the stream ended
            // early.
            final ExtractorInput extractorInput = new DefaultExtractorInput(input, 0, input.getBufferLength());
            for (MimeMatching mimeMatching : mExtractorMatchings) {
                Extractor extractor = mimeMatching.getExtractor();
                boolean tryResult = false;
                try {
                    // Any exception thrown inside an extractor's sniff is swallowed and counts as
                    // no match, so the loop moves on to the next entry.
                    tryResult = extractor.sniff(extractorInput);
                } catch (Exception dummy) { // a failing extractor just means no match
                }
                if (tryResult) {
                    return mimeMatching.getMimeType();
                }
                // Each extractor peeks from the start. Resetting the peek position makes the next
                // extractor see the same first bytes instead of continuing where the failed one
                // stopped. This runs whether sniff returned false or threw.
                extractorInput.resetPeekPosition();
            }

            return AMZNMediaPlayer.ContentMimeType.CONTENT_TYPE_UNKNOWN;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return AMZNMediaPlayer.ContentMimeType.CONTENT_TYPE_UNKNOWN;
        }
    }
}
