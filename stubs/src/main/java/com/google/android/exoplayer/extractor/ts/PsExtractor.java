/* Stand-in for the exoplayer library's PsExtractor: recognises MPEG program streams. */
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

public final class PsExtractor implements Extractor {

  private static final int PACK_HEADER_LENGTH = 14;

  /**
   * An MPEG-2 pack header (start code 00 00 01 BA, its marker bits) followed, after its stuffing
   * bytes, by the next start code prefix 00 00 01.
   */
  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    byte[] header = new byte[PACK_HEADER_LENGTH];
    if (!input.peekFully(header, 0, PACK_HEADER_LENGTH) || !isStartCode(header, 0)
        || (header[3] & 0xFF) != 0xBA || (header[4] & 0xC4) != 0x44) {
      return false;
    }
    byte[] nextStartCode = new byte[3];
    return input.advancePeekPosition(header[13] & 0x07)
        && input.peekFully(nextStartCode, 0, 3) && isStartCode(nextStartCode, 0);
  }

  private static boolean isStartCode(byte[] data, int offset) {
    return data[offset] == 0 && data[offset + 1] == 0 && data[offset + 2] == 1;
  }
}
