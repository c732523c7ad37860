/* Stand-in for the exoplayer library's subtitles of timed cues: the Subtitle that the parsers build. */
package com.google.android.exoplayer.text;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class TimedCueSubtitle implements Subtitle {

  private final List<Cue> cues = new ArrayList<>();
  private final List<long[]> cueTimesUs = new ArrayList<>();
  private final TreeSet<Long> eventTimesUs = new TreeSet<>();
  private long[] sortedEventTimesUs;

  /** Adds a cue, in file order, shown from startTimeUs up to endTimeUs (Long.MAX_VALUE: no end). */
  public void addCue(Cue cue, long startTimeUs, long endTimeUs) {
    cues.add(cue);
    cueTimesUs.add(new long[] {startTimeUs, endTimeUs});
    eventTimesUs.add(startTimeUs);
    eventTimesUs.add(endTimeUs);
    sortedEventTimesUs = null;
  }

  @Override
  public int getEventTimeCount() {
    return eventTimesUs.size();
  }

  @Override
  public long getEventTime(int index) {
    if (sortedEventTimesUs == null) {
      sortedEventTimesUs = new long[eventTimesUs.size()];
      int i = 0;
      for (long timeUs : eventTimesUs) {
        sortedEventTimesUs[i++] = timeUs;
      }
    }
    return sortedEventTimesUs[index];
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    List<Cue> shown = new ArrayList<>();
    for (int i = 0; i < cues.size(); i++) {
      long[] times = cueTimesUs.get(i);
      if (times[0] <= timeUs && timeUs < times[1]) {
        shown.add(cues.get(i));
      }
    }
    return shown;
  }
}
