/* Stand-in for the exoplayer library's ManifestFetcher: loads and parses a manifest once. */
package com.google.android.exoplayer.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.Loader;
import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Only loads once, unlike ExoPlayer's fetcher, which also reloads on requestRefresh.
 */
public class ManifestFetcher<T> {

  /** Receives the result of {@link #singleLoad}. */
  public interface ManifestCallback<T> {

    void onSingleManifest(T manifest);

    void onSingleManifestError(IOException e);
  }

  private final String manifestUrl;
  private final UriDataSource uriDataSource;
  private final ManifestParser<T> parser;

  private volatile T manifest;
  private volatile long manifestLoadCompleteTimestamp;

  public ManifestFetcher(String manifestUrl, UriDataSource uriDataSource, ManifestParser<T> parser) {
    this.manifestUrl = manifestUrl;
    this.uriDataSource = uriDataSource;
    this.parser = parser;
  }

  /**
   * Loads the manifest off the caller's thread and answers on callbackLooper. A manifest that
   * can't be parsed is a ParserException; any other unexpected failure an
   * UnexpectedLoaderException.
   */
  public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
    final Handler callbackHandler = new Handler(callbackLooper);
    // Each call starts a new daemon thread here, unlike ExoPlayer, which loads through a
    // single-use Loader.
    Thread loadThread = new Thread("ManifestFetcher") {
      @Override
      public void run() {
        IOException error = null;
        try {
          load();
        } catch (IOException e) {
          error = e;
        } catch (RuntimeException e) {
          error = new Loader.UnexpectedLoaderException(e);
        }
        final IOException loadError = error;
        final T loadedManifest = manifest;
        callbackHandler.post(new Runnable() {
          @Override
          public void run() {
            if (loadError != null) {
              callback.onSingleManifestError(loadError);
            } else {
              callback.onSingleManifest(loadedManifest);
            }
          }
        });
      }
    };
    loadThread.setDaemon(true);
    loadThread.start();
  }

  private void load() throws IOException {
    DataSourceInputStream inputStream = new DataSourceInputStream(uriDataSource,
        new DataSpec(Uri.parse(manifestUrl), DataSpec.FLAG_ALLOW_GZIP));
    byte[] data;
    try {
      data = inputStream.readAllBytes();
    } finally {
      inputStream.close();
    }
    long loadCompleteTimestamp = android.os.SystemClock.elapsedRealtime();
    T parsed;
    try {
      parsed = parser.parse(manifestUrl, new ByteArrayInputStream(data));
    } catch (RuntimeException e) {
      throw new ParserException(e);
    }
    manifestLoadCompleteTimestamp = loadCompleteTimestamp;
    manifest = parsed;
  }

  /** The last manifest loaded, or null. */
  public T getManifest() {
    return manifest;
  }

  /** SystemClock.elapsedRealtime when the last load completed. */
  public long getManifestLoadCompleteTimestamp() {
    return manifestLoadCompleteTimestamp;
  }
}
