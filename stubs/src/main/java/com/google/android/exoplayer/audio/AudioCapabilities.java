/* Stand-in for the exoplayer library's AudioCapabilities: the stand-in device has plain PCM output only. */
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {

  private AudioCapabilities() {}

  /**
   * Ignores context, unlike the library, which reads the HDMI audio plug intent from it.
   */
  public static AudioCapabilities getCapabilities(Context context) {
    return new AudioCapabilities();
  }
}
