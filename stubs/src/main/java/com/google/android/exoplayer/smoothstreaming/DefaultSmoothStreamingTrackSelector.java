/* Stand-in for the exoplayer library's DefaultSmoothStreamingTrackSelector: picks the stream elements of one type. */
package com.google.android.exoplayer.smoothstreaming;

import android.content.Context;

import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest.StreamElement;

public final class DefaultSmoothStreamingTrackSelector {

  /** The StreamElement type selected. */
  final int streamElementType;

  private DefaultSmoothStreamingTrackSelector(int streamElementType) {
    this.streamElementType = streamElementType;
  }

  public static DefaultSmoothStreamingTrackSelector newVideoInstance(Context context,
      boolean filterVideoRepresentations, boolean filterProtectedHdContent) {
    // The context and both flags are ignored, so every video quality level is kept; the library
    // filters by them.
    return new DefaultSmoothStreamingTrackSelector(StreamElement.TYPE_VIDEO);
  }

  public static DefaultSmoothStreamingTrackSelector newAudioInstance() {
    return new DefaultSmoothStreamingTrackSelector(StreamElement.TYPE_AUDIO);
  }

  public static DefaultSmoothStreamingTrackSelector newTextInstance() {
    return new DefaultSmoothStreamingTrackSelector(StreamElement.TYPE_TEXT);
  }
}
