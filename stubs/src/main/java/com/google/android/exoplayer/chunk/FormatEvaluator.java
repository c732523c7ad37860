/* Stand-in for the exoplayer library's FormatEvaluator: picks the format to use among several. */
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.upstream.BandwidthMeter;

public interface FormatEvaluator {

  /** Always the first format. */
  final class FixedEvaluator implements FormatEvaluator {
  }

  /** The highest format that the bandwidth estimate allows. */
  final class AdaptiveEvaluator implements FormatEvaluator {

    public AdaptiveEvaluator(BandwidthMeter bandwidthMeter, int maxInitialBitrate,
        int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs,
        int minDurationToRetainAfterDiscardMs, float bandwidthFraction) {
      throw new UnsupportedOperationException();
    }
  }
}
