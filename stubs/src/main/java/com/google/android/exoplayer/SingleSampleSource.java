/* Stand-in for the exoplayer library's SingleSampleSource: one whole file as one sample (out-of-band subtitles). */
package com.google.android.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;

public final class SingleSampleSource implements SampleSource {

  /** Load errors of the file. */
  public interface EventListener {

    void onLoadError(int sourceId, IOException e);
  }

  public SingleSampleSource(Uri uri, DataSource dataSource, MediaFormat format) {
    throw new UnsupportedOperationException();
  }
}
