/* Stand-in for the exoplayer library's TextTrackRenderer: turns subtitle files into cues. */
package com.google.android.exoplayer.text;

import android.os.Looper;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

import java.util.Arrays;
import java.util.List;

/** Its tracks are the subtitle tracks of its sources (TTML, WebVTT, SubRip, TX3G). */
public final class TextTrackRenderer extends TrackRenderer {

  private static final List<String> MIME_TYPES = Arrays.asList("application/ttml+xml",
      "text/vtt", "application/x-subrip", "application/x-quicktime-tx3g");

  public TextTrackRenderer(SampleSource[] sources, TextRenderer textRenderer,
      Looper textRendererLooper, SubtitleParser... subtitleParsers) {
    super(sources);
  }

  @Override
  protected boolean handlesTrack(MediaFormat format) {
    return MIME_TYPES.contains(format.mimeType);
  }
}
