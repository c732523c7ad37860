/*
 * Drives the player through the PlayerHarness rule, whose serve methods give URLs for manifests,
 * playlists and subtitles and whose wait methods poll player conditions. The tests check that
 * buffer configs are validated and copied, and that the starting bitrate, the HLS switch mode, the
 * bitrate cap and the measured bandwidth decide which video variant plays. Each test asserts the
 * variant through getCurrentVideoWidth or getVideoFormat, waiting where the choice happens
 * asynchronously. seekAndWait makes the player choose again.
 */
package com.amazon.mediaplayer;

import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.BUFFERING;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.IDLE;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.OPENED;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.READY;
import static com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState.SEEKING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.amazon.mediaplayer.AMZNMediaPlayer.ContentMimeType;
import com.amazon.mediaplayer.exoplayer.ExoPlayerStateMachineImpl;
import com.amazon.mediaplayer.playback.config.BaseContentPlaybackBufferConfig;
import com.amazon.mediaplayer.playback.config.BaseExoContentPlaybackBufferConfig;
import com.amazon.mediaplayer.playback.config.ExoAdaptivePlaybackBufferConfig;
import com.amazon.mediaplayer.playback.config.ExoExtendedAdaptivePlaybackBufferConfig;
import com.amazon.mediaplayer.playback.config.ExoNonAdaptivePlaybackBufferConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Buffer configs and the choice of format among several bitrates. The video size tells which
 * format is in use.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerBitrateTest {

    @Rule
    public final PlayerHarness h = new PlayerHarness();

    @Test
    public void bufferConfigsAreCheckedCopiedAndUsedAtTheNextOpen() {
        final AMZNMediaPlayerFactory.PlayerType exo = AMZNMediaPlayerFactory.PlayerType.EXOPLAYER;
        // The factory picks the config class by content type: adaptive for HLS, extended adaptive
        // for DASH and non-adaptive for MP3.
        assertTrue(BaseExoContentPlaybackBufferConfig.getPlaybackBufferConfigInstance(exo,
            ContentMimeType.CONTENT_HLS) instanceof ExoAdaptivePlaybackBufferConfig);
        assertTrue(BaseExoContentPlaybackBufferConfig.getPlaybackBufferConfigInstance(exo,
            ContentMimeType.CONTENT_DASH) instanceof ExoExtendedAdaptivePlaybackBufferConfig);
        assertTrue(BaseExoContentPlaybackBufferConfig.getPlaybackBufferConfigInstance(exo,
            ContentMimeType.CONTENT_MP3) instanceof ExoNonAdaptivePlaybackBufferConfig);

        assertThrows(IllegalArgumentException.class, () -> h.player.setContentBufferConfig(null));
        // This config passes its own sanity check and is still refused, so the player rejects
        // configs of a class it does not use, not only values that fail the check.
        assertThrows(IllegalArgumentException.class, () -> h.player.setContentBufferConfig(
            new BaseContentPlaybackBufferConfig(
                BaseContentPlaybackBufferConfig.PlaybackContentBufferConfigType.ADAPTIVE_CONTENT_BUFFER) {
                @Override
                public boolean valuesBasicSanityCheck() {
                    return true;
                }
            }));
        final ExoExtendedAdaptivePlaybackBufferConfig config = new ExoExtendedAdaptivePlaybackBufferConfig();
        // A cap of 0 is refused, while the -1 set below is accepted.
        config.mMaxBitrateCap = 0;
        assertThrows(IllegalArgumentException.class, () -> h.player.setContentBufferConfig(config));

        // Without a bandwidth estimate, the assumed initial bitrate chooses the DASH video format.
        config.mMaxBitrateCap = -1;
        config.mAssumedMaxInitialBitrate = 200_000;
        h.player.setContentBufferConfig(config);
        // Changed after setContentBufferConfig; the 640-wide result shows the player kept the
        // 200000 it had copied.
        config.mAssumedMaxInitialBitrate = 5_000_000;
        h.prepare(h.serve("/a.mpd", PlayerHarness.MPD), ContentMimeType.CONTENT_DASH);
        h.waitFor(() -> h.player.getCurrentVideoWidth() == 640);
    }

    @Test
    public void startingBitrateAndAdaptiveSwitchModeReachTheHlsSource() {
        // Each media playlist (88 bytes) takes 1 ms: an estimate of about 700000, of which 0.8
        // allows the highest variant.
        final String url = h.serveHls(1);
        h.player.setStartingBitrate(400_000);
        // MODE_NONE keeps the first choice: after the seek below, the width stays at 960.
        h.player.setHlsAdaptiveSwitchMode(AMZNMediaPlayer.AdaptiveSwitchMode.MODE_NONE);
        h.prepare(url, ContentMimeType.CONTENT_HLS);
        h.waitFor(() -> h.player.getCurrentVideoWidth() == 960);
        seekAndWait();
        assertEquals(960, h.player.getCurrentVideoWidth());
        // The player has to reach IDLE before it is prepared again with new settings.
        h.player.close();
        h.waitForStates(IDLE);

        // Without a starting bitrate or an estimate yet, the first variant; a seek adapts.
        h.player.setStartingBitrate(0);
        h.player.setHlsAdaptiveSwitchMode(AMZNMediaPlayer.AdaptiveSwitchMode.MODE_SPLICE);
        h.prepare(url, ContentMimeType.CONTENT_HLS);
        h.waitFor(() -> h.player.getCurrentVideoWidth() == 480);
        seekAndWait();
        // Under MODE_SPLICE the seek lets the measured bandwidth pick the 1920-wide variant.
        h.waitFor(() -> h.player.getCurrentVideoWidth() == 1920);
    }

    @Test
    public void theBitrateCapLessTheAudioOverTheFractionLimitsTheDashVideoFormat() {
        final ExoExtendedAdaptivePlaybackBufferConfig config = new ExoExtendedAdaptivePlaybackBufferConfig();
        // Caps the DASH video choice while the meter measures the subtitle download.
        config.mMaxBitrateCap = 300_000;
        h.player.setContentBufferConfig(config);
        final AMZNMediaPlayer.ContentParameters parameters =
            new AMZNMediaPlayer.ContentParameters(h.serve("/a.mpd", PlayerHarness.MPD),
                ContentMimeType.CONTENT_DASH);
        // The subtitle file (123 bytes) takes 1 ms: the meter measures about 1000000.
        parameters.oobTextSources = new AMZNMediaPlayer.OutOfBandTextSource[] {
            new AMZNMediaPlayer.OutOfBandTextSource(h.serve("/en.srt", PlayerHarness.SRT, 1),
                AMZNMediaPlayer.TextMimeType.TEXT_SUBRIP, "en")};
        // The content parameters carry an out-of-band text source, so open and prepare are called
        // directly, each followed by a wait for its state.
        h.player.open(parameters);
        h.waitForStates(OPENED);
        h.player.prepare();
        h.waitForStates(READY);
        // Capped at 300000 / 0.75: within 0.75 of it, 275000 (960x540) is the highest.
        h.waitFor(() -> h.player.getCurrentVideoWidth() == 960);
        // Once ready the 50000 of the audio come off: (300000 - 50000) / 0.75, of which 0.75
        // leaves 250000 (640x360) at the next choice.
        seekAndWait();
        h.waitFor(() -> h.player.getCurrentVideoWidth() == 640);
    }

    @Test
    public void videoFormatIsTheVideoSourceFormatInUseUntilTheNextOpen() {
        // getVideoFormat is only on the implementation class, hence the cast.
        final ExoPlayerStateMachineImpl player = (ExoPlayerStateMachineImpl) h.player;
        final String url = h.serveHls(0);
        h.player.setStartingBitrate(400_000);
        h.prepare(url, ContentMimeType.CONTENT_HLS);
        // The assertion ties the starting bitrate of 400000 to the 300000 variant.
        assertEquals(300_000, player.getVideoFormat().bitrate);
        h.player.close();
        h.waitForStates(IDLE);
        h.open(url, ContentMimeType.CONTENT_HLS);
        h.waitForStates(OPENED);
        // A fresh open clears the format, so it stays null until the next prepare picks a source
        // format.
        assertNull(player.getVideoFormat());
    }

    private void seekAndWait() {
        // Seeks to 5000 ms and waits until the player has passed through SEEKING and BUFFERING
        // back to READY, so the next format choice has happened.
        h.player.seekTo(5_000);
        h.waitForStates(SEEKING, BUFFERING, READY);
    }
}
