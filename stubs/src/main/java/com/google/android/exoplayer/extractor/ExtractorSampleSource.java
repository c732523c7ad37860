/* Stand-in for the exoplayer library's ExtractorSampleSource: progressive content read through the first extractor that recognises it. */
package com.google.android.exoplayer.extractor;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.extractor.flv.FlvExtractor;
import com.google.android.exoplayer.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.extractor.ogg.OggExtractor;
import com.google.android.exoplayer.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer.extractor.ts.PsExtractor;
import com.google.android.exoplayer.extractor.ts.TsExtractor;
import com.google.android.exoplayer.extractor.wav.WavExtractor;
import com.google.android.exoplayer.extractor.webm.WebmExtractor;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens the URI and takes the first extractor whose sniff recognises the start of the stream
 * (every extractor when none are given). Its tracks are one per kind of stream that the
 * recognised container carries, then an ID3 track whose sample is the ID3v2 tag that starts the
 * stream, if one does; their duration is unknown.
 */
public final class ExtractorSampleSource extends SampleSource {

  /** The load events of the file. */
  public interface EventListener extends ChunkSampleSource.EventListener {
  }

  private static final String ID3_MIME_TYPE = "application/id3";
  private static final int ID3_HEADER_LENGTH = 10;

  private final Uri uri;
  private final DataSource dataSource;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private final int eventSourceId;
  private final Extractor[] extractors;
  private final List<MediaFormat> formats = new ArrayList<>();
  /** The ID3v2 tag at the start of the stream, or null. */
  private byte[] id3Tag;

  /**
   * Unlike the library, this stub ignores allocator and requestedBufferSize, because no samples
   * are buffered.
   */
  public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator,
      int requestedBufferSize, Handler eventHandler, EventListener eventListener,
      int eventSourceId, Extractor... extractors) {
    this.uri = uri;
    this.dataSource = dataSource;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    this.eventSourceId = eventSourceId;
    this.extractors = extractors != null ? extractors : new Extractor[] {
        new FragmentedMp4Extractor(), new Mp4Extractor(), new WebmExtractor(), new Mp3Extractor(),
        new AdtsExtractor(), new TsExtractor(), new FlvExtractor(), new OggExtractor(),
        new PsExtractor(), new WavExtractor()};
  }

  @Override
  protected void onPrepare() throws IOException {
    ChunkSampleSource.load(this::sniff, ChunkSampleSource.TYPE_MEDIA, null, eventHandler,
        eventListener, eventSourceId);
  }

  /** Returns the number of bytes read to recognise the stream. */
  private long sniff() throws IOException {
    long[] bytesRead = {0};
    DataSource countingSource = new DataSource() {
      @Override
      public long open(DataSpec dataSpec) throws IOException {
        return dataSource.open(dataSpec);
      }

      @Override
      public void close() throws IOException {
        dataSource.close();
      }

      @Override
      public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = dataSource.read(buffer, offset, readLength);
        bytesRead[0] += Math.max(read, 0);
        return read;
      }
    };
    try {
      long length = countingSource.open(new DataSpec(uri, 0));
      ExtractorInput input = new DefaultExtractorInput(countingSource, 0, length);
      byte[] tag = peekId3Tag(input);
      for (Extractor extractor : extractors) {
        boolean recognised;
        try {
          recognised = extractor.sniff(input);
        } catch (InterruptedException e) {
          throw new IOException(e);
        }
        if (recognised) {
          // These formats depend only on the extractor's type and carry no codec details or
          // duration. In the library, the extractor builds them from the stream's own headers.
          for (String mimeType : getMimeTypes(extractor)) {
            formats.add(mimeType.startsWith("video/")
                ? MediaFormat.createVideoFormat(null, mimeType, MediaFormat.NO_VALUE,
                    ExoPlayer.UNKNOWN_TIME, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE)
                : MediaFormat.createAudioFormat(null, mimeType, MediaFormat.NO_VALUE,
                    ExoPlayer.UNKNOWN_TIME, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE, null));
          }
          if (tag != null) {
            id3Tag = tag;
            formats.add(MediaFormat.createFormatForMimeType(null, ID3_MIME_TYPE,
                MediaFormat.NO_VALUE, ExoPlayer.UNKNOWN_TIME));
          }
          return bytesRead[0];
        }
        input.resetPeekPosition();
      }
    } finally {
      countingSource.close();
    }
    // The library throws UnrecognizedInputFormatException, a subclass of ParserException, in this
    // case.
    throw new ParserException("None of the available extractors could read the stream.");
  }

  /** The ID3v2 tag (header and frames) that input starts with, or null; resets the peek. */
  private static byte[] peekId3Tag(ExtractorInput input) throws IOException {
    byte[] tag = Id3Util.peekId3Header(input);
    boolean found = tag != null;
    if (found) {
      tag = Arrays.copyOf(tag, ID3_HEADER_LENGTH + Id3Util.syncsafeInt(tag, 6));
      found = input.peekFully(tag, ID3_HEADER_LENGTH, tag.length - ID3_HEADER_LENGTH);
    }
    input.resetPeekPosition();
    return found ? tag : null;
  }

  /** The kinds of stream that an extractor's container carries. */
  private static String[] getMimeTypes(Extractor extractor) {
    if (extractor instanceof Mp3Extractor) {
      return new String[] {"audio/mpeg"};
    } else if (extractor instanceof AdtsExtractor) {
      return new String[] {"audio/mp4a-latm"};
    } else if (extractor instanceof OggExtractor) {
      return new String[] {"audio/vorbis"};
    } else if (extractor instanceof WavExtractor) {
      return new String[] {"audio/raw"};
    } else if (extractor instanceof WebmExtractor) {
      return new String[] {"video/x-vnd.on2.vp9", "audio/vorbis"};
    } else if (extractor instanceof PsExtractor) {
      return new String[] {"video/mpeg2", "audio/mpeg"};
    }
    // MP4, fragmented MP4, TS and FLV.
    return new String[] {"video/avc", "audio/mp4a-latm"};
  }

  @Override
  protected int getTrackCount() {
    return formats.size();
  }

  @Override
  protected MediaFormat getFormat(int track) {
    return formats.get(track);
  }

  @Override
  protected byte[] getSample(int track) {
    return ID3_MIME_TYPE.equals(formats.get(track).mimeType) ? id3Tag : null;
  }

  @Override
  protected void onRelease() {
    formats.clear();
    id3Tag = null;
  }
}
