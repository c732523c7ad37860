package com.amazon.mediaplayer.tracks;

/**
 * An object for holding properties and metadata about a track.
 *
 * This class is similar to android.media.MediaFormat.  However, it does not
 * assume that a track is either Video, Audio, or Text, but rather holds all
 * metadata for a given track (even metadata that is not pertinent to the type
 * of track we are holding).  It's up to the clients to ignore irrelevant metadata.
 */
public class MediaFormat {
    public static final int NO_VALUE = -1;

    // Obligatory properties.
    public final TrackType mTrackType;
    public final String mTrackId;
    public final String mMimeType;
    public final int mBitrate;

    // General metadata.
    public final int mMaxInputSize;
    public final long mDurationUs;
    public final boolean mIsAdaptive;

    // Video metadata.
    public final int mWidth;
    public final int mHeight;
    public final int mMaxWidth;
    public final int mMaxHeight;
    public final int mRotationDegrees;
    public final float mPixelWidthHeightRatio;

    // Audio metadata.
    public final int mAudioChannelCount;
    public final int mAudioSampleRate;

    // Language of the track.
    public final String mLanguage;

    /**
     * Constructor for a format object.
     * @param trackType The type of track.
     * @param trackId The track id.
     * @param mimeType The mime type.
     * @param bitrate The bitrate
     * @param language The language of the track.
     * @param maxInputSize The max input size.
     * @param durationUs The duration in microseconds.
     * @param width The width in pixels.
     * @param height The height in pixels
     * @param rotationDegrees The desired output rotation.
     * @param pixelWidthHeightRatio The pixel aspect ratio.
     * @param audioChannelCount The number of audio channels
     * @param audioSampleRate The sample rate of the audio.
     * @param adaptive Whether or not this track is adaptive.
     * @param maxWidth The max width of this track
     * @param maxHeight The max height of this track.
     */
    public MediaFormat(TrackType trackType,
                       String trackId,
                       String mimeType,
                       int bitrate,
                       int maxInputSize,
                       long durationUs,
                       int width,
                       int height,
                       int rotationDegrees,
                       float pixelWidthHeightRatio,
                       int audioChannelCount,
                       int audioSampleRate,
                       String language,
                       boolean adaptive,
                       int maxWidth,
                       int maxHeight) {
        mTrackType = trackType;
        mTrackId = trackId;
        mMimeType = mimeType;
        mBitrate = bitrate;
        mMaxInputSize = maxInputSize;
        mDurationUs = durationUs;
        mIsAdaptive = adaptive;
        mWidth = width;
        mHeight = height;
        mMaxHeight = maxHeight;
        mMaxWidth = maxWidth;
        mRotationDegrees = rotationDegrees;
        mPixelWidthHeightRatio = pixelWidthHeightRatio;
        mAudioChannelCount = audioChannelCount;
        mAudioSampleRate = audioSampleRate;
        mLanguage = language;
    }

    @Override
    public String toString() {
        return "MediaFormat{" +
                "mTrackType=" + mTrackType +
                ", mTrackId='" + mTrackId + '\'' +
                ", mMimeType='" + mMimeType + '\'' +
                ", mBitrate=" + mBitrate +
                ", mMaxInputSize=" + mMaxInputSize +
                ", mDurationUs=" + mDurationUs +
                ", mIsAdaptive=" + mIsAdaptive +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mMaxWidth=" + mMaxWidth +
                ", mMaxHeight=" + mMaxHeight +
                ", mRotationDegrees=" + mRotationDegrees +
                ", mPixelWidthHeightRatio=" + mPixelWidthHeightRatio +
                ", mAudioChannelCount=" + mAudioChannelCount +
                ", mAudioSampleRate=" + mAudioSampleRate +
                ", mLanguage='" + mLanguage + '\'' +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain
        // MediaFormat. This keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        MediaFormat that = (MediaFormat) o;

        if (mBitrate != that.mBitrate) return false;
        if (mMaxInputSize != that.mMaxInputSize) return false;
        if (mDurationUs != that.mDurationUs) return false;
        if (mIsAdaptive != that.mIsAdaptive) return false;
        if (mWidth != that.mWidth) return false;
        if (mHeight != that.mHeight) return false;
        if (mMaxWidth != that.mMaxWidth) return false;
        if (mMaxHeight != that.mMaxHeight) return false;
        if (mRotationDegrees != that.mRotationDegrees) return false;
        // Float.compare is used instead of != so that NaN equals NaN, which keeps equals
        // reflexive, and so that 0.0f and -0.0f are unequal.
        if (Float.compare(that.mPixelWidthHeightRatio, mPixelWidthHeightRatio) != 0) {
            return false;
        }
        if (mAudioChannelCount != that.mAudioChannelCount) return false;
        if (mAudioSampleRate != that.mAudioSampleRate) return false;
        if (mTrackType != that.mTrackType) return false;
        // Null-safe comparison: two null ids count as equal, and a null never equals a non-null
        // id.
        if (mTrackId != null ? !mTrackId.equals(that.mTrackId) : that.mTrackId != null) {
            return false;
        }
        if (mMimeType != null ? !mMimeType.equals(that.mMimeType) : that.mMimeType != null) {
            return false;
        }
        return mLanguage != null ? mLanguage.equals(that.mLanguage) : that.mLanguage == null;
    }

    /**
     * Not synchronized: threads making the first call at once may each compute the hash, but they
     * all store the same value.
     */
    private int mHashCode = 0;

    @Override
    public int hashCode() {
        // The hash is computed once and cached.
        if (mHashCode == 0) {
            int result = mTrackType != null ? mTrackType.hashCode() : 0;
            result = 31 * result + (mTrackId != null ? mTrackId.hashCode() : 0);
            result = 31 * result + (mMimeType != null ? mMimeType.hashCode() : 0);
            result = 31 * result + mBitrate;
            result = 31 * result + mMaxInputSize;
            // The cast keeps only the low 32 bits of the duration, so 0 and 4294967296 us hash
            // alike. equals still tells them apart.
            result = 31 * result + (int) mDurationUs;
            // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
            result = 31 * result + (mIsAdaptive ? 1231 : 1237);
            result = 31 * result + mWidth;
            result = 31 * result + mHeight;
            result = 31 * result + mMaxWidth;
            result = 31 * result + mMaxHeight;
            result = 31 * result + mRotationDegrees;
            // floatToIntBits gives every NaN the same bits, matching Float.compare in equals. The
            // != 0 test maps both 0.0f and -0.0f to 0, so a hash collision there is harmless.
            result = 31 *
                    result +
                    (mPixelWidthHeightRatio != 0 ? Float.floatToIntBits(mPixelWidthHeightRatio)
                                                 : 0);
            result = 31 * result + mAudioChannelCount;
            result = 31 * result + mAudioSampleRate;
            result = 31 * result + (mLanguage != null ? mLanguage.hashCode() : 0);
            mHashCode = result;
        }
        return mHashCode;
    }
}
