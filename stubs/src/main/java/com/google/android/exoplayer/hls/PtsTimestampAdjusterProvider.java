/* Stand-in for the exoplayer library's PtsTimestampAdjusterProvider: no samples are read, so there is nothing to adjust. */
package com.google.android.exoplayer.hls;

/**
 * This stub holds no adjusters, unlike the library's class.
 */
public final class PtsTimestampAdjusterProvider {
}
