/* Stand-in for the exoplayer library's MetadataTrackRenderer: hands metadata of its source to the parser and the renderer. */
package com.google.android.exoplayer.metadata;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

public final class MetadataTrackRenderer<T> extends TrackRenderer {

  /** Receives the parsed metadata on the renderer's looper. */
  public interface MetadataRenderer<T> {

    void onMetadata(T metadata);
  }

  public MetadataTrackRenderer(SampleSource source, MetadataParser<T> metadataParser,
      MetadataRenderer<T> metadataRenderer, Looper metadataRendererLooper) {
    throw new UnsupportedOperationException();
  }
}
