/* Stand-in for the exoplayer library's ExoPlayer: the player interface and its factory. */
package com.google.android.exoplayer;

import android.os.Looper;

public interface ExoPlayer {

  int STATE_IDLE = 1;
  int STATE_PREPARING = 2;
  int STATE_BUFFERING = 3;
  int STATE_READY = 4;
  int STATE_ENDED = 5;

  /** A duration or position that is not known. */
  long UNKNOWN_TIME = -1;

  /** Creates players. */
  final class Factory {

    private Factory() {}

    /**
     * A player with rendererCount renderers whose listeners are called on eventLooper. The
     * buffering durations are those a real engine would wait for; the stand-in buffers nothing.
     */
    public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs,
        Looper eventLooper) {
      return new ExoPlayerImpl(rendererCount, eventLooper);
    }
  }

  /** Receives the player's state changes and errors. */
  interface Listener {

    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPlayWhenReadyCommitted();

    void onPlayerError(ExoPlaybackException error);
  }

  /** A component of the player that takes messages: a renderer. */
  interface ExoPlayerComponent {

    /** Called on the playback thread. */
    void handleMessage(int messageType, Object message) throws ExoPlaybackException;
  }

  Looper getPlaybackLooper();

  void addListener(Listener listener);

  void removeListener(Listener listener);

  int getPlaybackState();

  void prepare(TrackRenderer... renderers);

  int getTrackCount(int rendererIndex);

  MediaFormat getTrackFormat(int rendererIndex, int trackIndex);

  void setSelectedTrack(int rendererIndex, int trackIndex);

  int getSelectedTrack(int rendererIndex);

  void setPlayWhenReady(boolean playWhenReady);

  boolean getPlayWhenReady();

  void seekTo(long positionMs);

  void stop();

  void release();

  void sendMessage(ExoPlayerComponent target, int messageType, Object message);

  void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

  long getDuration();

  long getCurrentPosition();

  int getBufferedPercentage();
}
