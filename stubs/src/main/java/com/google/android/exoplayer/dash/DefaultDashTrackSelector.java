/* Stand-in for the exoplayer library's DefaultDashTrackSelector: picks the adaptation sets of one type. */
package com.google.android.exoplayer.dash;

import android.content.Context;

import com.google.android.exoplayer.dash.mpd.AdaptationSet;

public final class DefaultDashTrackSelector {

  /** The AdaptationSet type selected. */
  final int adaptationSetType;
  /** Whether HD representations of protected adaptation sets are left out. */
  final boolean filterProtectedHdContent;

  private DefaultDashTrackSelector(int adaptationSetType, boolean filterProtectedHdContent) {
    this.adaptationSetType = adaptationSetType;
    this.filterProtectedHdContent = filterProtectedHdContent;
  }

  public static DefaultDashTrackSelector newVideoInstance(Context context,
      boolean filterVideoRepresentations, boolean filterProtectedHdContent) {
    // context and filterVideoRepresentations are ignored, while the library uses them to drop
    // video that the device's display or decoders cannot play.
    return new DefaultDashTrackSelector(AdaptationSet.TYPE_VIDEO, filterProtectedHdContent);
  }

  public static DefaultDashTrackSelector newAudioInstance() {
    return new DefaultDashTrackSelector(AdaptationSet.TYPE_AUDIO, false);
  }

  public static DefaultDashTrackSelector newTextInstance() {
    return new DefaultDashTrackSelector(AdaptationSet.TYPE_TEXT, false);
  }
}
