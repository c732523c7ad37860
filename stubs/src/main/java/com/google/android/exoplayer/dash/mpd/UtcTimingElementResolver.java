/* Stand-in for the exoplayer library's UtcTimingElementResolver: the offset of the server's clock. */
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;

public final class UtcTimingElementResolver {

  /** Receives the resolved offset or the failure. */
  public interface UtcTimingCallback {

    void onTimestampResolved(UtcTimingElement utcTiming, long elapsedRealtimeOffset);

    void onTimestampError(UtcTimingElement utcTiming, IOException e);
  }

  private UtcTimingElementResolver() {}

  public static void resolveTimingElement(UriDataSource uriDataSource, UtcTimingElement timingElement,
      long timingElementElapsedRealtime, UtcTimingCallback callback) {
    throw new UnsupportedOperationException();
  }
}
