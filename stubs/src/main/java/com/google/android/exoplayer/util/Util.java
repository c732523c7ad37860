/* Stand-in for the exoplayer library's Util: SDK level, user agent, the POST used by the DRM callbacks, and the xs: date parsing of the DASH parts. */
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class Util {

  public static final int SDK_INT = Build.VERSION.SDK_INT;

  private Util() {}

  /** E.g. "AppName/1.0 (Linux;Android 15)", with the app's version name ("?" if unknown). */
  public static String getUserAgent(Context context, String applicationName) {
    String versionName;
    try {
      versionName = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      versionName = "?";
    }
    return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
  }

  /**
   * POSTs data to url with the given request properties and returns the response body. An answer
   * other than 2xx is an IOException.
   */
  public static byte[] executePost(String url, byte[] data, Map<String, String> requestProperties)
      throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      connection.setRequestMethod("POST");
      connection.setDoOutput(data != null);
      if (requestProperties != null) {
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
          connection.setRequestProperty(property.getKey(), property.getValue());
        }
      }
      if (data != null) {
        OutputStream out = connection.getOutputStream();
        try {
          out.write(data);
        } finally {
          out.close();
        }
      }
      int responseCode = connection.getResponseCode();
      if (responseCode < 200 || responseCode > 299) {
        throw new IOException("HTTP " + responseCode + " for " + url);
      }
      InputStream in = connection.getInputStream();
      try {
        return toByteArray(in);
      } finally {
        in.close();
      }
    } finally {
      connection.disconnect();
    }
  }

  /** Reads the stream to its end. */
  public static byte[] toByteArray(InputStream inputStream) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int bytesRead;
    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
      out.write(buffer, 0, bytesRead);
    }
    return out.toByteArray();
  }
}
