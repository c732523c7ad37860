/* Stand-in for the exoplayer library's DefaultBandwidthMeter: estimates from the transfers of its data sources. */
package com.google.android.exoplayer.upstream;

import android.os.Handler;

import com.google.android.exoplayer.util.Clock;

public class DefaultBandwidthMeter implements BandwidthMeter {

  public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    throw new UnsupportedOperationException();
  }

  public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener, Clock clock) {
    throw new UnsupportedOperationException();
  }

  public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener, int maxWeight) {
    throw new UnsupportedOperationException();
  }

  public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener, Clock clock,
      int maxWeight) {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getBitrateEstimate() {
    throw new UnsupportedOperationException();
  }
}
