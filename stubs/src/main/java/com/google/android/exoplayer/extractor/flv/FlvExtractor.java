/* Stand-in for the exoplayer library's FlvExtractor: recognises FLV. */
package com.google.android.exoplayer.extractor.flv;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

public final class FlvExtractor implements Extractor {

  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    throw new UnsupportedOperationException();
  }
}
