/* Stand-in for the exoplayer library's DataSourceInputStream: an InputStream over a DataSource. */
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class DataSourceInputStream extends InputStream {

  public DataSourceInputStream(DataSource dataSource, DataSpec dataSpec) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int read() throws IOException {
    throw new UnsupportedOperationException();
  }
}
