/*
 * Builds the renderers for an HLS stream in two steps: buildRenderers saves the player and
 * callback and starts a one-time playlist load, and the loader later calls onSingleManifest or
 * onSingleManifestError on the event handler's looper. Once the playlist is loaded, a master
 * playlist is checked for separate audio and subtitle renditions. Video, closed captions and ID3
 * metadata always come from one common sample source. Audio comes from that source too, or from a
 * second source when alternate audio renditions exist. All sample sources share one load control,
 * one capped bandwidth meter and one timestamp adjuster provider. buildRenderers must run first,
 * because both callbacks use the fields it sets.
 */
package com.amazon.mediaplayer.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.amazon.mediaplayer.AMZNMediaPlayer;
import com.amazon.mediaplayer.playback.config.BaseExoContentPlaybackBufferConfig;
import com.amazon.mediaplayer.playback.config.ExoAdaptivePlaybackBufferConfig;
import com.amazon.mediaplayer.tracks.TrackType;
import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.Id3Parser;
import com.google.android.exoplayer.text.SubtitleParser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Logger;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;
import java.util.List;

/** A {@link RendererBuilder} for HLS. */
public class HlsRendererBuilder
    implements RendererBuilder, ManifestFetcher.ManifestCallback<HlsPlaylist> {

      private static final String TAG = HlsRendererBuilder.class.getSimpleName();
      private final Logger log = new Logger(Logger.Module.Player, TAG);

      private final Context context;
      private final String userAgent;
      private final String url;
      private final AMZNMediaPlayer.OutOfBandTextSource[] mOobtextSources;
      private final ExoAdaptivePlaybackBufferConfig bufferConfig;

      private final int startingBitrate;
      private final int hlsAdaptiveModeSwitchType;
      /**
       * The configured bitrate cap is divided by this fraction before it reaches the meter.
       */
      private static final float HLS_BANDWIDTH_FRACTION = 0.8f;
      /**
       * Set by buildRenderers and read by the manifest callbacks; it is null until buildRenderers
       * has run.
       */
      private ExoPlayerStateMachineImpl amznPlayer;
      private RendererBuilderCallback callback;

      public HlsRendererBuilder(Context context, String userAgent, String url, int startingBitrate,
                                AMZNMediaPlayer.AdaptiveSwitchMode adaptiveModeSwitchType,
                                BaseExoContentPlaybackBufferConfig passedBufferConfig,
                                AMZNMediaPlayer.OutOfBandTextSource[] oobtextSources) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        mOobtextSources = oobtextSources;
        this.startingBitrate = startingBitrate;
        // bufferConfig always ends up non-null: null or a config of a different subtype is
        // replaced by a default ExoAdaptivePlaybackBufferConfig.
        if(passedBufferConfig == null)
          bufferConfig = new ExoAdaptivePlaybackBufferConfig();
        else if(passedBufferConfig instanceof ExoAdaptivePlaybackBufferConfig)
          bufferConfig = (ExoAdaptivePlaybackBufferConfig) passedBufferConfig;
        else
        {
          log.w("Exo HLS renderer did not get ExoAdaptivePlaybackBufferConfig type! Using"
                  + "default ExoAdaptivePlaybackBufferConfig.");
          bufferConfig = new ExoAdaptivePlaybackBufferConfig();
        }
        this.log.i("Opening hls, startingBitRate= " + startingBitrate + ", adaptive switch mode type= " + adaptiveModeSwitchType + " Buffer Config= " +bufferConfig);
        // MODE_SPLICE and MODE_ABRUPT map to the matching HlsChunkSource constants, and any other
        // value means no adaptive switching. A null mode throws NullPointerException here, because
        // Java cannot switch on a null enum.
        switch (adaptiveModeSwitchType) {
          case MODE_SPLICE:
            hlsAdaptiveModeSwitchType = HlsChunkSource.ADAPTIVE_MODE_SPLICE;
            break;
          case MODE_ABRUPT:
            hlsAdaptiveModeSwitchType = HlsChunkSource.ADAPTIVE_MODE_ABRUPT;
            break;
          default:
            hlsAdaptiveModeSwitchType = HlsChunkSource.ADAPTIVE_MODE_NONE;
        }
      }

      @Override
      public void buildRenderers(ExoPlayerStateMachineImpl player,
          RendererBuilderCallback callback) {
        // The live seek offset is passed to the callback before the playlist load starts.
        callback.seekOffsetToUse(bufferConfig.mLiveSeekOffsetMs);
        this.amznPlayer = player;
        this.callback = callback;
        HlsPlaylistParser parser = new HlsPlaylistParser();
        ManifestFetcher<HlsPlaylist> playlistFetcher = new ManifestFetcher<HlsPlaylist>(url,
            new DefaultUriDataSource(context, userAgent), parser);
        // The playlist is loaded once, not refreshed. Its result or error is delivered to this
        // object on the event handler's looper.
        playlistFetcher.singleLoad(amznPlayer.getHandlerForEvent().getLooper(), this);
      }

      @Override
      public void onSingleManifestError(IOException e) {
          // The error is passed straight to the callback, and no renderers are built.
          callback.onRenderersError(e);
      }

      @Override
      public void onSingleManifest(HlsPlaylist manifest) {
        // A media playlist, which is not a master playlist, leaves both flags false, so all tracks
        // come from the common source.
        boolean hasSubtitles = false;
        boolean hasAudios = false;
        if (manifest instanceof HlsMasterPlaylist) {
          hasSubtitles = !((HlsMasterPlaylist) manifest).subtitles.isEmpty();
          hasAudios = !((HlsMasterPlaylist) manifest).audios.isEmpty();
        }

        Handler amznPlayerEventHandler = amznPlayer.getHandlerForEvent();
        // This load control, and the allocator it owns, is shared by every HlsSampleSource built
        // below, so all of them draw buffer memory from one pool.
        DefaultLoadControl control = new DefaultLoadControl(new DefaultAllocator(bufferConfig.mBufferSegmentSzBytes, bufferConfig.mNumBufferSegmentPreAllocate));
        long maxBitrateCap = bufferConfig.mMaxBitrateCap;
        //Adjust for fraction used by exo
        if(maxBitrateCap > 0)
        {
          // Worked example: a cap of 4000000 becomes ceil(4000000 / 0.8) = 5000000. A cap of zero
          // or less is passed on unchanged.
          maxBitrateCap = (long) Math.ceil(maxBitrateCap / HLS_BANDWIDTH_FRACTION);
        }
        log.i("capping bandwidth at " + maxBitrateCap);
        CappedBandwidthMeter bandwidthMeter =
                new CappedBandwidthMeter(
                        maxBitrateCap,
                        amznPlayerEventHandler, amznPlayer,
                        bufferConfig.mMaxSamplesForBandwidthMeter);
        DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        // A single provider is given to every chunk source built here: video, audio and subtitles.
        PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();

        // Build the video renderer.
        HlsChunkSource chunkSource = new HlsChunkSource(true, dataSource, manifest,
            DefaultHlsTrackSelector.newDefaultInstance(context), bandwidthMeter, timestampAdjusterProvider,
                hlsAdaptiveModeSwitchType,
                amznPlayerEventHandler, amznPlayer, TrackType.VIDEO.ordinal(),
                bufferConfig.mMinBufferToSwitchUpMs, bufferConfig.mMaxBufferToSwitchDownMs, this.startingBitrate);

        //if audios not present, the common source also gets the audio buffer segments
        int commonSampleBufferSegments = bufferConfig.mNumBufferSegments;
        // When the playlist has no separate audio rendition, the common source carries the audio
        // too, so it gets the audio segments as well. For example, 200 + 40 segments.
        if(!hasAudios)
          commonSampleBufferSegments +=bufferConfig.mAdditionalAudioBufferSegments;

        // The buffer size is in bytes. For example, 240 segments of 65536 bytes give 15728640
        // bytes, computed in int.
        HlsSampleSource commonSampleSource = new HlsSampleSource(chunkSource, control,
            commonSampleBufferSegments * bufferConfig.mBufferSegmentSzBytes,
                amznPlayerEventHandler, amznPlayer, TrackType.VIDEO.ordinal(), bufferConfig.mMinLoadableRetryCount);

        // This renderer reads from the common source. Unlike the extractor builder, no DRM
        // arguments are passed.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
            commonSampleSource, MediaCodecSelector.DEFAULT,
            MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000,
                amznPlayerEventHandler, amznPlayer, amznPlayer.mMaxDroppedFrameCountToNotify);

        // Build the audio renderer.
        MediaCodecAudioTrackRenderer audioRenderer;
        // Without alternate audio renditions, the audio renderer reads the audio that is muxed
        // into the common source.
        if (!hasAudios) {
          audioRenderer = new MediaCodecAudioTrackRenderer(commonSampleSource,
              MediaCodecSelector.DEFAULT, null, true,
                  amznPlayerEventHandler, amznPlayer, AudioCapabilities.getCapabilities(context),
                  AudioManager.STREAM_MUSIC);

        } else {
          // Build the audio chunk source.
          dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
          // This reassigns chunkSource to a new source that uses the audio track selector. It
          // passes false as the first argument, where the video source passes true.
          chunkSource = new HlsChunkSource(false, dataSource, manifest,
              DefaultHlsTrackSelector.newAudioInstance(), bandwidthMeter, timestampAdjusterProvider,
                  hlsAdaptiveModeSwitchType,
                  amznPlayerEventHandler, amznPlayer, TrackType.AUDIO.ordinal(),
                  bufferConfig.mMinBufferToSwitchUpMs, bufferConfig.mMaxBufferToSwitchDownMs, this.startingBitrate);

          // This source's buffer holds only the additional audio segments, which were not added to
          // the common source in this branch.
          HlsSampleSource audioSampleSource = new HlsSampleSource(chunkSource,
              control, bufferConfig.mAdditionalAudioBufferSegments * bufferConfig.mBufferSegmentSzBytes,
                  amznPlayerEventHandler, amznPlayer, TrackType.AUDIO.ordinal(), bufferConfig.mMinLoadableRetryCount);

          // The audio renderer is given both sources, with the common source first, so it can play
          // audio from either.
          audioRenderer = new MediaCodecAudioTrackRenderer(
              new SampleSource[] {commonSampleSource, audioSampleSource},
                  MediaCodecSelector.DEFAULT, null, true,
                      amznPlayerEventHandler, amznPlayer,
                      AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
        }

        // Build the text renderer associated with an explicit subtitle asset.
        // Note: the subtitle rendition must be included in the m3u8 master playlist or it won't appear on the subtitle list!
        TrackRenderer[] customRenderers = new TrackRenderer[Constants.MAX_TRACK_TYPES];

        customRenderers[TrackType.VIDEO.ordinal()] = videoRenderer;
        customRenderers[TrackType.AUDIO.ordinal()] = audioRenderer;
        // The SUBTITLE slot stays null unless the check below finds at least one subtitle source.
        customRenderers[TrackType.SUBTITLE.ordinal()] = null;

        // Sidecar subtitle sources come first; an in-playlist subtitle source may be appended
        // after them.
        List<SampleSource> allSubtitleSources = TextSourcesHelper.usableOutBandTextSampleSources(context, bandwidthMeter, userAgent, mOobtextSources);

        if (hasSubtitles) {
          dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
          // Unlike the video and audio chunk sources, this one gets no buffer-switch thresholds
          // and no starting bitrate.
          chunkSource = new HlsChunkSource(false, dataSource, manifest,
              DefaultHlsTrackSelector.newSubtitleInstance(), bandwidthMeter, timestampAdjusterProvider,
                  hlsAdaptiveModeSwitchType,
                  amznPlayerEventHandler, amznPlayer, TrackType.SUBTITLE.ordinal());

          // The subtitle buffer is sized by mNumTextBufferSegments times the segment size.
          HlsSampleSource inbandTextSampleSource = new HlsSampleSource(chunkSource, control,
              bufferConfig.mNumTextBufferSegments * bufferConfig.mBufferSegmentSzBytes,
                  amznPlayerEventHandler, amznPlayer, TrackType.SUBTITLE.ordinal(), bufferConfig.mMinLoadableRetryCount);

          allSubtitleSources.add(inbandTextSampleSource);
        }

        // A text renderer is created only when at least one subtitle source exists. It delivers
        // cues on the looper of mMachineToAppClbkHandler.
        if(allSubtitleSources.size() > 0) //In this case, contains sidecar subtitle sources detected and/or subtitle sources exposed via hls manifest.
          customRenderers[TrackType.SUBTITLE.ordinal()] = new TextTrackRenderer(
              allSubtitleSources.toArray(new SampleSource[allSubtitleSources.size()]), amznPlayer,
              amznPlayer.mMachineToAppClbkHandler.getLooper(), new SubtitleParser[0]);

        // Build the closed captions renderer for EIA-608 data carried in the video stream.
        Eia608TrackRenderer closedCaptionRenderer = new Eia608TrackRenderer(commonSampleSource, amznPlayer,
            amznPlayer.mMachineToAppClbkHandler.getLooper());
        // Closed captions are read from the common source, so they are always present in the
        // array, even for a media playlist.
        customRenderers[TrackType.CLOSED_CAPTION.ordinal()] = closedCaptionRenderer;

        //Build the meta data renderer.
        MetadataTrackRenderer<List<Id3Frame>> id3Renderer = new MetadataTrackRenderer<List<Id3Frame>>(
                  commonSampleSource, new Id3Parser(), amznPlayer,
                  amznPlayer.mMachineToAppClbkHandler.getLooper());
        customRenderers[TrackType.META_DATA.ordinal()] = id3Renderer;

        // The callback receives the renderer array on the loader's callback thread, not inside
        // buildRenderers; the second argument is null.
        callback.onRenderers(customRenderers, null);
    }
}
