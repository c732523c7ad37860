package com.amazon.mediaplayer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.View;

import com.amazon.mediaplayer.playback.SeekRange;
import com.amazon.mediaplayer.playback.config.BaseContentPlaybackBufferConfig;
import com.amazon.mediaplayer.playback.id3.Id3Frame;
import com.amazon.mediaplayer.playback.text.Cue;
import com.amazon.mediaplayer.tracks.MediaFormat;
import com.amazon.mediaplayer.tracks.TrackType;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;

public interface AMZNMediaPlayer {

    /**
     * Fixed at 15. It is an int constant in the interface, so implementing classes and callers
     * share the same value.
     */
    int MAX_DROPPED_FRAME_COUNT_TO_NOTIFY = 15;

    /**
     * These strings are the literal keys stored in the extra Bundles. Renaming a value breaks
     * every listener that reads the old key.
     */
    String EXTRA_INFO_RESOLUTION_WIDTH = "width";
    String EXTRA_INFO_RESOLUTION_HEIGHT = "height";
    String EXTRA_INFO_RESOLUTION_ASPECTRATIO = "pixelWidthHeightRatio";

    String EXTRA_INFO_LOAD_TRIGGER = "chunkLoadTrigger";
    String EXTRA_INFO_LOAD_TYPE = "chunkLoadType";
    String EXTRA_INFO_LOAD_MIME = "chunkLoadMimeType";
    String EXTRA_INFO_BITRATE = "bitrateValue";

    /**
     * The suffixes give the unit, and for the first two also the Java type, that a reader should
     * use to fetch each value.
     */
    String EXTRA_INFO_MEDIA_START_TIME_LONG_MS = "mediaStartTime";
    String EXTRA_INFO_MEDIA_END_TIME_LONG_MS = "mediaEndTime";
    String EXTRA_INFO_LOAD_DURATION_MS = "chunkLoadDuration";
    String EXTRA_INFO_DATA_LENGTH_BYTES = "chunkSampleLengthBytes";
    String EXTRA_INFO_ELAPSED_TIME_MS = "elapsedRealTime";
    String EXTRA_INFO_BITRATE_ESTIMATE = "infoBitrateEstimate";
    String EXTRA_INFO_FRAMES_DROPPED = "numberOfFramesDropped";
    String EXTRA_INFO_LOAD_SOURCE_ID = "chunkSourceId";

    /**
     * -1 can never be a real pixel size, so it is distinguishable from any reported width or
     * height.
     */
    int VIDEO_DISPLAY_SIZE_INFO_UNKNOWN = -1;
    /**
     * A real aspect ratio is never zero, so 0f marks an unknown ratio without needing a separate
     * flag.
     */
    float VIDEO_ASPECT_RATIO_UNKNOWN = 0f;
    /**
     * The int and long forms share the value -1, so comparisons work the same whichever width a
     * time is held in.
     */
    int UNKNOWN_TIME = -1;
    long UNKNOWN_TIME_US = -1L;
    /**
     * -2 keeps this marker distinct from UNKNOWN_TIME_US (-1), so a duration can never be mistaken
     * for both.
     */
    long MATCH_LONGEST_US = -2L;

    public static final long NO_BANDWIDTH_ESTIMATE = -1L;

    /**
     * 0 is a valid index, while -1 lies outside any index range, so TRACK_DISABLED cannot collide
     * with a real track.
     */
    public static final int TRACK_DEFAULT = 0;
    public static final int TRACK_DISABLED = -1;

    enum ErrorType {
        DRM_SESSION_MANAGER_ERROR,
        DECODER_INITIALIZATION_ERROR,
        SOURCE_OPEN_ERROR,
        AUDIO_TRACK_INITIALIZATION_ERROR,
        AUDIO_TRACK_WRITE_ERROR,
        CRYPTO_ERROR,
        IO_ERROR,
        PLAYER_ERROR
    }

    /**
     * mExtra and mException stay null unless the three-argument constructor supplies them, so
     * listeners must check both.
     */
    public static class Error {
        public final ErrorType mType;
        public final Bundle mExtra;
        public final Throwable mException;

        public Error(ErrorType errorType) {
            this(errorType, null, null);
        }

        /**
         * The exception comes before the Bundle here, which is the reverse of the field order
         * above.
         */
        public Error(ErrorType errorType, Throwable exception, Bundle extra) {
            mType = errorType;
            mExtra = extra;
            mException = exception;
        }
    }

    enum LoadTrigger {
        TRIGGER_UNSPECIFIED,
        TRIGGER_INITIAL,
        TRIGGER_MANUAL,
        TRIGGER_ADAPTIVE
    }

    enum LoadType {
        TYPE_UNSPECIFIED,
        TYPE_MEDIA,
        TYPE_MEDIA_INITIALIZATION,
        TYPE_DRM,
        TYPE_MANIFEST
    }

    enum InfoType {
        VIDEO_RESOLUTION_CHANGED,
        VIDEO_FRAMES_DROPPED,
        BANDWIDTH_SAMPLE,
        STREAM_FORMAT_CHANGED,
        LOAD_CANCELED,
        LOAD_STARTED,
        LOAD_COMPLETED
    }

    /**
     * mExtra is stored as given and may be null.
     */
    public static class Info {
        public final InfoType mType;
        public final Bundle mExtra;

        public Info(InfoType infoType, Bundle extra) {
            mType = infoType;
            mExtra = extra;
        }
    }

    enum PlayerState {
        IDLE,
        OPENING,
        OPENED,
        PREPARING,
        READY,
        PLAYING,
        BUFFERING,
        SEEKING,
        ENDED,
        CLOSING,
        ERROR;

        /**
         * Every constant returns its own name. Only a new constant added without a case here falls
         * through to "UNKNOWN".
         */
        public String toString() {
            switch (this) {
                case ERROR:
                    return "ERROR";
                case ENDED:
                    return "ENDED";
                case CLOSING:
                    return "CLOSING";
                case BUFFERING:
                    return "BUFFERING";
                case READY:
                    return "READY";
                case OPENING:
                    return "OPENING";
                case PREPARING:
                    return "PREPARING";
                case IDLE:
                    return "IDLE";
                case PLAYING:
                    return "PLAYING";
                case SEEKING:
                    return "SEEKING";
                case OPENED:
                    return "OPENED";
                default:
                    return "UNKNOWN";
            }
        }
    }

    enum AdaptiveSwitchMode {
        MODE_NONE,
        MODE_ABRUPT,
        MODE_SPLICE
    }

    /**
     * CONTENT_TYPE_UNKNOWN is the value ContentParameters asks for when the type should be
     * detected rather than given.
     */
    enum ContentMimeType {
        CONTENT_HLS,
        CONTENT_DASH,
        CONTENT_SMOOTH_STREAMING,
        CONTENT_MP4,
        CONTENT_M4A,
        CONTENT_MP3,
        CONTENT_AAC,
        CONTENT_TS, //MP2T aka MPEG-TS
        CONTENT_WEBM,
        CONTENT_FLV,
        CONTENT_OGG,
        CONTENT_WAV,
        CONTENT_MKV,
        CONTENT_TYPE_UNKNOWN
    }

    enum EncryptionSchema {
        ENCRYPTION_DEFAULT,
        ENCRYPTION_PLAYREADY,
        ENCRYPTION_WIDEVINE
    };

    public enum RendererTrackMetric {
        CODEC_INIT_COUNT,
        CODEC_RELEASE_COUNT,
        OUTPUT_FORMAT_CHANGED_COUNT,
        OUTPUT_BUFFERS_CHANGED_COUNT,
        RENDERED_OUTPUT_BUFFER_COUNT,
        SKIPPED_OUTPUT_BUFFER_COUNT,
        DROPPED_OUTPUT_BUFFER_COUNT
    }

    public interface OnErrorListener {
        void onError(Error error);
    }

    public interface OnInfoListener {
        void onInfo(Info info);
    }

    public interface OnStateChangeListener {
        void onPlayerStateChange(PlayerState oldState, PlayerState newState, Bundle extra);
    }

    public interface OnCuesListener {
        void onCues(List<com.amazon.mediaplayer.playback.text.Cue> cues);
    }

    /**
     * Interface definition of a callback to be notified when ID3 metadata is found in the
     * media content.
     */
    public interface Id3MetadataListener {
        /**
         * Called when ID3 metadata has been extracted from media content.
         * @param id3Frames The ID3 frames extracted from the metadata.
         */
        public void onId3Metadata(List<Id3Frame> id3Frames);
    }

    /**
     * Class containing the internal infos about the online subtitle content if using external text source
     * other than the one provided from the content manifest.
     */
    public static class OutOfBandTextSource {
        /**
         * None of the three values is checked, so any field may be null.
         */
        public final String mOObcaptionsUrl;
        public final TextMimeType mTextSourceMime;
        public final String mTextSourceLanguage;

        public OutOfBandTextSource(String url, TextMimeType mimeType, String language) {
            mOObcaptionsUrl = url;
            mTextSourceMime = mimeType;
            mTextSourceLanguage = language;
        }

        @Override
        public String toString() {
            // This prints the caption URL unconditionally. ContentParameters.toString(boolean)
            // embeds this output through Arrays.toString, whatever its debug flag is.
            return "mOobCaptionUrl= " + mOObcaptionsUrl + " mTextSourceMime= " + mTextSourceMime
                    + " mTextSourceLanguage= " + mTextSourceLanguage;
        }
    }

    /**
     * The MimeType of a subtitle source.
     */
    enum TextMimeType {
        TEXT_TTML,
        TEXT_WTT,
        TEXT_CEA608,
        TEXT_TX3G,
        TEXT_SUBRIP;
    }

    /**
     * A collection of configuration parameters used to determine how a {@link AMZNMediaPlayer} instance
     * will handle a piece of content.
     */
    class ContentParameters {
        /**
         * Only url and mimeType are required and final. laurl and oobTextSources start null and
         * are set after construction. encryptionSchema defaults to ENCRYPTION_DEFAULT.
         */
        public final String url;
        public final ContentMimeType mimeType;
        public String laurl;
        public EncryptionSchema encryptionSchema = EncryptionSchema.ENCRYPTION_DEFAULT;
        public OutOfBandTextSource[] oobTextSources;

        public ContentParameters(@NonNull String url, @NonNull ContentMimeType mimeType) {
            // @NonNull is not enforced at runtime, hence the explicit checks.
            // InvalidParameterException is an IllegalArgumentException.
            if (url == null) {
                throw new InvalidParameterException("Content url cannot be null!");
            }
            if (mimeType == null) {
                throw new InvalidParameterException("Mime Type cannot be null! Use CONTENT_TYPE_UNKNOWN for automatic mime type recognition.");
            }
            this.url = url;
            this.mimeType = mimeType;
        }

        /**
         * Generate a human readable representation of this object.  The url and laurl are not
         * included unless debug = true.
         *
         * @param debug Set to true to include contents of potentially sensitive fields.  Otherwise, these fields will
         *        be set to "suppressed".
         *
         * @return a human readable representation of this object.
         */
        public String toString(final boolean debug)
        {
            // Arrays.toString renders an unset oobTextSources as "null" and does not throw.
            return "ContentParameters{"              +
                    "url='"             + (debug ? url     : "suppressed") + '\'' +
                    ", mimeType="       + mimeType                       +
                    ", laurl='"         + (debug ? laurl   : "suppressed") + '\'' +
                    ", oobTextSources=" + Arrays.toString(oobTextSources)           +
                    ", encryptionSchema=" + encryptionSchema                       +
                    '}';
        }
    };

    void addErrorListener(OnErrorListener listener);

    void removeErrorListener(OnErrorListener listener);

    void addInfoListener(OnInfoListener listener);

    void removeInfoListener(OnInfoListener listener);

    void addStateChangeListener(OnStateChangeListener listener);

    void removeStateChangeListener(OnStateChangeListener listener);

    void setHlsAdaptiveSwitchMode(AdaptiveSwitchMode adaptiveSwitchMode);

    void setContentBufferConfig(BaseContentPlaybackBufferConfig config);

    void open(ContentParameters params);

    void addCuesListener(OnCuesListener listener);

    void removeCuesListener(OnCuesListener listener);

    /**
     * Registers an id3 metadata listener to which notifications of id3 metadata will be passed,
     * if available.
     *
     * @param listener      The listener that will receive id3 metadata event notifications.
     */
    void addId3MetadataListener(Id3MetadataListener listener);

    /**
     * Unregisters an id3 metadata listener.  The listener will no longer receive
     * notifications of id3 metadata events, if available.
     *
     * @param listener      The listener unregister.
     */
    void removeId3MetadataListener(Id3MetadataListener listener);

    /**
     * @param bitrateBps Starting maximum bitrate limit for dynamic bitrate streaming (in Bits per second).  Set to 0 for no limit.
     */
    void setStartingBitrate(int bitrateBps);

    int getCurrentVideoWidth();

    int getCurrentVideoHeight();

    float getCurrentAspectRatio();

    void setUserAgent(String userAgent);

    /**
     * Sets the {@link Surface} to be used as the sink for the video portion of the media.
     * Can be cleared by passing in {@code null} to this method.
     *
     * @param surface The {@link Surface} to be used as the video sink.
     * @return True if the media player uses the surface to render its video output, else false.
     */
    boolean setSurface(Surface surface, boolean block);

    void setVideoSurfaceContainerView(View view);

    void prepare();

    void play();

    void pause();

    void seekTo(long seekPositionMs);

    void stop();

    void close();

    void release();

    PlayerState getPlayerState();

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    void setVolume(float volume);

    public int getRendererTrackMetric(TrackType trackType, RendererTrackMetric metric);

    @Deprecated
    public void enableTextTrack(TrackType textTrackType, boolean enable);

    public int getTrackCount(TrackType trackType);

    public MediaFormat getTrackFormat(TrackType trackType, int trackIndex);

    public void setSelectedTrack(TrackType trackType, int index);

    public int getSelectedTrack(TrackType trackType);

    public SeekRange getCurrentSeekRange(SeekRange seekRange);
}
