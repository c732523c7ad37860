/*
 * Delegates to ExoPlayer's own helper, so this package's callers get the same user agent format as
 * the library's requests.
 */
package com.amazon.mediaplayer;

import android.content.Context;

/**
 * Helpers of the player implementation.
 */
public final class Util {
    /**
     * @return the user agent for the player's requests, naming the application and its version
     */
    public static String getUserAgent(Context context, String applicationName) {
        return com.google.android.exoplayer.util.Util.getUserAgent(context, applicationName);
    }
}
