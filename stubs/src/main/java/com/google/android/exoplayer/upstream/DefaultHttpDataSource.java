/* Stand-in for the exoplayer library's DefaultHttpDataSource: http(s) through HttpURLConnection. */
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DefaultHttpDataSource implements UriDataSource {

  private final String userAgent;
  private final BandwidthMeter bandwidthMeter;

  private HttpURLConnection connection;
  private InputStream inputStream;
  private boolean transferring;

  /** Reports its transfers to bandwidthMeter when it is not null. */
  public DefaultHttpDataSource(String userAgent, BandwidthMeter bandwidthMeter) {
    this.userAgent = userAgent;
    this.bandwidthMeter = bandwidthMeter;
  }

  /** Returns the content length, or -1 if the server gives none or sends it gzip-encoded. */
  @Override
  public long open(DataSpec dataSpec) throws IOException {
    boolean allowGzip = (dataSpec.flags & DataSpec.FLAG_ALLOW_GZIP) != 0;
    // No connect or read timeouts are set here, unlike ExoPlayer, which applies its own to the
    // connection.
    connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
    connection.setRequestProperty("User-Agent", userAgent);
    connection.setRequestProperty("Accept-Encoding", allowGzip ? "gzip" : "identity");
    // The transfer's time runs from the request, so the server's latency counts too.
    if (bandwidthMeter != null) {
      bandwidthMeter.onTransferStart();
      transferring = true;
    }
    int responseCode = connection.getResponseCode();
    if (responseCode < 200 || responseCode > 299) {
      close();
      // A non-2xx answer is a plain IOException here, unlike ExoPlayer, which throws an
      // InvalidResponseCodeException carrying the code.
      throw new IOException("HTTP " + responseCode + " for " + dataSpec.uri);
    }
    inputStream = connection.getInputStream();
    long length = connection.getContentLengthLong();
    if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
      inputStream = new GZIPInputStream(inputStream);
      length = -1;
    }
    return length;
  }

  @Override
  public void close() throws IOException {
    InputStream stream = inputStream;
    inputStream = null;
    try {
      if (stream != null) {
        stream.close();
      }
    } finally {
      if (transferring) {
        transferring = false;
        bandwidthMeter.onTransferEnd();
      }
      if (connection != null) {
        connection.disconnect();
        connection = null;
      }
    }
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    int bytesRead = inputStream.read(buffer, offset, readLength);
    if (bytesRead > 0 && bandwidthMeter != null) {
      bandwidthMeter.onBytesTransferred(bytesRead);
    }
    return bytesRead;
  }
}
