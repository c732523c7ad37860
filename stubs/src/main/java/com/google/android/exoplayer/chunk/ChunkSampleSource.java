/* Stand-in for the exoplayer library's ChunkSampleSource: the tracks of a ChunkSource. */
package com.google.android.exoplayer.chunk;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;

import java.io.IOException;

/**
 * Its tracks are those of its ChunkSource. Enabling or seeking a track uses its chunk format
 * (chosen among all on the adaptive track), reported when it changes. No chunk is loaded.
 */
public class ChunkSampleSource extends SampleSource {

  /** Load types and triggers of the load events. */
  public static final int TYPE_MEDIA = 1;
  public static final int TYPE_MANIFEST = 4;
  private static final int TRIGGER_INITIAL = 1;
  private static final int TRIGGER_MANUAL = 2;

  /** Load events of a source; sourceId is the eventSourceId it was given. */
  public interface EventListener {

    void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
        long mediaStartTimeMs, long mediaEndTimeMs);

    void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
        long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

    void onLoadCanceled(int sourceId, long bytesLoaded);

    void onLoadError(int sourceId, IOException e);

    void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

    void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
  }

  /** A load that a source makes; returns the number of bytes loaded. */
  public interface Loadable {

    long load() throws IOException;
  }

  private final ChunkSource chunkSource;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private final int eventSourceId;
  private Format downstreamFormat;

  public ChunkSampleSource(ChunkSource chunkSource, DefaultLoadControl loadControl,
      int bufferSizeContribution, Handler eventHandler, EventListener eventListener,
      int eventSourceId, int minLoadableRetryCount) {
    // loadControl, bufferSizeContribution and minLoadableRetryCount are ignored, while the library
    // registers with the load control and retries failed loads.
    this.chunkSource = chunkSource;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    this.eventSourceId = eventSourceId;
  }

  /** Makes a load of type for format on behalf of the chunk source, reporting it. */
  public void load(int type, Format format, Loadable loadable) throws IOException {
    load(loadable, type, format, eventHandler, eventListener, eventSourceId);
  }

  /** Makes a load, reporting it (trigger INITIAL) to eventListener on eventHandler. */
  public static void load(Loadable loadable, int type, Format format, Handler eventHandler,
      EventListener eventListener, int sourceId) throws IOException {
    boolean report = eventHandler != null && eventListener != null;
    long startMs = SystemClock.elapsedRealtime();
    if (report) {
      // Length and media times are always -1, where the library reports those of the chunk being
      // loaded.
      eventHandler.post(() -> eventListener.onLoadStarted(sourceId, -1, type, TRIGGER_INITIAL,
          format, -1, -1));
    }
    long bytesLoaded;
    try {
      // Runs on the calling thread with no retry, unlike the library's loads, which run on a
      // Loader thread.
      bytesLoaded = loadable.load();
    } catch (IOException e) {
      if (report) {
        eventHandler.post(() -> eventListener.onLoadError(sourceId, e));
      }
      throw e;
    }
    long endMs = SystemClock.elapsedRealtime();
    if (report) {
      eventHandler.post(() -> eventListener.onLoadCompleted(sourceId, bytesLoaded, type,
          TRIGGER_INITIAL, format, -1, -1, endMs, endMs - startMs));
    }
  }

  @Override
  protected void onPrepare() throws IOException {
    chunkSource.prepare(this);
  }

  @Override
  protected int getTrackCount() {
    return chunkSource.getTrackCount();
  }

  @Override
  protected MediaFormat getFormat(int track) {
    return chunkSource.getFormat(track);
  }

  @Override
  protected MediaFormat enable(int track, long positionUs) {
    return use(track, false, TRIGGER_INITIAL, positionUs);
  }

  /** Loading from a new position chooses the adaptive track's format again. */
  @Override
  protected MediaFormat seekTo(int track, long positionUs) {
    return use(track, true, TRIGGER_MANUAL, positionUs);
  }

  @Override
  protected byte[] getDrmInitData() {
    return chunkSource.drmInitData;
  }

  @Override
  protected void onRelease() {
    downstreamFormat = null;
    chunkSource.release();
  }

  private MediaFormat use(int track, boolean reevaluate, int trigger, long positionUs) {
    Format format = chunkSource.getChunkFormat(track, reevaluate);
    if (format == null) {
      return getFormat(track);
    }
    if (format != downstreamFormat) {
      downstreamFormat = format;
      if (eventHandler != null && eventListener != null) {
        eventHandler.post(() -> eventListener.onDownstreamFormatChanged(eventSourceId, format,
            trigger, positionUs / 1000));
      }
    }
    return chunkSource.getMediaFormat(format);
  }
}
