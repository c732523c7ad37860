/* Stand-in for the exoplayer library's HlsChunkSource: loads the media playlist of the variant or rendition it picks. */
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;

public class HlsChunkSource {

  public static final int ADAPTIVE_MODE_NONE = 0;
  public static final int ADAPTIVE_MODE_SPLICE = 1;
  public static final int ADAPTIVE_MODE_ABRUPT = 3;

  /** Reports the seekable range of the stream. */
  public interface EventListener {

    void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
  }

  public HlsChunkSource(boolean isMaster, DataSource dataSource, HlsPlaylist playlist,
      DefaultHlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter,
      PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode,
      Handler eventHandler, EventListener eventListener, int eventSourceId) {
    throw new UnsupportedOperationException();
  }

  public HlsChunkSource(boolean isMaster, DataSource dataSource, HlsPlaylist playlist,
      DefaultHlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter,
      PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode,
      Handler eventHandler, EventListener eventListener, int eventSourceId,
      int minBufferDurationToSwitchUpMs, int maxBufferDurationToSwitchDownMs,
      int startingBitrate) {
    throw new UnsupportedOperationException();
  }
}
