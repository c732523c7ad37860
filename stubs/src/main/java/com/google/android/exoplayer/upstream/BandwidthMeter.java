/* Stand-in for the exoplayer library's BandwidthMeter: estimates bandwidth from the transfers that data sources report to it. */
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {

  /** Returned by {@link #getBitrateEstimate()} before any estimate exists. */
  long NO_ESTIMATE = -1;

  /** Receives each bandwidth sample. */
  interface EventListener {

    void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);
  }

  /** The estimated bitrate in bits per second, or NO_ESTIMATE. */
  long getBitrateEstimate();

  /** A data source given this meter has opened a transfer. */
  void onTransferStart();

  /** A data source given this meter has read bytes of an open transfer. */
  void onBytesTransferred(int bytes);

  /** A data source given this meter has closed a transfer. */
  void onTransferEnd();
}
