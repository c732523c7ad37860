package com.amazon.mediaplayer.exoplayer;

import com.amazon.mediaplayer.tracks.TrackType;

/**
 * Values shared by the player and its renderer builders.
 */
final class Constants {
    /** one renderer slot per track type, indexed by the type's ordinal */
    static final int MAX_TRACK_TYPES = TrackType.values().length;
}
