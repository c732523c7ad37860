/* Stand-in for the exoplayer library's DashChunkSource: the formats of a DASH manifest. */
package com.google.android.exoplayer.dash;

import android.os.Handler;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.ContentProtection;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Representation;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The representations of the first period's adaptation sets of the selector's type, protected by
 * the first cenc:pssh data of their ContentProtection elements. A dynamic manifest has no
 * duration; its live window is reported as the available range.
 */
public final class DashChunkSource extends ChunkSource {

  /** Reports the seekable range of the stream. */
  public interface EventListener {

    void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
  }

  private final ManifestFetcher<MediaPresentationDescription> manifestFetcher;
  private final DefaultDashTrackSelector trackSelector;
  private final long liveEdgeLatencyMs;
  private final long elapsedRealtimeOffsetMs;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private final int eventSourceId;

  public DashChunkSource(ManifestFetcher<MediaPresentationDescription> manifestFetcher,
      DefaultDashTrackSelector trackSelector, DataSource dataSource,
      FormatEvaluator adaptiveFormatEvaluator, long liveEdgeLatencyMs,
      long elapsedRealtimeOffsetMs, Handler eventHandler, EventListener eventListener,
      int eventSourceId) {
    super(adaptiveFormatEvaluator);
    // dataSource is ignored, since no segment is loaded, while the library reads the segments
    // through it.
    this.manifestFetcher = manifestFetcher;
    this.trackSelector = trackSelector;
    this.liveEdgeLatencyMs = liveEdgeLatencyMs;
    this.elapsedRealtimeOffsetMs = elapsedRealtimeOffsetMs;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    this.eventSourceId = eventSourceId;
  }

  @Override
  protected void prepare(ChunkSampleSource sampleSource) {
    MediaPresentationDescription manifest = manifestFetcher.getManifest();
    int type = trackSelector.adaptationSetType;
    List<Format> formats = new ArrayList<>();
    // Only the first period is read, where the library handles every period of the manifest.
    for (AdaptationSet adaptationSet : manifest.getPeriod(0).adaptationSets) {
      for (Representation representation : adaptationSet.representations) {
        Format format = representation.format;
        // Without hardware DRM security, protected content is played in SD only.
        boolean filtered = trackSelector.filterProtectedHdContent
            && adaptationSet.hasContentProtection() && (format.width > 1280 || format.height > 720);
        if (adaptationSet.type == type && !filtered) {
          formats.add(format);
        }
      }
      for (ContentProtection protection : adaptationSet.contentProtections) {
        if (adaptationSet.type == type && drmInitData == null) {
          drmInitData = protection.data;
        }
      }
    }
    setFormats(type == AdaptationSet.TYPE_VIDEO ? VIDEO : type == AdaptationSet.TYPE_AUDIO ? AUDIO
        : TEXT, formats, null, manifest.dynamic || manifest.duration < 0 ? ExoPlayer.UNKNOWN_TIME
        : manifest.duration * 1000);
    if (manifest.dynamic && eventHandler != null && eventListener != null) {
      TimeRange availableRange = new TimeRange.DynamicTimeRange(manifest.availabilityStartTime,
          manifest.timeShiftBufferDepth, elapsedRealtimeOffsetMs, liveEdgeLatencyMs);
      // Reported once at prepare, while the library reports again as it refreshes a dynamic
      // manifest.
      eventHandler.post(() -> eventListener.onAvailableRangeChanged(eventSourceId, availableRange));
    }
  }
}
