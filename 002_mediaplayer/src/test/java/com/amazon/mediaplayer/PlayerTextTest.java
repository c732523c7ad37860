/*
 * Checks that cues from a subtitle file, given beside the media as an out-of-band text source,
 * reach the app. The first test checks that parsed WebVTT text and layout go to the cue listeners,
 * collected by the harness h. The second test attaches a subtitle view with
 * setVideoSurfaceContainerView and checks that SubRip cues go to that view instead. Both tests go
 * through playWithSubtitles, which serves an MP4, opens it with the one text source, prepares it,
 * enables the subtitle track and plays it. Each test then sleeps on SystemClock past a cue's start
 * or end and waits for h. cuesOf reads the subtitle view's cues by reflection.
 */
package com.amazon.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amazon.mediaplayer.AMZNMediaPlayer.ContentMimeType;
import com.amazon.mediaplayer.AMZNMediaPlayer.OutOfBandTextSource;
import com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState;
import com.amazon.mediaplayer.AMZNMediaPlayer.TextMimeType;
import com.amazon.mediaplayer.playback.text.Cue;
import com.amazon.mediaplayer.tracks.TrackType;
import com.google.android.exoplayer.text.SubtitleLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Cues of out-of-band subtitle files, to the cue listeners or to a subtitle view. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTextTest {

    @Rule
    public final PlayerHarness h = new PlayerHarness();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cuesOfAWebVttFileReachTheListenerAsThePositionEntersAndLeavesThem()
        throws IOException {
        // The cue runs from 1 s to 2 s. Its settings ask for start alignment at 10% position and
        // 50% width, and its text has a bold tag and an entity so the test can see the tag dropped
        // and the entity decoded.
        final File vtt = folder.newFile("en.vtt");
        Files.write(vtt.toPath(), ("WEBVTT\n\n00:01.000 --> 00:02.000 align:start position:10% "
            + "size:50%\n<b>Hello</b> &amp; welcome\n").getBytes(StandardCharsets.UTF_8));
        playWithSubtitles(Uri.fromFile(vtt).toString(), TextMimeType.TEXT_WTT);

        // At 1.5 s the position is inside the 1 s to 2 s window. Each entry of h.cues is one list
        // handed to the listener, so size 1 means exactly one delivery so far.
        SystemClock.sleep(1_500);
        h.waitFor(() -> h.cues.size() == 1);
        final Cue cue = h.cues.get(0).get(0);
        // The <b> tag leaves no trace in the text, and &amp; becomes a plain ampersand.
        assertEquals("Hello & welcome", cue.text.toString());
        // align:start gives ALIGN_NORMAL, and the percentages become fractions: 10% gives 0.1 and
        // 50% gives 0.5.
        assertEquals(Layout.Alignment.ALIGN_NORMAL, cue.textAlignment);
        assertEquals(0.1f, cue.position, 0f);
        assertEquals(0.5f, cue.size, 0f);
        // The file gives no line setting, so line and lineType keep their unset markers.
        assertEquals(Float.MIN_VALUE, cue.line, 0f);
        assertEquals(Integer.MIN_VALUE, cue.lineType);

        // One more second puts the position at about 2.5 s, past the cue's end, which arrives as a
        // second delivery holding an empty list.
        SystemClock.sleep(1_000);
        h.waitFor(() -> h.cues.size() == 2);
        assertTrue(h.cues.get(1).isEmpty());
    }

    @Test
    public void aSubtitleViewBesideTheVideoViewTakesTheCuesInstead() throws InterruptedException {
        final Context context = RuntimeEnvironment.getApplication();
        final View video = new View(context);
        // Refused: a video view without a parent, in a LinearLayout, or a call off the main thread.
        assertThrows(IllegalArgumentException.class, () -> h.player.setVideoSurfaceContainerView(video));
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.addView(video);
        assertThrows(IllegalArgumentException.class, () -> h.player.setVideoSurfaceContainerView(video));
        // A view can have only one parent, so it is removed before it goes into the FrameLayout.
        linearLayout.removeView(video);
        final FrameLayout frame = new FrameLayout(context);
        frame.addView(video);
        // Even with a FrameLayout parent, a call from another thread must fail with a plain
        // RuntimeException, not the IllegalArgumentException above, and must leave the frame
        // holding only the video view.
        final AtomicReference<RuntimeException> offMainThread = new AtomicReference<>();
        final Thread thread = new Thread(() -> {
            try {
                h.player.setVideoSurfaceContainerView(video);
            } catch (final RuntimeException e) {
                offMainThread.set(e);
            }
        });
        thread.start();
        // join ensures the worker has finished and stored any exception before the test reads it.
        thread.join();
        assertEquals(RuntimeException.class, offMainThread.get().getClass());
        assertEquals(1, frame.getChildCount());

        // On the main thread the call succeeds and adds a second child to the frame: a container
        // whose first child is the SubtitleLayout read below.
        h.player.setVideoSurfaceContainerView(video);
        assertEquals(2, frame.getChildCount());
        final SubtitleLayout subtitleView =
            (SubtitleLayout) ((ViewGroup) frame.getChildAt(1)).getChildAt(0);
        playWithSubtitles(h.serve("/en.srt", PlayerHarness.SRT), TextMimeType.TEXT_SUBRIP);
        SystemClock.sleep(1_500);
        // The wait ends once the view has been given cues at all; null means it has been given
        // none yet.
        h.waitFor(() -> cuesOf(subtitleView) != null);
        assertEquals("The first cue of the file", cuesOf(subtitleView).get(0).text.toString());
        // While the view is attached, no cue list reaches the listeners.
        assertTrue(h.cues.isEmpty());

        // Without the view, the listeners have the cues again.
        h.player.setVideoSurfaceContainerView(null);
        // Passing null removes the added container, leaving only the video view.
        assertEquals(1, frame.getChildCount());
        // By about 2.5 s the shown cue is over, and with no view attached its end reaches the
        // listeners as an empty list.
        SystemClock.sleep(1_000);
        h.waitFor(() -> h.cues.size() == 1);
        assertTrue(h.cues.get(0).isEmpty());
    }

    /** Plays a progressive file with the subtitle file at url as its text track. */
    private void playWithSubtitles(final String url, final TextMimeType mimeType) {
        // The media is the harness's MP4, and the subtitle file is its only out-of-band text
        // source, in language en.
        final AMZNMediaPlayer.ContentParameters parameters = new AMZNMediaPlayer.ContentParameters(
            h.serve("/a.mp4", PlayerHarness.MP4), ContentMimeType.CONTENT_MP4);
        parameters.oobTextSources = new OutOfBandTextSource[] {
            new OutOfBandTextSource(url, mimeType, "en")};
        h.player.open(parameters);
        // Each call is followed by a wait for its state, because open, prepare and play report
        // their results later through the state listener.
        h.waitForStates(PlayerState.OPENED);
        h.player.prepare();
        h.waitForStates(PlayerState.READY);
        // Subtitle tracks start disabled; enabling selects the first one, which here is this file.
        h.player.enableTextTrack(TrackType.SUBTITLE, true);
        h.player.play();
        h.waitForStates(PlayerState.PLAYING);
    }

    /** What the subtitle view was given to show. */
    private static List<com.google.android.exoplayer.text.Cue> cuesOf(final SubtitleLayout view) {
        // The cues the view was given are kept in a private field named cues, so they are read by
        // reflection.
        return ReflectionHelpers.getField(view, "cues");
    }
}
