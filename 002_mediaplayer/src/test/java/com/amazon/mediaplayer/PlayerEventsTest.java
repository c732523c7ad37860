/*
 * Checks the info and error events the player reports, read back from the harness's lists that its
 * listeners fill on the main looper. One test follows an HLS preparation through load start,
 * completion, bandwidth sample, format change and resolution change, then checks a single
 * progressive load. The other provokes failures at opening and at preparing, then compares the
 * error types in the order they arrived.
 */
package com.amazon.mediaplayer;

import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.ERROR;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.IDLE;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.OPENED;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.amazon.mediaplayer.AMZNMediaPlayer.ContentMimeType;
import com.amazon.mediaplayer.AMZNMediaPlayer.ErrorType;
import com.amazon.mediaplayer.AMZNMediaPlayer.InfoType;
import com.amazon.mediaplayer.AMZNMediaPlayer.LoadTrigger;
import com.amazon.mediaplayer.AMZNMediaPlayer.LoadType;
import com.amazon.mediaplayer.tracks.TrackType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Info events from what the player loads and uses, and error events with their types. */
@RunWith(RobolectricTestRunner.class)
public class PlayerEventsTest {

    @Rule
    public final PlayerHarness h = new PlayerHarness();

    @Test
    public void reportsLoadsBandwidthSamplesFormatAndResolution() {
        // No transfer delay is needed here: the test checks the load events, not a measured
        // bandwidth.
        h.prepare(h.serveHls(0), ContentMimeType.CONTENT_HLS);
        // The resolution change is the last event checked, so once it arrives the earlier ones are
        // already in the lists.
        h.waitFor(() -> !h.extras(InfoType.VIDEO_RESOLUTION_CHANGED).isEmpty());
        // The media playlist of the first variant, loaded for the video source.
        final Bundle started = h.extras(InfoType.LOAD_STARTED).get(0);
        assertEquals(TrackType.VIDEO, started.getSerializable(AMZNMediaPlayer.EXTRA_INFO_LOAD_SOURCE_ID));
        assertEquals(LoadType.TYPE_MANIFEST, started.getSerializable(AMZNMediaPlayer.EXTRA_INFO_LOAD_TYPE));
        assertEquals(LoadTrigger.TRIGGER_INITIAL,
            started.getSerializable(AMZNMediaPlayer.EXTRA_INFO_LOAD_TRIGGER));
        // 100000 is the BANDWIDTH of the first variant, whose playlist low.m3u8 is loaded first.
        assertEquals(100_000, started.getInt(AMZNMediaPlayer.EXTRA_INFO_BITRATE));
        // The playlist is ASCII, so its character count is also its UTF-8 byte count as served.
        final long playlistBytes = PlayerHarness.MEDIA_PLAYLIST.length();
        assertEquals(playlistBytes, h.extras(InfoType.LOAD_COMPLETED).get(0)
            .getLong(AMZNMediaPlayer.EXTRA_INFO_DATA_LENGTH_BYTES));
        assertEquals(playlistBytes, h.extras(InfoType.BANDWIDTH_SAMPLE).get(0)
            .getLong(AMZNMediaPlayer.EXTRA_INFO_DATA_LENGTH_BYTES));
        final Bundle format = h.extras(InfoType.STREAM_FORMAT_CHANGED).get(0);
        assertEquals(TrackType.VIDEO, format.getSerializable(AMZNMediaPlayer.EXTRA_INFO_LOAD_SOURCE_ID));
        assertEquals(100_000, format.getInt(AMZNMediaPlayer.EXTRA_INFO_BITRATE));
        // 480x270 is the RESOLUTION given for the first variant in the master playlist.
        final Bundle size = h.extras(InfoType.VIDEO_RESOLUTION_CHANGED).get(0);
        assertEquals(480, size.getInt(AMZNMediaPlayer.EXTRA_INFO_RESOLUTION_WIDTH));
        assertEquals(270, size.getInt(AMZNMediaPlayer.EXTRA_INFO_RESOLUTION_HEIGHT));

        // A progressive file is one media load.
        h.player.close();
        h.waitForStates(IDLE);
        // Cleared so that get(0) below is the MP4's load rather than one of the earlier HLS loads.
        h.infos.clear();
        h.prepare(h.serve("/a.mp4", PlayerHarness.MP4), ContentMimeType.CONTENT_MP4);
        final Bundle completed = h.extras(InfoType.LOAD_COMPLETED).get(0);
        assertEquals(LoadType.TYPE_MEDIA, completed.getSerializable(AMZNMediaPlayer.EXTRA_INFO_LOAD_TYPE));
        assertEquals(PlayerHarness.MP4.length(),
            completed.getLong(AMZNMediaPlayer.EXTRA_INFO_DATA_LENGTH_BYTES));
    }

    @Test
    public void errorsAreTypedByWhereTheyArise() {
        // The manifest can't be opened.
        h.open(h.url("/missing.m3u8"), ContentMimeType.CONTENT_HLS);
        // Nothing is served at /missing.m3u8, so the open fails on the harness's 404 and ends in
        // ERROR.
        h.waitForStates(ERROR);
        // Preparing, the variant's media playlist can't be loaded.
        prepareToError("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\ngone.m3u8\n");
        // Preparing, the variant is no media playlist but the master itself.
        prepareToError("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nerrors.m3u8\n");

        final List<ErrorType> types = h.errors.stream().map(error -> error.mType)
            .collect(Collectors.toList());
        // One error per step, in the order reported: the failed open, the 404 on gone.m3u8, then
        // the master playlist loaded where a media playlist was expected.
        assertEquals(Arrays.asList(ErrorType.SOURCE_OPEN_ERROR, ErrorType.IO_ERROR,
            ErrorType.PLAYER_ERROR), types);
    }

    private void prepareToError(final String masterPlaylist) {
        // Each call replaces what /errors.m3u8 serves, and open is called again straight from
        // ERROR without a close. waitForStates only accepts states reported after it starts, so
        // each wait needs a new ERROR.
        h.open(h.serve("/errors.m3u8", masterPlaylist), ContentMimeType.CONTENT_HLS);
        h.waitForStates(OPENED);
        h.player.prepare();
        h.waitForStates(ERROR);
    }
}
