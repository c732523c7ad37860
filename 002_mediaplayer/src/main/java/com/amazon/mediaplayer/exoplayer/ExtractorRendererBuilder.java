/*
 * Builds the renderers for a non-adaptive stream that a set of extractors can read. One
 * ExtractorSampleSource pulls the media through a URI data source and a bandwidth meter into a
 * pooled allocator, and the video, audio, text and ID3 metadata renderers all read from that same
 * source. The text renderer also gets any usable out-of-band subtitle sources. The renderers are
 * placed in an array indexed by TrackType ordinal and handed to the callback synchronously, inside
 * buildRenderers.
 */
package com.amazon.mediaplayer.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.amazon.mediaplayer.AMZNMediaPlayer;
import com.amazon.mediaplayer.playback.config.BaseExoContentPlaybackBufferConfig;
import com.amazon.mediaplayer.playback.config.ExoNonAdaptivePlaybackBufferConfig;
import com.amazon.mediaplayer.tracks.TrackType;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.Id3Parser;
import com.google.android.exoplayer.text.SubtitleParser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Logger;

import java.util.List;

/** A {@link RendererBuilder} for non-adaptive streams read through extractors. */
public class ExtractorRendererBuilder
    implements RendererBuilder {

      private final String TAG = ExtractorRendererBuilder.class.getSimpleName();
      private final Logger log = new Logger(Logger.Module.Player, TAG);

      private final Context context;
      private final String userAgent;
      private final Uri uri;
      private final Extractor[] extractors;
      private final ExoNonAdaptivePlaybackBufferConfig bufferConfig;
      /**
       * Out-of-band subtitle sources handed to TextSourcesHelper when the renderers are built; the
       * three-argument constructor leaves this null.
       */
      private final AMZNMediaPlayer.OutOfBandTextSource[] mOobtextSources;

      public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        // Passes null for the config, the out-of-band sources and the extractor varargs, so
        // bufferConfig falls back to the default and extractors stays a null array.
        this(context, userAgent, uri, null, null, null);
      }

      public ExtractorRendererBuilder(Context context, String userAgent, Uri uri,
              BaseExoContentPlaybackBufferConfig passedBufferConfig,
              AMZNMediaPlayer.OutOfBandTextSource[] oobtextSources,
              Extractor... extractor) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.extractors = extractor;
        // bufferConfig is never null after this: a null config or a config of the wrong subtype is
        // replaced by a fresh ExoNonAdaptivePlaybackBufferConfig, and the wrong-subtype case also
        // logs a warning.
        if(passedBufferConfig == null)
          bufferConfig = new ExoNonAdaptivePlaybackBufferConfig();
        else if(passedBufferConfig instanceof ExoNonAdaptivePlaybackBufferConfig)
          bufferConfig = (ExoNonAdaptivePlaybackBufferConfig) passedBufferConfig;
        else
        {
          log.w("Exo Extractor(non-adaptive) renderer did not get ExoNonAdaptivePlaybackBufferConfig type! Using default ExoNonAdaptivePlaybackBufferConfig.");
          bufferConfig = new ExoNonAdaptivePlaybackBufferConfig();
        }
        mOobtextSources = oobtextSources;
      }

      @Override
      public void buildRenderers(ExoPlayerStateMachineImpl amznPlayer, RendererBuilderCallback callback) {

        log.i("buffer config to use= " + bufferConfig);
        // The player's event handler and the player itself are passed to the bandwidth meter, the
        // sample source and both media codec renderers as the handler and listener for their
        // events.
        Handler amznPlayerEventHandler = amznPlayer.getHandlerForEvent();

        // The pool hands out segments of mBufferSegmentSzBytes each and creates
        // mNumBufferSegmentPreAllocate of them up front.
        Allocator allocator = new DefaultAllocator(bufferConfig.mBufferSegmentSzBytes,
                bufferConfig.mNumBufferSegmentPreAllocate);

        DefaultBandwidthMeter bandwidthMeter =
                new DefaultBandwidthMeter(
                        amznPlayerEventHandler, amznPlayer,
                        bufferConfig.mMaxSamplesForBandwidthMeter);

        // Build the video and audio renderers.
        DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);

        // Worked example: 256 segments of 65536 bytes give 16777216 bytes. The product is computed
        // in int, so a configuration whose product exceeds Integer.MAX_VALUE wraps around.
        int requestedTotalBufferSize = bufferConfig.mNumBufferSegments*bufferConfig.mBufferSegmentSzBytes;
        // This single source is shared by the video, audio, text and metadata renderers below. The
        // video track ordinal is the id passed with its events.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(
                uri, dataSource, allocator, requestedTotalBufferSize,
                amznPlayerEventHandler, amznPlayer, TrackType.VIDEO.ordinal(), extractors);

        // No DRM session manager is passed (the null argument), and dropped-frame events are
        // reported using the player's mMaxDroppedFrameCountToNotify.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
                sampleSource, MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, null, true,
                amznPlayerEventHandler, amznPlayer, amznPlayer.mMaxDroppedFrameCountToNotify);

        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                MediaCodecSelector.DEFAULT, null, true, amznPlayerEventHandler, amznPlayer,
                AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

        // The returned list must accept additions, because the main sample source is appended to
        // it on the next line.
        List<SampleSource> allSubtitleSources = TextSourcesHelper.usableOutBandTextSampleSources(context, bandwidthMeter, userAgent, mOobtextSources);

        //Sidecar Subtitle Sources plus main source since these subtitles are inband with the supported video file.
        allSubtitleSources.add(sampleSource);

        // Text output is delivered on the looper of the player's mMachineToAppClbkHandler, not on
        // the event handler's looper.
        TextTrackRenderer renderer = new TextTrackRenderer(
                allSubtitleSources.toArray(new SampleSource[allSubtitleSources.size()]), amznPlayer,
                amznPlayer.mMachineToAppClbkHandler.getLooper(), new SubtitleParser[0]);

        MetadataTrackRenderer<List<Id3Frame>> id3Renderer = new MetadataTrackRenderer<List<Id3Frame>>(
                sampleSource, new Id3Parser(), amznPlayer, amznPlayer.mMachineToAppClbkHandler.getLooper());

        // Slots not assigned below, such as CLOSED_CAPTION, stay null.
        TrackRenderer[] customRenderers = new TrackRenderer[Constants.MAX_TRACK_TYPES];
        customRenderers[TrackType.VIDEO.ordinal()] = videoRenderer;
        customRenderers[TrackType.AUDIO.ordinal()] = audioRenderer;
        customRenderers[TrackType.SUBTITLE.ordinal()] = renderer;
        customRenderers[TrackType.META_DATA.ordinal()] = id3Renderer;
        // The renderers are delivered before this method returns; the second argument is always
        // null here.
        callback.onRenderers(customRenderers, null);
      }
    }
