/* Stand-in for the exoplayer library's TextTrackRenderer: turns subtitle files into cues. */
package com.google.android.exoplayer.text;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.subrip.SubripParser;
import com.google.android.exoplayer.text.ttml.TtmlParser;
import com.google.android.exoplayer.text.tx3g.Tx3gParser;
import com.google.android.exoplayer.text.webvtt.WebvttParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Its tracks are the subtitle tracks of its sources (TTML, WebVTT, SubRip, TX3G). The enabled
 * track's file is read by the first parser that can parse its MIME type (the four built-in ones
 * when none are given); as the position enters and leaves its cues, the cues shown are passed to
 * the text renderer on its looper. Tracks whose source holds no file (in-band text) show none.
 */
public final class TextTrackRenderer extends TrackRenderer {

  private static final List<String> MIME_TYPES = Arrays.asList("application/ttml+xml",
      "text/vtt", "application/x-subrip", "application/x-quicktime-tx3g");

  private final TextRenderer textRenderer;
  private final Handler textRendererHandler;
  private final SubtitleParser[] subtitleParsers;
  private final Runnable updateCuesRunnable = this::updateCues;
  /** On the playback thread, made there. */
  private Handler playbackHandler;
  private Subtitle subtitle;
  private List<Cue> shownCues = Collections.emptyList();
  private long positionUs;
  private long positionRealtimeMs;
  private boolean running;

  public TextTrackRenderer(SampleSource[] sources, TextRenderer textRenderer,
      Looper textRendererLooper, SubtitleParser... subtitleParsers) {
    super(sources);
    this.textRenderer = textRenderer;
    textRendererHandler = new Handler(textRendererLooper);
    this.subtitleParsers = subtitleParsers.length > 0 ? subtitleParsers : new SubtitleParser[] {
        new SubripParser(), new WebvttParser(), new TtmlParser(), new Tx3gParser()};
  }

  @Override
  protected boolean handlesTrack(MediaFormat format) {
    // Accepts these four MIME types whatever parsers were passed in, while the library asks its
    // parsers; a track that no parser takes shows no cues.
    return MIME_TYPES.contains(format.mimeType);
  }

  @Override
  protected void onFormat(MediaFormat format) throws ExoPlaybackException {
    byte[] sample = getSample();
    subtitle = null;
    for (SubtitleParser parser : subtitleParsers) {
      if (sample != null && parser.canParse(format.mimeType)) {
        try {
          // The whole file is parsed here on the playback thread; the library parses subtitle
          // samples on a separate thread.
          subtitle = parser.parse(new ByteArrayInputStream(sample));
        } catch (IOException e) {
          throw new ExoPlaybackException(e);
        }
        break;
      }
    }
    updateCues();
  }

  @Override
  protected void onDisabled() {
    subtitle = null;
    updateCues();
  }

  @Override
  protected void onPositionClock(long positionUs, long elapsedRealtimeMs, boolean running) {
    this.positionUs = positionUs;
    positionRealtimeMs = elapsedRealtimeMs;
    this.running = running;
    updateCues();
  }

  /** Shows the cues of the position now, and while it runs, comes back at their next change. */
  private void updateCues() {
    if (playbackHandler == null) {
      playbackHandler = new Handler(Looper.myLooper());
    }
    // Cue changes are timed here with handler posts on the playback looper, not checked on each
    // doSomeWork call as in the library.
    playbackHandler.removeCallbacks(updateCuesRunnable);
    // Read before the position: a clock that moves in between brings the update earlier, not later.
    long uptimeMs = SystemClock.uptimeMillis();
    long nowUs = positionUs
        + (running ? (SystemClock.elapsedRealtime() - positionRealtimeMs) * 1000 : 0);
    List<Cue> cues = subtitle != null ? subtitle.getCues(nowUs) : Collections.<Cue>emptyList();
    if (!cues.equals(shownCues)) {
      shownCues = cues;
      textRendererHandler.post(() -> textRenderer.onCues(cues));
    }
    for (int i = 0; running && subtitle != null && i < subtitle.getEventTimeCount(); i++) {
      long eventTimeUs = subtitle.getEventTime(i);
      if (eventTimeUs > nowUs) {
        // A cue without an end (Long.MAX_VALUE) stays.
        if (eventTimeUs != Long.MAX_VALUE) {
          playbackHandler.postAtTime(updateCuesRunnable,
              uptimeMs + (eventTimeUs - nowUs + 999) / 1000);
        }
        break;
      }
    }
  }
}
