/* Stand-in for the exoplayer library's Mp3Extractor: recognises MP3. */
package com.google.android.exoplayer.extractor.mp3;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;
import com.google.android.exoplayer.extractor.Id3Util;

import java.io.IOException;

public final class Mp3Extractor implements Extractor {

  /**
   * An MPEG audio frame header after an optional ID3v2 tag: frame sync, a valid version, layer I,
   * II or III (ADTS has layer 0), a bitrate index other than 15 and a valid sampling rate index.
   */
  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    byte[] header = new byte[4];
    // The library's sniff scans past leading junk and needs several consecutive matching frame
    // headers. This stub checks one header, right after the tag.
    if (!Id3Util.peekPastId3Tag(input) || !input.peekFully(header, 0, 4)) {
      return false;
    }
    int version = (header[1] >> 3) & 0x03;
    int layer = (header[1] >> 1) & 0x03;
    int bitrateIndex = (header[2] >> 4) & 0x0F;
    int samplingRateIndex = (header[2] >> 2) & 0x03;
    return (header[0] & 0xFF) == 0xFF && (header[1] & 0xE0) == 0xE0 && version != 1 && layer != 0
        && bitrateIndex != 0x0F && samplingRateIndex != 3;
  }
}
