/* Stand-in for the exoplayer library's HlsSampleSource: the tracks of an HlsChunkSource. */
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.ChunkSampleSource;

public final class HlsSampleSource implements SampleSource {

  /** The same load events as a chunk sample source. */
  public interface EventListener extends ChunkSampleSource.EventListener {
  }

  public HlsSampleSource(HlsChunkSource chunkSource, DefaultLoadControl loadControl,
      int bufferSizeContribution, Handler eventHandler, EventListener eventListener,
      int eventSourceId, int minLoadableRetryCount) {
    throw new UnsupportedOperationException();
  }
}
