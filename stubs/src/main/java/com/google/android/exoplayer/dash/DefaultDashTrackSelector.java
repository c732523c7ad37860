/* Stand-in for the exoplayer library's DefaultDashTrackSelector: picks the adaptation sets of one type. */
package com.google.android.exoplayer.dash;

import android.content.Context;

public final class DefaultDashTrackSelector {

  private DefaultDashTrackSelector() {}

  public static DefaultDashTrackSelector newVideoInstance(Context context,
      boolean filterVideoRepresentations, boolean filterProtectedHdContent) {
    throw new UnsupportedOperationException();
  }

  public static DefaultDashTrackSelector newAudioInstance() {
    throw new UnsupportedOperationException();
  }

  public static DefaultDashTrackSelector newTextInstance() {
    throw new UnsupportedOperationException();
  }
}
