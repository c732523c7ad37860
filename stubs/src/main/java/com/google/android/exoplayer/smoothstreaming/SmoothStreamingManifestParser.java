/* Stand-in for the exoplayer library's Smooth Streaming manifest parser: duration, live, protection, stream indexes and quality levels. */
package com.google.android.exoplayer.smoothstreaming;

import android.util.Base64;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest.ProtectionElement;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest.StreamElement;
import com.google.android.exoplayer.util.ManifestParser;
import com.google.android.exoplayer.util.XmlPullParserUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SmoothStreamingManifestParser implements ManifestParser<SmoothStreamingManifest> {

  private static final long DEFAULT_TIME_SCALE = 10000000L;

  @Override
  public SmoothStreamingManifest parse(String connectionUrl, InputStream inputStream)
      throws IOException {
    try {
      return parseSmoothStreamingMedia(
          XmlPullParserUtil.newPullParser(inputStream, "SmoothStreamingMedia"));
    } catch (XmlPullParserException | RuntimeException e) {
      throw new ParserException(e);
    }
  }

  private static SmoothStreamingManifest parseSmoothStreamingMedia(XmlPullParser xpp)
      throws IOException, XmlPullParserException {
    long timeScale = XmlPullParserUtil.parseLong(xpp, "TimeScale", DEFAULT_TIME_SCALE);
    long duration = XmlPullParserUtil.parseLong(xpp, "Duration", 0);
    boolean isLive = "TRUE".equalsIgnoreCase(xpp.getAttributeValue(null, "IsLive"));
    long durationUs = isLive || duration == 0 ? -1 : duration * 1000000L / timeScale;
    ProtectionElement protectionElement = null;
    List<StreamElement> streamElements = new ArrayList<>();
    int depth = xpp.getDepth();
    while (XmlPullParserUtil.nextStartTagWithin(xpp, depth)) {
      if ("ProtectionHeader".equals(xpp.getName())) {
        String systemId = xpp.getAttributeValue(null, "SystemID").replace("{", "").replace("}", "");
        protectionElement = new ProtectionElement(UUID.fromString(systemId.trim()),
            Base64.decode(xpp.nextText().trim(), Base64.DEFAULT));
      } else if ("StreamIndex".equals(xpp.getName())) {
        streamElements.add(parseStreamIndex(xpp));
      }
    }
    return new SmoothStreamingManifest(durationUs, isLive, protectionElement,
        streamElements.toArray(new StreamElement[0]));
  }

  private static StreamElement parseStreamIndex(XmlPullParser xpp)
      throws IOException, XmlPullParserException {
    String type = xpp.getAttributeValue(null, "Type");
    String language = xpp.getAttributeValue(null, "Language");
    List<Format> formats = new ArrayList<>();
    int depth = xpp.getDepth();
    // Only QualityLevel children are read; the c elements that carry chunk times, which the
    // library parses, are skipped.
    while (XmlPullParserUtil.nextStartTagWithin(xpp, depth)) {
      if ("QualityLevel".equals(xpp.getName())) {
        // A missing Index, Bitrate or size attribute falls back to a default here, whereas the
        // library throws for required ones such as Bitrate.
        formats.add(new Format(
            xpp.getAttributeValue(null, "Index") != null ? xpp.getAttributeValue(null, "Index")
                : Integer.toString(formats.size()),
            mimeTypeOf(xpp.getAttributeValue(null, "FourCC")),
            XmlPullParserUtil.parseInt(xpp, "MaxWidth", -1),
            XmlPullParserUtil.parseInt(xpp, "MaxHeight", -1), -1,
            XmlPullParserUtil.parseInt(xpp, "Channels", -1),
            XmlPullParserUtil.parseInt(xpp, "SamplingRate", -1),
            XmlPullParserUtil.parseInt(xpp, "Bitrate", -1), language, null));
      }
    }
    // A missing or unknown Type gives TYPE_UNKNOWN here, where the library's parser throws a
    // ParserException.
    int streamType = "video".equalsIgnoreCase(type) ? StreamElement.TYPE_VIDEO
        : "audio".equalsIgnoreCase(type) ? StreamElement.TYPE_AUDIO
        : "text".equalsIgnoreCase(type) ? StreamElement.TYPE_TEXT : StreamElement.TYPE_UNKNOWN;
    return new StreamElement(streamType, language, formats.toArray(new Format[0]));
  }

  private static String mimeTypeOf(String fourCc) {
    if (fourCc == null) {
      return null;
    }
    // Fewer FourCC codes than the library, which also maps codes such as X264, AAC and AACP; any
    // other code gives null.
    switch (fourCc.toUpperCase()) {
      case "H264":
      case "AVC1":
      case "DAVC":
        return "video/avc";
      case "AACL":
      case "AACH":
      case "AVCA":
      case "DAAC":
        return "audio/mp4a-latm";
      case "TTML":
        return "application/ttml+xml";
      default:
        return null;
    }
  }
}
