/* Stand-in for the exoplayer library's FormatEvaluator: picks the format to use among several. */
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.upstream.BandwidthMeter;

public interface FormatEvaluator {

  /** The format to load among formats. */
  Format evaluate(Format[] formats);

  /** The highest format whose bitrate is at most maxBitrate, else the lowest. */
  static Format select(Format[] formats, long maxBitrate) {
    Format highest = null;
    Format lowest = formats[0];
    for (Format format : formats) {
      if (format.bitrate <= maxBitrate && (highest == null || format.bitrate > highest.bitrate)) {
        highest = format;
      }
      if (format.bitrate < lowest.bitrate) {
        lowest = format;
      }
    }
    return highest != null ? highest : lowest;
  }

  /** Always the first format. */
  final class FixedEvaluator implements FormatEvaluator {

    @Override
    public Format evaluate(Format[] formats) {
      return formats[0];
    }
  }

  /**
   * The highest format within bandwidthFraction of the meter's estimate; maxInitialBitrate while
   * the meter has no estimate.
   */
  final class AdaptiveEvaluator implements FormatEvaluator {

    private final BandwidthMeter bandwidthMeter;
    private final int maxInitialBitrate;
    private final float bandwidthFraction;

    public AdaptiveEvaluator(BandwidthMeter bandwidthMeter, int maxInitialBitrate,
        int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs,
        int minDurationToRetainAfterDiscardMs, float bandwidthFraction) {
      // The three duration arguments are ignored, while the library uses them to hold or drop
      // quality against the buffered duration.
      this.bandwidthMeter = bandwidthMeter;
      this.maxInitialBitrate = maxInitialBitrate;
      this.bandwidthFraction = bandwidthFraction;
    }

    @Override
    public Format evaluate(Format[] formats) {
      long estimate = bandwidthMeter.getBitrateEstimate();
      return select(formats, estimate == BandwidthMeter.NO_ESTIMATE ? maxInitialBitrate
          : (long) (estimate * bandwidthFraction));
    }
  }
}
