/* Stand-in for the exoplayer library's Id3Parser: an ID3v2 tag into its frames. */
package com.google.android.exoplayer.metadata.id3;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.metadata.MetadataParser;

import java.util.List;

public final class Id3Parser implements MetadataParser<List<Id3Frame>> {

  @Override
  public boolean canParse(String mimeType) {
    return "application/id3".equals(mimeType);
  }

  @Override
  public List<Id3Frame> parse(byte[] data, int size) throws ParserException {
    throw new UnsupportedOperationException();
  }
}
