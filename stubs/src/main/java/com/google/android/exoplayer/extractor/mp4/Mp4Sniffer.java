/* Stand-in helper of the exoplayer library's MP4 extractors: tells plain from fragmented MP4 by the boxes at the start. */
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

final class Mp4Sniffer {

  static final int NOT_MP4 = 0;
  static final int PLAIN = 1;
  static final int FRAGMENTED = 2;

  /** How far into the input boxes are looked at. */
  private static final int SEARCH_LENGTH = 4096;

  private static final int TYPE_FTYP = 0x66747970;
  private static final int TYPE_STYP = 0x73747970;
  private static final int TYPE_MOOV = 0x6D6F6F76;
  private static final int TYPE_MOOF = 0x6D6F6F66;
  private static final int TYPE_MVEX = 0x6D766578;

  private Mp4Sniffer() {}

  /**
   * FRAGMENTED for an ftyp, styp or moov box first and then a moof box or a moov holding an mvex
   * box; PLAIN for an ftyp or moov box first and neither of those in the boxes that follow within
   * the search length; else NOT_MP4.
   */
  static int sniff(ExtractorInput input) throws IOException {
    byte[] header = new byte[16];
    long position = 0;
    int firstType = 0;
    while (position < SEARCH_LENGTH && input.peekFully(header, 0, 8)) {
      long size = readInt(header, 0) & 0xFFFFFFFFL;
      int type = readInt(header, 4);
      int headerSize = 8;
      if (size == 1) {
        if (!input.peekFully(header, 8, 8)) {
          break;
        }
        size = (long) readInt(header, 8) << 32 | (readInt(header, 12) & 0xFFFFFFFFL);
        headerSize = 16;
      } else if (size == 0) {
        size = Long.MAX_VALUE;
      }
      if (size < headerSize) {
        return NOT_MP4;
      }
      // Unlike the library, this stub does not check the brands listed in the ftyp box.
      if (position == 0) {
        if (type != TYPE_FTYP && type != TYPE_STYP && type != TYPE_MOOV) {
          return NOT_MP4;
        }
        firstType = type;
      }
      if (type == TYPE_MOOF || type == TYPE_MVEX) {
        return FRAGMENTED;
      }
      if (type == TYPE_MOOV) {
        position += headerSize;
        continue;
      }
      if (size > SEARCH_LENGTH - position
          || !input.advancePeekPosition((int) (size - headerSize))) {
        break;
      }
      position += size;
    }
    return firstType == TYPE_FTYP || firstType == TYPE_MOOV ? PLAIN : NOT_MP4;
  }

  private static int readInt(byte[] data, int offset) {
    return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
        | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
  }
}
