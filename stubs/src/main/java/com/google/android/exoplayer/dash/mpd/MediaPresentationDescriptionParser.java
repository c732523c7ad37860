/* Stand-in for the exoplayer library's MPD parser. */
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.util.ManifestParser;

import java.io.IOException;
import java.io.InputStream;

public class MediaPresentationDescriptionParser
    implements ManifestParser<MediaPresentationDescription> {

  @Override
  public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream)
      throws IOException {
    throw new UnsupportedOperationException();
  }
}
