/*
 * Drives the player through its state machine with harness-served Smooth Streaming, MP4, HLS and
 * live DASH content. The tests check exact state sequences together with duration, position,
 * buffering and seek range. SystemClock.sleep under Robolectric moves the clock the player reads,
 * so sleeping advances playback time. Each waitForStates call must see new states ending with the
 * given ones. Tests reuse one player, closing it and waiting for IDLE before opening the next
 * content.
 */
package com.amazon.mediaplayer;

import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.BUFFERING;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.CLOSING;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.ENDED;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.ERROR;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.IDLE;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.OPENED;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.OPENING;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.PLAYING;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.PREPARING;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.READY;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.SEEKING;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.amazon.mediaplayer.AMZNMediaPlayer.ContentMimeType;
import com.amazon.mediaplayer.playback.SeekRange;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Prepare, play, pause, seek and the end of content, on demand and live. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPlaybackTest {

    @Rule
    public final PlayerHarness h = new PlayerHarness();

    @Test
    public void preparesToReadyWithDurationPositionAndBufferedPercentage() {
        h.prepare(h.serve("/a.ism", PlayerHarness.SMOOTH_STREAMING),
            ContentMimeType.CONTENT_SMOOTH_STREAMING);
        // The whole list is compared, not just its tail, because a fresh harness has recorded
        // every state since the first open.
        assertEquals(Arrays.asList(OPENING, OPENED, PREPARING, READY), h.states);
        // The manifest's Duration of 300000000 in 100 ns units is 30 s, reported as 30000 ms.
        assertEquals(30_000, h.player.getDuration());
        assertEquals(0, h.player.getCurrentPosition());
        assertEquals(100, h.player.getBufferedPercentage());

        // Progressive content: its duration is unknown.
        h.player.close();
        h.waitForStates(IDLE);
        h.prepare(h.serve("/a.mp4", PlayerHarness.MP4), ContentMimeType.CONTENT_MP4);
        // For this progressive file getDuration reports -1, and nothing counts as buffered.
        assertEquals(-1, h.player.getDuration());
        assertEquals(0, h.player.getBufferedPercentage());

        // A file that no extractor recognises.
        h.player.close();
        h.waitForStates(IDLE);
        h.open(h.serve("/b.mp4", "no media in here"), ContentMimeType.CONTENT_MP4);
        h.waitForStates(OPENED);
        h.player.prepare();
        // Unrecognised data passes through CLOSING before ERROR and reports exactly one error.
        h.waitForStates(PREPARING, CLOSING, ERROR);
        assertEquals(1, h.errors.size());
    }

    @Test
    public void playsPausesAndEndsWherePlayIsRefused() {
        h.prepare(h.serveHls(0), ContentMimeType.CONTENT_HLS);
        h.player.play();
        h.waitForStates(READY, PLAYING);
        // Sleeping advances the clock, so 5 s of playing moves the position to 5000, while the 5 s
        // paused below leave it there.
        SystemClock.sleep(5_000);
        assertEquals(5_000, h.player.getCurrentPosition());
        h.player.pause();
        h.waitForStates(PLAYING, READY);
        SystemClock.sleep(5_000);
        assertEquals(5_000, h.player.getCurrentPosition());

        h.player.play();
        h.waitForStates(READY, PLAYING);
        SystemClock.sleep(15_000);
        h.waitForStates(PLAYING, ENDED);
        // 5 s of playing, then 15 s more, reaches 20 s, the end of the two 10 s segments, so the
        // player is ENDED at 20000.
        assertEquals(20_000, h.player.getCurrentPosition());
        h.player.play();
        // A blocking setSurface returns once the machine has handled what was sent before it.
        h.player.setSurface(null, true);
        // play was sent while ENDED, and the blocking call returned only after it was handled, so
        // ENDED here shows that play was refused.
        assertEquals(ENDED, h.player.getPlayerState());
    }

    @Test
    public void seeksGoThroughBufferingAndStopPausesAtZero() {
        h.prepare(h.serveHls(0), ContentMimeType.CONTENT_HLS);
        h.player.seekTo(8_000);
        // A seek from READY returns to READY; the seek from PLAYING below returns to PLAYING.
        h.waitForStates(READY, SEEKING, BUFFERING, READY);
        assertEquals(8_000, h.player.getCurrentPosition());

        h.player.play();
        h.waitForStates(READY, PLAYING);
        // A negative position is clamped to 0.
        h.player.seekTo(-5);
        h.waitForStates(PLAYING, SEEKING, BUFFERING, PLAYING);
        assertEquals(0, h.player.getCurrentPosition());

        SystemClock.sleep(3_000);
        h.player.stop();
        // stop pauses and then seeks to 0, so its states are a pause followed by a full seek.
        h.waitForStates(PLAYING, READY, SEEKING, BUFFERING, READY);
        assertEquals(0, h.player.getCurrentPosition());

        h.player.seekTo(60_000);
        // A seek beyond the 20 s of content lands on its end, 20000, in ENDED.
        h.waitForStates(READY, SEEKING, BUFFERING, ENDED);
        assertEquals(20_000, h.player.getCurrentPosition());
    }

    @Test
    public void liveSeeksAreClampedIntoTheWindowAndPlayFromBehindGoesToTheLiveEdge() {
        // Ten minutes after the availability start by the server's clock; a window of 60 s.
        h.prepare(h.serve("/live.mpd", "<MPD type=\"dynamic\" "
            + "availabilityStartTime=\"2020-01-01T00:00:00Z\" timeShiftBufferDepth=\"PT60S\">"
            + "<UTCTiming schemeIdUri=\"urn:mpeg:dash:utc:direct:2014\" value=\"2020-01-01T00:10:00Z\"/>"
            + "<Period><AdaptationSet contentType=\"video\" mimeType=\"video/mp4\"><Representation "
            + "id=\"v\" bandwidth=\"300000\" width=\"640\" height=\"360\"/></AdaptationSet></Period></MPD>"),
            ContentMimeType.CONTENT_DASH);
        assertEquals(-1, h.player.getDuration());
        // It ends at the default live edge latency of 30 s; its start is moved by the default
        // seek offset of 2.5 s.
        SeekRange range = h.player.getCurrentSeekRange(null);
        // Now is 600000 ms after availability start, so the 60 s window spans 540000 to 600000.
        // The max is 600000 less the 30 s latency, 570000; the min is 540000 plus 2.5 s, 542500.
        assertEquals(542_500, range.getMinSeekPosition());
        assertEquals(570_000, range.getMaxSeekPosition());

        h.player.play();
        h.waitForStates(PLAYING, BUFFERING, PLAYING);
        // play jumps to the live edge, the maximum seek position, buffering on the way.
        assertEquals(570_000, h.player.getCurrentPosition());
        h.player.pause();
        h.waitForStates(PLAYING, READY);

        h.player.seekTo(1_000);
        h.waitForStates(READY, SEEKING, BUFFERING, READY);
        // 1000 lies before the window, so it is clamped up to the minimum.
        assertEquals(542_500, h.player.getCurrentPosition());
        SystemClock.sleep(10_000);
        h.player.seekTo(10_000_000);
        h.waitForStates(READY, SEEKING, BUFFERING, READY);
        // 10 s paused moves the window forward, so the far seek is clamped to the new maximum,
        // 570000 plus 10000.
        assertEquals(580_000, h.player.getCurrentPosition());
    }
}
