/* Stand-in for the exoplayer library's DefaultHlsTrackSelector: picks variants, audio or subtitle renditions. */
package com.google.android.exoplayer.hls;

import android.content.Context;

public final class DefaultHlsTrackSelector {

  private DefaultHlsTrackSelector() {}

  public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
    throw new UnsupportedOperationException();
  }

  public static DefaultHlsTrackSelector newAudioInstance() {
    throw new UnsupportedOperationException();
  }

  public static DefaultHlsTrackSelector newSubtitleInstance() {
    throw new UnsupportedOperationException();
  }
}
