/* Stand-in for the exoplayer library's TsExtractor: recognises MPEG transport streams. */
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

public final class TsExtractor implements Extractor {

  public TsExtractor() {
    this(new PtsTimestampAdjuster(0));
  }

  public TsExtractor(PtsTimestampAdjuster ptsTimestampAdjuster) {
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    throw new UnsupportedOperationException();
  }
}
