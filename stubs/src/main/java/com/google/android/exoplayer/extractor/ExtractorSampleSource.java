/* Stand-in for the exoplayer library's ExtractorSampleSource: progressive content read through the first extractor that recognises it. */
package com.google.android.exoplayer.extractor;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

public final class ExtractorSampleSource implements SampleSource {

  /** The load events of the file. */
  public interface EventListener extends ChunkSampleSource.EventListener {
  }

  public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator,
      int requestedBufferSize, Handler eventHandler, EventListener eventListener,
      int eventSourceId, Extractor... extractors) {
    throw new UnsupportedOperationException();
  }
}
