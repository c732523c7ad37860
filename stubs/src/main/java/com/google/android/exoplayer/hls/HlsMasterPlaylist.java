/* Stand-in for the exoplayer library's HlsMasterPlaylist. */
package com.google.android.exoplayer.hls;

import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {

  /** From EXT-X-STREAM-INF. */
  public final List<Variant> variants;
  /** From EXT-X-MEDIA of TYPE=AUDIO that have a URI. */
  public final List<Variant> audios;
  /** From EXT-X-MEDIA of TYPE=SUBTITLES. */
  public final List<Variant> subtitles;

  public HlsMasterPlaylist(String baseUri, List<Variant> variants, List<Variant> audios,
      List<Variant> subtitles) {
    super(baseUri, TYPE_MASTER);
    this.variants = variants;
    this.audios = audios;
    this.subtitles = subtitles;
  }
}
