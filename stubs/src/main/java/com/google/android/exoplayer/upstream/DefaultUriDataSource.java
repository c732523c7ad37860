/* Stand-in for the exoplayer library's DefaultUriDataSource: file and http(s) URIs. */
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;

public final class DefaultUriDataSource implements UriDataSource {

  public DefaultUriDataSource(Context context, String userAgent) {
    this(context, null, userAgent);
  }

  public DefaultUriDataSource(Context context, BandwidthMeter bandwidthMeter, String userAgent) {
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
