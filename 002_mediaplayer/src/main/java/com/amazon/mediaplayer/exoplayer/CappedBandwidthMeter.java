package com.amazon.mediaplayer.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.util.Clock;

/**
 * Exo backed bandwidth meter, with optional bandwidth cap
 */
public class CappedBandwidthMeter extends DefaultBandwidthMeter {
    public static final int NO_BITRATE_CAP = 0;
    /**
     * A cap of zero or below (NO_BITRATE_CAP) turns capping off.
     */
    private long maxBitrateCap = NO_BITRATE_CAP;
    public CappedBandwidthMeter(long maxBitrateCap) {
        super(null, null);
        this.maxBitrateCap = maxBitrateCap;
    }

    public CappedBandwidthMeter(long maxBitrateCap, Handler eventHandler, BandwidthMeter.EventListener eventListener) {
        super(eventHandler, eventListener);
        this.maxBitrateCap = maxBitrateCap;
    }

    public CappedBandwidthMeter(long maxBitrateCap, Handler eventHandler, BandwidthMeter.EventListener eventListener, Clock clock) {
        super(eventHandler, eventListener, clock);
        this.maxBitrateCap = maxBitrateCap;
    }

    public CappedBandwidthMeter(long maxBitrateCap, Handler eventHandler, BandwidthMeter.EventListener eventListener, int maxWeight) {
        super(eventHandler, eventListener, maxWeight);
        this.maxBitrateCap = maxBitrateCap;
    }

    public CappedBandwidthMeter(long maxBitrateCap, Handler eventHandler, BandwidthMeter.EventListener eventListener, Clock clock, int maxWeight) {
        super(eventHandler, eventListener, clock, maxWeight);
        this.maxBitrateCap = maxBitrateCap;
    }

    // Synchronized because the cap may be changed while the estimate is being read
    @Override
    public synchronized long getBitrateEstimate() {
        // The cap only ever lowers the estimate. With a cap of 4,000,000, an estimate of 5,000,000
        // reads as 4,000,000 and 3,000,000 stays 3,000,000. A negative NO_ESTIMATE result is below
        // any positive cap, so it passes through unchanged.
        long bw =  super.getBitrateEstimate();
        if (maxBitrateCap <= NO_BITRATE_CAP) 
        {
            //no cap ..default to value from estimator
        }
        else if (bw > maxBitrateCap) 
        {
            //cap in place - pass the cap
            bw = maxBitrateCap;
        } 

        return bw;
    }

    // change in max will take affect on next bw Estimate call
    public synchronized void setMaxBitrateCap(long maxBr) {
        this.maxBitrateCap = maxBr;
    }
}
