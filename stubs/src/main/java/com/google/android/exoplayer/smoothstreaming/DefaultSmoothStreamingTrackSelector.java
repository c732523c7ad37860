/* Stand-in for the exoplayer library's DefaultSmoothStreamingTrackSelector: picks the stream elements of one type. */
package com.google.android.exoplayer.smoothstreaming;

import android.content.Context;

public final class DefaultSmoothStreamingTrackSelector {

  private DefaultSmoothStreamingTrackSelector() {}

  public static DefaultSmoothStreamingTrackSelector newVideoInstance(Context context,
      boolean filterVideoRepresentations, boolean filterProtectedHdContent) {
    throw new UnsupportedOperationException();
  }

  public static DefaultSmoothStreamingTrackSelector newAudioInstance() {
    throw new UnsupportedOperationException();
  }

  public static DefaultSmoothStreamingTrackSelector newTextInstance() {
    throw new UnsupportedOperationException();
  }
}
