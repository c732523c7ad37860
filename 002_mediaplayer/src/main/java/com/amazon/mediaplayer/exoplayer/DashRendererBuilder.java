/*
 * Builds the video, audio and text track renderers for a DASH stream through a chain of
 * asynchronous callbacks. buildRenderers(player, callback) stores the player and callback and
 * starts a one-shot manifest load. onSingleManifest either resolves a clock offset first (for a
 * dynamic manifest with a UTC timing element) or builds at once. Both timing outcomes lead to the
 * private buildRenderers, which sets up DRM when needed, wires a shared load control and capped
 * bandwidth meter into one chunk source per track type, and hands the renderer array to the
 * callback. Each failure is reported through callback.onRenderersError instead.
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
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.dash.DefaultDashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.UtcTimingElement;
import com.google.android.exoplayer.dash.mpd.UtcTimingElementResolver;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.text.SubtitleParser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.AmazonQuirks;
import com.google.android.exoplayer.util.Logger;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.util.List;

/**
 * Implements the manifest and UTC timing callbacks itself, so the same instance receives each step
 * of the load chain; one instance holds the state of one build, since buildRenderers overwrites
 * the stored player, callback and fetcher.
 */
public class DashRendererBuilder 
	implements RendererBuilder, ManifestFetcher.ManifestCallback<MediaPresentationDescription>,
	UtcTimingElementResolver.UtcTimingCallback {

	private static final String TAG = DashRendererBuilder.class.getSimpleName();
	private static final int SECURITY_LEVEL_UNKNOWN = -1;
	private static final int SECURITY_LEVEL_1 = 1;
	private static final int SECURITY_LEVEL_3 = 3;

	private final Logger log; 
	private final Context context;
	private final String userAgent;
	private final String url;
	private final MediaDrmCallback drmCallback;
    private final ExoExtendedAdaptivePlaybackBufferConfig bufferConfig;
    private final AMZNMediaPlayer.OutOfBandTextSource mOobtextSources[];
    
	/**
	 * Created in buildRenderers(player, callback) and passed to every DashChunkSource, so all
	 * tracks read the same manifest fetcher.
	 */
	private ManifestFetcher<MediaPresentationDescription> manifestFetcher;
	private UriDataSource manifestDataSource;
	private MediaPresentationDescription manifest;

	/**
	 * Offset from the resolved UTC timing element; it stays 0 for static manifests or when
	 * resolution fails, so chunk sources then rely on the device clock.
	 */
	private long elapsedRealtimeOffset;

	private ExoPlayerStateMachineImpl exoAmznPlayerImpl;
	private RendererBuilderCallback callback;
	/**
	 * Event handler taken from the player; the manifest load reports on its looper, and source,
	 * renderer and DRM events are posted through it.
	 */
	private Handler mclbkHandlerToSetForEvents;

	public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback, 
			 BaseExoContentPlaybackBufferConfig passedBufferConfig,
			AMZNMediaPlayer.OutOfBandTextSource oobtextSources[])  {
		log = new Logger(Logger.Module.Player, TAG);
		this.context = context;
		this.userAgent = userAgent;
		this.url = url;
		this.drmCallback = drmCallback;
        // A null config, or any type other than the extended one, is replaced by defaults, so a
        // passed base-type config contributes none of its settings.
        if (passedBufferConfig == null) {
            this.bufferConfig = new ExoExtendedAdaptivePlaybackBufferConfig(); //default config
        } else if (passedBufferConfig instanceof  ExoExtendedAdaptivePlaybackBufferConfig) {
            this.bufferConfig = (ExoExtendedAdaptivePlaybackBufferConfig)passedBufferConfig;
        } else {
            log.w("Exo Dash renderer did not get ExoExtendedAdaptivePlaybackBufferConfig type! Using"
                  + "default ExoExtendedAdaptivePlaybackBufferConfig. ");
            this.bufferConfig = new ExoExtendedAdaptivePlaybackBufferConfig(); //default config
        }
        mOobtextSources = oobtextSources;
	}

	@Override
	public void buildRenderers(ExoPlayerStateMachineImpl amznPlayer, RendererBuilderCallback callback) {
        // Reports the live seek offset before any loading starts, so the callback has it even if
        // the manifest load later fails.
        callback.seekOffsetToUse(bufferConfig.mLiveSeekOffsetMs);
		this.exoAmznPlayerImpl = amznPlayer;
		this.callback = callback;
		mclbkHandlerToSetForEvents = amznPlayer.getHandlerForEvent();
		MediaPresentationDescriptionParser parser = new MediaPresentationDescriptionParser();
		manifestDataSource = new DefaultUriDataSource(context, userAgent);
		manifestFetcher = new ManifestFetcher<MediaPresentationDescription>(url, manifestDataSource, parser);
		// Starts the asynchronous load; the result comes back through onSingleManifest or
		// onSingleManifestError on the event handler's looper, and this method returns before any
		// renderer exists.
		manifestFetcher.singleLoad(mclbkHandlerToSetForEvents.getLooper(), this);
	}

	@Override
	public void onSingleManifest(MediaPresentationDescription manifest) {
		this.manifest = manifest;
		// Only a dynamic manifest with a UTC timing element needs a clock offset; the resolver
		// then calls onTimestampResolved or onTimestampError, and both continue to the private
		// buildRenderers.
		if (manifest.dynamic && manifest.utcTiming != null) {
			UtcTimingElementResolver.resolveTimingElement(manifestDataSource, manifest.utcTiming,
					manifestFetcher.getManifestLoadCompleteTimestamp(), this);
		} else {
			buildRenderers();
		}
	}

	@Override
	public void onSingleManifestError(IOException e) {
		callback.onRenderersError(e);
	}

	@Override
	public void onTimestampResolved(UtcTimingElement utcTiming, long elapsedRealtimeOffset) {
		this.elapsedRealtimeOffset = elapsedRealtimeOffset;
		buildRenderers();
	}

	@Override
	public void onTimestampError(UtcTimingElement utcTiming, IOException e) {
		log.e("Failed to resolve UtcTiming element [" + utcTiming + "]", e);
		// Continue anyway, relying on the device clock.
		buildRenderers();
	}

	private void buildRenderers() {
        log.i("Building Dash renderer with buffr config= " + bufferConfig);
		Period period = manifest.getPeriod(0);
		// One load control and allocator are shared by all three sample sources, so their buffers
		// draw from one pool of segments of mBufferSegmentSzBytes each.
		DefaultLoadControl loadControl =
				new DefaultLoadControl(new DefaultAllocator(bufferConfig.mBufferSegmentSzBytes,
                        bufferConfig.mNumBufferSegmentPreAllocate));

        long cap = bufferConfig.mMaxBitrateCap;
        // The cap is scaled up by the bandwidth fraction because the adaptive evaluator uses only
        // that fraction of the estimate; e.g. a cap of 3,000,000 with fraction 0.75 becomes
        // 4,000,000, and 0.75 of that gives back 3,000,000. A cap of 0 or less, or a fraction
        // outside (0, 1], leaves the cap as configured.
        if (cap>0 && bufferConfig.mBandwidthFractionUse > 0 && bufferConfig.mBandwidthFractionUse <=1) {
            cap = (long)Math.ceil(cap / bufferConfig.mBandwidthFractionUse);
        }
        log.i("capping bandwidth at " + cap);
		// One meter feeds the adaptive evaluator and all three data sources, and its events go to
		// the player; the same meter is handed to the callback at the end.
		CappedBandwidthMeter bandwidthMeter = new CappedBandwidthMeter(cap,
				mclbkHandlerToSetForEvents, exoAmznPlayerImpl, bufferConfig.mMaxSamplesForBandwidthMeter);
		boolean hasContentProtection = false;
		// Any known-type adaptation set with protection turns on DRM for all renderers; sets of
		// unknown type are skipped.
		for (int i = 0; i < period.adaptationSets.size(); i++) {
			AdaptationSet adaptationSet = period.adaptationSets.get(i);
			if (adaptationSet.type != AdaptationSet.TYPE_UNKNOWN) {
				hasContentProtection |= adaptationSet.hasContentProtection();
				log.i("Content protection for adaptationSet type= " + adaptationSet.type);
			}
		}
		boolean filterHdContent = false;
		StreamingDrmSessionManager drmSessionManager = null;
		if (hasContentProtection) {
			// Protected content on API levels below 17 is rejected before a DRM session is
			// created.
			if (Util.SDK_INT < 17) {
				callback.onRenderersError(new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME));
				return;
			}
			try {
				drmSessionManager = StreamingDrmSessionManager.newWidevineInstance(
						exoAmznPlayerImpl.getPlaybackLooper(), drmCallback, null, 
						mclbkHandlerToSetForEvents, exoAmznPlayerImpl);
				// Any level other than L1, including an unknown one, makes the video track
				// selector drop HD formats.
				filterHdContent = getWidevineSecurityLevel(drmSessionManager) != SECURITY_LEVEL_1;
				log.i("filter hd content based on widevine level check = " + filterHdContent);
			} catch (UnsupportedDrmException e) {
				callback.onRenderersError(e);
				return;
			} catch (Exception e) {
				callback.onRenderersError(new UnsupportedDrmException(
						UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e));
				return;
			}
		}

		// Build the video renderer.
		DataSource videoDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
		// Only video adapts: the adaptive evaluator picks formats from the bandwidth estimate and
		// buffer thresholds, while audio and text use a fixed evaluator.
		ChunkSource videoChunkSource = new DashChunkSource(manifestFetcher, 
                DefaultDashTrackSelector.newVideoInstance(context, true, filterHdContent),
				videoDataSource, new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter,
                        bufferConfig.mAssumedMaxInitialBitrate, 
                        bufferConfig.mMinBufferToSwitchUpMs,
                        bufferConfig.mMaxBufferToSwitchDownMs, 
                        bufferConfig.mMinDurationToRetainPostDiscardMs, 
                        bufferConfig.mBandwidthFractionUse),
                        bufferConfig.mLiveEdgeLatencyMs, elapsedRealtimeOffset, 
                        mclbkHandlerToSetForEvents, exoAmznPlayerImpl,  TrackType.VIDEO.ordinal());
		// The buffer limit is segment count times segment size, e.g. 200 video segments of 65,536
		// bytes give 13,107,200 bytes.
		ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl,
                bufferConfig.mNumVideoBufferSegments * bufferConfig.mBufferSegmentSzBytes,
				mclbkHandlerToSetForEvents, exoAmznPlayerImpl,
                TrackType.VIDEO.ordinal(),
                bufferConfig.mMinLoadableRetryCount);

        // When false, the renderers do not play clear samples until DRM keys are available; it is
        // false only when the AmazonQuirks device check matches.
        boolean playClearSamplesWithoutKeys = !AmazonQuirks.isFireTVGen1Family(); //passed to renderers..
		MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
				videoSampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
				5000L,
				drmSessionManager,
				playClearSamplesWithoutKeys, mclbkHandlerToSetForEvents, exoAmznPlayerImpl,
				exoAmznPlayerImpl.mMaxDroppedFrameCountToNotify );

		// Build the audio renderer.
		DataSource audioDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
		ChunkSource audioChunkSource = new DashChunkSource(manifestFetcher,
				DefaultDashTrackSelector.newAudioInstance(), audioDataSource, new FormatEvaluator.FixedEvaluator(),
				bufferConfig.mLiveEdgeLatencyMs, elapsedRealtimeOffset,
				mclbkHandlerToSetForEvents, exoAmznPlayerImpl, TrackType.AUDIO.ordinal());
		ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl,
                bufferConfig.mNumAudioBufferSegments * bufferConfig.mBufferSegmentSzBytes,
				mclbkHandlerToSetForEvents, exoAmznPlayerImpl, 
                TrackType.AUDIO.ordinal(),
                bufferConfig.mMinLoadableRetryCount);
		MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(audioSampleSource,
				MediaCodecSelector.DEFAULT, drmSessionManager, playClearSamplesWithoutKeys,
				mclbkHandlerToSetForEvents, exoAmznPlayerImpl, AudioCapabilities.getCapabilities(context),
				AudioManager.STREAM_MUSIC);

		// Build the text renderer.
        // First construct embedded track sampleSources
		DataSource textDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
		ChunkSource textChunkSource = new DashChunkSource(manifestFetcher,
				DefaultDashTrackSelector.newTextInstance(), textDataSource, new FormatEvaluator.FixedEvaluator(),
                bufferConfig.mLiveEdgeLatencyMs, elapsedRealtimeOffset, 
                mclbkHandlerToSetForEvents, exoAmznPlayerImpl, 
                TrackType.SUBTITLE.ordinal());
		ChunkSampleSource textSampleSource = new ChunkSampleSource(textChunkSource, loadControl,
				bufferConfig.mNumTextBufferSegments * bufferConfig.mBufferSegmentSzBytes, 
                mclbkHandlerToSetForEvents, exoAmznPlayerImpl,
                TrackType.SUBTITLE.ordinal(),
                bufferConfig.mMinLoadableRetryCount);


        // next build out of band sample sources
        List<SampleSource> textSources = TextSourcesHelper.usableOutBandTextSampleSources(context, 
                bandwidthMeter, userAgent, mOobtextSources);

        // The embedded DASH text source goes after the out-of-band sources in the renderer's
        // source list.
        textSources.add(textSampleSource);

		// Text output is delivered on the looper of the player's app callback handler, not on the
		// event handler used elsewhere.
		TextTrackRenderer textRenderer = new TextTrackRenderer(
				textSources.toArray(new SampleSource[textSources.size()]),
				exoAmznPlayerImpl, exoAmznPlayerImpl.mMachineToAppClbkHandler.getLooper(), new SubtitleParser[0]);

		// build the renderer array
		TrackRenderer[] renderers = new TrackRenderer[Constants.MAX_TRACK_TYPES];
		// Slots are indexed by TrackType ordinal in an array of Constants.MAX_TRACK_TYPES entries;
		// slots for other types stay null.
		renderers[TrackType.VIDEO.ordinal()] = videoRenderer;
		renderers[TrackType.AUDIO.ordinal()] = audioRenderer;
		renderers[TrackType.SUBTITLE.ordinal()] = textRenderer;
		callback.onRenderers(renderers, bandwidthMeter);
	}

	/**
	 * Maps the DRM property string to a level code; any value other than exactly L1 or L3 yields
	 * SECURITY_LEVEL_UNKNOWN.
	 */
	private static int getWidevineSecurityLevel(StreamingDrmSessionManager sessionManager) {
		String securityLevelProperty = sessionManager.getPropertyString("securityLevel");
		return securityLevelProperty.equals("L1") ? SECURITY_LEVEL_1
				: securityLevelProperty.equals("L3") ? SECURITY_LEVEL_3 : SECURITY_LEVEL_UNKNOWN;
	}
}
