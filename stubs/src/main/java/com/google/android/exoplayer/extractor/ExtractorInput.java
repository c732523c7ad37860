/* Stand-in for the exoplayer library's ExtractorInput: input that can be peeked and peeked again. */
package com.google.android.exoplayer.extractor;

import java.io.IOException;

/**
 * In the library, the three-argument peekFully and advancePeekPosition return nothing and throw
 * EOFException at the end of input.
 */
public interface ExtractorInput {

  /**
   * Copies the next length bytes from the peek position into target and moves the peek position
   * past them; false, with nothing copied, if the input ends first.
   */
  boolean peekFully(byte[] target, int offset, int length) throws IOException;

  /** Moves the peek position on by length bytes; false, without moving, if the input ends first. */
  boolean advancePeekPosition(int length) throws IOException;

  /** The next peek starts again from the read position. */
  void resetPeekPosition();
}
