/* Stand-in for the exoplayer library's WavExtractor: recognises WAV. */
package com.google.android.exoplayer.extractor.wav;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

public final class WavExtractor implements Extractor {

  /** A RIFF header of form type "WAVE". */
  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    byte[] header = new byte[12];
    // The library also requires a supported fmt chunk. In this stub, the RIFF and WAVE tags are
    // enough.
    return input.peekFully(header, 0, header.length)
        && "RIFF".equals(new String(header, 0, 4, "US-ASCII"))
        && "WAVE".equals(new String(header, 8, 4, "US-ASCII"));
  }
}
