/* Stand-in for the exoplayer library's MediaFormat: the format of a track. */
package com.google.android.exoplayer;

public final class MediaFormat {

  /** A value that is not known. */
  public static final int NO_VALUE = -1;

  public final String trackId;
  public final String mimeType;
  public final int bitrate;
  public final int maxInputSize;
  public final long durationUs;
  public final int width;
  public final int height;
  public final int rotationDegrees;
  public final float pixelWidthHeightRatio;
  public final int channelCount;
  public final int sampleRate;
  public final String language;
  public final boolean adaptive;
  public final int maxWidth;
  public final int maxHeight;

  private MediaFormat(String trackId, String mimeType, int bitrate, long durationUs, int width,
      int height, int channelCount, int sampleRate, String language, boolean adaptive,
      int maxWidth, int maxHeight) {
    this.trackId = trackId;
    this.mimeType = mimeType;
    this.bitrate = bitrate;
    // This is always NO_VALUE in this stub, whose factories take no maxInputSize; the library's
    // video and audio factories take one.
    this.maxInputSize = NO_VALUE;
    this.durationUs = durationUs;
    this.width = width;
    this.height = height;
    // Fixed in this stub; the library's video factory has a form that takes rotation and pixel
    // ratio.
    this.rotationDegrees = 0;
    this.pixelWidthHeightRatio = 1f;
    this.channelCount = channelCount;
    this.sampleRate = sampleRate;
    this.language = language;
    this.adaptive = adaptive;
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
  }

  public static MediaFormat createFormatForMimeType(String trackId, String mimeType, int bitrate,
      long durationUs) {
    return new MediaFormat(trackId, mimeType, bitrate, durationUs, NO_VALUE, NO_VALUE, NO_VALUE,
        NO_VALUE, null, false, NO_VALUE, NO_VALUE);
  }

  public static MediaFormat createVideoFormat(String trackId, String mimeType, int bitrate,
      long durationUs, int width, int height) {
    return new MediaFormat(trackId, mimeType, bitrate, durationUs, width, height, NO_VALUE,
        NO_VALUE, null, false, NO_VALUE, NO_VALUE);
  }

  public static MediaFormat createAudioFormat(String trackId, String mimeType, int bitrate,
      long durationUs, int channelCount, int sampleRate, String language) {
    return new MediaFormat(trackId, mimeType, bitrate, durationUs, NO_VALUE, NO_VALUE,
        channelCount, sampleRate, language, false, NO_VALUE, NO_VALUE);
  }

  public static MediaFormat createTextFormat(String trackId, String mimeType, int bitrate,
      long durationUs, String language) {
    return new MediaFormat(trackId, mimeType, bitrate, durationUs, NO_VALUE, NO_VALUE, NO_VALUE,
        NO_VALUE, language, false, NO_VALUE, NO_VALUE);
  }

  /** An adaptive copy, under trackId, that may switch up to maxWidth x maxHeight. */
  public MediaFormat copyAsAdaptive(String trackId, int maxWidth, int maxHeight) {
    return new MediaFormat(trackId, mimeType, NO_VALUE, durationUs, NO_VALUE, NO_VALUE, NO_VALUE,
        NO_VALUE, null, true, maxWidth, maxHeight);
  }

  @Override
  public String toString() {
    return "MediaFormat(" + trackId + ", " + mimeType + ", " + bitrate + ", " + durationUs + ", "
        + width + "x" + height + ", " + channelCount + ", " + sampleRate + ", " + language + ", "
        + adaptive + ", " + maxWidth + "x" + maxHeight + ")";
  }
}
