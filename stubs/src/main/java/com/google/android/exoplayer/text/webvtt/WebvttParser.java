/* Stand-in for the exoplayer library's WebvttParser: reads a WebVTT file into timed cues. */
package com.google.android.exoplayer.text.webvtt;

import android.text.Layout;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.Subtitle;
import com.google.android.exoplayer.text.SubtitleParser;
import com.google.android.exoplayer.text.TimedCueSubtitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebvttParser implements SubtitleParser {

  private static final Pattern HEADER = Pattern.compile("\uFEFF?WEBVTT([ \t].*)?");
  private static final Pattern TIMESTAMP = Pattern.compile("(?:(\\d+):)?(\\d\\d):(\\d\\d)\\.(\\d{3})");
  private static final Pattern TIMING = Pattern.compile("(\\S+)\\s+-->\\s+(\\S+)(.*)");

  @Override
  public boolean canParse(String mimeType) {
    return "text/vtt".equals(mimeType);
  }

  /**
   * After the "WEBVTT" line and its header, blocks separated by blank lines: a cue is an optional id,
   * "[hh:]mm:ss.mmm --> [hh:]mm:ss.mmm" with optional settings, then its text; blocks without a
   * timing (NOTE, STYLE, REGION: none holds "-->") are skipped.
   */
  @Override
  public Subtitle parse(InputStream inputStream) throws IOException {
    BufferedReader reader =
        new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
    String line = reader.readLine();
    if (line == null || !HEADER.matcher(line).matches()) {
      throw new ParserException("Expected a WEBVTT header: " + line);
    }
    while (line != null && !line.trim().isEmpty()) {
      line = reader.readLine();
    }
    TimedCueSubtitle subtitle = new TimedCueSubtitle();
    List<String> block = new ArrayList<>();
    while (line != null) {
      line = reader.readLine();
      if (line != null && !line.trim().isEmpty()) {
        block.add(line);
        continue;
      }
      int timingIndex = block.size() > 0 && block.get(0).contains("-->") ? 0
          : block.size() > 1 && block.get(1).contains("-->") ? 1 : -1;
      if (timingIndex >= 0) {
        addCue(subtitle, block.get(timingIndex), block.subList(timingIndex + 1, block.size()));
      }
      block.clear();
    }
    return subtitle;
  }

  private static void addCue(TimedCueSubtitle subtitle, String timing, List<String> lines)
      throws ParserException {
    Matcher matcher = TIMING.matcher(timing.trim());
    if (!matcher.matches()) {
      throw new ParserException("Invalid WebVTT timing: " + timing);
    }
    long startTimeUs = timeUs(matcher.group(1));
    long endTimeUs = timeUs(matcher.group(2));
    Layout.Alignment alignment = null;
    float position = Cue.DIMEN_UNSET;
    float size = Cue.DIMEN_UNSET;
    // The line setting and the anchor after position's comma are dropped, so line and both anchors
    // stay unset, where the library fills them.
    for (String setting : matcher.group(3).trim().split("\\s+")) {
      String value = setting.substring(setting.indexOf(':') + 1);
      if (setting.startsWith("align:")) {
        alignment = "start".equals(value) || "left".equals(value) ? Layout.Alignment.ALIGN_NORMAL
            : "end".equals(value) || "right".equals(value) ? Layout.Alignment.ALIGN_OPPOSITE
            : Layout.Alignment.ALIGN_CENTER;
      } else if (setting.startsWith("position:")) {
        position = percentage(value.split(",")[0]);
      } else if (setting.startsWith("size:")) {
        size = percentage(value);
      }
    }
    // Tags are stripped instead of becoming style spans as in the library, and only four entities
    // are decoded.
    String text = String.join("\n", lines).replaceAll("<[^>]*>", "").replace("&lt;", "<")
        .replace("&gt;", ">").replace("&nbsp;", "\u00A0").replace("&amp;", "&");
    subtitle.addCue(new Cue(text, alignment, Cue.DIMEN_UNSET, Cue.TYPE_UNSET, Cue.TYPE_UNSET,
        position, Cue.TYPE_UNSET, size), startTimeUs, endTimeUs);
  }

  private static long timeUs(String timestamp) throws ParserException {
    Matcher matcher = TIMESTAMP.matcher(timestamp);
    if (!matcher.matches()) {
      throw new ParserException("Invalid WebVTT timestamp: " + timestamp);
    }
    long hours = matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1));
    long minutes = Long.parseLong(matcher.group(2));
    long seconds = Long.parseLong(matcher.group(3));
    long millis = Long.parseLong(matcher.group(4));
    return (((hours * 60 + minutes) * 60 + seconds) * 1000 + millis) * 1000;
  }

  /** A "NN%" value as a fraction of the video, or DIMEN_UNSET if it isn't one. */
  private static float percentage(String value) {
    return value.matches("\\d+(\\.\\d+)?%")
        ? Float.parseFloat(value.substring(0, value.length() - 1)) / 100 : Cue.DIMEN_UNSET;
  }
}
