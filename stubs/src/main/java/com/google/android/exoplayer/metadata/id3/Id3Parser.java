/* Stand-in for the exoplayer library's Id3Parser: an ID3v2 tag into its frames. */
package com.google.android.exoplayer.metadata.id3;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.extractor.Id3Util;
import com.google.android.exoplayer.metadata.MetadataParser;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Id3Parser implements MetadataParser<List<Id3Frame>> {

  private static final int HEADER_LENGTH = 10;
  private static final int FLAG_EXTENDED_HEADER = 0x40;
  private static final int ENCODING_ISO_8859_1 = 0;
  /** By the text encoding byte of a frame: ISO-8859-1, UTF-16 with BOM, UTF-16BE, UTF-8. */
  private static final String[] CHARSETS = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};

  @Override
  public boolean canParse(String mimeType) {
    return "application/id3".equals(mimeType);
  }

  /**
   * An ID3v2.3 or v2.4 tag: TXXX, PRIV and GEOB frames as their own classes, any other as a
   * BinaryFrame. Input that is no such tag, or whose frames run past it, is a ParserException.
   */
  @Override
  public List<Id3Frame> parse(byte[] data, int size) throws ParserException {
    if (size < HEADER_LENGTH || data[0] != 'I' || data[1] != 'D' || data[2] != '3') {
      throw new ParserException("No ID3v2 tag");
    }
    int majorVersion = data[3];
    if (majorVersion != 3 && majorVersion != 4) {
      throw new ParserException("Unsupported ID3 version 2." + majorVersion);
    }
    int end = HEADER_LENGTH + Id3Util.syncsafeInt(data, 6);
    if (end > size) {
      throw new ParserException("The ID3 tag runs past the data");
    }
    int position = HEADER_LENGTH;
    if ((data[5] & FLAG_EXTENDED_HEADER) != 0) {
      if (end < position + 4) {
        throw new ParserException("Malformed ID3 extended header");
      }
      // Its size excludes its own 4 size bytes in v2.3 and includes them in v2.4.
      position += majorVersion == 4 ? Id3Util.syncsafeInt(data, position)
          : readInt(data, position) + 4;
    }
    List<Id3Frame> frames = new ArrayList<>();
    while (position + HEADER_LENGTH <= end && data[position] != 0) {
      String id = new String(data, position, 4, Charset.forName("ISO-8859-1"));
      int frameSize = majorVersion == 4 ? Id3Util.syncsafeInt(data, position + 4)
          : readInt(data, position + 4);
      int frameStart = position + HEADER_LENGTH;
      if (!id.matches("[A-Z0-9]{4}") || frameSize < 0 || frameSize > end - frameStart) {
        throw new ParserException("Malformed ID3 frame " + id);
      }
      frames.add(parseFrame(id, new FrameReader(data, frameStart, frameStart + frameSize)));
      position = frameStart + frameSize;
    }
    return frames;
  }

  private static Id3Frame parseFrame(String id, FrameReader frame) throws ParserException {
    switch (id) {
      case TxxxFrame.ID: {
        int encoding = frame.readEncoding();
        return new TxxxFrame(frame.readString(encoding), frame.readString(encoding));
      }
      case PrivFrame.ID:
        return new PrivFrame(frame.readString(ENCODING_ISO_8859_1), frame.readRest());
      case GeobFrame.ID: {
        int encoding = frame.readEncoding();
        return new GeobFrame(frame.readString(ENCODING_ISO_8859_1), frame.readString(encoding),
            frame.readString(encoding), frame.readRest());
      }
      default:
        return new BinaryFrame(id, frame.readRest());
    }
  }

  private static int readInt(byte[] data, int offset) {
    return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
        | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
  }

  /** Reads a frame's fields in turn. */
  private static final class FrameReader {

    private final byte[] data;
    private final int end;
    private int position;

    FrameReader(byte[] data, int position, int end) {
      this.data = data;
      this.position = position;
      this.end = end;
    }

    int readEncoding() throws ParserException {
      int encoding = position < end ? data[position++] : -1;
      if (encoding < 0 || encoding >= CHARSETS.length) {
        throw new ParserException("Invalid ID3 text encoding " + encoding);
      }
      return encoding;
    }

    /** A string up to its terminator (one zero byte, or two aligned ones in UTF-16) or the end. */
    String readString(int encoding) {
      int terminatorLength = encoding == 1 || encoding == 2 ? 2 : 1;
      int stringEnd = position;
      while (stringEnd + terminatorLength <= end
          && (data[stringEnd] != 0 || data[stringEnd + terminatorLength - 1] != 0)) {
        stringEnd += terminatorLength;
      }
      if (stringEnd + terminatorLength > end) {
        stringEnd = end;
      }
      String value = new String(data, position, stringEnd - position,
          Charset.forName(CHARSETS[encoding]));
      position = Math.min(stringEnd + terminatorLength, end);
      return value;
    }

    byte[] readRest() {
      byte[] rest = Arrays.copyOfRange(data, position, end);
      position = end;
      return rest;
    }
  }
}
