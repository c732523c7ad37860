/*
 * Checks the factory's argument handling under Robolectric. A valid EXOPLAYER request yields a
 * player that reports IDLE. A null type, a null context or a config that fails its sanity check
 * each throw IllegalArgumentException, so no player is returned.
 */
package com.amazon.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.amazon.mediaplayer.AMZNMediaPlayerFactory.PlayerType;
import com.amazon.mediaplayer.playback.config.ExoPlayerSetupConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AMZNMediaPlayerFactoryTest {

    @Test
    public void createsPlayerInIdle() {
        final AMZNMediaPlayer player =
            AMZNMediaPlayerFactory.createMediaPlayer(PlayerType.EXOPLAYER, RuntimeEnvironment.getApplication());
        // A new player is idle at once, before anything has been opened.
        assertEquals(AMZNMediaPlayer.PlayerState.IDLE, player.getPlayerState());
    }

    @Test
    public void refusesNullTypeOrContextAndNonPositiveConfig() {
        final Context context = RuntimeEnvironment.getApplication();
        assertThrows(IllegalArgumentException.class,
            () -> AMZNMediaPlayerFactory.createMediaPlayer(null, context));
        assertThrows(IllegalArgumentException.class,
            () -> AMZNMediaPlayerFactory.createMediaPlayer(PlayerType.EXOPLAYER, null));
        // The zero first argument makes the config fail its sanity check, and the factory turns
        // that into the exception.
        assertThrows(IllegalArgumentException.class,
            () -> AMZNMediaPlayerFactory.createMediaPlayer(PlayerType.EXOPLAYER, context,
                new ExoPlayerSetupConfig(0, 5000)));
    }
}
