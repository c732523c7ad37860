/* Stand-in for the exoplayer library's OggExtractor: recognises Ogg. */
package com.google.android.exoplayer.extractor.ogg;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

public final class OggExtractor implements Extractor {

  /** An Ogg page header: the capture pattern "OggS" and stream structure version 0. */
  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    byte[] header = new byte[5];
    return input.peekFully(header, 0, header.length) && header[0] == 'O' && header[1] == 'g'
        && header[2] == 'g' && header[3] == 'S' && header[4] == 0;
  }
}
