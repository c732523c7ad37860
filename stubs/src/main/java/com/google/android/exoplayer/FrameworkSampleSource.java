/* Stand-in for the exoplayer library's FrameworkSampleSource: the platform extractor path, which the stand-in can't read. */
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public final class FrameworkSampleSource implements SampleSource {

  public FrameworkSampleSource(Context context, Uri uri, Map<String, String> headers) {
    throw new UnsupportedOperationException();
  }
}
