package com.amazon.mediaplayer;

import android.content.Context;

import com.amazon.mediaplayer.exoplayer.ExoPlayerStateMachineImpl;
import com.amazon.mediaplayer.playback.config.BasePlayerSetupConfig;
import com.amazon.mediaplayer.playback.config.ExoPlayerSetupConfig;
import com.google.android.exoplayer.util.Logger;

/**
 *
 * AMZNMediaPlayerFactory provides static methods to get an instance of implementation of
 *  AMZNMediaPlayer interface. Use {@link AMZNMediaPlayerFactory.PlayerType} to specify which implementation
 *  is needed (only PlayerType.EXOPLAYER supported now).
 *
 * The passed in PlayerType enum selects the corresponding instance that is returned.
 *
 */
public class AMZNMediaPlayerFactory {
    /**
     * Tag for the log lines this factory writes when a player is created or a type is unsupported.
     */
    private static final Logger log = new Logger(Logger.Module.Player, "AMZNMediaPlayerFactory");

    /**
     * Only EXOPLAYER exists; any constant added here falls into the default branch of the switch
     * below and throws UnsupportedOperationException until it is handled.
     */
    public enum PlayerType {
        EXOPLAYER
    }

    /**
     *
     * @param type identifier indicating which player to create
     * @param context app context under which player instance should run
     * @return instance of AMZNMediaPlayer interface
     * @throws IllegalArgumentException if Context or PlayerType provided is null
     */
    public static AMZNMediaPlayer createMediaPlayer(PlayerType type, Context context) {
        // Passes a fresh default ExoPlayerSetupConfig, so this overload skips the type and sanity
        // checks applied to caller-supplied configs.
        return createMediaPlayer( type, context, new ExoPlayerSetupConfig());
    }

    /**
     *
     * @param type identifier indicating which player to create
     * @param context app context under which player instance should run
     * @param playerSetupConfig Configuration for the underlying media player. Type
     *                          of config is dependent on which player is being created (e.g. for
     *                          ExoPlayer, it is {@link com.amazon.mediaplayer.playback.config.ExoPlayerSetupConfig}
     * @return instance of AMZNMediaPlayer interface
     * @throws IllegalArgumentException if type or context is null, or the config is invalid for the player
     */
    public static AMZNMediaPlayer createMediaPlayer(PlayerType type, Context context, BasePlayerSetupConfig playerSetupConfig) {
        // Checked before the switch because switching on a null enum would throw
        // NullPointerException instead of the documented IllegalArgumentException.
        if ( type == null || context == null) {
            throw new IllegalArgumentException("Params cannot be null");
        }

        log.i("Init. Interface ver.= 2.0.0 impl library ver.= 2.0.158 (for Exo 1.5.8) with buffering tweaks. Config= "
                + playerSetupConfig);

        switch (type) {
            case EXOPLAYER:
                ExoPlayerSetupConfig exoConfig;
                // A null config is not an error: it is replaced by defaults. A config of another
                // type, or one that fails doValuesPassBasicSanityCheck, is rejected.
                if (playerSetupConfig == null) { // assign default config
                    exoConfig = new ExoPlayerSetupConfig();
                } else if (!(playerSetupConfig instanceof ExoPlayerSetupConfig) || !playerSetupConfig.doValuesPassBasicSanityCheck()) {
                    throw new IllegalArgumentException("Supplied player setup config is invalid for Exoplayer");
                } else {
                    exoConfig = (ExoPlayerSetupConfig)playerSetupConfig;
                }

                log.i("Creating ExoPlayerStateMachineImpl with config= " + exoConfig);

                return new ExoPlayerStateMachineImpl(context,exoConfig);
            default:
                log.e("Factory type not implemented yet!");
                throw new UnsupportedOperationException("Not Implemented yet!");
        }
    }
}
