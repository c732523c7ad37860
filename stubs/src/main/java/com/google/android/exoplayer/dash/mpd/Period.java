/* Stand-in for the exoplayer library's DASH Period. */
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class Period {

  public final List<AdaptationSet> adaptationSets;

  /**
   * Takes no id or start time, unlike the library's Period.
   */
  public Period(List<AdaptationSet> adaptationSets) {
    this.adaptationSets = adaptationSets;
  }
}
