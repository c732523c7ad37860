/* Stand-in for the exoplayer library's Tx3gParser: reads a 3GPP timed text (tx3g) sample into a cue. */
package com.google.android.exoplayer.text.tx3g;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.Subtitle;
import com.google.android.exoplayer.text.SubtitleParser;
import com.google.android.exoplayer.text.TimedCueSubtitle;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Tx3gParser implements SubtitleParser {

  @Override
  public boolean canParse(String mimeType) {
    return "application/x-quicktime-tx3g".equals(mimeType);
  }

  /**
   * A single sample: a 16-bit big-endian text length, then the text (UTF-8, or UTF-16 after a byte
   * order mark); any style boxes after it are ignored. The sample carries no times of its own, so its
   * cue is shown from 0 on.
   */
  @Override
  public Subtitle parse(InputStream inputStream) throws IOException {
    DataInputStream input = new DataInputStream(inputStream);
    byte[] bytes;
    try {
      bytes = new byte[input.readUnsignedShort()];
      input.readFully(bytes);
    } catch (EOFException e) {
      throw new ParserException(e);
    }
    TimedCueSubtitle subtitle = new TimedCueSubtitle();
    if (bytes.length > 0) {
      boolean utf16 = bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF;
      String text = new String(bytes, utf16 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
      subtitle.addCue(new Cue(text), 0, Long.MAX_VALUE);
    }
    return subtitle;
  }
}
