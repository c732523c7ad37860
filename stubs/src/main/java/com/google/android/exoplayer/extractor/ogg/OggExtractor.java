/* Stand-in for the exoplayer library's OggExtractor: recognises Ogg. */
package com.google.android.exoplayer.extractor.ogg;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

public final class OggExtractor implements Extractor {

  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    throw new UnsupportedOperationException();
  }
}
