/* Stand-in for the exoplayer library's HLS Variant: a variant stream or a rendition of a master playlist. */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Format;

public final class Variant {

  /** The media playlist's URL, resolved against the master playlist's. */
  public final String url;
  /**
   * A variant: id, bitrate (BANDWIDTH), width and height (RESOLUTION), codecs (CODECS). A
   * rendition: id (NAME) and language (LANGUAGE).
   */
  public final Format format;

  public Variant(String url, Format format) {
    this.url = url;
    this.format = format;
  }
}
