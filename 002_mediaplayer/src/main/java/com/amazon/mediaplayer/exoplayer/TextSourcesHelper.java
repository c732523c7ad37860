/*
 * Turns the player's out-of-band text sources into ExoPlayer sample sources, one
 * SingleSampleSource for each entry whose mime is TTML, WebVTT, SubRip or TX3G. Each source loads
 * its file from the entry's URL. Entries of any other mime type are skipped, and null or empty
 * input returns an empty list. The returned list is mutable, and the Smooth Streaming builder
 * appends its own text source to it.
 */
package com.amazon.mediaplayer.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.amazon.mediaplayer.AMZNMediaPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SingleSampleSource;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Assertions;

import java.util.LinkedList;
import java.util.List;

/** 
 * Helper class to get sample sources for out-of-band tracks. 
 */
final class TextSourcesHelper {
    /**
     * Only a static method is offered, so instances are not needed.
     */
    private TextSourcesHelper() {
    }
    
    /** 
     * Generate the list of usable out-of-band {@link SampleSource}s for the given list of 
     * {@link AMZNMediaPlayer.OutOfBandTextSource}s.
     * 
     * @return a possibly-empty (but never <code>null</code>) list of {@link SampleSource}s for 
     *         out-of-band text tracks.
     */
    public static List<SampleSource> usableOutBandTextSampleSources(Context context, BandwidthMeter bandwidthMeter, 
                                                                  String userAgent, AMZNMediaPlayer.OutOfBandTextSource[] outBandTextSources) {
        // These checks run before the empty-input shortcut, so null arguments fail even when there
        // are no sources.
        Assertions.checkNotNull(context);
        Assertions.checkNotNull(bandwidthMeter);
        Assertions.checkNotNull(userAgent);

        // A LinkedList is returned so callers can append to it.
        List<SampleSource> sampleSourceList = new LinkedList<SampleSource>();
        if (null == outBandTextSources || 0 == outBandTextSources.length) {
            return sampleSourceList;
        }
        
        MediaFormat mediaFormat = null;
        SingleSampleSource singleSampleSource = null;
        
        for (int i = 0; i < outBandTextSources.length; i++) {
            String exoTextMimeType;
            switch (outBandTextSources[i].mTextSourceMime) {
                case TEXT_TTML:
                    exoTextMimeType = "application/ttml+xml";
                    break;
                case TEXT_WTT:
                    exoTextMimeType = "text/vtt";
                    break;
                case TEXT_SUBRIP:
                    exoTextMimeType = "application/x-subrip";
                    break;
                case TEXT_TX3G:
                    exoTextMimeType = "application/x-quicktime-tx3g";
                    break;
                // Unrecognised mime types add nothing to the list.
                default:
                    continue;
            }
            
            // The track id is the mime type plus "0", e.g. "text/vtt0", with the duration set to
            // MATCH_LONGEST_US.
            mediaFormat = MediaFormat.createFormatForMimeType(
                    exoTextMimeType + "0", exoTextMimeType, 0, AMZNMediaPlayer.MATCH_LONGEST_US);
            // Every entry gets its own data source, all sharing the caller's bandwidth meter.
            singleSampleSource = new SingleSampleSource(Uri.parse(outBandTextSources[i].mOObcaptionsUrl),
                            new DefaultUriDataSource(context, bandwidthMeter, userAgent), 
                            mediaFormat);
            sampleSourceList.add(singleSampleSource);
        }
        
        return sampleSourceList;
    }
}
