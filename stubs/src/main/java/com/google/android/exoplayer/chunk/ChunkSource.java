/* Stand-in for the exoplayer library's ChunkSource: provides the formats of a chunked stream. */
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tracks of a chunked stream: with several video formats, track 0 is an adaptive track over
 * all of them, then one track per format; then any further tracks a source adds.
 */
public abstract class ChunkSource {

  /** The kinds of format a source selects. */
  protected static final int VIDEO = 0;
  protected static final int AUDIO = 1;
  protected static final int TEXT = 2;

  private final FormatEvaluator formatEvaluator;
  private final List<MediaFormat> mediaFormats = new ArrayList<>();
  private Format[] formats = new Format[0];
  private boolean adaptive;
  /** The format in use on the adaptive track; null until it is chosen. */
  protected Format adaptiveFormat;
  /** The protection data of the stream, or null for clear content; set by prepare. */
  protected byte[] drmInitData;

  /** formatEvaluator chooses the adaptive track's format, unless evaluate is overridden. */
  protected ChunkSource(FormatEvaluator formatEvaluator) {
    this.formatEvaluator = formatEvaluator;
  }

  /**
   * On the playback thread, once per prepare of the sample source: sets the stream's formats,
   * making through sampleSource any load they need.
   */
  protected abstract void prepare(ChunkSampleSource sampleSource) throws IOException;

  /** The format to use on the adaptive track; current is the one in use, or null at first. */
  protected Format evaluate(Format[] formats, Format current) {
    // Passes only the formats, unlike the library, whose evaluator also gets the buffered chunks
    // and the playback position.
    return formatEvaluator.evaluate(formats);
  }

  /** Sets the formats of one kind, with mimeType instead of their own unless it is null. */
  protected final void setFormats(int kind, List<Format> formats, String mimeType,
      long durationUs) {
    this.formats = formats.toArray(new Format[0]);
    adaptive = kind == VIDEO && this.formats.length > 1;
    if (adaptive) {
      int maxWidth = MediaFormat.NO_VALUE;
      int maxHeight = MediaFormat.NO_VALUE;
      for (Format format : formats) {
        maxWidth = Math.max(maxWidth, format.width);
        maxHeight = Math.max(maxHeight, format.height);
      }
      mediaFormats.add(MediaFormat.createVideoFormat(null,
          mimeType != null ? mimeType : formats.get(0).mimeType, MediaFormat.NO_VALUE, durationUs,
          MediaFormat.NO_VALUE, MediaFormat.NO_VALUE).copyAsAdaptive(null, maxWidth, maxHeight));
    }
    for (Format format : formats) {
      String mime = mimeType != null ? mimeType : format.mimeType;
      mediaFormats.add(kind == VIDEO
          ? MediaFormat.createVideoFormat(format.id, mime, format.bitrate, durationUs, format.width,
              format.height)
          : kind == AUDIO
              ? MediaFormat.createAudioFormat(format.id, mime, format.bitrate, durationUs,
                  format.audioChannels, format.audioSamplingRate, format.language)
              : MediaFormat.createTextFormat(format.id, mime, format.bitrate, durationUs,
                  format.language));
    }
  }

  /** Adds a track that has no chunk format of its own. */
  protected final void addTrack(MediaFormat format) {
    mediaFormats.add(format);
  }

  final int getTrackCount() {
    return mediaFormats.size();
  }

  final MediaFormat getFormat(int track) {
    return mediaFormats.get(track);
  }

  /**
   * The chunk format to load for track, chosen again for the adaptive track when reevaluate; null
   * for a track without chunk formats.
   */
  final Format getChunkFormat(int track, boolean reevaluate) {
    if (adaptive && track == 0) {
      if (adaptiveFormat == null || reevaluate) {
        adaptiveFormat = evaluate(formats, adaptiveFormat);
      }
      return adaptiveFormat;
    }
    int index = adaptive ? track - 1 : track;
    return index < formats.length ? formats[index] : null;
  }

  /** The track format of a chunk format. */
  final MediaFormat getMediaFormat(Format format) {
    return mediaFormats.get(Arrays.asList(formats).indexOf(format) + (adaptive ? 1 : 0));
  }

  final void release() {
    mediaFormats.clear();
    formats = new Format[0];
    adaptiveFormat = null;
    drmInitData = null;
  }
}
