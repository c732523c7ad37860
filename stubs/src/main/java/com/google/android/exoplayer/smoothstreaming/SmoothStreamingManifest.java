/* Stand-in for the exoplayer library's SmoothStreamingManifest: a parsed Smooth Streaming manifest. */
package com.google.android.exoplayer.smoothstreaming;

import com.google.android.exoplayer.chunk.Format;

import java.util.UUID;

public class SmoothStreamingManifest {

  /** Duration / TimeScale in microseconds, or -1 for a live or unknown duration. */
  public final long durationUs;
  public final boolean isLive;
  /** The Protection element, or null for clear content. */
  public final ProtectionElement protectionElement;
  public final StreamElement[] streamElements;

  public SmoothStreamingManifest(long durationUs, boolean isLive,
      ProtectionElement protectionElement, StreamElement[] streamElements) {
    this.durationUs = durationUs;
    this.isLive = isLive;
    this.protectionElement = protectionElement;
    this.streamElements = streamElements;
  }

  /** Protection/ProtectionHeader. */
  public static class ProtectionElement {

    /** The SystemID. */
    public final UUID uuid;
    /** The header's content, base64-decoded. */
    public final byte[] data;

    public ProtectionElement(UUID uuid, byte[] data) {
      this.uuid = uuid;
      this.data = data;
    }
  }

  /** A StreamIndex. */
  public static class StreamElement {

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_TEXT = 2;

    /**
     * Unlike the library's StreamElement, this one keeps no chunk start times, chunk count, URL
     * template or time scale, so no fragment request URI can be built from it.
     */
    public final int type;
    public final String language;
    /** One per QualityLevel: bitrate, size, mime type from FourCC, sampling rate, channels. */
    public final Format[] formats;

    public StreamElement(int type, String language, Format[] formats) {
      this.type = type;
      this.language = language;
      this.formats = formats;
    }
  }
}
