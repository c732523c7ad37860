/* Stand-in for the exoplayer library's Mp3Extractor: recognises MP3. */
package com.google.android.exoplayer.extractor.mp3;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

public final class Mp3Extractor implements Extractor {

  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    throw new UnsupportedOperationException();
  }
}
