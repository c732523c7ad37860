/* Stand-in for the exoplayer library's player engine: decodes and outputs nothing. */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Renderers, sources and playback state live on the player's own playback thread. Listeners are
 * called on the event looper, where the state and playWhenReady that callers read are updated
 * right before each callback. Position, duration, buffered position and tracks are kept under a
 * lock for callers on any thread. The position runs on SystemClock.elapsedRealtime while the
 * player is READY and playWhenReady.
 */
final class ExoPlayerImpl implements ExoPlayer {

  private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
  private final Handler eventHandler;
  private final HandlerThread playbackThread;
  private final Handler playbackHandler;
  private final Runnable endRunnable = this::endInternal;

  // Seen by callers: the state is updated on the event looper; playWhenReady is set at once, and
  // the position runs or stops with it at once.
  private volatile int playbackState = STATE_IDLE;
  private volatile boolean playWhenReady;

  // Guarded by lock.
  private final Object lock = new Object();
  private final int[] selectedTracks;
  private MediaFormat[][] trackFormats;
  private long durationMs = UNKNOWN_TIME;
  private long positionMs;
  private long positionRealtimeMs;
  private boolean positionAdvancing;

  // Set on the playback thread only.
  private TrackRenderer[] renderers;
  private volatile int state = STATE_IDLE;

  ExoPlayerImpl(int rendererCount, Looper eventLooper) {
    selectedTracks = new int[rendererCount];
    eventHandler = new Handler(eventLooper);
    playbackThread = new HandlerThread("ExoPlayerImpl:Playback");
    playbackThread.start();
    playbackHandler = new Handler(playbackThread.getLooper());
  }

  @Override
  public Looper getPlaybackLooper() {
    return playbackThread.getLooper();
  }

  @Override
  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  @Override
  public int getPlaybackState() {
    return playbackState;
  }

  @Override
  public void prepare(TrackRenderer... renderers) {
    playbackHandler.post(() -> prepareInternal(renderers));
  }

  @Override
  public int getTrackCount(int rendererIndex) {
    synchronized (lock) {
      return trackFormats == null ? 0 : trackFormats[rendererIndex].length;
    }
  }

  @Override
  public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
    synchronized (lock) {
      return trackFormats == null ? null : trackFormats[rendererIndex][trackIndex];
    }
  }

  @Override
  public void setSelectedTrack(int rendererIndex, int trackIndex) {
    synchronized (lock) {
      selectedTracks[rendererIndex] = trackIndex;
    }
    playbackHandler.post(() -> {
      if (state != STATE_IDLE) {
        renderers[rendererIndex].disable();
        try {
          enableSelectedTrack(rendererIndex);
        } catch (ExoPlaybackException e) {
          fail(e);
        }
      }
    });
  }

  @Override
  public int getSelectedTrack(int rendererIndex) {
    synchronized (lock) {
      return selectedTracks[rendererIndex];
    }
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    this.playWhenReady = playWhenReady;
    updatePositionClock();
    playbackHandler.post(() -> eventHandler.post(() -> {
      for (Listener listener : listeners) {
        listener.onPlayWhenReadyCommitted();
      }
    }));
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  /** The position reads positionMs at once; the playback thread then buffers from there. */
  @Override
  public void seekTo(long positionMs) {
    synchronized (lock) {
      setPositionLocked(positionMs);
    }
    playbackHandler.post(() -> seekInternal(positionMs));
  }

  @Override
  public void stop() {
    playbackHandler.post(this::stopInternal);
  }

  @Override
  public void release() {
    playbackHandler.post(() -> {
      stopInternal();
      playbackThread.quit();
    });
  }

  @Override
  public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
    playbackHandler.post(() -> deliverMessage(target, messageType, message));
  }

  @Override
  public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
    if (Looper.myLooper() == playbackThread.getLooper()) {
      deliverMessage(target, messageType, message);
      return;
    }
    final boolean[] delivered = {false};
    boolean posted = playbackHandler.post(() -> {
      deliverMessage(target, messageType, message);
      synchronized (delivered) {
        delivered[0] = true;
        delivered.notifyAll();
      }
    });
    synchronized (delivered) {
      while (posted && !delivered[0]) {
        try {
          delivered.wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

  @Override
  public long getDuration() {
    synchronized (lock) {
      return durationMs;
    }
  }

  @Override
  public long getCurrentPosition() {
    synchronized (lock) {
      return getPositionLocked();
    }
  }

  /** What the sources loaded counts as buffered: the whole duration once READY or ENDED. */
  @Override
  public int getBufferedPercentage() {
    int state = playbackState;
    synchronized (lock) {
      if (durationMs == UNKNOWN_TIME || durationMs == 0) {
        return 0;
      }
      // Counts the whole duration as loaded in READY and ENDED, and the playback position
      // otherwise. The library's player reports how far its sources have actually buffered.
      long bufferedMs =
          state == STATE_READY || state == STATE_ENDED ? durationMs : getPositionLocked();
      return (int) Math.min(100, bufferedMs * 100 / durationMs);
    }
  }

  // Playback thread.

  private void prepareInternal(TrackRenderer[] newRenderers) {
    stopInternal();
    renderers = newRenderers;
    setState(STATE_PREPARING);
    MediaFormat[][] formats = new MediaFormat[renderers.length][];
    try {
      for (int i = 0; i < renderers.length; i++) {
        formats[i] = renderers[i].prepare();
      }
    } catch (ExoPlaybackException e) {
      fail(e);
      return;
    } catch (IOException | RuntimeException e) {
      fail(new ExoPlaybackException(e));
      return;
    }
    long durationUs = UNKNOWN_TIME;
    boolean durationKnown = true;
    for (MediaFormat[] rendererFormats : formats) {
      for (MediaFormat format : rendererFormats) {
        // A text file's MATCH_LONGEST duration (-2) leaves the duration to the other tracks.
        durationKnown &= format.durationUs != UNKNOWN_TIME;
        durationUs = Math.max(durationUs, format.durationUs);
      }
    }
    synchronized (lock) {
      trackFormats = formats;
      durationMs = durationKnown && durationUs >= 0 ? durationUs / 1000 : UNKNOWN_TIME;
    }
    try {
      for (int i = 0; i < renderers.length; i++) {
        enableSelectedTrack(i);
      }
    } catch (ExoPlaybackException e) {
      fail(e);
      return;
    }
    // Passes through BUFFERING straight to READY, since nothing is loaded. The library's player
    // stays in BUFFERING until its renderers report enough media.
    setState(STATE_BUFFERING);
    setState(STATE_READY);
    updatePositionClock();
  }

  private void enableSelectedTrack(int rendererIndex) throws ExoPlaybackException {
    int track = getSelectedTrack(rendererIndex);
    if (track >= 0 && track < getTrackCount(rendererIndex)) {
      renderers[rendererIndex].enable(track, getCurrentPosition() * 1000);
    }
  }

  private void seekInternal(long positionMs) {
    if (state == STATE_IDLE) {
      return;
    }
    setState(STATE_BUFFERING);
    synchronized (lock) {
      if (durationMs != UNKNOWN_TIME) {
        positionMs = Math.min(positionMs, durationMs);
      }
      setPositionLocked(positionMs);
    }
    try {
      for (TrackRenderer renderer : renderers) {
        renderer.seekTo(positionMs * 1000);
      }
    } catch (ExoPlaybackException e) {
      fail(e);
      return;
    }
    // A seek to the duration ends playback at once here. The library's player buffers from the new
    // position and reports ENDED only when its renderers end.
    setState(positionMs == getDuration() ? STATE_ENDED : STATE_READY);
    updatePositionClock();
  }

  private void endInternal() {
    synchronized (lock) {
      if (!positionAdvancing) {
        return;
      }
      if (getPositionLocked() < durationMs) {
        // Scheduled early: the clock moved while the end was being scheduled.
        playbackHandler.post(this::updatePositionClock);
        return;
      }
      setPositionLocked(durationMs);
    }
    setState(STATE_ENDED);
    updatePositionClock();
  }

  private void stopInternal() {
    if (renderers != null) {
      for (TrackRenderer renderer : renderers) {
        renderer.disable();
      }
      for (TrackRenderer renderer : renderers) {
        renderer.release();
      }
      renderers = null;
    }
    synchronized (lock) {
      trackFormats = null;
      durationMs = UNKNOWN_TIME;
    }
    setState(STATE_IDLE);
    updatePositionClock();
  }

  /** The error reaches the listeners before the player is back in STATE_IDLE. */
  private void fail(ExoPlaybackException error) {
    eventHandler.post(() -> {
      for (Listener listener : listeners) {
        listener.onPlayerError(error);
      }
    });
    stopInternal();
  }

  private void deliverMessage(ExoPlayerComponent target, int messageType, Object message) {
    try {
      target.handleMessage(messageType, message);
    } catch (ExoPlaybackException e) {
      fail(e);
    }
  }

  /** Reports a state only when it changes. */
  private void setState(int newState) {
    if (state == newState) {
      return;
    }
    state = newState;
    boolean playWhenReady = this.playWhenReady;
    eventHandler.post(() -> {
      playbackState = newState;
      for (Listener listener : listeners) {
        listener.onPlayerStateChanged(playWhenReady, newState);
      }
    });
  }

  /**
   * Runs or stops the position with the state and playWhenReady, and schedules the end of known
   * content and the renderers' update on the playback thread.
   */
  private void updatePositionClock() {
    // Read before the position, so a clock that moves meanwhile brings the end earlier, never
    // later; endInternal checks the position again.
    long uptimeMs = SystemClock.uptimeMillis();
    synchronized (lock) {
      playbackHandler.removeCallbacks(endRunnable);
      setPositionLocked(getPositionLocked());
      positionAdvancing = state == STATE_READY && playWhenReady;
      if (positionAdvancing && durationMs != UNKNOWN_TIME) {
        playbackHandler.postAtTime(endRunnable, uptimeMs + Math.max(0, durationMs - positionMs));
      }
    }
    playbackHandler.post(this::updateRendererClocks);
  }

  /** Tells the renderers where the position stands and whether it runs. */
  private void updateRendererClocks() {
    long positionUs;
    long realtimeMs;
    boolean running;
    synchronized (lock) {
      positionUs = positionMs * 1000;
      realtimeMs = positionRealtimeMs;
      running = positionAdvancing;
    }
    if (renderers != null) {
      for (TrackRenderer renderer : renderers) {
        renderer.onPositionClock(positionUs, realtimeMs, running);
      }
    }
  }

  private void setPositionLocked(long positionMs) {
    this.positionMs = positionMs;
    positionRealtimeMs = SystemClock.elapsedRealtime();
  }

  private long getPositionLocked() {
    if (!positionAdvancing) {
      return positionMs;
    }
    // The position follows SystemClock.elapsedRealtime alone. The library's player takes it from
    // an enabled renderer's media clock, such as audio output, when there is one.
    long position = positionMs + SystemClock.elapsedRealtime() - positionRealtimeMs;
    return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
  }
}
