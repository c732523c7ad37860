/* Stand-in for the exoplayer library's DefaultExtractorInput: peeking over an open DataSource. */
package com.google.android.exoplayer.extractor;

import com.google.android.exoplayer.upstream.DataSource;

public final class DefaultExtractorInput implements ExtractorInput {

  public DefaultExtractorInput(DataSource dataSource, long position, long length) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void resetPeekPosition() {
    throw new UnsupportedOperationException();
  }
}
