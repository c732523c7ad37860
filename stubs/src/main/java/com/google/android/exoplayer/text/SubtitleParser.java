/* Stand-in for the exoplayer library's SubtitleParser: a subtitle format's parser. */
package com.google.android.exoplayer.text;

public interface SubtitleParser {
}
