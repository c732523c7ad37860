/* Stand-in for the exoplayer library's DefaultBandwidthMeter: estimates from the transfers of its data sources. */
package com.google.android.exoplayer.upstream;

import android.os.Handler;

import com.google.android.exoplayer.util.Clock;
import com.google.android.exoplayer.util.SystemClock;

import java.util.ArrayDeque;

public class DefaultBandwidthMeter implements BandwidthMeter {

  /** The number of samples kept when no maxWeight is given. */
  public static final int DEFAULT_MAX_WEIGHT = 2000;

  private final Handler eventHandler;
  private final EventListener eventListener;
  private final Clock clock;
  private final int maxWeight;
  /** The recent samples, oldest first, each {bytes, elapsedMs}. */
  private final ArrayDeque<long[]> samples = new ArrayDeque<>();

  private long sampledBytes;
  private long sampledMs;
  private int openTransfers;
  private long sampleStartMs;
  private long sampleBytes;
  private long bitrateEstimate = NO_ESTIMATE;

  public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    this(eventHandler, eventListener, new SystemClock());
  }

  public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener, Clock clock) {
    this(eventHandler, eventListener, clock, DEFAULT_MAX_WEIGHT);
  }

  public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener, int maxWeight) {
    this(eventHandler, eventListener, new SystemClock(), maxWeight);
  }

  public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener, Clock clock,
      int maxWeight) {
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    this.clock = clock;
    this.maxWeight = maxWeight;
  }

  @Override
  public synchronized long getBitrateEstimate() {
    return bitrateEstimate;
  }

  @Override
  public synchronized void onTransferStart() {
    if (openTransfers++ == 0) {
      sampleStartMs = clock.elapsedRealtime();
    }
  }

  @Override
  public synchronized void onBytesTransferred(int bytes) {
    sampleBytes += bytes;
  }

  /** Each ended transfer closes a sample: the bytes and time since the last sample began. */
  @Override
  public synchronized void onTransferEnd() {
    // Nothing checks that a transfer is open, unlike ExoPlayer, which asserts the count is
    // positive.
    openTransfers--;
    long nowMs = clock.elapsedRealtime();
    final int elapsedMs = (int) (nowMs - sampleStartMs);
    final long bytes = sampleBytes;
    samples.addLast(new long[] {bytes, elapsedMs});
    sampledBytes += bytes;
    sampledMs += elapsedMs;
    // Here maxWeight caps the number of samples, and the estimate is total bytes over total time.
    // ExoPlayer instead weights each sample by the square root of its bytes and takes the median.
    while (samples.size() > maxWeight) {
      long[] oldest = samples.removeFirst();
      sampledBytes -= oldest[0];
      sampledMs -= oldest[1];
    }
    if (sampledMs > 0) {
      bitrateEstimate = sampledBytes * 8000 / sampledMs;
    }
    sampleStartMs = nowMs;
    sampleBytes = 0;
    final long estimate = bitrateEstimate;
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(new Runnable() {
        @Override
        public void run() {
          eventListener.onBandwidthSample(elapsedMs, bytes, estimate);
        }
      });
    }
  }
}
