/* Stand-in for the exoplayer library's Eia608TrackRenderer: closed captions carried in the video stream. */
package com.google.android.exoplayer.text.eia608;

import android.os.Looper;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.TextRenderer;

public final class Eia608TrackRenderer extends TrackRenderer {

  /**
   * textRenderer and textRendererLooper are ignored, so unlike the library no captions are ever
   * delivered.
   */
  public Eia608TrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {
    super(source);
  }

  @Override
  protected boolean handlesTrack(MediaFormat format) {
    return "application/eia-608".equals(format.mimeType);
  }
}
