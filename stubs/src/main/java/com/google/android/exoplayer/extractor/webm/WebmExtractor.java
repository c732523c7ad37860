/* Stand-in for the exoplayer library's WebmExtractor: recognises WebM and Matroska. */
package com.google.android.exoplayer.extractor.webm;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

public final class WebmExtractor implements Extractor {

  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    throw new UnsupportedOperationException();
  }
}
