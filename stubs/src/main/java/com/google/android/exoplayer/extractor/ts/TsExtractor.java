/* Stand-in for the exoplayer library's TsExtractor: recognises MPEG transport streams. */
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

public final class TsExtractor implements Extractor {

  private static final int PACKET_LENGTH = 188;
  private static final byte SYNC_BYTE = 0x47;
  private static final int SNIFF_PACKET_COUNT = 5;

  public TsExtractor() {
    this(new PtsTimestampAdjuster(0));
  }

  /**
   * This stub ignores the adjuster. The library applies it to the stream's timestamps.
   */
  public TsExtractor(PtsTimestampAdjuster ptsTimestampAdjuster) {
  }

  /** The sync byte at the start of each of the first packets. */
  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    byte[] syncByte = new byte[1];
    for (int packet = 0; packet < SNIFF_PACKET_COUNT; packet++) {
      if ((packet > 0 && !input.advancePeekPosition(PACKET_LENGTH - 1))
          || !input.peekFully(syncByte, 0, 1) || syncByte[0] != SYNC_BYTE) {
        return false;
      }
    }
    return true;
  }
}
