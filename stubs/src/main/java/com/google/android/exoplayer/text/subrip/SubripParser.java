/* Stand-in for the exoplayer library's SubripParser: reads a SubRip (.srt) file into timed cues. */
package com.google.android.exoplayer.text.subrip;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SubripParser implements SubtitleParser {

  private static final Pattern TIMING = Pattern.compile(
      "\\s*(\\d+):(\\d\\d):(\\d\\d),(\\d{3})\\s*-->\\s*(\\d+):(\\d\\d):(\\d\\d),(\\d{3})\\s*");

  @Override
  public boolean canParse(String mimeType) {
    return "application/x-subrip".equals(mimeType);
  }

  /** Each block: its number, "hh:mm:ss,mmm --> hh:mm:ss,mmm", then text lines up to a blank line. */
  @Override
  public Subtitle parse(InputStream inputStream) throws IOException {
    BufferedReader reader =
        new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
    TimedCueSubtitle subtitle = new TimedCueSubtitle();
    String line;
    while ((line = reader.readLine()) != null) {
      if (line.replace("\uFEFF", "").trim().isEmpty()) {
        continue;
      }
      // line is the block's number; the timing comes next.
      String timing = reader.readLine();
      Matcher matcher = timing == null ? null : TIMING.matcher(timing);
      if (matcher == null || !matcher.matches()) {
        throw new ParserException("Expected a SubRip timing line after " + line + ": " + timing);
      }
      StringBuilder text = new StringBuilder();
      while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
        // Tags are stripped and entities left as written, whereas the library styles the text
        // through Html.fromHtml.
        text.append(text.length() == 0 ? "" : "\n").append(line.replaceAll("<[^>]*>", ""));
      }
      subtitle.addCue(new Cue(text.toString()), timeUs(matcher, 1), timeUs(matcher, 5));
    }
    return subtitle;
  }

  private static long timeUs(Matcher matcher, int firstGroup) {
    long hours = Long.parseLong(matcher.group(firstGroup));
    long minutes = Long.parseLong(matcher.group(firstGroup + 1));
    long seconds = Long.parseLong(matcher.group(firstGroup + 2));
    long millis = Long.parseLong(matcher.group(firstGroup + 3));
    return (((hours * 60 + minutes) * 60 + seconds) * 1000 + millis) * 1000;
  }
}
