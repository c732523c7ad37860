package com.amazon.mediaplayer.playback.config;

/**
 * Configuration handed to AMZNMediaPlayerFactory when a player is created; each player type has
 * its own implementation.
 */
public interface BasePlayerSetupConfig {
    /**
     * @return false if a value is out of range, in which case the factory refuses the config
     */
    boolean doValuesPassBasicSanityCheck();
}
