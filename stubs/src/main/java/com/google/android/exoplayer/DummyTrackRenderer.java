/* Stand-in for the exoplayer library's DummyTrackRenderer: a renderer with no tracks. */
package com.google.android.exoplayer;

public final class DummyTrackRenderer extends TrackRenderer {

  @Override
  protected boolean handlesTrack(MediaFormat format) {
    return false;
  }
}
