/* Stand-in for the exoplayer library's TrackRenderer: renders the tracks of its sample sources (here: nothing is rendered). */
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

  @Override
  public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    // Messages this renderer does not know are ignored.
  }
}
