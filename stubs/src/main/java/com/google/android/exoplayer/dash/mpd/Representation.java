/* Stand-in for the exoplayer library's DASH Representation: here only its format. */
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.chunk.Format;

public class Representation {

  /** id, bandwidth, size, mimeType, codecs, lang, sampling rate and channels. */
  public final Format format;

  /**
   * Keeps no segment index or base URL, unlike the library's Representation.
   */
  public Representation(Format format) {
    this.format = format;
  }
}
