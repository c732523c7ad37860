/* Stand-in for the exoplayer library's PtsTimestampAdjuster: no samples are read, so it only keeps its first timestamp. */
package com.google.android.exoplayer.extractor.ts;

public final class PtsTimestampAdjuster {

  /**
   * This stub ignores firstSampleTimestampUs. The library uses it to offset the timestamps it
   * adjusts.
   */
  public PtsTimestampAdjuster(long firstSampleTimestampUs) {
  }
}
