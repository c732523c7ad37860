/* Stand-in for the exoplayer library's TimeRange: a range of media time that can be seeked into. */
package com.google.android.exoplayer;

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
}
