/* Stand-in for the exoplayer library's SmoothStreamingChunkSource: the formats of a Smooth Streaming manifest. */
package com.google.android.exoplayer.smoothstreaming;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest.StreamElement;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The quality levels of the stream elements of the selector's type, protected by the manifest's
 * ProtectionHeader; live has no duration.
 */
public final class SmoothStreamingChunkSource extends ChunkSource {

  private final ManifestFetcher<SmoothStreamingManifest> manifestFetcher;
  private final DefaultSmoothStreamingTrackSelector trackSelector;

  /**
   * The data source and the live edge latency are dropped; the library loads fragments through the
   * data source and uses the latency to decide where live playback starts.
   */
  public SmoothStreamingChunkSource(ManifestFetcher<SmoothStreamingManifest> manifestFetcher,
      DefaultSmoothStreamingTrackSelector trackSelector, DataSource dataSource,
      FormatEvaluator adaptiveFormatEvaluator, long liveEdgeLatencyMs) {
    super(adaptiveFormatEvaluator);
    this.manifestFetcher = manifestFetcher;
    this.trackSelector = trackSelector;
  }

  @Override
  protected void prepare(ChunkSampleSource sampleSource) {
    SmoothStreamingManifest manifest = manifestFetcher.getManifest();
    int type = trackSelector.streamElementType;
    List<Format> formats = new ArrayList<>();
    for (StreamElement streamElement : manifest.streamElements) {
      if (streamElement.type == type) {
        formats.addAll(Arrays.asList(streamElement.formats));
      }
    }
    drmInitData = manifest.protectionElement != null ? manifest.protectionElement.data : null;
    setFormats(type == StreamElement.TYPE_VIDEO ? VIDEO : type == StreamElement.TYPE_AUDIO ? AUDIO
        : TEXT, formats, null, manifest.isLive ? ExoPlayer.UNKNOWN_TIME : manifest.durationUs);
  }
}
