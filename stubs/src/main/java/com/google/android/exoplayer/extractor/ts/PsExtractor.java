/* Stand-in for the exoplayer library's PsExtractor: recognises MPEG program streams. */
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

public final class PsExtractor implements Extractor {

  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    throw new UnsupportedOperationException();
  }
}
