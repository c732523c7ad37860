/* Stand-in for the exoplayer library's WebmExtractor: recognises WebM and Matroska. */
package com.google.android.exoplayer.extractor.webm;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;

import java.io.IOException;

public final class WebmExtractor implements Extractor {

  private static final long ID_EBML = 0x1A45DFA3;
  private static final long ID_DOC_TYPE = 0x4282;
  /** The largest EBML header and DocType that are looked at. */
  private static final long MAX_HEADER_SIZE = 1024;

  /** An EBML header whose DocType element is "webm" or "matroska". */
  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    byte[] scratch = new byte[8];
    if (readElementId(input, scratch) != ID_EBML) {
      return false;
    }
    long headerSize = readVarint(input, scratch, true);
    if (headerSize < 0 || headerSize > MAX_HEADER_SIZE) {
      return false;
    }
    long position = 0;
    while (position < headerSize) {
      long id = readElementId(input, scratch);
      int idLength = varintLength(scratch[0]);
      long size = readVarint(input, scratch, true);
      if (id < 0 || size < 0 || size > MAX_HEADER_SIZE) {
        return false;
      }
      position += idLength + varintLength(scratch[0]) + size;
      if (id == ID_DOC_TYPE) {
        byte[] docType = new byte[(int) size];
        if (!input.peekFully(docType, 0, docType.length)) {
          return false;
        }
        String name = new String(docType, "US-ASCII").trim();
        return "webm".equals(name) || "matroska".equals(name);
      }
      if (!input.advancePeekPosition((int) size)) {
        return false;
      }
    }
    return false;
  }

  private static long readElementId(ExtractorInput input, byte[] scratch) throws IOException {
    return readVarint(input, scratch, false);
  }

  /**
   * Reads a variable-length integer into scratch (its first byte stays at scratch[0]) and returns
   * its value, without its length marker if removeMarker; -1 if it is invalid or the input ends.
   */
  private static long readVarint(ExtractorInput input, byte[] scratch, boolean removeMarker)
      throws IOException {
    if (!input.peekFully(scratch, 0, 1)) {
      return -1;
    }
    int length = varintLength(scratch[0]);
    if (length > 8 || !input.peekFully(scratch, 1, length - 1)) {
      return -1;
    }
    long value = scratch[0] & 0xFF;
    if (removeMarker) {
      value &= 0xFF >> length;
    }
    for (int i = 1; i < length; i++) {
      value = value << 8 | (scratch[i] & 0xFF);
    }
    return value;
  }

  /** The length given by the leading zero bits of a variable-length integer's first byte; 9 for 0. */
  private static int varintLength(byte firstByte) {
    return Integer.numberOfLeadingZeros(firstByte & 0xFF) - 23;
  }
}
