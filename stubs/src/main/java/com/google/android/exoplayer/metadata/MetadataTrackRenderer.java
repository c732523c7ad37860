/* Stand-in for the exoplayer library's MetadataTrackRenderer: hands metadata of its source to the parser and the renderer. */
package com.google.android.exoplayer.metadata;

import android.os.Looper;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

/** Its tracks are those of its source that the parser can parse. */
public final class MetadataTrackRenderer<T> extends TrackRenderer {

  /** Receives the parsed metadata on the renderer's looper. */
  public interface MetadataRenderer<T> {

    void onMetadata(T metadata);
  }

  private final MetadataParser<T> metadataParser;

  public MetadataTrackRenderer(SampleSource source, MetadataParser<T> metadataParser,
      MetadataRenderer<T> metadataRenderer, Looper metadataRendererLooper) {
    super(source);
    this.metadataParser = metadataParser;
  }

  @Override
  protected boolean handlesTrack(MediaFormat format) {
    return metadataParser.canParse(format.mimeType);
  }
}
