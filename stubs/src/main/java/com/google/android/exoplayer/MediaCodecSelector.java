/* Stand-in for the exoplayer library's MediaCodecSelector: there are no codecs in the stand-in. */
package com.google.android.exoplayer;

public interface MediaCodecSelector {

  /**
   * This default picks nothing, unlike the library's, which looks up the platform's decoders.
   */
  MediaCodecSelector DEFAULT = new MediaCodecSelector() {};
}
