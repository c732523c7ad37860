/* Stand-in helper of the exoplayer library's MP3 and ADTS extractors: steps over the ID3v2 tag that may start the stream. */
package com.google.android.exoplayer.extractor;

import java.io.IOException;

public final class Id3Util {

  private static final int HEADER_LENGTH = 10;
  private static final int FOOTER_FLAG = 0x10;

  private Id3Util() {}

  /**
   * Moves the peek position past an ID3v2 tag at the start of input, or back to the start if there
   * is none; false if the input ends inside the tag.
   */
  public static boolean peekPastId3Tag(ExtractorInput input) throws IOException {
    byte[] header = peekId3Header(input);
    if (header != null) {
      int tagLength = syncsafeInt(header, 6) + ((header[5] & FOOTER_FLAG) != 0 ? HEADER_LENGTH : 0);
      return input.advancePeekPosition(tagLength);
    }
    input.resetPeekPosition();
    return true;
  }

  /**
   * Peeks the 10-byte header of an ID3v2 tag at the start of input; null if the input does not
   * start with one (the peek position is then past what was peeked).
   */
  public static byte[] peekId3Header(ExtractorInput input) throws IOException {
    byte[] header = new byte[HEADER_LENGTH];
    return input.peekFully(header, 0, HEADER_LENGTH)
        && header[0] == 'I' && header[1] == 'D' && header[2] == '3' ? header : null;
  }

  /** The 28-bit value of the four 7-bit bytes at offset, as ID3v2 sizes are written. */
  public static int syncsafeInt(byte[] data, int offset) {
    return (data[offset] & 0x7F) << 21 | (data[offset + 1] & 0x7F) << 14
        | (data[offset + 2] & 0x7F) << 7 | (data[offset + 3] & 0x7F);
  }
}
