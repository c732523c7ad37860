/* Stand-in for the exoplayer library's MediaPresentationDescription: a parsed DASH manifest. */
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class MediaPresentationDescription {

  /** Milliseconds since the epoch, or -1 if not given. */
  public final long availabilityStartTime;
  /** The presentation duration in milliseconds, or -1 if not given. */
  public final long duration;
  public final boolean dynamic;
  /** Milliseconds, or -1 if not given. */
  public final long timeShiftBufferDepth;
  /** The UTCTiming element, or null. */
  public final UtcTimingElement utcTiming;

  private final List<Period> periods;

  /**
   * Keeps no minBufferTime, minUpdatePeriod or Location, which the library's manifest also holds.
   */
  public MediaPresentationDescription(long availabilityStartTime, long duration, boolean dynamic,
      long timeShiftBufferDepth, UtcTimingElement utcTiming, List<Period> periods) {
    this.availabilityStartTime = availabilityStartTime;
    this.duration = duration;
    this.dynamic = dynamic;
    this.timeShiftBufferDepth = timeShiftBufferDepth;
    this.utcTiming = utcTiming;
    this.periods = periods;
  }

  public final Period getPeriod(int index) {
    return periods.get(index);
  }
}
