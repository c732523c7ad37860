/* Stand-in for the exoplayer library's TrackRenderer: renders the tracks of its sample sources (here: nothing is rendered). */
package com.google.android.exoplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A renderer's tracks are the tracks of its sources whose formats it handles, in source order.
 * The player calls prepare, enable, seekTo, disable and release on its playback thread, and tells
 * it there how the position runs.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

  final SampleSource[] sources;
  private final List<SampleSource> trackSources = new ArrayList<>();
  private final List<Integer> sourceTracks = new ArrayList<>();
  private int enabledTrack = -1;
  private MediaFormat formatInUse;

  /**
   * This stub has nothing like the library's doSomeWork, so no renderer ever reads, decodes or
   * renders samples.
   */
  protected TrackRenderer(SampleSource... sources) {
    this.sources = sources;
  }

  /** Whether this renderer renders tracks of this format. */
  protected abstract boolean handlesTrack(MediaFormat format);

  /** Called when a track is enabled, before its format. */
  protected void onEnabled() {
  }

  /** Called once the sources are prepared. */
  protected void onPrepared() throws ExoPlaybackException {
  }

  /** Called with the format that the enabled track's samples come in, whenever it changes. */
  protected void onFormat(MediaFormat format) throws ExoPlaybackException {
  }

  protected void onDisabled() {
  }

  /**
   * Called whenever the position starts or stops running, or jumps: it is positionUs at
   * elapsedRealtimeMs, and runs on from there with the clock while running.
   */
  protected void onPositionClock(long positionUs, long elapsedRealtimeMs, boolean running) {
  }

  /** The whole sample of the enabled track, where its source holds one; else null. */
  protected final byte[] getSample() {
    return trackSources.get(enabledTrack).getSample(sourceTracks.get(enabledTrack));
  }

  @Override
  public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    // Messages this renderer does not know are ignored.
  }

  /** Prepares the sources; returns the formats of this renderer's tracks. */
  final MediaFormat[] prepare() throws IOException, ExoPlaybackException {
    List<MediaFormat> formats = new ArrayList<>();
    for (SampleSource source : sources) {
      source.prepare();
      for (int i = 0; i < source.getTrackCount(); i++) {
        if (handlesTrack(source.getFormat(i))) {
          trackSources.add(source);
          sourceTracks.add(i);
          formats.add(source.getFormat(i));
        }
      }
    }
    onPrepared();
    return formats.toArray(new MediaFormat[0]);
  }

  final void enable(int track, long positionUs) throws ExoPlaybackException {
    enabledTrack = track;
    onEnabled();
    setFormatInUse(trackSources.get(track).enable(sourceTracks.get(track), positionUs));
  }

  final void seekTo(long positionUs) throws ExoPlaybackException {
    if (enabledTrack != -1) {
      setFormatInUse(
          trackSources.get(enabledTrack).seekTo(sourceTracks.get(enabledTrack), positionUs));
    }
  }

  final void disable() {
    if (enabledTrack != -1) {
      trackSources.get(enabledTrack).disable(sourceTracks.get(enabledTrack));
      enabledTrack = -1;
      formatInUse = null;
      onDisabled();
    }
  }

  final void release() {
    disable();
    for (SampleSource source : sources) {
      source.release();
    }
    trackSources.clear();
    sourceTracks.clear();
  }

  private void setFormatInUse(MediaFormat format) throws ExoPlaybackException {
    if (format != formatInUse) {
      formatInUse = format;
      onFormat(format);
    }
  }
}
