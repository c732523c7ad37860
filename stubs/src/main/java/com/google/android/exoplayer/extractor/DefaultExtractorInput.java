/* Stand-in for the exoplayer library's DefaultExtractorInput: peeking over an open DataSource. */
package com.google.android.exoplayer.extractor;

import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;
import java.util.Arrays;

/**
 * This stub only peeks. Unlike the library, it has no read, skip or position queries, so the read
 * position stays where the source was opened.
 */
public final class DefaultExtractorInput implements ExtractorInput {

  private final DataSource dataSource;
  /** The bytes left in the source from the read position, or -1 if unknown. */
  private final long remainingLength;

  /** Every byte read from the source so far; a reset peeks them again without reading. */
  private byte[] peekBuffer = new byte[4096];
  private int peekBufferLength;
  private int peekPosition;

  /**
   * @param dataSource an open source; its read may return fewer bytes than asked, or -1 at its end
   *     (also for a request that runs past the end).
   * @param position the source's position.
   * @param length the source's whole length, or -1 if unknown.
   */
  public DefaultExtractorInput(DataSource dataSource, long position, long length) {
    this.dataSource = dataSource;
    remainingLength = length < 0 ? -1 : length - position;
  }

  @Override
  public boolean peekFully(byte[] target, int offset, int length) throws IOException {
    if (!readToPeekBuffer(peekPosition + length)) {
      return false;
    }
    System.arraycopy(peekBuffer, peekPosition, target, offset, length);
    peekPosition += length;
    return true;
  }

  @Override
  public boolean advancePeekPosition(int length) throws IOException {
    if (!readToPeekBuffer(peekPosition + length)) {
      return false;
    }
    peekPosition += length;
    return true;
  }

  @Override
  public void resetPeekPosition() {
    peekPosition = 0;
  }

  /** Reads from the source until the peek buffer holds end bytes; false if the input ends first. */
  private boolean readToPeekBuffer(int end) throws IOException {
    if (end < 0 || (remainingLength != -1 && end > remainingLength)) {
      return false;
    }
    if (end > peekBuffer.length) {
      peekBuffer = Arrays.copyOf(peekBuffer, Math.max(end, peekBuffer.length * 2));
    }
    while (peekBufferLength < end) {
      int bytesRead = dataSource.read(peekBuffer, peekBufferLength, end - peekBufferLength);
      if (bytesRead == -1) {
        return false;
      }
      peekBufferLength += bytesRead;
    }
    return true;
  }
}
