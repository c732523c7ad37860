/* Stand-in for the exoplayer library's DefaultHttpDataSource: http(s) through HttpURLConnection. */
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public class DefaultHttpDataSource implements UriDataSource {

  public DefaultHttpDataSource(String userAgent, BandwidthMeter bandwidthMeter) {
    throw new UnsupportedOperationException();
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void close() throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    throw new UnsupportedOperationException();
  }
}
