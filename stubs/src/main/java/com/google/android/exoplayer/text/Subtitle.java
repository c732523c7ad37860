/* Stand-in for the exoplayer library's Subtitle: timed cues. */
package com.google.android.exoplayer.text;

import java.util.List;

/**
 * Lacks the library's getNextEventTimeIndex and getLastEventTime.
 */
public interface Subtitle {

  /** The number of times at which the cues change. */
  int getEventTimeCount();

  /** The index-th time, in microseconds, at which the cues change; ascending. */
  long getEventTime(int index);

  /** The cues shown at timeUs; an empty list if none. */
  List<Cue> getCues(long timeUs);
}
