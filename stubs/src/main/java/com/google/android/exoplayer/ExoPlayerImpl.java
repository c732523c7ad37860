/* Stand-in for the exoplayer library's player engine: decodes and outputs nothing. */
package com.google.android.exoplayer;

import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

  private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
  private final int[] selectedTracks;

  ExoPlayerImpl(int rendererCount, Looper eventLooper) {
    selectedTracks = new int[rendererCount];
  }

  @Override
  public Looper getPlaybackLooper() {
    throw new UnsupportedOperationException();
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
    throw new UnsupportedOperationException();
  }

  @Override
  public void prepare(TrackRenderer... renderers) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getTrackCount(int rendererIndex) {
    throw new UnsupportedOperationException();
  }

  @Override
  public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setSelectedTrack(int rendererIndex, int trackIndex) {
    selectedTracks[rendererIndex] = trackIndex;
  }

  @Override
  public int getSelectedTrack(int rendererIndex) {
    return selectedTracks[rendererIndex];
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean getPlayWhenReady() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void seekTo(long positionMs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void stop() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void release() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getDuration() {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getCurrentPosition() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getBufferedPercentage() {
    throw new UnsupportedOperationException();
  }
}
