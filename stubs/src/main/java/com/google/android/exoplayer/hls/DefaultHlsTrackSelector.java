/* Stand-in for the exoplayer library's DefaultHlsTrackSelector: picks variants, audio or subtitle renditions. */
package com.google.android.exoplayer.hls;

import android.content.Context;

public final class DefaultHlsTrackSelector {

  static final int TYPE_DEFAULT = 0;
  static final int TYPE_AUDIO = 1;
  static final int TYPE_SUBTITLE = 2;

  final int type;

  private DefaultHlsTrackSelector(int type) {
    this.type = type;
  }

  /** The variants of a master playlist, or a media playlist as one variant. */
  public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
    // The context is ignored, so every variant is kept, unlike the library, which filters variants
    // by what the device can play.
    return new DefaultHlsTrackSelector(TYPE_DEFAULT);
  }

  public static DefaultHlsTrackSelector newAudioInstance() {
    return new DefaultHlsTrackSelector(TYPE_AUDIO);
  }

  public static DefaultHlsTrackSelector newSubtitleInstance() {
    return new DefaultHlsTrackSelector(TYPE_SUBTITLE);
  }
}
