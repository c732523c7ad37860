/* Stand-in for the exoplayer library's MPD parser: the manifest's type, times, UTCTiming, periods, adaptation sets, protection and representations. */
package com.google.android.exoplayer.dash.mpd;

import android.util.Base64;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.util.ManifestParser;
import com.google.android.exoplayer.util.Util;
import com.google.android.exoplayer.util.XmlPullParserUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MediaPresentationDescriptionParser
    implements ManifestParser<MediaPresentationDescription> {

  private static final String UUID_SCHEME_PREFIX = "urn:uuid:";

  @Override
  public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream)
      throws IOException {
    try {
      // connectionUrl is unused, while the library takes it as the base URL of relative segment
      // URLs.
      return parseMediaPresentationDescription(
          XmlPullParserUtil.newPullParser(inputStream, "MPD"));
    } catch (XmlPullParserException | RuntimeException e) {
      throw new ParserException(e);
    }
  }

  private static MediaPresentationDescription parseMediaPresentationDescription(XmlPullParser xpp)
      throws IOException, XmlPullParserException {
    // minBufferTime, minUpdatePeriod and Location are not read, unlike in the library.
    String availabilityStartTime = xpp.getAttributeValue(null, "availabilityStartTime");
    long durationMs = parseDuration(xpp, "mediaPresentationDuration");
    boolean dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
    long timeShiftBufferDepthMs = parseDuration(xpp, "timeShiftBufferDepth");
    UtcTimingElement utcTiming = null;
    List<Period> periods = new ArrayList<>();
    int depth = xpp.getDepth();
    while (XmlPullParserUtil.nextStartTagWithin(xpp, depth)) {
      if ("UTCTiming".equals(xpp.getName())) {
        utcTiming = new UtcTimingElement(xpp.getAttributeValue(null, "schemeIdUri"),
            xpp.getAttributeValue(null, "value"));
      } else if ("Period".equals(xpp.getName())) {
        periods.add(parsePeriod(xpp));
      }
    }
    return new MediaPresentationDescription(availabilityStartTime == null ? -1
        : Util.parseXsDateTime(availabilityStartTime), durationMs, dynamic,
        timeShiftBufferDepthMs, utcTiming, periods);
  }

  private static Period parsePeriod(XmlPullParser xpp) throws IOException, XmlPullParserException {
    List<AdaptationSet> adaptationSets = new ArrayList<>();
    int depth = xpp.getDepth();
    while (XmlPullParserUtil.nextStartTagWithin(xpp, depth)) {
      if ("AdaptationSet".equals(xpp.getName())) {
        adaptationSets.add(parseAdaptationSet(xpp));
      }
    }
    // The period's id and start are not read, where the library keeps them.
    return new Period(adaptationSets);
  }

  /** The set's attributes and AudioChannelConfiguration are the defaults of its representations. */
  private static AdaptationSet parseAdaptationSet(XmlPullParser xpp)
      throws IOException, XmlPullParserException {
    String mimeType = xpp.getAttributeValue(null, "mimeType");
    int type = parseType(xpp.getAttributeValue(null, "contentType"));
    if (type == AdaptationSet.TYPE_UNKNOWN) {
      type = parseType(mimeType);
    }
    String language = xpp.getAttributeValue(null, "lang");
    Format setFormat = parseFormat(xpp, null, mimeType, -1, language);
    int audioChannels = -1;
    List<Representation> representations = new ArrayList<>();
    List<ContentProtection> contentProtections = new ArrayList<>();
    int depth = xpp.getDepth();
    while (XmlPullParserUtil.nextStartTagWithin(xpp, depth)) {
      if ("Representation".equals(xpp.getName())) {
        representations.add(parseRepresentation(xpp, setFormat, audioChannels,
            contentProtections));
      } else {
        // SegmentBase, SegmentList, SegmentTemplate and BaseURL children are skipped, while the
        // library parses them into each representation's segment index.
        audioChannels = parseCommonChild(xpp, audioChannels, contentProtections);
      }
    }
    if (type == AdaptationSet.TYPE_UNKNOWN && !representations.isEmpty()) {
      type = parseType(representations.get(0).format.mimeType);
    }
    return new AdaptationSet(type, representations, contentProtections);
  }

  private static Representation parseRepresentation(XmlPullParser xpp, Format setFormat,
      int audioChannels, List<ContentProtection> contentProtections)
      throws IOException, XmlPullParserException {
    String mimeType = xpp.getAttributeValue(null, "mimeType");
    Format format = parseFormat(xpp, setFormat, mimeType == null ? setFormat.mimeType : mimeType,
        audioChannels, setFormat.language);
    int depth = xpp.getDepth();
    while (XmlPullParserUtil.nextStartTagWithin(xpp, depth)) {
      audioChannels = parseCommonChild(xpp, audioChannels, contentProtections);
    }
    if (audioChannels != format.audioChannels) {
      format = new Format(format.id, format.mimeType, format.width, format.height,
          format.frameRate, audioChannels, format.audioSamplingRate, format.bitrate,
          format.language, format.codecs);
    }
    return new Representation(format);
  }

  /**
   * Adds a ContentProtection child to contentProtections; returns the channel count of an
   * AudioChannelConfiguration child, else audioChannels.
   */
  private static int parseCommonChild(XmlPullParser xpp, int audioChannels,
      List<ContentProtection> contentProtections) throws IOException, XmlPullParserException {
    if ("AudioChannelConfiguration".equals(xpp.getName())) {
      return XmlPullParserUtil.parseInt(xpp, "value", -1);
    } else if ("ContentProtection".equals(xpp.getName())) {
      contentProtections.add(parseContentProtection(xpp));
    }
    return audioChannels;
  }

  /** The format attributes of the element at xpp, each defaulting to the same of parent's. */
  private static Format parseFormat(XmlPullParser xpp, Format parent, String mimeType,
      int audioChannels, String language) {
    String frameRate = xpp.getAttributeValue(null, "frameRate");
    String codecs = xpp.getAttributeValue(null, "codecs");
    return new Format(xpp.getAttributeValue(null, "id"), mimeType,
        XmlPullParserUtil.parseInt(xpp, "width", parent == null ? -1 : parent.width),
        XmlPullParserUtil.parseInt(xpp, "height", parent == null ? -1 : parent.height),
        frameRate != null ? parseFrameRate(frameRate) : parent == null ? -1 : parent.frameRate,
        audioChannels,
        XmlPullParserUtil.parseInt(xpp, "audioSamplingRate",
            parent == null ? -1 : parent.audioSamplingRate),
        XmlPullParserUtil.parseInt(xpp, "bandwidth", -1), language,
        codecs != null || parent == null ? codecs : parent.codecs);
  }

  /** "25" or a ratio such as "30000/1001". */
  private static float parseFrameRate(String frameRate) {
    String[] parts = frameRate.split("/");
    float rate = Float.parseFloat(parts[0]);
    return parts.length == 2 ? rate / Float.parseFloat(parts[1]) : rate;
  }

  private static ContentProtection parseContentProtection(XmlPullParser xpp)
      throws IOException, XmlPullParserException {
    String schemeIdUri = xpp.getAttributeValue(null, "schemeIdUri");
    UUID uuid = null;
    if (schemeIdUri != null && schemeIdUri.regionMatches(true, 0, UUID_SCHEME_PREFIX, 0,
        UUID_SCHEME_PREFIX.length())) {
      uuid = UUID.fromString(schemeIdUri.substring(UUID_SCHEME_PREFIX.length()));
    }
    byte[] data = null;
    int depth = xpp.getDepth();
    while (XmlPullParserUtil.nextStartTagWithin(xpp, depth)) {
      if ("pssh".equals(xpp.getName())) {
        data = Base64.decode(xpp.nextText().trim(), Base64.DEFAULT);
      }
    }
    return new ContentProtection(schemeIdUri, uuid, data);
  }

  /** From a contentType ("video") or a MIME type ("video/mp4"); TTML and WebVTT are text. */
  private static int parseType(String contentType) {
    if (contentType == null) {
      return AdaptationSet.TYPE_UNKNOWN;
    }
    String topLevelType = contentType.split("/")[0];
    if ("video".equals(topLevelType)) {
      return AdaptationSet.TYPE_VIDEO;
    } else if ("audio".equals(topLevelType)) {
      return AdaptationSet.TYPE_AUDIO;
    } else if ("text".equals(topLevelType) || "application/ttml+xml".equals(contentType)) {
      return AdaptationSet.TYPE_TEXT;
    }
    return AdaptationSet.TYPE_UNKNOWN;
  }

  private static long parseDuration(XmlPullParser xpp, String name) throws ParserException {
    String value = xpp.getAttributeValue(null, name);
    return value == null ? -1 : Util.parseXsDuration(value);
  }
}
