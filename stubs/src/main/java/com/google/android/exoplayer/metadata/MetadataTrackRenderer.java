/* Stand-in for the exoplayer library's MetadataTrackRenderer: hands metadata of its source to the parser and the renderer. */
package com.google.android.exoplayer.metadata;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Its tracks are those of its source that the parser can parse. The enabled track's sample (an
 * ID3 tag at the start of the content) is parsed, and passed to the metadata renderer on its
 * looper once the position runs.
 */
public final class MetadataTrackRenderer<T> extends TrackRenderer {

  /** Receives the parsed metadata on the renderer's looper. */
  public interface MetadataRenderer<T> {

    void onMetadata(T metadata);
  }

  private final MetadataParser<T> metadataParser;
  private final MetadataRenderer<T> metadataRenderer;
  private final Handler metadataHandler;
  /** Parsed and not yet passed on. */
  private T pendingMetadata;

  public MetadataTrackRenderer(SampleSource source, MetadataParser<T> metadataParser,
      MetadataRenderer<T> metadataRenderer, Looper metadataRendererLooper) {
    super(source);
    this.metadataParser = metadataParser;
    this.metadataRenderer = metadataRenderer;
    // This stub always posts through a Handler on the looper, while the library, given a null
    // looper, calls the renderer directly.
    metadataHandler = new Handler(metadataRendererLooper);
  }

  @Override
  protected boolean handlesTrack(MediaFormat format) {
    return metadataParser.canParse(format.mimeType);
  }

  @Override
  protected void onFormat(MediaFormat format) throws ExoPlaybackException {
    byte[] sample = getSample();
    try {
      pendingMetadata = sample != null ? metadataParser.parse(sample, sample.length) : null;
    } catch (ParserException e) {
      throw new ExoPlaybackException(e);
    }
  }

  @Override
  protected void onDisabled() {
    pendingMetadata = null;
  }

  @Override
  protected void onPositionClock(long positionUs, long elapsedRealtimeMs, boolean running) {
    // The metadata is passed on as soon as the clock runs, not at the sample's timestamp as in the
    // library.
    if (running && pendingMetadata != null) {
      T metadata = pendingMetadata;
      pendingMetadata = null;
      metadataHandler.post(() -> metadataRenderer.onMetadata(metadata));
    }
  }
}
