/* Stand-in for the exoplayer library's SubtitleParser: a subtitle format's parser. */
package com.google.android.exoplayer.text;

import java.io.IOException;
import java.io.InputStream;

public interface SubtitleParser {

  /** Whether this parser reads the given MIME type. */
  boolean canParse(String mimeType);

  /** Parses a whole subtitle file; input that can't be parsed is a ParserException. */
  Subtitle parse(InputStream inputStream) throws IOException;
}
