/* Stand-in for the exoplayer library's SingleSampleSource: one whole file as one sample (out-of-band subtitles). */
package com.google.android.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

/** Its one track has the given format; preparing loads the whole file. */
public final class SingleSampleSource extends SampleSource {

  /** Load errors of the file. */
  public interface EventListener {

    void onLoadError(int sourceId, IOException e);
  }

  private final Uri uri;
  private final DataSource dataSource;
  private final MediaFormat format;
  /** The file, once loaded. */
  private byte[] sample;

  public SingleSampleSource(Uri uri, DataSource dataSource, MediaFormat format) {
    this.uri = uri;
    this.dataSource = dataSource;
    this.format = format;
  }

  @Override
  protected void onPrepare() throws IOException {
    // This stub reads the whole file at once on the calling thread, with no retry and no
    // onLoadError call; the library loads it through its Loader.
    try (InputStream input = new DataSourceInputStream(dataSource, new DataSpec(uri, 0))) {
      sample = input.readAllBytes();
    }
  }

  @Override
  protected int getTrackCount() {
    return 1;
  }

  @Override
  protected MediaFormat getFormat(int track) {
    return format;
  }

  @Override
  protected byte[] getSample(int track) {
    return sample;
  }

  @Override
  protected void onRelease() {
    sample = null;
  }
}
