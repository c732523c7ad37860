/* Stand-in for the exoplayer library's DASH AdaptationSet. */
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class AdaptationSet {

  public static final int TYPE_UNKNOWN = -1;
  public static final int TYPE_VIDEO = 0;
  public static final int TYPE_AUDIO = 1;
  public static final int TYPE_TEXT = 2;

  public final int type;
  public final List<Representation> representations;
  public final List<ContentProtection> contentProtections;

  /**
   * Takes no id, unlike the library's constructor.
   */
  public AdaptationSet(int type, List<Representation> representations,
      List<ContentProtection> contentProtections) {
    this.type = type;
    this.representations = representations;
    this.contentProtections = contentProtections;
  }

  public boolean hasContentProtection() {
    return !contentProtections.isEmpty();
  }
}
