/* Stand-in for the exoplayer library's HlsMediaPlaylist. */
package com.google.android.exoplayer.hls;

import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {

  /** A media segment. */
  public static final class Segment {

    /** Resolved against the playlist's URL. */
    public final String url;
    /** From EXTINF. */
    public final double durationSecs;
    public final long startTimeUs;

    public Segment(String url, double durationSecs, long startTimeUs) {
      this.url = url;
      this.durationSecs = durationSecs;
      this.startTimeUs = startTimeUs;
    }
  }

  public final List<Segment> segments;
  /** False once EXT-X-ENDLIST is seen. */
  public final boolean live;
  /** The sum of the segment durations. */
  public final long durationUs;

  public HlsMediaPlaylist(String baseUri, List<Segment> segments, boolean live, long durationUs) {
    super(baseUri, TYPE_MEDIA);
    this.segments = segments;
    this.live = live;
    this.durationUs = durationUs;
  }
}
