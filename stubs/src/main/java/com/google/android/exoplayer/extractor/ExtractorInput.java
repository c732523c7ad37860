/* Stand-in for the exoplayer library's ExtractorInput: input that can be peeked and peeked again. */
package com.google.android.exoplayer.extractor;

public interface ExtractorInput {

  /** The next peek starts again from the read position. */
  void resetPeekPosition();
}
