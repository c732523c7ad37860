/* Stand-in for the exoplayer library's SampleSource: where a renderer's tracks come from (their samples are never read). */
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * The player drives a source on its playback thread: prepare, then enable and disable tracks,
 * seek the enabled ones, and release on stop. A source that several renderers share is prepared
 * once per prepare of the player; release makes the next prepare load again.
 */
public abstract class SampleSource {

  private boolean prepared;

  final void prepare() throws IOException {
    if (!prepared) {
      onPrepare();
      prepared = true;
    }
  }

  final void release() {
    if (prepared) {
      prepared = false;
      onRelease();
    }
  }

  /** Loads what the source needs to know its tracks. */
  protected abstract void onPrepare() throws IOException;

  protected abstract int getTrackCount();

  protected abstract MediaFormat getFormat(int track);

  /** Enables track from positionUs; returns the format its samples come in. */
  protected MediaFormat enable(int track, long positionUs) {
    return getFormat(track);
  }

  /** The enabled track goes on from positionUs; returns the format its samples come in. */
  protected MediaFormat seekTo(int track, long positionUs) {
    return getFormat(track);
  }

  protected void disable(int track) {
  }

  /** The track's whole sample, for a source that holds one (a file, a tag); else null. */
  protected byte[] getSample(int track) {
    return null;
  }

  /** The protection data of the content, for protected content; else null. */
  protected byte[] getDrmInitData() {
    return null;
  }

  /** Forgets what onPrepare loaded. */
  protected void onRelease() {
  }
}
