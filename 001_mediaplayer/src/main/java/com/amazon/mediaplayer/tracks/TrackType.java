/*
 * Declaration order fixes each kind's renderer index, so inserting or reordering constants moves
 * every later slot.
 */
package com.amazon.mediaplayer.tracks;

/**
 * The kinds of track a player can hold. The implementation uses each constant's ordinal as its
 * renderer index, so every type has exactly one renderer slot.
 */
public enum TrackType {
    VIDEO,
    AUDIO,
    SUBTITLE,
    CLOSED_CAPTION,
    META_DATA
}
