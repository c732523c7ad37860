/* Stand-in for the exoplayer library's TtmlParser: reads a TTML document's timed paragraphs into cues. */
package com.google.android.exoplayer.text.ttml;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.Subtitle;
import com.google.android.exoplayer.text.SubtitleParser;
import com.google.android.exoplayer.text.TimedCueSubtitle;
import com.google.android.exoplayer.util.XmlPullParserUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TtmlParser implements SubtitleParser {

  /** hh:mm:ss with an optional fraction, or with frames (which are ignored). */
  private static final Pattern CLOCK_TIME =
      Pattern.compile("(\\d+):(\\d\\d):(\\d\\d)(\\.\\d+|:\\d+)?");
  /**
   * The offset units f and t, which the library converts with frame and tick rates, are not
   * matched here and end in a ParserException.
   */
  private static final Pattern OFFSET_TIME = Pattern.compile("(\\d+(?:\\.\\d+)?)(h|m|s|ms)");

  @Override
  public boolean canParse(String mimeType) {
    return "application/ttml+xml".equals(mimeType);
  }

  /**
   * Each p with a begin becomes a cue, ending at its end, or begin + dur, or never; its text is the
   * text of the p and its spans, whitespace collapsed, with br as a line break.
   */
  @Override
  public Subtitle parse(InputStream inputStream) throws IOException {
    TimedCueSubtitle subtitle = new TimedCueSubtitle();
    try {
      XmlPullParser parser = XmlPullParserUtil.newPullParser(inputStream, "tt");
      StringBuilder text = null;
      long startTimeUs = 0;
      long endTimeUs = 0;
      for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlPullParser.START_TAG && "p".equals(parser.getName())
            && parser.getAttributeValue(null, "begin") != null) {
          text = new StringBuilder();
          // Only a p's own begin, end and dur count here: timing on body, div or span and a
          // parent's begin offset, which the library applies, are ignored, and styles and regions
          // are dropped.
          startTimeUs = timeUs(parser.getAttributeValue(null, "begin"));
          String end = parser.getAttributeValue(null, "end");
          String duration = parser.getAttributeValue(null, "dur");
          endTimeUs = end != null ? timeUs(end)
              : duration != null ? startTimeUs + timeUs(duration) : Long.MAX_VALUE;
        } else if (text != null && event == XmlPullParser.START_TAG
            && "br".equals(parser.getName())) {
          text.append('\n');
        } else if (text != null && event == XmlPullParser.TEXT) {
          text.append(parser.getText().replaceAll("\\s+", " "));
        } else if (text != null && event == XmlPullParser.END_TAG && "p".equals(parser.getName())) {
          String cueText = text.toString().replaceAll(" *\n *", "\n").trim();
          subtitle.addCue(new Cue(cueText), startTimeUs, endTimeUs);
          text = null;
        }
      }
    } catch (XmlPullParserException e) {
      throw new ParserException(e);
    }
    return subtitle;
  }

  private static long timeUs(String time) throws ParserException {
    Matcher clock = CLOCK_TIME.matcher(time.trim());
    if (clock.matches()) {
      String fraction = clock.group(4);
      double seconds = Long.parseLong(clock.group(1)) * 3600 + Long.parseLong(clock.group(2)) * 60
          + Long.parseLong(clock.group(3))
          + (fraction != null && fraction.startsWith(".") ? Double.parseDouble(fraction) : 0);
      return Math.round(seconds * 1000000);
    }
    Matcher offset = OFFSET_TIME.matcher(time.trim());
    if (offset.matches()) {
      String unit = offset.group(2);
      double seconds = Double.parseDouble(offset.group(1)) * ("h".equals(unit) ? 3600
          : "m".equals(unit) ? 60 : "s".equals(unit) ? 1 : 0.001);
      return Math.round(seconds * 1000000);
    }
    throw new ParserException("Unsupported TTML time expression: " + time);
  }
}
