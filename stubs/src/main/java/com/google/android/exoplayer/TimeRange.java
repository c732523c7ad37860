/* Stand-in for the exoplayer library's TimeRange: a range of media time that can be seeked into. */
package com.google.android.exoplayer;

import android.os.SystemClock;

public interface TimeRange {

  /**
   * Puts the bounds in milliseconds into out[0] (start) and out[1] (end); with a null out, into a
   * new array. Returns the array filled.
   */
  long[] getCurrentBoundsMs(long[] out);

  /** A range that does not move. */
  final class StaticTimeRange implements TimeRange {

    private final long startTimeUs;
    private final long endTimeUs;

    public StaticTimeRange(long startTimeUs, long endTimeUs) {
      this.startTimeUs = startTimeUs;
      this.endTimeUs = endTimeUs;
    }

    @Override
    public long[] getCurrentBoundsMs(long[] out) {
      if (out == null || out.length < 2) {
        out = new long[2];
      }
      out[0] = startTimeUs / 1000;
      out[1] = endTimeUs / 1000;
      return out;
    }
  }

  /**
   * The live window of a dynamic manifest, moving with the clock: it ends liveEdgeLatencyMs
   * before the live edge and reaches timeShiftBufferDepthMs back from the live edge (back to the
   * start of the stream when the depth is unknown, -1).
   */
  final class DynamicTimeRange implements TimeRange {

    private final long availabilityStartTimeMs;
    private final long timeShiftBufferDepthMs;
    private final long elapsedRealtimeOffsetMs;
    private final long liveEdgeLatencyMs;

    /** elapsedRealtimeOffsetMs: server time less elapsedRealtime; 0 means the device clock. */
    public DynamicTimeRange(long availabilityStartTimeMs, long timeShiftBufferDepthMs,
        long elapsedRealtimeOffsetMs, long liveEdgeLatencyMs) {
      this.availabilityStartTimeMs = availabilityStartTimeMs;
      this.timeShiftBufferDepthMs = timeShiftBufferDepthMs;
      this.elapsedRealtimeOffsetMs = elapsedRealtimeOffsetMs;
      this.liveEdgeLatencyMs = liveEdgeLatencyMs;
    }

    @Override
    public long[] getCurrentBoundsMs(long[] out) {
      if (out == null || out.length < 2) {
        out = new long[2];
      }
      long nowMs = elapsedRealtimeOffsetMs != 0
          ? SystemClock.elapsedRealtime() + elapsedRealtimeOffsetMs : System.currentTimeMillis();
      long liveEdgeMs = nowMs - availabilityStartTimeMs;
      out[0] = timeShiftBufferDepthMs < 0 ? 0 : Math.max(0, liveEdgeMs - timeShiftBufferDepthMs);
      out[1] = Math.max(0, liveEdgeMs - liveEdgeLatencyMs);
      return out;
    }
  }
}
