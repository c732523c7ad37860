/* Stand-in for the exoplayer library's FlvExtractor: recognises FLV. */
package com.google.android.exoplayer.extractor.flv;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

public final class FlvExtractor implements Extractor {

  private static final int HEADER_LENGTH = 9;

  /**
   * The FLV header: the signature "FLV", flags with only the audio and video bits, a data offset
   * of at least the header's length, and there a first previous-tag size of 0.
   */
  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    byte[] header = new byte[HEADER_LENGTH];
    if (!input.peekFully(header, 0, HEADER_LENGTH)
        || header[0] != 'F' || header[1] != 'L' || header[2] != 'V' || (header[4] & 0xFA) != 0) {
      return false;
    }
    int dataOffset = readInt(header, 5);
    byte[] previousTagSize = new byte[4];
    return dataOffset >= HEADER_LENGTH && input.advancePeekPosition(dataOffset - HEADER_LENGTH)
        && input.peekFully(previousTagSize, 0, 4) && readInt(previousTagSize, 0) == 0;
  }

  private static int readInt(byte[] data, int offset) {
    return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
        | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
  }
}
