package com.amazon.mediaplayer.playback;

import com.amazon.mediaplayer.AMZNMediaPlayer;

/**
* Represents the live seek window.
*/

public class SeekRange
{
    /**
     * The constructors and setters never check that the lower bound is at most the upper bound.
     */
    protected long mLowerBoundMs;
    protected long mUpperBoundMs;

    /**
     * Both bounds start at AMZNMediaPlayer.UNKNOWN_TIME, to mark a window not yet known.
     */
    public SeekRange()
    {
        this(AMZNMediaPlayer.UNKNOWN_TIME, AMZNMediaPlayer.UNKNOWN_TIME);
    }

    public SeekRange(final long lowerBoundMs,
            final long upperBoundMs)
    {
        this.mLowerBoundMs = lowerBoundMs;
        this.mUpperBoundMs = upperBoundMs;
    }

    public String toString()
    {
        return "SeekRange : [ mLowerBoundMs = " + mLowerBoundMs +
            ", mUpperBoundMs = " + mUpperBoundMs + " ]";
    }

    /**
    * Returns the earliest position in the live seek window (in ms).
    *
    * @return long (ms) position of earliest live seek point
    */
    public long getMinSeekPosition()
    {
        return mLowerBoundMs;
    }

    /**
    * Returns the latest position in the live seek window (in ms).
    *
    * @return long (ms) position of last live seek point
    */
    public long getMaxSeekPosition()
    {
        return mUpperBoundMs;
    }


    /**
     * Each bound is set independently, so the range can pass briefly through an inverted state
     * between the two calls.
     */
    public void setMinSeekPosition(final long lowerBoundMs)
    {
        mLowerBoundMs = lowerBoundMs;
    }

    public void setMaxSeekPosition(final long upperBoundMs)
    {
        mUpperBoundMs = upperBoundMs;
    }
}
