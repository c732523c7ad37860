/* Stand-in for the exoplayer library's DefaultUriDataSource: file and http(s) URIs. */
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;

public final class DefaultUriDataSource implements UriDataSource {

  private final BandwidthMeter bandwidthMeter;
  private final DefaultHttpDataSource httpDataSource;

  private FileInputStream fileStream;
  private DataSource openedSource;

  public DefaultUriDataSource(Context context, String userAgent) {
    this(context, null, userAgent);
  }

  /** Reports its transfers to bandwidthMeter when it is not null. */
  public DefaultUriDataSource(Context context, BandwidthMeter bandwidthMeter, String userAgent) {
    this.bandwidthMeter = bandwidthMeter;
    httpDataSource = new DefaultHttpDataSource(userAgent, bandwidthMeter);
  }

  /** Opens a file:// URI or a plain path from the file system, or an http(s) URL. */
  @Override
  public long open(DataSpec dataSpec) throws IOException {
    String scheme = dataSpec.uri.getScheme();
    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
      openedSource = httpDataSource;
      return httpDataSource.open(dataSpec);
    }
    // Asset and content URIs fail here, unlike ExoPlayer, which opens them through its asset and
    // content data sources.
    if (scheme != null && !"file".equalsIgnoreCase(scheme)) {
      throw new IOException("Unsupported URI scheme: " + dataSpec.uri);
    }
    fileStream = new FileInputStream(dataSpec.uri.getPath());
    openedSource = this;
    if (bandwidthMeter != null) {
      bandwidthMeter.onTransferStart();
    }
    return fileStream.getChannel().size();
  }

  @Override
  public void close() throws IOException {
    DataSource source = openedSource;
    openedSource = null;
    if (source == httpDataSource) {
      httpDataSource.close();
    } else if (source == this) {
      try {
        fileStream.close();
      } finally {
        fileStream = null;
        if (bandwidthMeter != null) {
          bandwidthMeter.onTransferEnd();
        }
      }
    }
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    if (openedSource == httpDataSource) {
      return httpDataSource.read(buffer, offset, readLength);
    }
    int bytesRead = fileStream.read(buffer, offset, readLength);
    if (bytesRead > 0 && bandwidthMeter != null) {
      bandwidthMeter.onBytesTransferred(bytesRead);
    }
    return bytesRead;
  }
}
