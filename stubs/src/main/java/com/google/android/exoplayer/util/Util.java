/* Stand-in for the exoplayer library's Util: SDK level, user agent and the POST used by the DRM callbacks. */
package com.google.android.exoplayer.util;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.util.Map;

public final class Util {

  public static final int SDK_INT = Build.VERSION.SDK_INT;

  private Util() {}

  public static String getUserAgent(Context context, String applicationName) {
    throw new UnsupportedOperationException();
  }

  /** POSTs data to url with the given request properties and returns the response body. */
  public static byte[] executePost(String url, byte[] data, Map<String, String> requestProperties)
      throws IOException {
    throw new UnsupportedOperationException();
  }
}
