/* Stand-in for the exoplayer library's Smooth Streaming manifest parser. */
package com.google.android.exoplayer.smoothstreaming;

import com.google.android.exoplayer.util.ManifestParser;

import java.io.IOException;
import java.io.InputStream;

public class SmoothStreamingManifestParser implements ManifestParser<SmoothStreamingManifest> {

  @Override
  public SmoothStreamingManifest parse(String connectionUrl, InputStream inputStream)
      throws IOException {
    throw new UnsupportedOperationException();
  }
}
