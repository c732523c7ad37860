/* Stand-in for the exoplayer library's HlsChunkSource: loads the media playlist of the variant or rendition it picks. */
package com.google.android.exoplayer.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The default instance takes the variants of a master playlist (or a media playlist as its one
 * variant), the audio and subtitle instances the renditions. It loads the media playlist of the
 * variant it starts with (the first rendition) for the duration and the live flag. A variant is
 * chosen by the starting bitrate when it is positive, else by the bandwidth estimate, else the
 * first is taken; on a seek, unless the adaptive mode is NONE, by the estimate again.
 */
public class HlsChunkSource extends ChunkSource {

  public static final int ADAPTIVE_MODE_NONE = 0;
  public static final int ADAPTIVE_MODE_SPLICE = 1;
  public static final int ADAPTIVE_MODE_ABRUPT = 3;

  /** The share of the bandwidth estimate that a variant may use. */
  private static final float BANDWIDTH_FRACTION = 0.8f;

  /** Reports the seekable range of the stream. */
  public interface EventListener {

    void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
  }

  private final DataSource dataSource;
  private final HlsPlaylist playlist;
  private final DefaultHlsTrackSelector trackSelector;
  private final BandwidthMeter bandwidthMeter;
  private final int adaptiveMode;
  private final int startingBitrate;

  public HlsChunkSource(boolean isMaster, DataSource dataSource, HlsPlaylist playlist,
      DefaultHlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter,
      PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode,
      Handler eventHandler, EventListener eventListener, int eventSourceId) {
    this(isMaster, dataSource, playlist, trackSelector, bandwidthMeter, timestampAdjusterProvider,
        adaptiveMode, eventHandler, eventListener, eventSourceId, 0, 0, 0);
  }

  /**
   * The two buffer durations, the timestamp adjuster provider and the event handler, listener and
   * source id are dropped here; the library uses the buffer durations to hold back switching up or
   * down.
   */
  public HlsChunkSource(boolean isMaster, DataSource dataSource, HlsPlaylist playlist,
      DefaultHlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter,
      PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode,
      Handler eventHandler, EventListener eventListener, int eventSourceId,
      int minBufferDurationToSwitchUpMs, int maxBufferDurationToSwitchDownMs,
      int startingBitrate) {
    super(null);
    this.dataSource = dataSource;
    this.playlist = playlist;
    this.trackSelector = trackSelector;
    this.bandwidthMeter = bandwidthMeter;
    this.adaptiveMode = adaptiveMode;
    this.startingBitrate = startingBitrate;
  }

  @Override
  protected void prepare(ChunkSampleSource sampleSource) throws IOException {
    List<Variant> variants;
    boolean hasAudioRenditions = false;
    if (playlist instanceof HlsMasterPlaylist) {
      HlsMasterPlaylist master = (HlsMasterPlaylist) playlist;
      variants = trackSelector.type == DefaultHlsTrackSelector.TYPE_DEFAULT ? master.variants
          : trackSelector.type == DefaultHlsTrackSelector.TYPE_AUDIO ? master.audios
              : master.subtitles;
      hasAudioRenditions = !master.audios.isEmpty();
    } else {
      variants = Collections.singletonList(new Variant(playlist.baseUri,
          new Format("0", null, -1, -1, -1, -1, -1, -1, null, null)));
    }
    if (variants.isEmpty()) {
      return;
    }
    List<Format> formats = new ArrayList<>();
    for (Variant variant : variants) {
      formats.add(variant.format);
    }
    boolean isDefault = trackSelector.type == DefaultHlsTrackSelector.TYPE_DEFAULT;
    Format first = isDefault ? evaluate(formats.toArray(new Format[0]), null) : formats.get(0);
    HlsMediaPlaylist mediaPlaylist = playlist instanceof HlsMediaPlaylist
        ? (HlsMediaPlaylist) playlist
        : loadMediaPlaylist(sampleSource, variants.get(formats.indexOf(first)));
    long durationUs = mediaPlaylist.live ? ExoPlayer.UNKNOWN_TIME : mediaPlaylist.durationUs;
    if (trackSelector.type == DefaultHlsTrackSelector.TYPE_SUBTITLE) {
      setFormats(TEXT, formats, "text/vtt", durationUs);
    } else if (!isDefault) {
      setFormats(AUDIO, formats, "audio/mp4a-latm", durationUs);
    } else {
      // The variants' codecs tell what their segments carry; without codecs, video and audio.
      String codecs = first.codecs;
      // The tracks come from the CODECS attribute here, whereas the library learns them by
      // extracting the loaded segments.
      String videoMimeType = codecs == null || codecs.contains("avc") ? "video/avc"
          : codecs.contains("hvc") || codecs.contains("hev") ? "video/hevc" : null;
      setFormats(videoMimeType != null ? VIDEO : AUDIO, formats,
          videoMimeType != null ? videoMimeType : "audio/mp4a-latm", durationUs);
      if (videoMimeType != null && !hasAudioRenditions
          && (codecs == null || codecs.contains("mp4a"))) {
        addTrack(MediaFormat.createAudioFormat(null, "audio/mp4a-latm", MediaFormat.NO_VALUE,
            durationUs, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE, null));
      }
      adaptiveFormat = first;
    }
  }

  @Override
  protected Format evaluate(Format[] formats, Format current) {
    if (current != null && adaptiveMode == ADAPTIVE_MODE_NONE) {
      return current;
    }
    if (current == null && startingBitrate > 0) {
      return FormatEvaluator.select(formats, startingBitrate);
    }
    long estimate = bandwidthMeter.getBitrateEstimate();
    if (estimate != BandwidthMeter.NO_ESTIMATE) {
      return FormatEvaluator.select(formats, (long) (estimate * BANDWIDTH_FRACTION));
    }
    return current != null ? current : formats[0];
  }

  private HlsMediaPlaylist loadMediaPlaylist(ChunkSampleSource sampleSource, Variant variant)
      throws IOException {
    HlsPlaylist[] loaded = new HlsPlaylist[1];
    sampleSource.load(ChunkSampleSource.TYPE_MANIFEST, variant.format, () -> {
      byte[] data;
      try (InputStream input =
          new DataSourceInputStream(dataSource, new DataSpec(Uri.parse(variant.url), 0))) {
        data = input.readAllBytes();
      }
      loaded[0] = new HlsPlaylistParser().parse(variant.url, new ByteArrayInputStream(data));
      return data.length;
    });
    return (HlsMediaPlaylist) loaded[0];
  }
}
