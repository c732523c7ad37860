/* Stand-in for the exoplayer library's Extractor: here only the recognition of its container format. */
package com.google.android.exoplayer.extractor;

import java.io.IOException;

/**
 * The library's Extractor also has init, read and seek.
 */
public interface Extractor {

  /** Whether the input starts with this extractor's format. Peeks only. */
  boolean sniff(ExtractorInput input) throws IOException, InterruptedException;
}
