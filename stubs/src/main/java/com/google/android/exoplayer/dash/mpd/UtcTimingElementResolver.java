/* Stand-in for the exoplayer library's UtcTimingElementResolver: the offset of the server's clock. */
package com.google.android.exoplayer.dash.mpd;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;

public final class UtcTimingElementResolver {

  /** Receives the resolved offset or the failure. */
  public interface UtcTimingCallback {

    void onTimestampResolved(UtcTimingElement utcTiming, long elapsedRealtimeOffset);

    void onTimestampError(UtcTimingElement utcTiming, IOException e);
  }

  private UtcTimingElementResolver() {}

  /**
   * Resolves the server's time off the caller's thread: the direct and iso schemes from the
   * element's value, the http-iso and http-xsdate schemes from the body at the value's URL. The
   * callback, on the caller's Looper if it has one, gets the server time in milliseconds minus
   * timingElementElapsedRealtime.
   */
  public static void resolveTimingElement(final UriDataSource uriDataSource,
      final UtcTimingElement timingElement, final long timingElementElapsedRealtime,
      final UtcTimingCallback callback) {
    Looper callerLooper = Looper.myLooper();
    final Handler callbackHandler = callerLooper == null ? null : new Handler(callerLooper);
    Thread resolveThread = new Thread("UtcTimingElementResolver") {
      @Override
      public void run() {
        long offset = 0;
        IOException error = null;
        try {
          offset = resolveServerTimeMs(uriDataSource, timingElement) - timingElementElapsedRealtime;
        } catch (IOException e) {
          error = e;
        } catch (RuntimeException e) {
          error = new ParserException(e);
        }
        final long elapsedRealtimeOffset = offset;
        final IOException resolveError = error;
        Runnable answer = new Runnable() {
          @Override
          public void run() {
            if (resolveError != null) {
              callback.onTimestampError(timingElement, resolveError);
            } else {
              callback.onTimestampResolved(timingElement, elapsedRealtimeOffset);
            }
          }
        };
        if (callbackHandler != null) {
          callbackHandler.post(answer);
        } else {
          answer.run();
        }
      }
    };
    resolveThread.setDaemon(true);
    resolveThread.start();
  }

  private static long resolveServerTimeMs(UriDataSource uriDataSource,
      UtcTimingElement timingElement) throws IOException {
    String scheme = timingElement.schemeIdUri;
    if ("urn:mpeg:dash:utc:direct:2014".equals(scheme)
        || "urn:mpeg:dash:utc:iso:2014".equals(scheme)) {
      return Util.parseXsDateTime(timingElement.value);
    }
    if ("urn:mpeg:dash:utc:http-iso:2014".equals(scheme)
        || "urn:mpeg:dash:utc:http-xsdate:2014".equals(scheme)) {
      DataSourceInputStream inputStream = new DataSourceInputStream(uriDataSource,
          new DataSpec(Uri.parse(timingElement.value), 0));
      try {
        return Util.parseXsDateTime(new String(inputStream.readAllBytes(), "UTF-8"));
      } finally {
        inputStream.close();
      }
    }
    throw new IOException("Unsupported UTCTiming scheme: " + scheme);
  }
}
