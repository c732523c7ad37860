/* Stand-in for the exoplayer library's DataSource: a source of bytes opened on a DataSpec. */
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {

  /** Opens the source; returns the number of bytes that can be read, or -1 if unknown. */
  long open(DataSpec dataSpec) throws IOException;

  void close() throws IOException;

  /** Reads up to readLength bytes; returns -1 at the end of the data. */
  int read(byte[] buffer, int offset, int readLength) throws IOException;
}
