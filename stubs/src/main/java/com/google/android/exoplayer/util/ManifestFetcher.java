/* Stand-in for the exoplayer library's ManifestFetcher: loads and parses a manifest once. */
package com.google.android.exoplayer.util;

import android.os.Looper;

import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;

public class ManifestFetcher<T> {

  /** Receives the result of {@link #singleLoad}. */
  public interface ManifestCallback<T> {

    void onSingleManifest(T manifest);

    void onSingleManifestError(IOException e);
  }

  public ManifestFetcher(String manifestUrl, UriDataSource uriDataSource, ManifestParser<T> parser) {
    throw new UnsupportedOperationException();
  }

  /** Loads the manifest off the caller's thread and answers on callbackLooper. */
  public void singleLoad(Looper callbackLooper, ManifestCallback<T> callback) {
    throw new UnsupportedOperationException();
  }

  /** The last manifest loaded, or null. */
  public T getManifest() {
    throw new UnsupportedOperationException();
  }

  /** SystemClock.elapsedRealtime when the last load completed. */
  public long getManifestLoadCompleteTimestamp() {
    throw new UnsupportedOperationException();
  }
}
