/* Stand-in for the exoplayer library's Util: SDK level, user agent, the POST used by the DRM callbacks, and the xs: date parsing of the DASH parts. */
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.exoplayer.ParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Util {

  public static final int SDK_INT = Build.VERSION.SDK_INT;

  private static final String XS_NUMBER = "(\\d+(?:\\.\\d+)?)";
  private static final Pattern XS_DURATION = Pattern.compile("(-)?P(?:" + XS_NUMBER + "Y)?(?:"
      + XS_NUMBER + "M)?(?:" + XS_NUMBER + "D)?(?:T(?:" + XS_NUMBER + "H)?(?:" + XS_NUMBER
      + "M)?(?:" + XS_NUMBER + "S)?)?");
  /** Seconds per unit of the duration's groups 2 to 7: a year of 365 days, a month of 30. */
  private static final double[] XS_DURATION_UNIT_SECONDS =
      {365 * 86400, 30 * 86400, 86400, 3600, 60, 1};
  private static final Pattern XS_DATE_TIME = Pattern.compile(
      "(\\d{4})-(\\d\\d)-(\\d\\d)[Tt ](\\d\\d):(\\d\\d):(\\d\\d)(?:\\.(\\d+))?"
      + "(?:[Zz]|([+-])(\\d\\d):?(\\d\\d))?");

  private Util() {}

  /** E.g. "AppName/1.0 (Linux;Android 15)", with the app's version name ("?" if unknown). */
  public static String getUserAgent(Context context, String applicationName) {
    String versionName = null;
    try {
      versionName = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // the version stays unknown
    }
    if (versionName == null) {
      versionName = "?";
    }
    // Ends without the ExoPlayerLib version token that ExoPlayer's getUserAgent appends.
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
        return in.readAllBytes();
      } finally {
        in.close();
      }
    } finally {
      connection.disconnect();
    }
  }

  /** An xs:duration (e.g. "PT1H2M3.5S") in milliseconds. */
  public static long parseXsDuration(String value) throws ParserException {
    Matcher matcher = XS_DURATION.matcher(value.trim());
    if (!matcher.matches()) {
      throw new ParserException("Invalid xs:duration: " + value);
    }
    double seconds = 0;
    for (int group = 2; group <= 7; group++) {
      String number = matcher.group(group);
      if (number != null) {
        // Years and months count as 365 and 30 days here, unlike ExoPlayer, which uses an average
        // year and month.
        seconds += Double.parseDouble(number) * XS_DURATION_UNIT_SECONDS[group - 2];
      }
    }
    long durationMs = Math.round(seconds * 1000);
    return matcher.group(1) != null ? -durationMs : durationMs;
  }

  /** An xs:dateTime or ISO 8601 date and time in milliseconds since the epoch; UTC if no zone. */
  public static long parseXsDateTime(String value) throws ParserException {
    Matcher matcher = XS_DATE_TIME.matcher(value.trim());
    if (!matcher.matches()) {
      throw new ParserException("Invalid xs:dateTime: " + value);
    }
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendar.clear();
    calendar.set(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)) - 1,
        Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4)),
        Integer.parseInt(matcher.group(5)), Integer.parseInt(matcher.group(6)));
    long timeMs = calendar.getTimeInMillis();
    if (matcher.group(7) != null) {
      timeMs += Math.round(Double.parseDouble("0." + matcher.group(7)) * 1000);
    }
    if (matcher.group(8) != null) {
      long offsetMs = (Integer.parseInt(matcher.group(9)) * 60L
          + Integer.parseInt(matcher.group(10))) * 60000;
      timeMs -= "+".equals(matcher.group(8)) ? offsetMs : -offsetMs;
    }
    return timeMs;
  }
}
