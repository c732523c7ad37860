/* Stand-in for the exoplayer library's FrameworkSampleSource: the platform extractor path, which the stand-in can't read. */
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

/**
 * Preparing always fails in this stub; the library reads tracks through the platform's
 * MediaExtractor.
 */
public final class FrameworkSampleSource extends SampleSource {

  public FrameworkSampleSource(Context context, Uri uri, Map<String, String> headers) {
  }

  @Override
  protected void onPrepare() throws IOException {
    throw new IOException("The stand-in has no platform extractor.");
  }

  @Override
  protected int getTrackCount() {
    return 0;
  }

  @Override
  protected MediaFormat getFormat(int track) {
    return null;
  }
}
