/* Stand-in for the exoplayer library's chunk Format: one representation or variant of a stream. */
package com.google.android.exoplayer.chunk;

/**
 * No equals or hashCode, so formats compare by identity, unlike the library's, which compares them
 * by id.
 */
public class Format {

  public final String id;
  public final String mimeType;
  public final int width;
  public final int height;
  public final float frameRate;
  public final int audioChannels;
  public final int audioSamplingRate;
  /** The average bandwidth in bits per second. */
  public final int bitrate;
  public final String language;
  public final String codecs;

  public Format(String id, String mimeType, int width, int height, float frameRate,
      int audioChannels, int audioSamplingRate, int bitrate, String language, String codecs) {
    this.id = id;
    this.mimeType = mimeType;
    this.width = width;
    this.height = height;
    this.frameRate = frameRate;
    this.audioChannels = audioChannels;
    this.audioSamplingRate = audioSamplingRate;
    this.bitrate = bitrate;
    this.language = language;
    this.codecs = codecs;
  }

  @Override
  public String toString() {
    return "Format(" + id + ", " + mimeType + ", " + bitrate + ", " + width + "x" + height + ")";
  }
}
