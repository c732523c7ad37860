/* Stand-in for the exoplayer library's HlsSampleSource: the tracks of an HlsChunkSource. */
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.chunk.ChunkSampleSource;

public final class HlsSampleSource extends ChunkSampleSource {

  /** The same load events as a chunk sample source. */
  public interface EventListener extends ChunkSampleSource.EventListener {
  }

  /**
   * This stub takes a DefaultLoadControl, where the library accepts any LoadControl.
   */
  public HlsSampleSource(HlsChunkSource chunkSource, DefaultLoadControl loadControl,
      int bufferSizeContribution, Handler eventHandler, EventListener eventListener,
      int eventSourceId, int minLoadableRetryCount) {
    super(chunkSource, loadControl, bufferSizeContribution, eventHandler, eventListener,
        eventSourceId, minLoadableRetryCount);
  }
}
