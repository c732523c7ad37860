/* Stand-in for the exoplayer library's DataSourceInputStream: an InputStream over a DataSource. */
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reading after close throws IOException here, where the library's class fails a state assertion
 * with IllegalStateException instead.
 */
public final class DataSourceInputStream extends InputStream {

  private final DataSource dataSource;
  private final DataSpec dataSpec;
  private final byte[] singleByte = new byte[1];

  private boolean opened;
  private boolean closed;

  /** The source is opened on the first read. */
  public DataSourceInputStream(DataSource dataSource, DataSpec dataSpec) {
    this.dataSource = dataSource;
    this.dataSpec = dataSpec;
  }

  @Override
  public int read() throws IOException {
    int bytesRead = read(singleByte, 0, 1);
    return bytesRead == -1 ? -1 : singleByte[0] & 0xFF;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    if (closed) {
      throw new IOException("Stream closed");
    }
    if (!opened) {
      dataSource.open(dataSpec);
      opened = true;
    }
    if (length == 0) {
      return 0;
    }
    int bytesRead = dataSource.read(buffer, offset, length);
    return bytesRead < 0 ? -1 : bytesRead;
  }

  @Override
  public void close() throws IOException {
    if (!closed) {
      closed = true;
      if (opened) {
        dataSource.close();
      }
    }
  }
}
