/*
 * Opens the harness's HLS content and checks the tracks the player lists for each TrackType, the
 * default and changed selections, and what a change leads to. In the first test an SRT file is
 * added as out-of-band text. The second test gives the player a surface and a volume, then checks
 * the video size, the aspect ratio and the per-renderer codec counters. Track indexes are
 * positions within one type's list, as counted after READY.
 */
package com.amazon.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.amazon.mediaplayer.AMZNMediaPlayer.ContentMimeType;
import com.amazon.mediaplayer.AMZNMediaPlayer.InfoType;
import com.amazon.mediaplayer.AMZNMediaPlayer.RendererTrackMetric;
import com.amazon.mediaplayer.tracks.MediaFormat;
import com.amazon.mediaplayer.tracks.TrackType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tracks of each type, their selection, and the video and audio renderers. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTracksTest {

    @Rule
    public final PlayerHarness h = new PlayerHarness();

    @Test
    public void tracksComeFromTheManifestAndOutOfBandTextAndAreSelectedPerType() {
        final AMZNMediaPlayer.ContentParameters parameters =
            new AMZNMediaPlayer.ContentParameters(h.serveHls(0), ContentMimeType.CONTENT_HLS);
        parameters.oobTextSources = new AMZNMediaPlayer.OutOfBandTextSource[] {
            new AMZNMediaPlayer.OutOfBandTextSource(h.serve("/en.srt", PlayerHarness.SRT),
                AMZNMediaPlayer.TextMimeType.TEXT_SUBRIP, "en")};
        h.player.open(parameters);
        h.waitForStates(AMZNMediaPlayer.PlayerState.OPENED);
        h.player.prepare();
        h.waitForStates(AMZNMediaPlayer.PlayerState.READY);

        // Video: the adaptive track, then one per variant.
        assertEquals(4, h.player.getTrackCount(TrackType.VIDEO));
        // Index 0 is the adaptive track spanning all variants, so its maximum size is that of the
        // largest variant. Indexes 1 to 3 are single variants, and index 3 carries 500000.
        final MediaFormat adaptive = h.player.getTrackFormat(TrackType.VIDEO, 0);
        assertTrue(adaptive.mIsAdaptive);
        assertEquals(1920, adaptive.mMaxWidth);
        assertEquals(1080, adaptive.mMaxHeight);
        assertEquals(500_000, h.player.getTrackFormat(TrackType.VIDEO, 3).mBitrate);
        // There are two audio renditions, and the second one is French.
        assertEquals(2, h.player.getTrackCount(TrackType.AUDIO));
        assertEquals("fr", h.player.getTrackFormat(TrackType.AUDIO, 1).mLanguage);
        // Text: the out-of-band file, then the subtitle rendition.
        assertEquals(2, h.player.getTrackCount(TrackType.SUBTITLE));
        // The out-of-band SRT file is listed ahead of the manifest's WebVTT rendition.
        assertEquals("application/x-subrip", h.player.getTrackFormat(TrackType.SUBTITLE, 0).mMimeType);
        assertEquals("text/vtt", h.player.getTrackFormat(TrackType.SUBTITLE, 1).mMimeType);
        // The content has no closed captions or metadata, so those types count 0.
        assertEquals(0, h.player.getTrackCount(TrackType.CLOSED_CAPTION));
        assertEquals(0, h.player.getTrackCount(TrackType.META_DATA));

        // Audio starts on its first track, while subtitles start disabled until enableTextTrack.
        assertEquals(0, h.player.getSelectedTrack(TrackType.AUDIO));
        assertEquals(AMZNMediaPlayer.TRACK_DISABLED, h.player.getSelectedTrack(TrackType.SUBTITLE));
        // Selecting French should bring a second STREAM_FORMAT_CHANGED from the audio chunk
        // source, after the one for the first rendition.
        h.player.setSelectedTrack(TrackType.AUDIO, 1);
        assertEquals(1, h.player.getSelectedTrack(TrackType.AUDIO));
        // The French rendition is now the audio source's format.
        h.waitFor(() -> h.extras(InfoType.STREAM_FORMAT_CHANGED).stream()
            .filter(extra -> extra.getSerializable("chunkSourceId") == TrackType.AUDIO).count() == 2);

        // Enabling text selects its first track, the out-of-band SRT file.
        h.player.enableTextTrack(TrackType.SUBTITLE, true);
        assertEquals(0, h.player.getSelectedTrack(TrackType.SUBTITLE));
        // Index 7 is past the two text tracks; the test expects this to end in a single empty cue
        // list at the listeners, not an error.
        h.player.setSelectedTrack(TrackType.SUBTITLE, 7);
        h.waitFor(() -> h.cues.size() == 1);
        assertTrue(h.cues.get(0).isEmpty());
    }

    @Test
    public void surfaceVideoSizeVolumeAndRendererMetrics() {
        h.prepare(h.serveHls(0), ContentMimeType.CONTENT_HLS);
        // A surface backed by a SurfaceTexture gives the video somewhere to go; it is released at
        // the end of the test.
        final Surface surface = new Surface(new SurfaceTexture(0));
        assertTrue(h.player.setSurface(surface, true));
        h.player.setVolume(0.5f);
        // The first variant is in use.
        h.waitFor(() -> h.player.getCurrentVideoWidth() == 480);
        // 480 by 270 is the size of the variant in use, so the ratio is 480/270, about 1.778.
        assertEquals(270, h.player.getCurrentVideoHeight());
        assertEquals(480f / 270f, h.player.getCurrentAspectRatio(), 0.001f);

        // Each renderer has initialised its codec once, and no video output buffer has been
        // rendered yet.
        assertEquals(1, h.player.getRendererTrackMetric(TrackType.VIDEO,
            RendererTrackMetric.CODEC_INIT_COUNT));
        assertEquals(0, h.player.getRendererTrackMetric(TrackType.VIDEO,
            RendererTrackMetric.RENDERED_OUTPUT_BUFFER_COUNT));
        assertEquals(1, h.player.getRendererTrackMetric(TrackType.AUDIO,
            RendererTrackMetric.CODEC_INIT_COUNT));
        // Disabling the video track releases the video codec, so its release counter reaches 1.
        h.player.setSelectedTrack(TrackType.VIDEO, AMZNMediaPlayer.TRACK_DISABLED);
        h.waitFor(() -> h.player.getRendererTrackMetric(TrackType.VIDEO,
            RendererTrackMetric.CODEC_RELEASE_COUNT) == 1);
        surface.release();
    }
}
