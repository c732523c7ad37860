/* Stand-in for the exoplayer library's AdtsExtractor: recognises ADTS AAC. */
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;
import com.google.android.exoplayer.extractor.Id3Util;

import java.io.IOException;

public final class AdtsExtractor implements Extractor {

  private static final int HEADER_LENGTH = 7;

  /**
   * An ADTS frame header after an optional ID3v2 tag: the 12-bit sync word, layer 0, a valid
   * sampling frequency index and a frame length that holds the header.
   */
  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    byte[] header = new byte[HEADER_LENGTH];
    // The library's sniff searches on for the sync word and needs several consecutive frames whose
    // lengths chain together. This stub checks only the first header.
    if (!Id3Util.peekPastId3Tag(input) || !input.peekFully(header, 0, HEADER_LENGTH)) {
      return false;
    }
    int samplingFrequencyIndex = (header[2] >> 2) & 0x0F;
    int frameLength = (header[3] & 0x03) << 11 | (header[4] & 0xFF) << 3 | (header[5] & 0xFF) >> 5;
    return (header[0] & 0xFF) == 0xFF && (header[1] & 0xF6) == 0xF0
        && samplingFrequencyIndex <= 12 && frameLength >= HEADER_LENGTH;
  }
}
