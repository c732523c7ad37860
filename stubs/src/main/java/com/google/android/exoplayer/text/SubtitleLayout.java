/* Stand-in for the exoplayer library's SubtitleLayout: a view that keeps the cues it is given (draws nothing). */
package com.google.android.exoplayer.text;

import android.content.Context;
import android.view.View;

import java.util.List;

public final class SubtitleLayout extends View {

  private List<Cue> cues;

  public SubtitleLayout(Context context) {
    super(context);
  }

  /**
   * Only stores the cues; the library's view draws them.
   */
  public void setCues(List<Cue> cues) {
    this.cues = cues;
  }
}
