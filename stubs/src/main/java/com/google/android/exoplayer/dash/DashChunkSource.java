/* Stand-in for the exoplayer library's DashChunkSource: the formats of a DASH manifest. */
package com.google.android.exoplayer.dash;

import android.os.Handler;

import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

public final class DashChunkSource implements ChunkSource {

  /** Reports the seekable range of the stream. */
  public interface EventListener {

    void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
  }

  public DashChunkSource(ManifestFetcher<MediaPresentationDescription> manifestFetcher,
      DefaultDashTrackSelector trackSelector, DataSource dataSource,
      FormatEvaluator adaptiveFormatEvaluator, long liveEdgeLatencyMs,
      long elapsedRealtimeOffsetMs, Handler eventHandler, EventListener eventListener,
      int eventSourceId) {
    throw new UnsupportedOperationException();
  }
}
