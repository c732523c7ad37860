/*
 * Deprecated builder that plays a URL through the platform's media extractor via
 * FrameworkSampleSource, with no DRM, no text track and no bandwidth meter. buildRenderers runs
 * synchronously: it builds one sample source, feeds it to both the video and audio renderers, and
 * calls callback.onRenderers before returning.
 */
package com.amazon.mediaplayer.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.amazon.mediaplayer.tracks.TrackType;
import com.google.android.exoplayer.FrameworkSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;

@Deprecated
public class DefaultRendererBuilder  implements RendererBuilder {
	private final Context context;
	private final String url;

	public DefaultRendererBuilder(
		Context context, String userAgent, String url) {
			this.context = context;
			this.url = url;
	}

	@Override
	public void buildRenderers(ExoPlayerStateMachineImpl amznPlayer,
			RendererBuilderCallback callback) {
		Log.w(DefaultRendererBuilder.class.getSimpleName(), "Making default renderer builder!");
		Handler clbkHandlerToSetForEvents = amznPlayer.getHandlerForEvent();
		// Build the video and audio renderers.
		FrameworkSampleSource sampleSource =
				new FrameworkSampleSource(context, Uri.parse(url), null);
		// No DRM session manager is given, and clear samples may play without keys.
		MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
				sampleSource, MediaCodecSelector.DEFAULT,
				MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
				5000L,
				null, true,
				clbkHandlerToSetForEvents, amznPlayer,
				amznPlayer.mMaxDroppedFrameCountToNotify);

		// Shares the single sample source with the video renderer.
		MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
				MediaCodecSelector.DEFAULT, null, true,
				clbkHandlerToSetForEvents, amznPlayer, AudioCapabilities.getCapabilities(context),
				AudioManager.STREAM_MUSIC);

		// Invoke the callback.
		TrackRenderer[] renderers = new TrackRenderer[Constants.MAX_TRACK_TYPES];
		// Only the video and audio slots are set; the subtitle slot stays null, and no bandwidth
		// meter is passed, so nothing is capped.
		renderers[TrackType.VIDEO.ordinal()] = videoRenderer;
		renderers[TrackType.AUDIO.ordinal()] = audioRenderer;
		callback.onRenderers(renderers, null /* bandwidth meter */);
	}

}
