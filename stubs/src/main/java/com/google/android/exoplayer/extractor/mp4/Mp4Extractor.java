/* Stand-in for the exoplayer library's Mp4Extractor: recognises MP4 that is not fragmented. */
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

public final class Mp4Extractor implements Extractor {

  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    return Mp4Sniffer.sniff(input) == Mp4Sniffer.PLAIN;
  }
}
