/*
 * Builds the video, audio and text renderers for a Smooth Streaming stream in two steps.
 * buildRenderers starts a one-shot manifest load, and the fetcher then calls back onSingleManifest
 * or onSingleManifestError on the event handler's looper. The manifest callback connects one
 * shared load control and one capped bandwidth meter to three chunk sample sources. It adds a DRM
 * session manager only when the manifest carries protection data, then hands the renderer array to
 * the saved callback. buildRenderers must run first, because both manifest callbacks read the
 * player, callback and fetcher fields it sets. Manifest and DRM failures go to
 * callback.onRenderersError instead of being thrown.
 */
package com.amazon.mediaplayer.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.amazon.mediaplayer.AMZNMediaPlayer;
import com.amazon.mediaplayer.playback.config.BaseExoContentPlaybackBufferConfig;
import com.amazon.mediaplayer.playback.config.ExoExtendedAdaptivePlaybackBufferConfig;
import com.amazon.mediaplayer.tracks.TrackType;
import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.drm.DrmSessionManager;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.smoothstreaming.DefaultSmoothStreamingTrackSelector;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingChunkSource;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifestParser;
import com.google.android.exoplayer.text.SubtitleParser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.AmazonQuirks;
import com.google.android.exoplayer.util.Logger;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.util.List;

/**
 * Acts as its own manifest callback, so the manifest result that buildRenderers requests comes
 * back to this same instance.
 */
public class SmoothStreamingRendererBuilder implements RendererBuilder, ManifestFetcher.ManifestCallback<SmoothStreamingManifest> {
  
  private final String TAG = SmoothStreamingRendererBuilder.class.getSimpleName();
  private final Logger log = new Logger(Logger.Module.Player, TAG);
  
  private final Context                                                      context;
  private final String                                                       userAgent;
  private final String                                                       url;
  private final MediaDrmCallback                                             drmCallback;
  /**
   * Never null after construction, and it supplies every buffer size, bitrate threshold and retry
   * count used while building.
   */
  private final ExoExtendedAdaptivePlaybackBufferConfig                      bufferConfig;
  /**
   * May be null or empty; TextSourcesHelper turns both cases into an empty list.
   */
  private final AMZNMediaPlayer.OutOfBandTextSource[]                        mOobtextSources;

  /**
   * Null until buildRenderers runs; the manifest callbacks depend on these three fields.
   */
  private ExoPlayerStateMachineImpl           amznPlayer;
  private RendererBuilderCallback             callback;
  private ManifestFetcher<SmoothStreamingManifest> manifestFetcher;

  /**
   * A null buffer config silently gets the defaults, while a config of any other subtype gets the
   * defaults plus a warning, so bufferConfig is never null.
   */
  public SmoothStreamingRendererBuilder(Context context, String userAgent, String url,
      MediaDrmCallback drmCallback, BaseExoContentPlaybackBufferConfig passedBufferConfig,
      AMZNMediaPlayer.OutOfBandTextSource[] oobtextSources) {
    this.context = context;
    this.userAgent = userAgent;
    this.url = url;
    this.drmCallback = drmCallback;

    // check to make sure we got the correct configuration object..
    if (null == passedBufferConfig) {
        // an actual request to use default, do so
        this.bufferConfig = new ExoExtendedAdaptivePlaybackBufferConfig();
    } else if (!(passedBufferConfig instanceof ExoExtendedAdaptivePlaybackBufferConfig)) {
        log.w("Exo SmoothStreaming renderer did not get ExoExtendedAdaptivePlaybackBufferConfig"
            + " type! Using"
            + "default ExoExtendedAdaptivePlaybackBufferConfig. ");
        this.bufferConfig = new ExoExtendedAdaptivePlaybackBufferConfig();
    } else {
        this.bufferConfig = (ExoExtendedAdaptivePlaybackBufferConfig) passedBufferConfig;
    }
    this.mOobtextSources = oobtextSources;
  }

  @Override
  public void buildRenderers(ExoPlayerStateMachineImpl player, RendererBuilderCallback callback) {
    log.d("buildRenderers");
    
    // fetch manifest
    callback.seekOffsetToUse(bufferConfig.mLiveSeekOffsetMs);
    // Stored before the load starts, because the manifest callback can arrive any time after
    // singleLoad returns.
    this.amznPlayer = player;
    this.callback = callback;
    SmoothStreamingManifestParser parser = new SmoothStreamingManifestParser();
    manifestFetcher = new ManifestFetcher<SmoothStreamingManifest>(url, new DefaultHttpDataSource(userAgent, null),
        parser);
    // Loading the manifest once on the event handler's looper means the manifest callbacks run on
    // that thread.
    manifestFetcher.singleLoad(player.getHandlerForEvent().getLooper(), this);
  }

  /**
   * Passes manifest load failures straight to the callback saved by buildRenderers; no renderers
   * are built.
   */
  public void onSingleManifestError(IOException e) {
    callback.onRenderersError(e);
  }

  @Override
  public void onSingleManifest(SmoothStreamingManifest manifest) {
    log.i("Preparing smooth streaming renderer. Buffer config= " + bufferConfig);
    // handler that receives the renderer and sample source events
    Handler amznPlayerEventHandler = amznPlayer.getHandlerForEvent();
    // Build the video renderer.
    log.d("Creating Default Load Control");
    // The video, audio and text sample sources all share this one load control, so its allocator's
    // segments are shared across all three.
    final DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(
        bufferConfig.mBufferSegmentSzBytes, bufferConfig.mNumBufferSegmentPreAllocate));
    long capBandwidthTo = bufferConfig.mMaxBitrateCap;
    // A cap of zero or less, or a fraction outside (0, 1], leaves the cap as configured.
    if (capBandwidthTo > 0 && bufferConfig.mBandwidthFractionUse > 0f
        && bufferConfig.mBandwidthFractionUse <= 1f) {
        // The cap is divided by the bandwidth fraction so that the fraction times the meter cap
        // equals the configured cap, e.g. 3,000,000 / 0.75 gives a ceiling of 4,000,000.
        capBandwidthTo = (long) Math.ceil(capBandwidthTo / bufferConfig.mBandwidthFractionUse);
    }
    log.i("capping bandwidth at " + capBandwidthTo);
    // A single meter feeds every data source below, including the out-of-band text sources, so all
    // of them report into the same estimate.
    CappedBandwidthMeter bandwidthMeter = new CappedBandwidthMeter(capBandwidthTo, amznPlayerEventHandler,
        amznPlayer, bufferConfig.mMaxSamplesForBandwidthMeter);

    DrmSessionManager drmSessionManager = null;
    // Without a protection element the manager stays null, and the renderers get null for clear
    // playback.
    if (manifest.protectionElement != null) {
      // Below API 17 protected content is reported as an unsupported scheme and building stops.
      if (Util.SDK_INT < 17) {
        callback.onRenderersError(new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME));
        return;
      }
      try {
        log.d("Getting DRM session Manager");
        drmSessionManager = new StreamingDrmSessionManager(manifest.protectionElement.uuid,
            amznPlayer.getPlaybackLooper(), drmCallback, null, amznPlayer.getHandlerForEvent(),
            amznPlayer);
      } catch (UnsupportedDrmException e) {
        callback.onRenderersError(e);
        return;
      } catch (Exception e) {
        // Any other failure while creating the manager is wrapped as an instantiation error, so
        // the callback only ever receives UnsupportedDrmException for DRM problems.
        callback.onRenderersError(new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e));
        return;
      }
    }

    // Only video adapts to measured bandwidth; audio and text use fixed evaluators.
    FormatEvaluator videoFormatEvaluator = new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter,
        bufferConfig.mAssumedMaxInitialBitrate, bufferConfig.mMinBufferToSwitchUpMs,
        bufferConfig.mMaxBufferToSwitchDownMs, bufferConfig.mMinDurationToRetainPostDiscardMs,
        bufferConfig.mBandwidthFractionUse);
    DataSource videoDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
    ChunkSource videoChunkSource = new SmoothStreamingChunkSource(manifestFetcher,
        DefaultSmoothStreamingTrackSelector.newVideoInstance(context, true, false),
        videoDataSource, videoFormatEvaluator, bufferConfig.mLiveEdgeLatencyMs);
    // The buffer budget is the segment count times the segment size, e.g. 200 × 65536 = 13,107,200
    // bytes. The TrackType ordinal tags this source's events.
    ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl,
        (bufferConfig.mNumVideoBufferSegments * bufferConfig.mBufferSegmentSzBytes), amznPlayerEventHandler,
        amznPlayer, TrackType.VIDEO.ordinal(), bufferConfig.mMinLoadableRetryCount);

    // On the Fire TV Gen1 family, clear samples wait for keys; the same flag is passed to both the
    // video and the audio renderer.
    final boolean playClearSamplesWithoutKeys = (!AmazonQuirks.isFireTVGen1Family());
    MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
        videoSampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING,
        5000, drmSessionManager, playClearSamplesWithoutKeys, amznPlayerEventHandler, amznPlayer,
        amznPlayer.mMaxDroppedFrameCountToNotify);

    // Build the audio renderer.
    FormatEvaluator audioFormatEvaluator = new FormatEvaluator.FixedEvaluator();
    DataSource audioDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
    ChunkSource audioChunkSource = new SmoothStreamingChunkSource(manifestFetcher,
        DefaultSmoothStreamingTrackSelector.newAudioInstance(), audioDataSource,
        audioFormatEvaluator, bufferConfig.mLiveEdgeLatencyMs);
    // Audio uses its own segment count against the same segment size and shared load control.
    ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl,
        (bufferConfig.mNumAudioBufferSegments * bufferConfig.mBufferSegmentSzBytes), amznPlayerEventHandler,
        amznPlayer, TrackType.AUDIO.ordinal(), bufferConfig.mMinLoadableRetryCount);
    MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(audioSampleSource,
        MediaCodecSelector.DEFAULT, drmSessionManager, playClearSamplesWithoutKeys, amznPlayerEventHandler,
        amznPlayer, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

    // Build the text renderer.
    FormatEvaluator textFormatEvaluator = new FormatEvaluator.FixedEvaluator();
    DataSource textDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
    ChunkSource textChunkSource = new SmoothStreamingChunkSource(manifestFetcher,
        DefaultSmoothStreamingTrackSelector.newTextInstance(), textDataSource,
        textFormatEvaluator, bufferConfig.mLiveEdgeLatencyMs);
    // The manifest's own text track is tagged as SUBTITLE so its events can be told apart from
    // video and audio.
    ChunkSampleSource textSampleSource = new ChunkSampleSource(textChunkSource, loadControl,
        (bufferConfig.mNumTextBufferSegments * bufferConfig.mBufferSegmentSzBytes), amznPlayerEventHandler,
        amznPlayer, TrackType.SUBTITLE.ordinal(), bufferConfig.mMinLoadableRetryCount);

    // oob text tracks
    List<SampleSource> textSources = TextSourcesHelper.usableOutBandTextSampleSources(context,
        bandwidthMeter, userAgent, mOobtextSources);
    // The in-manifest text source goes after any out-of-band sources in the list handed to the
    // text renderer.
    textSources.add(textSampleSource);
    // The text renderer is driven on the looper of mMachineToAppClbkHandler rather than the event
    // handler, with an empty parser array.
    TextTrackRenderer textRenderer = new TextTrackRenderer(textSources.toArray(new SampleSource[textSources
        .size()]), amznPlayer, amznPlayer.mMachineToAppClbkHandler.getLooper(),
        new SubtitleParser[] {});

    // Invoke the callback.
    TrackRenderer[] renderers = new TrackRenderer[Constants.MAX_TRACK_TYPES];
    // Slots are indexed by TrackType ordinal; any other slots of the array stay null.
    renderers[TrackType.VIDEO.ordinal()] = videoRenderer;
    renderers[TrackType.AUDIO.ordinal()] = audioRenderer;
    renderers[TrackType.SUBTITLE.ordinal()] = textRenderer;
    log.d("callback.onRenders");
    // Passes the meter along with the renderers so the caller can use the same bandwidth estimate.
    callback.onRenderers(renderers, bandwidthMeter);
  }

}
