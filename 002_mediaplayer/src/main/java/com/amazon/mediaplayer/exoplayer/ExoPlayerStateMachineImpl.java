/*
 * Wraps one ExoPlayer instance behind the media player interface and drives it with a hierarchical
 * state machine. Public API calls queue messages on the machine's looper, and ExoPlayer state and
 * error callbacks become messages on that same looper, so the nested states decide what each event
 * means at that moment. An open picks a renderer builder by mime type, sniffing the type on a
 * worker thread when it is unknown. The builder's callback stores the renderers and bandwidth
 * meter, and prepare hands those renderers to ExoPlayer. Data shared across threads is guarded by
 * mReadWriteInfoLock, which a blocking setSurface also waits on. State, info and error callbacks
 * are posted to the main looper, and close and release are routed through UnPreparing and
 * ClosingSources before InitialState is reached.
 */
package com.amazon.mediaplayer.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amazon.mediaplayer.AMZNMediaPlayer;
import com.amazon.mediaplayer.MimeSniffer.MimeSniffResultCallback;
import com.amazon.mediaplayer.MimeSniffer.MimeSniffRunnable;
import com.amazon.mediaplayer.StateMachineUtil.State;
import com.amazon.mediaplayer.StateMachineUtil.StateMachine;
import com.amazon.mediaplayer.Util;
import com.amazon.mediaplayer.playback.SeekRange;
import com.amazon.mediaplayer.playback.config.BaseContentPlaybackBufferConfig;
import com.amazon.mediaplayer.playback.config.BaseExoContentPlaybackBufferConfig;
import com.amazon.mediaplayer.playback.config.ExoAdaptivePlaybackBufferConfig;
import com.amazon.mediaplayer.playback.config.ExoExtendedAdaptivePlaybackBufferConfig;
import com.amazon.mediaplayer.playback.config.ExoNonAdaptivePlaybackBufferConfig;
import com.amazon.mediaplayer.playback.config.ExoPlayerSetupConfig;
import com.amazon.mediaplayer.tracks.TrackType;
import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SingleSampleSource;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.extractor.flv.FlvExtractor;
import com.google.android.exoplayer.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.extractor.ogg.OggExtractor;
import com.google.android.exoplayer.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer.extractor.ts.PsExtractor;
import com.google.android.exoplayer.extractor.ts.PtsTimestampAdjuster;
import com.google.android.exoplayer.extractor.ts.TsExtractor;
import com.google.android.exoplayer.extractor.wav.WavExtractor;
import com.google.android.exoplayer.extractor.webm.WebmExtractor;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.BinaryFrame;
import com.google.android.exoplayer.metadata.id3.GeobFrame;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.PrivFrame;
import com.google.android.exoplayer.metadata.id3.TxxxFrame;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.Loader;
import com.google.android.exoplayer.util.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * ExoPlayer wrapper that implements the {@link AMZNMediaPlayer} interface.
 *
 */
public final class ExoPlayerStateMachineImpl extends StateMachine implements AMZNMediaPlayer, ExoPlayer.Listener,
    ChunkSampleSource.EventListener, HlsSampleSource.EventListener, BandwidthMeter.EventListener,
    MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener, TextRenderer,
    StreamingDrmSessionManager.EventListener, DashChunkSource.EventListener, HlsChunkSource.EventListener,
    MetadataTrackRenderer.MetadataRenderer<List<Id3Frame>>, ExtractorSampleSource.EventListener,
    SingleSampleSource.EventListener {

    // STATIC FIELDS

    private static final String STATE_MACHINE_NAME = ExoPlayerStateMachineImpl.class.getSimpleName();

    /**
     * Message ids are offsets from a common base, so MSG_OPEN_SOURCE is 102. getWhatToString has
     * only a default branch and prints each of them as "unknown_msg_what_id=" followed by that
     * number.
     */
    private static final int MSG_WHAT_BASE = 100;
    /**
     * Carries the new user agent string in obj. Only InitialState acts on it, and only while it is
     * the current state itself.
     */
    private static final int MSG_SET_USERAGENT = MSG_WHAT_BASE + 1;
    /**
     * Carries an OpenRequestContainer in obj. InitialState defers it into OpeningSources, which
     * starts sniffing or the renderer build.
     */
    private static final int MSG_OPEN_SOURCE = MSG_WHAT_BASE + 2;
    /**
     * Sent by onRenderers after the built renderers are stored. OpeningSources answers it by
     * entering Opened.
     */
    private static final int MSG_OPEN_BUILDER_CALLBACK_SUCCESS = MSG_WHAT_BASE + 3;
    /**
     * Carries the failure Throwable in obj and comes from onRenderersError or from a sniff error.
     * OpeningSources turns it into a SOURCE_OPEN_ERROR.
     */
    private static final int MSG_OPEN_BUILDER_CALLBACK_FAILED = MSG_WHAT_BASE + 4;
    /**
     * Sent by prepare(). Opened defers it into Preparing, which hands the stored renderers to
     * ExoPlayer.
     */
    private static final int MSG_DO_PREPARE_PLAYER = MSG_WHAT_BASE + 6;
    /**
     * Carries the Surface in obj and the blocking flag in arg1, where 1 blocks and 0 does not.
     * Only InitialState handles it, so it is stored whatever the current state is.
     */
    private static final int MSG_SET_SURFACE = MSG_WHAT_BASE + 7;
    /**
     * Self-sent after MSG_SET_SURFACE with the same arg1. Opened pushes the surface to the video
     * renderer; outside the opened states InitialState handles it.
     */
    private static final int MSG_PUSH_SURFACE_TO_EXOPLAYER = MSG_WHAT_BASE + 8;
    /**
     * The five MSG_EXOPLYR_STATE messages mirror ExoPlayer's playback states and are sent from
     * onPlayerStateChanged. ExoPlayer changes are therefore handled on the machine's thread, in
     * queue order with API commands.
     */
    private static final int MSG_EXOPLYR_STATE_IDLE = MSG_WHAT_BASE + 9;
    private static final int MSG_EXOPLYR_STATE_PREPARING = MSG_WHAT_BASE + 10;
    private static final int MSG_EXOPLYR_STATE_BUFFERING = MSG_WHAT_BASE + 11;
    private static final int MSG_EXOPLYR_STATE_READY = MSG_WHAT_BASE + 12;
    private static final int MSG_EXOPLYR_STATE_ENDED = MSG_WHAT_BASE + 13;
    /**
     * Play and pause requests from the API. Their effect depends on the state: they are deferred
     * in Preparing, ignored in UnPreparing and only logged before an open.
     */
    private static final int MSG_PLAYER_PLAY = MSG_WHAT_BASE + 17;
    private static final int MSG_PLAYER_PAUSE = MSG_WHAT_BASE + 18;
    /**
     * Sent from onPlayWhenReadyCommitted. Ready, Playing and Ended use it to recheck whether
     * ExoPlayer is really playing once the flag has been applied.
     */
    private static final int MSG_EXOPLYR_PLAYWHENREADY_ACK = MSG_WHAT_BASE + 19;
    /**
     * Carries the target position in obj as a boxed Long, already raised to zero or more by
     * seekTo.
     */
    private static final int MSG_PLAYER_SEEKTO = MSG_WHAT_BASE + 20;
    /**
     * A close() request. Each opened state routes it toward UnPreparing or ClosingSources before
     * InitialState is reached.
     */
    private static final int MSG_PLAYER_CLOSE = MSG_WHAT_BASE + 22;
    /**
     * A release() request. It is deferred state by state until InitialState releases ExoPlayer and
     * quits the machine.
     */
    private static final int MSG_PLAYER_RELEASE = MSG_WHAT_BASE + 23;
    /**
     * Sent from onPlayerError after the error callback is posted, and deferred internally when an
     * open or prepare fails. Its path ends in the Error state.
     */
    private static final int MSG_PLAYER_ERROR = MSG_WHAT_BASE + 24;
    /**
     * Carries the clamped gain in obj as a boxed Float. Only Ready forwards it to the audio
     * renderer.
     */
    private static final int MSG_PLAYER_SET_VOLUME = MSG_WHAT_BASE + 25;
    /**
     * Self-sent when the audio track selection changes, so the bitrate cap is recomputed against
     * the new audio bitrate while in Ready or one of its child states.
     */
    private static final int MSG_PLAYER_UPDATE_BANDWIDTH_CAP = MSG_WHAT_BASE + 26;

    // The states

    /** initial state for the machine */
    private final InitialState mInitialState;

    /** indicates open command received, and sniffing or other tasks are in progress to init open */
    private final OpeningSources mOpeningSources;

    /** the container state for all post successful open states */
    private final Opened mOpened;

    /** playback closing state. Capture here the closing of the source as well as exo player. */
    private final ClosingSources mClosingSources;

    /** Preparing state indicates that exoplayer is in process of starting buffering */
    private final Preparing mPreparing;

    /** takes exoplayer back to idle before closing or returning to the opened state */
    private final UnPreparing mUnpreparing;

    /** all Ready and download in progress action will be in this state. Be careful with overloading this state */
    private final Ready mReady;

    /** invoked whenever seek related work is in process */
    private final Seeking mSeeking;

    /** invoked whenever exoplayer goes and sits into buffering mode */
    private final Buffering mBuffering;

    /** specific playing state that is actually playing right now */
    private final Playing mPlaying;

    /** Player has reached end of the stream */
    private final Ended mEnded;

    /** internal error state for state machine. */
    private final Error mError;

    /**
     * Checked to be positive in the constructor, then only stored.
     */
    protected final int mMaxDroppedFrameCountToNotify;

    // STATIC CONSTANTS

    private static boolean DBG = false;

    /**
     * DBG and VDBG are static, so each new instance resets them for every instance from its own
     * logger's settings.
     */
    private static boolean VDBG = false;

    // INSTANCE FIELDS

    private final Logger log;

    /** indicates full state machine cleanup is either done or in process */
    private boolean mIsStateMachineReleased;

    /**
     * Used for the handlers, the user agent, renderer builders, the sniffer and the subtitle
     * views.
     */
    private final Context mApplicationContext;

    /**
     * Starts from the default built in the constructor. It is passed to each renderer builder at
     * open, so a change only affects later opens.
     */
    private String mUserAgent;

    /** exoplayer callbacks are delivered on the state machine's looper through this handler */
    final Handler mExoPlayerToMachineClbkHandler;

    /** application callbacks are posted on the main looper through this handler */
    final Handler mMachineToAppClbkHandler;

    /** lock object for r/w shared objects. */
    private final Object mReadWriteInfoLock = new Object();

    ///// r/w shared fields /////
    private InternalRendererBuilderCallback mBuilderCallback;

    /** populated from open source request */
    private RendererBuilder mBuilder = null;

    /** when true, close has been invoked while open is in process. */
    private boolean mCancelOpen = false;

    /** once source open is complete, this object will indicate */
    private TrackRenderer[] mRenderers = null;

    /* keep the bandwidth meter handy */
    private CappedBandwidthMeter mBandwidthMeter = null;

    /**
     * Mime type of the open source. getBuilderAndRequestBuild sets it once the type is known, and
     * closeAndReleaseSourceIfNeeded resets it to unknown. maybeUpdateBandwidthCap acts only when
     * it is DASH or smooth streaming.
     */
    private ContentMimeType mMimeType = ContentMimeType.CONTENT_TYPE_UNKNOWN;

    ///// r/w end of synced fields /////

    /** pointer to the exoplayer instance that this state machine wraps */
    private ExoPlayer mExoPlayer;

    /**
     * Last surface given through setSurface. It survives close and open and is pushed again
     * whenever maybePushSurface runs with renderers present.
     */
    private Surface mSurface;

    /**
     * onVideoSizeChanged writes width and height under mReadWriteInfoLock. Both are reset to
     * unknown on each entry into OpeningSources, so a new open does not report the previous
     * content's size.
     */
    private int mVideoWidth = VIDEO_DISPLAY_SIZE_INFO_UNKNOWN;

    private int mVideoHeight = VIDEO_DISPLAY_SIZE_INFO_UNKNOWN;

    /**
     * Initial bitrate hint. Only the HLS renderer builder receives it, at the next open.
     */
    private int mStartingBitRate = 0;

    /** applications can use this to get updates for info, errors, and state change */
    private final HashSet<OnInfoListener> mApplInfoListeners = new HashSet<OnInfoListener>();

    /**
     * Each listener set is a HashSet, so adding the same listener twice registers it once. Reads
     * and writes happen under mReadWriteInfoLock.
     */
    private final HashSet<OnErrorListener> mAppErrorListeners = new HashSet<OnErrorListener>();

    /**
     * Notified through sendStateUpdateMaybe, with each callback posted to the main looper.
     */
    private final HashSet<OnStateChangeListener> mAppStateChangeListeners = new HashSet<OnStateChangeListener>();

    /**
     * Called directly from onCues, and only while no subtitle view is attached.
     */
    private final HashSet<OnCuesListener> mAppCuesListeners = new HashSet<OnCuesListener>();
    /** applications interested in id3 metadata from the media content */
    private final HashSet<Id3MetadataListener> mId3MetadataListeners = new HashSet<Id3MetadataListener>();
    // both the below objects are only accessed on machines looper
    private PlayerState mPrevState = PlayerState.IDLE;

    /**
     * The last state reported to the app. Buffering reads it to decide whether to report SEEKING
     * instead of BUFFERING.
     */
    private PlayerState mCurrentState = PlayerState.IDLE;

    /**
     * The last error and its type are set by the renderer and DRM error callbacks and by
     * onPlayerError. Both are cleared when the Error state is left.
     */
    private Throwable mLastException;

    private ErrorType mLastErrorType;

    /**
     * Read only when an HLS source is opened, so setHlsAdaptiveSwitchMode affects later opens.
     */
    private AdaptiveSwitchMode mHlsAdaptiveModeSwitchPref = AdaptiveSwitchMode.MODE_SPLICE;

    /**
     * The three buffer configs hold clones made by setContentBufferConfig and stay null until set.
     * Each is passed to the matching builder at open, and the extended one also feeds
     * maybeUpdateBandwidthCap.
     */
    private ExoExtendedAdaptivePlaybackBufferConfig mExtendedAdaptiveBufferConfig;

    private ExoAdaptivePlaybackBufferConfig mAdaptiveBufferConfig;

    private ExoNonAdaptivePlaybackBufferConfig mNonAdaptiveBufferConfig;

    /**
     * Last video chunk format from onDownstreamFormatChanged. It is cleared at each build request
     * and returned by getVideoFormat.
     */
    private Format videoFormat;

    /**
     * Callback of the sniff in progress, kept so closeAndReleaseSourceIfNeeded can cancel it and a
     * late result is dropped.
     */
    private CancellableSniffResultCallback mSniffingInProgress;

    /**
     * The subtitle view and its FrameLayout holder are created lazily on the UI thread. While
     * mSubtitleView exists, onCues draws cues into it instead of calling the cue listeners.
     */
    private SubtitleLayout mSubtitleView;

    private FrameLayout mSubtitleViewHolder;

    /**
     * Volatile because API threads read it in the track and seek range queries while the machine's
     * thread writes it. It is set on the first Ready entry and cleared on each InitialState entry.
     */
    private volatile boolean mPlayerPrepared = false;

    /**
     * Offset the renderer builder supplies through seekOffsetToUse. It is added to the lower bound
     * of a live seek window and reset to zero on each build request and on InitialState entry.
     */
    private int mSeekOffsetToApply;

    /**
     * Indexed by the source id from onAvailableRangeChanged, with one slot per track type. A null
     * slot means that renderer has reported no seekable range.
     */
    private TimeRange[] mRendererTimeRanges = new TimeRange[Constants.MAX_TRACK_TYPES];

    /** local cache of the bounds of the time range provided from exoplayer, to save object allocation */
    private long[] mAvailableRangeBoundsScratch = new long[2];

    /** used repetitively to get the live content safe seek range. */
    private SeekRange mAvailableSeekRangeScratch = new SeekRange();

    /**
     * Each what value is printed as a plain number, since the switch has no named cases.
     */
    @Override
    protected String getWhatToString(final int what) {
        switch (what) {
            default:
                return "unknown_msg_what_id=" + what;
        }
    }

    /**
     * Validates the setup, creates the ExoPlayer with one renderer slot per track type on the
     * machine's looper, picks the default tracks, builds the state tree and starts the machine.
     * Example: a setup with mMinRebufferMs of 0 throws IllegalArgumentException before any handler
     * or player exists.
     */
    public ExoPlayerStateMachineImpl(final Context applicationCntx, final ExoPlayerSetupConfig playerSetupConfig) {
        super(STATE_MACHINE_NAME);
        final int minBufferMs = playerSetupConfig.mMinBufferMs;
        final int minRebufferMs = playerSetupConfig.mMinRebufferMs;
        final int maxDroppedFramesToNotify = playerSetupConfig.mMaxDroppedFrameCountToNotify;
        // A null context or any non-positive buffer or dropped-frame value is rejected up front,
        // although the message names only the context and buffering values.
        if (minBufferMs <= 0 || minRebufferMs <= 0 || applicationCntx == null || maxDroppedFramesToNotify <= 0) {
            throw new IllegalArgumentException(
                "Context cannot be null and Buffering params must be positive integers");
        }

        mApplicationContext = applicationCntx;
        mMaxDroppedFrameCountToNotify = maxDroppedFramesToNotify;
        mExtendedAdaptiveBufferConfig = null;
        mAdaptiveBufferConfig = null;
        mNonAdaptiveBufferConfig = null;

        log = new Logger(Logger.Module.Player, STATE_MACHINE_NAME);
        DBG = log.allowDebug();
        VDBG = log.allowVerbose();
        setLogRecSize(60);
        log.i("Instantiating and initializing state machine. setup = " + playerSetupConfig);

        // The default user agent. MSG_SET_USERAGENT can replace it while no source is open.
        mUserAgent = Util.getUserAgent(mApplicationContext, "AmznExoPlayerSM");

        // A handler on the machine's own looper. That looper is given to ExoPlayer's factory, and
        // the handler is also handed to the mime sniffer and returned by getHandlerForEvent.
        mExoPlayerToMachineClbkHandler = new Handler(this.getHandler().getLooper());
        // A handler on the main looper, used for app state, info and error callbacks and for
        // subtitle view work that must run on the UI thread.
        mMachineToAppClbkHandler = new Handler(mApplicationContext.getMainLooper());

        mExoPlayer = ExoPlayer.Factory.newInstance(
            Constants.MAX_TRACK_TYPES, minBufferMs, minRebufferMs, mExoPlayerToMachineClbkHandler.getLooper());

        // Once the listener is added, onPlayerStateChanged, onPlayWhenReadyCommitted and
        // onPlayerError turn ExoPlayer events into machine messages.
        mExoPlayer.addListener(this);

        // video, audio and metadata are enabled by default; all other track types start disabled
        for (final TrackType trackType : TrackType.values()) {
            // The track type ordinal doubles as the renderer index. Video, audio and metadata
            // start on their default track, while every other type stays disabled until
            // enableTextTrack or setSelectedTrack picks one.
            if (TrackType.VIDEO == trackType || TrackType.AUDIO == trackType || TrackType.META_DATA == trackType) {
                mExoPlayer.setSelectedTrack(trackType.ordinal(), TRACK_DEFAULT);
            } else {
                mExoPlayer.setSelectedTrack(trackType.ordinal(), TRACK_DISABLED);
            }
        }

        mLastErrorType = null;
        mLastException = null;
        mStartingBitRate = 0;

        // Each state object is created once and reused for every open and close cycle. Their enter
        // methods reset the per-visit flags.
        mInitialState = new InitialState();
        mOpeningSources = new OpeningSources();
        mOpened = new Opened();
        mClosingSources = new ClosingSources();
        mPreparing = new Preparing();
        mUnpreparing = new UnPreparing();
        mReady = new Ready();
        mSeeking = new Seeking();
        mBuffering = new Buffering();
        mPlaying = new Playing();
        mEnded = new Ended();
        mError = new Error();

        // add it only once before starting the state machine.
        addState(mInitialState);
        // Error, OpeningSources, ClosingSources and Opened sit under InitialState. Preparing,
        // UnPreparing and Ready sit under Opened; Playing, Ended and Seeking under Ready;
        // Buffering under Seeking. A message a state returns false for goes to its parent, so
        // MSG_PLAYER_CLOSE in Playing is handled by Ready, which moves to UnPreparing.
        addState(mError, mInitialState);
        addState(mOpeningSources, mInitialState);
        addState(mClosingSources, mInitialState);
        addState(mOpened, mInitialState);
        addState(mPreparing, mOpened);
        addState(mUnpreparing, mOpened);
        addState(mReady, mOpened);
        addState(mPlaying, mReady);
        addState(mEnded, mReady);
        addState(mSeeking, mReady);
        addState(mBuffering, mSeeking);

        // The machine begins in InitialState with no source open.
        setInitialState(mInitialState);
        start();
    }

    /**
     * Copies each ExoPlayer ID3 frame of the four handled kinds into the player's own frame class,
     * drops any other kind, and hands the list to the metadata listeners. Example: a list with one
     * TXXX frame and one frame of another class yields a one-element list. It runs on whichever
     * thread delivers the metadata; no handler is involved.
     */
    @Override
    public void onMetadata(final List<Id3Frame> id3Frames) {
        final List<com.amazon.mediaplayer.playback.id3.Id3Frame> id3FrameList =
            new ArrayList<com.amazon.mediaplayer.playback.id3.Id3Frame>();
        for (final Id3Frame id3Frame : id3Frames) {
            if (id3Frame instanceof TxxxFrame) {
                final TxxxFrame txxxFrame = (TxxxFrame) id3Frame;
                id3FrameList.add(new com.amazon.mediaplayer.playback.id3.TxxxFrame(txxxFrame.description,
                    txxxFrame.value));
            } else if (id3Frame instanceof PrivFrame) {
                final PrivFrame privFrame = (PrivFrame) id3Frame;
                id3FrameList
                    .add(new com.amazon.mediaplayer.playback.id3.PrivFrame(privFrame.owner, privFrame.privateData));
            } else if (id3Frame instanceof GeobFrame) {
                final GeobFrame geobFrame = (GeobFrame) id3Frame;
                id3FrameList.add(new com.amazon.mediaplayer.playback.id3.GeobFrame(geobFrame.mimeType,
                    geobFrame.filename, geobFrame.description, geobFrame.data));
            } else if (id3Frame instanceof BinaryFrame) {
                final BinaryFrame binaryFrame = (BinaryFrame) id3Frame;
                id3FrameList.add(new com.amazon.mediaplayer.playback.id3.BinaryFrame(binaryFrame.id, binaryFrame.data));
            }
        }
        sendId3Metadata(id3FrameList);
    }

    @Override
    public void addId3MetadataListener(final Id3MetadataListener listener) {
        // A null listener is refused with a log line rather than stored.
        if (listener == null) {
            log.e("Null Id3 Metadata listener could not be added");
            return;
        }
        log.i("addId3MetadataListener API call");
        synchronized (mReadWriteInfoLock) {
            mId3MetadataListeners.add(listener);
        }
    }

    @Override
    public void removeId3MetadataListener(final Id3MetadataListener listener) {
        log.i("removeId3MetadataListener API call");
        synchronized (mReadWriteInfoLock) {
            mId3MetadataListeners.remove(listener);
        }
    }

    /**
     * Unlike state, info and error updates, ID3 listeners are called directly on the current
     * thread while mReadWriteInfoLock is held. Every listener receives the same list instance.
     */
    private void sendId3Metadata(final List<com.amazon.mediaplayer.playback.id3.Id3Frame> id3Frames) {
        synchronized (mReadWriteInfoLock) {
            for (final Id3MetadataListener listener : mId3MetadataListeners) {
                listener.onId3Metadata(id3Frames);
            }
        }
    }

    /**
     * common base state class, all states derive from this.
     */
    abstract class BaseState extends State {
        /**
         * expected to be overridden to indicate the player state for app layer. this will be used to deduce playback
         * controls, media types, etc.
         *
         * @return player state for the App
         */
        public abstract PlayerState getPlayerStateForApp();
    }

    /**
     * The start state of this machine. All error states go here as well for a fully reset system.
     *
     */
    class InitialState extends BaseState {
        /**
         * Entered at start, after a close and on the way out of Error. It drops what belonged to
         * the last source so the next open starts from a reset state.
         */
        @Override
        public void enter() {
            log.i("Initial state enter");

            // to be safe set the booleans here as well.
            mPlayerPrepared = false;

            // IDLE reaches listeners only if the last reported state was different.
            sendStateUpdateMaybe(PlayerState.IDLE);

            // Live seek ranges are kept per source, so ranges left over from the previous stream
            // would otherwise narrow the next stream's seek window.
            synchronized (mReadWriteInfoLock) {
                // clear the time ranges for reuse in subsequent playback
                for (int i = 0; i < mRendererTimeRanges.length; i++) {
                    mRendererTimeRanges[i] = null;
                }
            }
            mSeekOffsetToApply = 0;
        }

        @Override
        public PlayerState getPlayerStateForApp() {
            return PlayerState.IDLE;
        }

        /**
         * InitialState is the root and returns true for every message. Anything no state above it
         * takes ends here, mostly just logged.
         */
        @Override
        public boolean processMessage(final Message msg) {
            if (DBG) {
                log.d("ProcessMsg: " + getName() + msg.toString());
            }
            switch (msg.what) {
                // A user agent change applies only while InitialState itself is the current state.
                // The same message sent while a source is open falls through to here from a child
                // state and is dropped.
                case MSG_SET_USERAGENT: {
                    // check current state before perform the transient action
                    if (getCurrentStateMachineState() instanceof InitialState) {
                        mUserAgent = (String) msg.obj;
                    }
                    break;
                }
                // An open that reaches here from an opened child state is dropped. From
                // InitialState it is deferred and replayed in OpeningSources, and Error defers its
                // open and returns here, so reopening after an error works.
                case MSG_OPEN_SOURCE:
                    if (getCurrentStateMachineState() instanceof InitialState) {
                        deferMessage(msg);
                        transitionTo(mOpeningSources);
                    }
                    break;
                // Surface changes are stored in every state because only this root handles
                // MSG_SET_SURFACE. The follow-up push is handled by Opened when a source is open
                // and by this state otherwise.
                case MSG_SET_SURFACE:
                    mSurface = (Surface) msg.obj;
                    sendMessage(obtainMessage(MSG_PUSH_SURFACE_TO_EXOPLAYER, msg.arg1, 0));
                    break;
                case MSG_PUSH_SURFACE_TO_EXOPLAYER:
                    if (VDBG) {
                        log.v("surface handle stored but not pushed to exoplayer.");
                    }
                    // With no renderers the push sends nothing, but it still wakes a blocking
                    // setSurface caller, so setSurface(surface, true) returns even before an open.
                    maybePushSurface(msg.arg1 != 0);
                    break;
                case MSG_EXOPLYR_STATE_IDLE:
                    if (VDBG) {
                        log.v("ExoPlayer in idle state");
                    }
                    break;
                case MSG_PLAYER_PLAY:
                case MSG_PLAYER_PAUSE:
                    // no op on player play or pause.
                    log.i("Can't play/pause without player being open and prepared!");
                    break;
                // Release is completed only here; other states defer it so it arrives after the
                // source is closed.
                case MSG_PLAYER_RELEASE:
                    log.i("Releasing the state machine");
                    mIsStateMachineReleased = true;

                    mExoPlayer.removeListener(ExoPlayerStateMachineImpl.this);
                    mExoPlayer.release();
                    // From here on mExoPlayer is null. getDuration, getBufferedPercentage and the
                    // track methods check for null, and getCurrentStateMachineState answers with
                    // InitialState once the released flag is set.
                    mExoPlayer = null;
                    mStartingBitRate = 0;

                    // quitNow ends message processing and leads to onQuitting.
                    quitNow();
                    break;
                default:
                    log.i("Message handled in initial state. Message what= "
                        + ExoPlayerStateMachineImpl.this.getWhatToString(msg.what) + " msg: " + msg.toString());
                    break;
            }
            return true;
        }
    }

    /**
     * Error state. Open and close leave this state for the initial state; an error is absorbed here. All other
     * messages are left to the parent state.
     *
     */
    class Error extends BaseState {
        /**
         * The app already received the specific error through sendErrorUpdate before the machine
         * arrives here; entering only reports ERROR as the state.
         */
        @Override
        public void enter() {
            log.i("Error state enter");
            sendStateUpdateMaybe(PlayerState.ERROR);
        }

        /**
         * The stored error is kept while in Error and cleared on the way out, so a later
         * onPlayerError does not match against it.
         */
        @Override
        public void exit() {
            mLastErrorType = null;
            mLastException = null;
        }

        @Override
        public PlayerState getPlayerStateForApp() {
            return PlayerState.ERROR;
        }

        /**
         * An open is deferred and replayed from InitialState, which defers it again into
         * OpeningSources. A close returns to InitialState, and a repeated MSG_PLAYER_ERROR is
         * absorbed. Any other message goes to InitialState as the parent.
         */
        @Override
        public boolean processMessage(final Message msg) {
            switch (msg.what) {
                case MSG_OPEN_SOURCE:
                    deferMessage(msg);
                    // reopen the source
                    transitionTo(mInitialState);
                    break;
                case MSG_PLAYER_CLOSE:
                    transitionTo(mInitialState);
                    break;
                case MSG_PLAYER_ERROR:
                    break;
                default:
                    return false;
            }
            return super.processMessage(msg);
        }
    }

    /**
     * The state between initial and opened. Source open runs here; close and release are deferred until the open has
     * succeeded or failed.
     *
     */
    class OpeningSources extends BaseState {
        /**
         * Guards against a second open while sniffing or building for the first one is still
         * running.
         */
        boolean isProcessingOpen; // when 1 open is in process do not process another open event

        /**
         * mCancelOpen is cleared here so onRenderers and onRenderersError accept the results of
         * this open.
         */
        @Override
        public void enter() {
            if (DBG) {
                log.d("Opening state enter");
            }
            // reset the open in progress to false.
            isProcessingOpen = false;
            // when we are entering this state; mark the mCancelOpen variable as unset.
            mCancelOpen = false;

            sendStateUpdateMaybe(PlayerState.OPENING);

            mVideoWidth = mVideoHeight = VIDEO_DISPLAY_SIZE_INFO_UNKNOWN;
        }

        /**
         * Cleared on exit as well, so the next entry never starts with a stale open flag.
         */
        @Override
        public void exit() {
            isProcessingOpen = false;
        }

        @Override
        public PlayerState getPlayerStateForApp() {
            return PlayerState.OPENING;
        }

        @Override
        public boolean processMessage(final Message msg) {
            if (DBG) {
                log.d("ProcessMsg: " + getName() + msg.toString());
            }
            boolean handleOpenFailed = false;

            switch (msg.what) {
                case MSG_OPEN_SOURCE:
                    // A second open while one is running is only logged. Example: two quick open()
                    // calls build renderers for the first URL alone.
                    if (isProcessingOpen) {
                        log.w("Cannot do another open while one open is in process.");
                    } else {
                        isProcessingOpen = true;
                        // short circuit the other open requests if one open in process.
                        final OpenRequestContainer sourceToOpen = (OpenRequestContainer) msg.obj;
                        // Returns early when the mime type is unknown, and the sniff result then
                        // calls getBuilderAndRequestBuild again. Either way, success or failure
                        // still arrives as one of the two builder messages below.
                        getBuilderAndRequestBuild(sourceToOpen);
                    }
                    break;
                // onRenderers sends this only after the renderers and the bandwidth meter are
                // stored.
                case MSG_OPEN_BUILDER_CALLBACK_SUCCESS:
                    transitionTo(mOpened);
                    break;
                case MSG_OPEN_BUILDER_CALLBACK_FAILED:
                    mLastException = (Throwable) msg.obj;
                    handleOpenFailed = true;
                    break;
                // Deferring makes close and release wait for the open's outcome instead of racing
                // the builder.
                case MSG_PLAYER_CLOSE:
                case MSG_PLAYER_RELEASE:
                    // handled once the open has finished
                    deferMessage(msg);
                    break;
                default:
                    return false;
            }
            // On failure the player is stopped, the builder and sniff callbacks are cancelled and
            // the app gets SOURCE_OPEN_ERROR. An error message is deferred so that ClosingSources
            // receives it first and moves on to Error.
            if (handleOpenFailed) {
                mExoPlayer.stop();
                closeAndReleaseSourceIfNeeded();

                mLastErrorType = ErrorType.SOURCE_OPEN_ERROR;
                sendErrorUpdate(mLastErrorType, mLastException, null);
                final Message errorMsg = obtainMessage(MSG_PLAYER_ERROR);
                deferMessage(errorMsg);
                errorMsg.recycle();

                transitionTo(mClosingSources);
            }
            return true;
        }
    }

    /**
     * Setting mCancelOpen makes onRenderers and onRenderersError ignore any build result that
     * still arrives after the close has started.
     */
    class ClosingSources extends BaseState {
        @Override
        public void enter() {
            if (DBG) {
                log.d("Closing sources state enter");
            }

            sendStateUpdateMaybe(PlayerState.CLOSING);

            // cancel the open that may be in progress.
            mCancelOpen = true;
        }

        @Override
        public PlayerState getPlayerStateForApp() {
            return PlayerState.CLOSING;
        }

        /**
         * A close tears the source down and returns to InitialState. A release waits for
         * InitialState. An error also tears down, but ends in Error with the error message passed
         * on.
         */
        @Override
        public boolean processMessage(final Message msg) {
            if (DBG) {
                log.d("ProcessMsg: " + getName() + msg.toString());
            }
            switch (msg.what) {
                case MSG_PLAYER_CLOSE: {
                    closeAndReleaseSourceIfNeeded();
                    transitionTo(mInitialState);
                }
                    return true;
                case MSG_PLAYER_RELEASE: {
                    // handled in initial state
                    deferMessage(msg);
                }
                    return true;
                case MSG_PLAYER_ERROR: {
                    deferMessage(msg);
                    // we land in error state.
                    closeAndReleaseSourceIfNeeded();
                    transitionTo(mError);
                }
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Reached once renderers exist, and again after UnPreparing returns ExoPlayer to idle without
     * a close.
     */
    class Opened extends BaseState {
        @Override
        public void enter() {
            log.i("Opened state enter");
            sendStateUpdateMaybe(PlayerState.OPENED);
        }

        @Override
        public PlayerState getPlayerStateForApp() {
            return PlayerState.OPENED;
        }

        @Override
        public boolean processMessage(final Message msg) {
            if (DBG) {
                log.d("ProcessMsg: " + getName() + msg.toString());
            }
            switch (msg.what) {
                // Prepare is accepted only while Opened itself is current. A prepare sent while
                // playing reaches here from a child state and is dropped; in Preparing, the child
                // handles it first.
                case MSG_DO_PREPARE_PLAYER: {
                    // check current state before perform the transient action
                    if (getCurrentStateMachineState() instanceof Opened) {
                        deferMessage(msg);
                        transitionTo(mPreparing);
                    }
                }
                    return true;
                // Renderers exist at this point, so the stored surface reaches the video renderer,
                // blocking when setSurface asked for it.
                case MSG_PUSH_SURFACE_TO_EXOPLAYER:
                    maybePushSurface(msg.arg1 != 0);
                    return true;
                case MSG_EXOPLYR_STATE_IDLE:
                    log.i("unlikely event! handling IDLE in opened state");
                    return true;
                // Release becomes close plus release, and both are deferred. ClosingSources closes
                // on the close and defers the release again until InitialState handles it.
                case MSG_PLAYER_RELEASE:
                    deferMessage(msg);
                    // treat release as just another close
                    final Message closeMsg = obtainMessage(MSG_PLAYER_CLOSE);
                    deferMessage(closeMsg);
                    closeMsg.recycle();
                    transitionTo(mClosingSources);
                    return true;
                // Error and close both tear down through ClosingSources; from there an error
                // continues into Error and a close into InitialState.
                case MSG_PLAYER_ERROR:
                case MSG_PLAYER_CLOSE:
                    deferMessage(msg);
                    transitionTo(mClosingSources);
                    return true;
            }
            return false;
        }
    }

    /**
     * sub state in Opened container state.
     *
     */
    class Preparing extends BaseState {
        /**
         * Set once ExoPlayer reports PREPARING, so an IDLE caused by the stop in
         * prepareTrackAndPlayer is not taken as a failed prepare.
         */
        private boolean mIsExoPlayerPrepareStarted;

        /**
         * Makes the prepare run once per visit, even if prepare() is called again.
         */
        private boolean mPrepareInProgress;

        @Override
        public void enter() {
            if (DBG) {
                log.d("Preparing state enter");
            }
            mIsExoPlayerPrepareStarted = false;
            mPrepareInProgress = false;

            sendStateUpdateMaybe(PlayerState.PREPARING);
        }

        @Override
        public PlayerState getPlayerStateForApp() {
            return PlayerState.PREPARING;
        }

        @Override
        public boolean processMessage(final Message msg) {
            if (DBG) {
                log.d("ProcessMsg: " + getName() + msg.toString());
            }
            switch (msg.what) {
                // Stops, rewinds to zero and prepares ExoPlayer with the stored renderers, then
                // queues the surface to the video renderer without blocking.
                case MSG_DO_PREPARE_PLAYER: {
                    if (!mPrepareInProgress) {
                        mPrepareInProgress = true;

                        if (DBG) {
                            log.d("stopping, preparing exoplayer, and pushing surface");
                        }
                        prepareTrackAndPlayer();
                        maybePushSurface(false);
                    } else {
                        log.i("Can't issue another prepare when one prepare is in progress.");
                    }
                }
                    return true;
                case MSG_EXOPLYR_STATE_PREPARING: {
                    mIsExoPlayerPrepareStarted = true;
                }
                    return true;
                case MSG_EXOPLYR_STATE_BUFFERING: {
                    if (DBG) {
                        log.d("buffering while preparing exoplayer");
                    }
                }
                    return true;
                // READY ends the prepare. The audio gain is reset to full on every prepare before
                // entering Ready.
                case MSG_EXOPLYR_STATE_READY: {
                    // prepare successful.
                    if (DBG) {
                        log.d("Exoplayer prepare success");
                    }
                    setVolumeGainInAudioRenderer(1.0f);
                    transitionTo(mReady);
                }
                    return true;
                case MSG_EXOPLYR_STATE_IDLE:
                    // state reset to idle. Only if exoplayer prepare was started; we consider this a error Else; this
                    // is a no-op
                    if (mIsExoPlayerPrepareStarted) {
                        log.e("Exoplayer prepare failed as state reset to IDLE!");
                        mIsExoPlayerPrepareStarted = false;
                        sendErrorUpdate(ErrorType.PLAYER_ERROR, null, null);
                        final Message errorMsg = obtainMessage(MSG_PLAYER_ERROR);
                        deferMessage(errorMsg);
                        errorMsg.recycle();

                        transitionTo(mUnpreparing);
                    }
                    return true;
                // Play and pause wait for Ready, so a play() called right after prepare() takes
                // effect once the player is ready.
                case MSG_PLAYER_PAUSE:
                case MSG_PLAYER_PLAY:
                    deferMessage(msg);
                    return true;
                // release and close during preparing wait till the exoplayer prepare has errored or succeeded.
                case MSG_PLAYER_RELEASE:
                case MSG_PLAYER_CLOSE:
                    deferMessage(msg);
                    return true;
                // An error from onPlayerError during prepare is deferred into UnPreparing, which
                // stops ExoPlayer and closes.
                case MSG_PLAYER_ERROR:
                    log.e("exoplayer prepare failed");
                    deferMessage(msg);
                    transitionTo(mUnpreparing);
                    return true;
            }
            return false;
        }
    }

    /**
     * This unpreparing state is needed for close under various scenarios
     *
     */
    class UnPreparing extends BaseState {
        /**
         * True once a close or error has started the teardown, so the next IDLE leads to
         * ClosingSources rather than back to Opened.
         */
        boolean mCloseInProcess = false;

        @Override
        public void enter() {
            if (DBG) {
                log.d("Unpreparing state enter");
            }

            sendStateUpdateMaybe(PlayerState.CLOSING);

            mCloseInProcess = false;
        }

        @Override
        public void exit() {
            mCloseInProcess = false;
        }

        @Override
        public PlayerState getPlayerStateForApp() {
            return PlayerState.CLOSING;
        }

        @Override
        public boolean processMessage(final Message msg) {
            if (DBG) {
                log.d("ProcessMsg: " + getName() + msg.toString());
            }
            switch (msg.what) {
                // An IDLE without a pending close happens when Ready forwarded an IDLE.
                // Play-when-ready is then cleared and the machine returns to Opened for a new
                // prepare. With a close pending, the deferred close or error completes in
                // ClosingSources.
                case MSG_EXOPLYR_STATE_IDLE: {
                    if (mCloseInProcess) {
                        transitionTo(mClosingSources);
                    } else {
                        // player state reached idle. Back to opened state.
                        doUnprepareCleanup(false);
                        transitionTo(mOpened);
                    }
                }
                    return true;
                // ignore these here.
                case MSG_PLAYER_PAUSE:
                case MSG_PLAYER_PLAY:
                case MSG_EXOPLYR_PLAYWHENREADY_ACK:
                case MSG_EXOPLYR_STATE_READY:
                    return true;
                // The first close is deferred so it reaches ClosingSources after IDLE; later
                // closes only repeat the check, which does nothing.
                case MSG_PLAYER_CLOSE:
                    if (!mCloseInProcess) {
                        // defer close for final cleanup once the player is idle.
                        deferMessage(msg);
                    }
                    maybeUnprepareAndCloseExoPlyr();
                    return true;
                case MSG_PLAYER_RELEASE:
                    deferMessage(msg);
                    return true;
                // The error is deferred for ClosingSources, which moves to Error, and it starts
                // the same teardown as a close.
                case MSG_PLAYER_ERROR:
                    deferMessage(msg);
                    maybeUnprepareAndCloseExoPlyr();
                    return true;
            }
            return false;
        }

        /**
         * If ExoPlayer is not idle it is stopped, and the move to ClosingSources waits for the
         * IDLE message. If it is already idle, the move happens at once because no IDLE would
         * follow.
         */
        private void maybeUnprepareAndCloseExoPlyr() {
            if (!mCloseInProcess) {
                mCloseInProcess = true;
                // take the player to a idle state before closing.
                if (mExoPlayer.getPlaybackState() != ExoPlayer.STATE_IDLE) {
                    doUnprepareCleanup(true);
                } else {
                    // close right here.
                    doUnprepareCleanup(false);
                    transitionTo(mClosingSources);
                }
            }
        }

        /**
         * Clears play-when-ready so the reused player does not resume on its next prepare, and
         * stops it only when asked.
         */
        private void doUnprepareCleanup(final boolean issueStop) {
            // reuse the same ExoPlayer instance across playback.
            mExoPlayer.setPlayWhenReady(false);
            if (issueStop) {
                mExoPlayer.stop();
            }
        }
    }

    /**
     * Also runs when the machine returns to Ready from Playing, Seeking or Ended.
     */
    class Ready extends BaseState {
        @Override
        public void enter() {
            log.i("Ready state enter called.");

            // Runs only on the first entry after InitialState. mPlayerPrepared must be true before
            // maybeUpdateBandwidthCap, whose audio format lookup returns null while it is false.
            if (!mPlayerPrepared) {
                // do one time configuration/initialization at this point.
                mPlayerPrepared = true;

                maybeUpdateBandwidthCap();
            }

            sendStateUpdateMaybe(PlayerState.READY);
        }

        @Override
        public void exit() {
            super.exit();
        }

        @Override
        public PlayerState getPlayerStateForApp() {
            return PlayerState.READY;
        }

        /**
         * Ready also serves Playing, Seeking, Buffering and Ended for any message they return
         * false for.
         */
        @Override
        public boolean processMessage(final Message msg) {
            if (DBG) {
                log.d("ProcessMsg: " + getName() + msg.toString());
            }
            switch (msg.what) {
                // The buffering message is deferred so that Buffering receives it, and Buffering
                // ignores it. Entering Buffering passes through Seeking's enter on the way.
                case MSG_EXOPLYR_STATE_BUFFERING: {
                    deferMessage(msg);
                    transitionTo(mBuffering);
                    return true;
                }
                // Goes by ExoPlayer's live state rather than by the message. Example: from Ended
                // with play-when-ready false it moves to Ready; from Ready with play-when-ready
                // true it moves to Playing.
                case MSG_EXOPLYR_STATE_READY:
                    // only move between playing and ready here, depending on playWhenReady.
                    if (mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY) {
                        if (mExoPlayer.getPlayWhenReady() && !(getCurrentStateMachineState() instanceof Playing)) {
                            transitionTo(mPlaying);
                        } else if (!mExoPlayer.getPlayWhenReady()
                            && !(getCurrentStateMachineState() instanceof Ready)) {
                            transitionTo(mReady);
                        }
                    }
                    return true;
                // An IDLE or error while prepared leads to UnPreparing, which receives the
                // deferred message and decides between returning to Opened and closing.
                case MSG_EXOPLYR_STATE_IDLE:
                case MSG_PLAYER_ERROR:
                    // put into queue for the very next event. Then do the handling here.
                    deferMessage(msg);
                    transitionTo(mUnpreparing);
                    return true;
                // Only the flag is set here. Leaving Playing for Ready waits for the
                // play-when-ready acknowledgement or the next state change.
                case MSG_PLAYER_PAUSE: {
                    mExoPlayer.setPlayWhenReady(false);
                }
                    return true;
                // For live content that is not playing, a position that fell behind the seek
                // window is moved forward. Example: with a window of 60000 to 120000 ms and a
                // position of 30000 ms, the player seeks to 120000, the live edge. If the upper
                // bound is unknown it seeks to 0.
                case MSG_PLAYER_PLAY: {
                    // for live content (unknown duration) seek to the live edge if the position fell behind the window
                    if (mExoPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME && !isExoPlayerPlaying()) {
                        getSafeMinAndMaxSeekPositions(mAvailableSeekRangeScratch);
                        final long currentPos = mExoPlayer.getCurrentPosition();
                        final long minSafeSeekPosition = mAvailableSeekRangeScratch.getMinSeekPosition();
                        final long maxSafeSeekPosition = mAvailableSeekRangeScratch.getMaxSeekPosition();
                        // if the min is known and currentPos less that that; move to live.
                        if (minSafeSeekPosition != UNKNOWN_TIME
                            && minSafeSeekPosition > currentPos) {
                            log.w("live dvr window is ahead of current position."
                                    + "Trying to seek to live edge");
                            if (maxSafeSeekPosition != UNKNOWN_TIME) {
                                mExoPlayer.seekTo(maxSafeSeekPosition);
                            } else {
                                log.w("live dvr window ahead but max position unknown. Seeking to 0");
                                mExoPlayer.seekTo(0);
                            }
                        }
                    }
                    // Playing is entered now if ExoPlayer already reports ready with the flag set.
                    // Otherwise the acknowledgement or the READY message brings the machine there.
                    mExoPlayer.setPlayWhenReady(true);
                    maybeTransitionToPlaying();
                }
                    return true;
                case MSG_EXOPLYR_PLAYWHENREADY_ACK: {
                    maybeTransitionToPlaying();
                }
                    return true;
                // The request is deferred so that Seeking performs the seek with its own
                // bookkeeping.
                case MSG_PLAYER_SEEKTO:
                    deferMessage(msg);
                    transitionTo(mSeeking);
                    return true;
                case MSG_PLAYER_RELEASE:
                    deferMessage(msg);
                    // treat release as just another close
                    final Message closeMsg = obtainMessage(MSG_PLAYER_CLOSE);
                    deferMessage(closeMsg);
                    closeMsg.recycle();
                    transitionTo(mUnpreparing);
                    return true;
                case MSG_PLAYER_CLOSE:
                    deferMessage(msg);
                    transitionTo(mUnpreparing);
                    return true;
                // The gain arrives already clamped to 0..1 by setVolume. Outside Ready and its
                // child states the message falls to InitialState and is only logged.
                case MSG_PLAYER_SET_VOLUME: {
                    // Propogate this to the renderer
                    setVolumeGainInAudioRenderer((Float) msg.obj);
                }
                    return true;
                case MSG_PLAYER_UPDATE_BANDWIDTH_CAP: {
                    maybeUpdateBandwidthCap();
                }
                    return true;
            }

            return false;
        }

        /**
         * Checks both play-when-ready and STATE_READY, so a play command while ExoPlayer is still
         * buffering does not enter Playing.
         */
        private void maybeTransitionToPlaying() {
            // Go into playing if the play command was a success.
            if (isExoPlayerPlaying() && !(getCurrentStateMachineState() instanceof Playing)) {
                transitionTo(mPlaying);
            }
        }
    }

    /**
     * the outer seek state will carry over the container state for playing and paused.
     *
     */
    class Seeking extends BaseState {
        /**
         * True once a real seek was issued during this visit; a repeated seek to the current
         * position then does not end that seek early.
         */
        private boolean mSeekingRequestPending;

        @Override
        public void enter() {
            if (DBG) {
                log.d("seeking state enter");
            }
            mSeekingRequestPending = false;
        }

        @Override
        public void exit() {
            if (mSeekingRequestPending) {
                if (DBG) {
                    log.d("seeking complete event");
                }
                mSeekingRequestPending = false;
            }
        }

        @Override
        public PlayerState getPlayerStateForApp() {
            return PlayerState.SEEKING;
        }

        @Override
        public boolean processMessage(final Message msg) {
            if (DBG) {
                log.d("ProcessMsg: " + getName() + msg.toString());
            }

            switch (msg.what) {
                case MSG_EXOPLYR_PLAYWHENREADY_ACK:
                    // ignore for now.
                    return true;
                // After a seek, ExoPlayer buffering moves the machine into Buffering, whose READY
                // handling ends the seek.
                case MSG_EXOPLYR_STATE_BUFFERING:
                    transitionTo(mBuffering);
                    return true;
                // READY is consumed here without a transition.
                case MSG_EXOPLYR_STATE_READY:
                    // ignore
                    return true;
                // Play and pause while seeking only set the flag, which is read to choose the
                // state after the seek.
                case MSG_PLAYER_PLAY:
                    mExoPlayer.setPlayWhenReady(true);
                    return true;
                case MSG_PLAYER_PAUSE:
                    mExoPlayer.setPlayWhenReady(false);
                    return true;
                // A seek to the current position finishes at once unless a seek is already
                // pending. Example: at 5000 ms, seekTo(5000) with play-when-ready true goes
                // straight to Playing, while seekTo(8000) calls doSafeSeek.
                case MSG_PLAYER_SEEKTO: {
                    final long seekPositionRequestedMs = (Long) msg.obj;
                    sendStateUpdateMaybe(PlayerState.SEEKING);
                    if (isCurrentPosition(seekPositionRequestedMs)) {
                        // presently at the requested position. So seek not needed.
                        if (DBG) {
                            log.d("seek not needed. position requested same as current= " + seekPositionRequestedMs);
                        }
                        if (!mSeekingRequestPending) {
                            transitionToStatePostSeekComplete();
                        }
                    } else {
                        // perform the seek operation as we are not on same position right now
                        mSeekingRequestPending = true;
                        doSafeSeek(seekPositionRequestedMs);
                    }
                }
                    return true;
            }
            return false;
        }
    }

    /*
     * Check the current position against the requested one.
     */
    private boolean isCurrentPosition(final long seekPositionMs) {
        // Exact millisecond match; any difference counts as a move.
        return mExoPlayer.getCurrentPosition() == seekPositionMs;
    }

    /*
     * Determines the state to transition to once a seek has completed, based on the exoplayer state.
     */
    private void transitionToStatePostSeekComplete() {
        // READY leads to Playing or Ready depending on play-when-ready, and ENDED leads to Ended.
        // Any other ExoPlayer state leaves the machine where it is.
        final int exoPlayerState = mExoPlayer.getPlaybackState();
        if (exoPlayerState == ExoPlayer.STATE_READY) {
            if (mExoPlayer.getPlayWhenReady()) {
                transitionTo(mPlaying);
            } else {
                transitionTo(mReady);
            }
        } else if (exoPlayerState == ExoPlayer.STATE_ENDED) {
            transitionTo(mEnded);
        }
    }

    /**
     * With a known duration the position goes straight to ExoPlayer; for live content it is
     * clamped into the seek window. Example: a window of 10000 to 70000 ms maps 5000 to 10000,
     * 90000 to 70000 and 40000 to itself. An unknown bound does no clamping on its side.
     */
    private void doSafeSeek(final long desiredPositionMs) {
        // seek on the current exoplayer instance to the desired position.
        log.i("doSafeSeek: desired seek position = " + desiredPositionMs
            + " , current Position = " + getCurrentPosition());
        if (mExoPlayer.getDuration() != ExoPlayer.UNKNOWN_TIME) {
            // the value is a known one
            log.i("Seeking to seek position = " + desiredPositionMs);
            mExoPlayer.seekTo(desiredPositionMs);
        } else {
            // manifest with dvr window to be followed.
            getSafeMinAndMaxSeekPositions(mAvailableSeekRangeScratch);
            final long minSafePos = mAvailableSeekRangeScratch.getMinSeekPosition();
            final long maxSafePos = mAvailableSeekRangeScratch.getMaxSeekPosition();
            long safeseekPosition;
            if (minSafePos != UNKNOWN_TIME && desiredPositionMs < minSafePos) {
                safeseekPosition = minSafePos;
            } else if (maxSafePos != UNKNOWN_TIME && desiredPositionMs > maxSafePos) {
                safeseekPosition = maxSafePos;
            } else {
                // assume the desired position is safe
                safeseekPosition = desiredPositionMs;
            }
            log.i("Live streaming: Seeking to safe seek position = " + safeseekPosition
                + " Seek range min = " + minSafePos + " maxPos = " + maxSafePos);
            mExoPlayer.seekTo(safeseekPosition);
        }
    }

    /**
     * Fills range with the seekable window. With a known duration it is 0 to the duration.
     * Otherwise it is the overlap of all reported renderer ranges: the largest lower bound and the
     * smallest upper bound. Example: video 1000 to 61000 and audio 2000 to 60000 give 2000 to
     * 60000, and a seek offset of 3000 raises the lower bound to 5000.
     */
    private void getSafeMinAndMaxSeekPositions(final SeekRange range) {
        final long contentDuration = mExoPlayer.getDuration();
        if (contentDuration != ExoPlayer.UNKNOWN_TIME) {
            // VOD content. Seek range is from 0 to the duration.
            range.setMinSeekPosition(0L);
            range.setMaxSeekPosition(contentDuration);
            return;
        }
        // manifest with dvr window. seekable window for all renderers may be different. we'll send largest common safe
        // window
        long minSeekPos = UNKNOWN_TIME;
        long maxSeekPos = UNKNOWN_TIME;
        // Both bounds start as unknown, so an early return reports an unknown window.
        range.setMinSeekPosition(UNKNOWN_TIME);
        range.setMaxSeekPosition(UNKNOWN_TIME);

        synchronized (mReadWriteInfoLock) {
            if (mRendererTimeRanges == null || mRendererTimeRanges.length == 0) {
                // we have no time range info yet. so assume unset
                return;
            }
            for (final TimeRange rendererTimeRange : mRendererTimeRanges) {
                if (rendererTimeRange != null) { // some renderers may not report a seek range.
                    // The shared scratch array receives the lower and upper bound in ms for each
                    // range in turn, and is only touched under the lock.
                    rendererTimeRange.getCurrentBoundsMs(mAvailableRangeBoundsScratch);
                    if (minSeekPos == UNKNOWN_TIME
                        || minSeekPos < mAvailableRangeBoundsScratch[0]) {
                        minSeekPos = mAvailableRangeBoundsScratch[0];
                    }
                    if (maxSeekPos == UNKNOWN_TIME
                        || maxSeekPos > mAvailableRangeBoundsScratch[1]) {
                        maxSeekPos = mAvailableRangeBoundsScratch[1];
                    }
                }
            }
        }
        // The offset shifts only a known lower bound, never the upper one.
        if (minSeekPos != UNKNOWN_TIME) {
            minSeekPos += mSeekOffsetToApply;
        }
        // An empty or inverted window reports both bounds as unknown. This covers a lower bound of
        // 5000 over an upper of 4000 after the offset, and the case where no range was reported at
        // all.
        if (minSeekPos >= maxSeekPos) {
            // bad values. rest values to unset
            maxSeekPos = UNKNOWN_TIME;
            minSeekPos = UNKNOWN_TIME;
        }
        range.setMinSeekPosition(minSeekPos);
        range.setMaxSeekPosition(maxSeekPos);
    }

    /**
     * the container state for buffering
     *
     */
    private class Buffering extends BaseState {
        /**
         * Reports BUFFERING on every entry, whether it came from a seek or from Playing.
         */
        @Override
        public void enter() {
            if (DBG) {
                log.d("Buffering state enter");
            }

            sendStateUpdateMaybe(PlayerState.BUFFERING);
        }

        @Override
        public void exit() {
        }

        /**
         * Reports SEEKING when the last state sent to listeners was SEEKING, otherwise BUFFERING.
         */
        @Override
        public PlayerState getPlayerStateForApp() {
            if (mCurrentState == PlayerState.SEEKING) {
                return PlayerState.SEEKING;
            }
            return PlayerState.BUFFERING;
        }

        @Override
        public boolean processMessage(final Message msg) {
            if (DBG) {
                log.d("ProcessMsg: " + getName() + msg.toString());
            }
            switch (msg.what) {
                // ignore any update for buffering. ready informs about buffering completion.
                case MSG_EXOPLYR_STATE_BUFFERING:
                    return true;
                // READY ends buffering the same way a seek ends: Playing or Ready depending on
                // play-when-ready, or Ended.
                case MSG_EXOPLYR_STATE_READY:
                    transitionToStatePostSeekComplete();
                    return true;
                // A new seek during buffering stays in Buffering. Listeners get SEEKING then
                // BUFFERING, and ExoPlayer is asked to seek only if the position differs.
                case MSG_PLAYER_SEEKTO: {
                    sendStateUpdateMaybe(PlayerState.SEEKING);
                    final long seekPositionRequestedMs = (Long) msg.obj;
                    if (!isCurrentPosition(seekPositionRequestedMs)) {
                        doSafeSeek(seekPositionRequestedMs);
                    }
                    sendStateUpdateMaybe(PlayerState.BUFFERING);
                }
                    return true;
                case MSG_EXOPLYR_STATE_ENDED: {
                    log.i("encountered stream end while buffering");
                    transitionTo(mEnded);
                }
                    return true;
            }
            return false;
        }
    }

    /**
     * Playing is entered from Ready, from a finished seek or buffering, or from Ended when
     * ExoPlayer resumes.
     */
    class Playing extends BaseState {
        @Override
        public void enter() {
            log.i("Playing state enter");
            sendStateUpdateMaybe(PlayerState.PLAYING);
        }

        @Override
        public PlayerState getPlayerStateForApp() {
            return PlayerState.PLAYING;
        }

        @Override
        public boolean processMessage(final Message msg) {
            if (DBG) {
                log.d("ProcessMsg: " + getName() + msg.toString());
            }
            switch (msg.what) {
                case MSG_EXOPLYR_STATE_ENDED:
                    transitionTo(mEnded);
                    return true;
                // After the flag is cleared, the move to Ready happens now if ExoPlayer is ready,
                // otherwise on the acknowledgement.
                case MSG_PLAYER_PAUSE: {
                    mExoPlayer.setPlayWhenReady(false);
                    maybeTransitionToReady();
                }
                    return true;
                // Play while playing keeps the flag set, so the check below finds nothing to do.
                case MSG_PLAYER_PLAY: {
                    mExoPlayer.setPlayWhenReady(true);
                    maybeTransitionToReady();
                }
                    return true;
                case MSG_EXOPLYR_PLAYWHENREADY_ACK: {
                    maybeTransitionToReady();
                }
                    return true;
            }
            return false;
        }

        /**
         * Leaves Playing only when play-when-ready is false and ExoPlayer is in STATE_READY.
         */
        private void maybeTransitionToReady() {
            // Go into ready state if playback is paused while exoplayer is ready.
            if (!mExoPlayer.getPlayWhenReady() && mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY) {
                transitionTo(mReady);
            }
        }
    }

    class Ended extends BaseState {
        @Override
        public void enter() {
            log.i("Ended state enter");
            sendStateUpdateMaybe(PlayerState.ENDED);
        }

        @Override
        public PlayerState getPlayerStateForApp() {
            return PlayerState.ENDED;
        }

        @Override
        public boolean processMessage(final Message msg) {
            // Read once before the switch; only the acknowledgement branch uses it.
            final boolean isPlaying = isExoPlayerPlaying();

            switch (msg.what) {
                // Play at the end is refused. A seek, which the parent Ready routes into Seeking,
                // must come first.
                case MSG_PLAYER_PLAY: {
                    // this can't seek for you. Seek is users responsibility.
                    log.i("Can't play in ended state!");
                }
                    return true;
                case MSG_PLAYER_PAUSE: {
                    mExoPlayer.setPlayWhenReady(false);
                }
                    return true;
                // If ExoPlayer reports playing again after the end, the machine follows it into
                // Playing.
                case MSG_EXOPLYR_PLAYWHENREADY_ACK: {
                    if (isPlaying) {
                        log.w("exoplayer went to playing from ended state!");
                        transitionTo(mPlaying);
                    }
                }
                    return true;
                case MSG_EXOPLYR_STATE_ENDED: {
                    // already ended.
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Runs after quitNow in InitialState. The state, info, error and cue listener sets are
     * emptied. Waiters on mReadWriteInfoLock, such as a blocked setSurface, are woken so they do
     * not wait on a stopped machine.
     */
    @Override
    protected void onQuitting() {
        log.i("state machine quiting. Last bits of cleanup in process");
        mIsStateMachineReleased = true;

        synchronized (mReadWriteInfoLock) {
            mAppStateChangeListeners.clear();
            mApplInfoListeners.clear();
            mAppErrorListeners.clear();
            mAppCuesListeners.clear();
        }
        synchronized (mReadWriteInfoLock) {
            log.i("Machine quitting. Notifying.");
            mReadWriteInfoLock.notifyAll();
        }
        // With debug logging on, the recorded transitions are dumped to the log.
        if (DBG) {
            log.d("dumping last stored state machine transitions on quit");
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            this.dump(null, pw, null);
            log.d(sw.toString());
        }
    }

    /**
     * After release the machine no longer runs, so InitialState is returned instead of asking the
     * stopped machine. Callers such as getPlayerState and onPlayerStateChanged rely on getting a
     * non-null state.
     */
    private BaseState getCurrentStateMachineState() {
        if (mIsStateMachineReleased) {
            log.w("State machine current state requested after state machine released!");
            return mInitialState;
        }
        return (BaseState) this.getCurrentState();
    }

    /**
     * Listens for the result of builder callback and fire the results to the state machine.
     *
     */
    private class InternalRendererBuilderCallback implements RendererBuilderCallback {
        /**
         * Set by cancel when a new build starts or the source is closed; results of a cancelled
         * build are dropped here before they reach the machine.
         */
        private boolean mCanceled;

        public void cancel() {
            mCanceled = true;
        }

        @Override
        public void onRenderers(final TrackRenderer[] renderers, final CappedBandwidthMeter bandwidthMeter) {
            if (mCanceled) {
                return;
            }
            ExoPlayerStateMachineImpl.this.onRenderers(renderers, bandwidthMeter);
        }

        @Override
        public void onRenderersError(final Exception e) {
            if (mCanceled) {
                return;
            }
            ExoPlayerStateMachineImpl.this.onRenderersError(e);
        }

        /**
         * The seek offset is stored even after a cancel, and is reset to zero at the next build
         * request.
         */
        @Override
        public void seekOffsetToUse(final int offset) {
            mSeekOffsetToApply = offset;
        }
    }

    /**
     * Receives the builder's result. Empty slots get a DummyTrackRenderer so ExoPlayer has one
     * renderer per track type; an audio-only MP3, for example, gets a dummy in the video slot,
     * which isRendererValidLocked reports as invalid. The array and meter are stored under the
     * lock before the success message is sent, so the machine finds them set.
     */
    private void onRenderers(final TrackRenderer[] renderers, final CappedBandwidthMeter bandwidthMeter) {
        log.i("onRenders");
        // Results arriving after ClosingSources set mCancelOpen are dropped.
        if (mCancelOpen) {
            return;
        }
        for (int index = 0; index < Constants.MAX_TRACK_TYPES; index++) {
            if (renderers[index] == null) {
                log.i("creating dummy renderer for index= " + index);
                // use a dummy renderer for track types without a renderer.
                renderers[index] = new DummyTrackRenderer();
            }
        }
        synchronized (mReadWriteInfoLock) {
            mRenderers = renderers;
            mBandwidthMeter = bandwidthMeter;
        }

        sendMessage(obtainMessage(MSG_OPEN_BUILDER_CALLBACK_SUCCESS));
    }

    /**
     * A failure becomes MSG_OPEN_BUILDER_CALLBACK_FAILED unless the open was cancelled.
     */
    private void onRenderersError(final Exception e) {
        log.e("onRenderersError: " + e);
        if (mCancelOpen) {
            return;
        }
        sendMessage(obtainMessage(MSG_OPEN_BUILDER_CALLBACK_FAILED, e));
    }

    /**
     * Chooses and starts a renderer builder for the request. An unknown mime type starts a
     * sniffing thread and returns; its callback calls this method again with the sniffed type. A
     * known type selects an adaptive builder, an extractor list for ExtractorRendererBuilder, or
     * the default builder for anything else. The previous build callback is cancelled before the
     * new build starts.
     */
    private void getBuilderAndRequestBuild(final OpenRequestContainer openSource) {
        videoFormat = null;

        final ContentMimeType mimeType = openSource.mMimeType;
        if (mimeType == ContentMimeType.CONTENT_TYPE_UNKNOWN) {
            log.i("unknown mime type. Attempting to sniff");
            // The callback keeps the original request so it can be rebuilt with the sniffed type,
            // and the field lets a close cancel it.
            mSniffingInProgress = new CancellableSniffResultCallback(openSource);
            final Uri sniffTarget = Uri.parse(openSource.mOpenUrl);
            final MimeSniffRunnable sniffRunnable =
                new MimeSniffRunnable(sniffTarget, mSniffingInProgress, mExoPlayerToMachineClbkHandler,
                    mApplicationContext);
            // Sniffing runs on its own thread so the machine's looper is not held while the
            // content is examined.
            new Thread(sniffRunnable).start();
            return;
        }
        // if known; set the field now
        mMimeType = mimeType;

        final String url = openSource.mOpenUrl;
        final String laurl = openSource.mLaUrl;
        final OutOfBandTextSource[] oobTextSources = openSource.mOobtextSources;

        mSeekOffsetToApply = 0;
        mBuilder = null;
        Extractor[] nonAdpExtractorsToUse = null;
        switch (mimeType) {
            case CONTENT_HLS: {
                mBuilder =
                    new HlsRendererBuilder(mApplicationContext, mUserAgent, url, mStartingBitRate,
                        mHlsAdaptiveModeSwitchPref, mAdaptiveBufferConfig, oobTextSources);
            }
                break;
            // For DASH, only the one schema tested picks the first callback class; any other
            // schema, including the default, gets the second.
            case CONTENT_DASH: {
                final MediaDrmCallback drmCallback =
                    openSource.mEncryptionSchema == EncryptionSchema.ENCRYPTION_PLAYREADY ? new PlayReadyMediaDrmCallback(
                        laurl)
                        : new WidevineMediaDrmCallback(laurl);
                mBuilder =
                    new DashRendererBuilder(mApplicationContext, mUserAgent, url, drmCallback,
                        mExtendedAdaptiveBufferConfig, oobTextSources);
            }
                break;
            // Smooth streaming tests the other schema, so its default falls to the opposite
            // callback class from DASH.
            case CONTENT_SMOOTH_STREAMING: {
                final MediaDrmCallback drmCallback =
                    openSource.mEncryptionSchema == EncryptionSchema.ENCRYPTION_WIDEVINE ? new WidevineMediaDrmCallback(
                        laurl)
                        : new PlayReadyMediaDrmCallback(laurl);
                mBuilder =
                    new SmoothStreamingRendererBuilder(mApplicationContext, mUserAgent, url, drmCallback,
                        mExtendedAdaptiveBufferConfig, oobTextSources);
            }
                break;
            // non-adaptive content uses extractors.
            case CONTENT_MP4:
            case CONTENT_M4A:
                // The non-adaptive cases only fill an extractor list here, and the builder is made
                // after the switch. Containers with several possible layouts, such as MP4 or TS,
                // list more than one extractor.
                nonAdpExtractorsToUse = new Extractor[] {
                        new FragmentedMp4Extractor(), new Mp4Extractor()};
                break;
            case CONTENT_MP3:
                nonAdpExtractorsToUse = new Extractor[] {new Mp3Extractor()};
                break;
            case CONTENT_TS:
                nonAdpExtractorsToUse = new Extractor[] {
                        new TsExtractor(new PtsTimestampAdjuster(0)), new PsExtractor(), new AdtsExtractor()};
                break;
            case CONTENT_AAC:
                nonAdpExtractorsToUse = new Extractor[] {new AdtsExtractor()};
                break;
            case CONTENT_FLV:
                nonAdpExtractorsToUse = new Extractor[] {new FlvExtractor()};
                break;
            case CONTENT_OGG:
                nonAdpExtractorsToUse = new Extractor[] {new OggExtractor()};
                break;
            case CONTENT_WAV:
                nonAdpExtractorsToUse = new Extractor[] {new WavExtractor()};
                break;
            case CONTENT_WEBM:
            case CONTENT_MKV:
                nonAdpExtractorsToUse = new Extractor[] {new WebmExtractor()};
                break;
            // Any remaining type gets the default builder, which receives neither the non-adaptive
            // buffer config nor the out-of-band text sources.
            default:
                log.w("Unknown mime! Using deprecated DefaultRenderBuilder and platform extractor! "
                    + "This path is not supported!");
                mBuilder = new DefaultRendererBuilder(mApplicationContext, mUserAgent, url);
                break;
        }
        // Only the extractor cases leave mBuilder null with a non-null extractor list.
        if (nonAdpExtractorsToUse != null && (mBuilder == null)) {
            mBuilder =
                new ExtractorRendererBuilder(mApplicationContext, mUserAgent, Uri.parse(url),
                    mNonAdaptiveBufferConfig, oobTextSources, nonAdpExtractorsToUse);
        }
        log.i("MimeType= " + mimeType + ", builder= " + mBuilder.getClass().getSimpleName());

        // Stopping and rewinding first keeps the previous content from playing while the new
        // renderers are built.
        mExoPlayer.stop();
        mExoPlayer.seekTo(0);
        // ensure any existing callback is reset
        if (mBuilderCallback != null) {
            mBuilderCallback.cancel();
        }
        // A fresh callback per build lets a cancelled one go on ignoring late results.
        mBuilderCallback = new InternalRendererBuilderCallback();
        // build the renderers here.
        mBuilder.buildRenderers(this, mBuilderCallback);
    }

    /**
     * Cancels any build and sniff in progress, then drops the renderers, bandwidth meter, mime
     * type and builder. A second call finds the callbacks null and just resets the same fields
     * again.
     */
    private void closeAndReleaseSourceIfNeeded() {
        // nullify the builder
        if (mBuilderCallback != null) {
            mBuilderCallback.cancel();
        }
        mBuilderCallback = null;
        if (mSniffingInProgress != null) {
            mSniffingInProgress.cancel();
            mSniffingInProgress = null;
        }
        synchronized (mReadWriteInfoLock) {
            mRenderers = null;
            mBandwidthMeter = null;
            mMimeType = ContentMimeType.CONTENT_TYPE_UNKNOWN;
        }
        mBuilder = null;
    }

    /**
     * Sends the stored surface to the video renderer slot, which may hold a dummy renderer for
     * audio-only content. The blocking variant waits for ExoPlayer to deliver it. When blocking,
     * waiters on mReadWriteInfoLock are woken afterwards, whether or not renderers existed.
     */
    private void maybePushSurface(final boolean blockForSurfacePush) {
        log.i("pushing Surface = " + mSurface + "blocking = " + blockForSurfacePush);
        if (mRenderers != null) {
            if (mRenderers.length > TrackType.VIDEO.ordinal()
                && mRenderers[TrackType.VIDEO.ordinal()] != null) {
                if (blockForSurfacePush) {
                    mExoPlayer.blockingSendMessage(mRenderers[TrackType.VIDEO.ordinal()],
                        MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
                } else {
                    mExoPlayer.sendMessage(mRenderers[TrackType.VIDEO.ordinal()],
                        MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
                }
            }
        }
        if (blockForSurfacePush) {
            // wake up a caller waiting in setSurface.
            synchronized (mReadWriteInfoLock) {
                log.i("Surface pushed. Notifying.");
                mReadWriteInfoLock.notifyAll();
            }
        }
    }

    /**
     * Passes the gain to the audio renderer slot through ExoPlayer's message queue; with no
     * renderers nothing is sent.
     */
    private void setVolumeGainInAudioRenderer(final float volumeGain) {
        // Propogate this to the renderer
        if (mRenderers != null) {
            if (mRenderers.length > TrackType.AUDIO.ordinal()
                && mRenderers[TrackType.AUDIO.ordinal()] != null) {
                log.i("SET_VOLUME to renderer = " + volumeGain);
                mExoPlayer.sendMessage(mRenderers[TrackType.AUDIO.ordinal()],
                    MediaCodecAudioTrackRenderer.MSG_SET_VOLUME,
                    volumeGain);
            }
        }
    }

    /**
     * Turns the configured maximum bitrate into a cap on measured bandwidth: subtract the selected
     * audio bitrate, divide by the usable bandwidth fraction and round up. Example: cap 3,000,000,
     * audio 128,000 and fraction 0.8 give 2,872,000 / 0.8, about 3,590,000. It acts only for DASH
     * or smooth streaming, with a meter present and an extended config whose cap is positive and
     * whose fraction lies in (0, 1].
     */
    private void maybeUpdateBandwidthCap() {
        // scale the max cap according to the audio bitrate and the bandwidth fraction we intend to use.
        log.i("+maybeUpdateBandwidthCap");
        if ((mMimeType != ContentMimeType.CONTENT_SMOOTH_STREAMING && mMimeType != ContentMimeType.CONTENT_DASH)
            || (mBandwidthMeter == null) || (mExtendedAdaptiveBufferConfig == null)
            || (mExtendedAdaptiveBufferConfig.mMaxBitrateCap <= 0)
            || (mExtendedAdaptiveBufferConfig.mBandwidthFractionUse <= 0.0f)
            || (mExtendedAdaptiveBufferConfig.mBandwidthFractionUse > 1.0f)) {
            log.i("-maybeUpdateBandwidthCap: does not meet the criteria..ignoring");
            return; // do nothing

        }
        long maxBitrateCap = mExtendedAdaptiveBufferConfig.mMaxBitrateCap;
        log.i("maybeUpdateBandwidthCap: current bitrate cap = " + maxBitrateCap);
        // 1st deduct the audio bitrate. Then increase the cap by the fraction of bandwidth we'd like used.
        final int audioTrackIndex = getSelectedTrack(TrackType.AUDIO);
        final MediaFormat audioFormat = getTrackFormatInternal(TrackType.AUDIO, audioTrackIndex);
        if (audioFormat != null && audioFormat.bitrate > 0) {
            log.i("maybeUpdateBandwidthCap: format = " + audioFormat);
            maxBitrateCap = maxBitrateCap - audioFormat.bitrate;
            log.i("maybeUpdateBandwidthCap: bitrate cap after audio adjustment = " + maxBitrateCap);
            // An audio bitrate at or above the cap leaves a floor of 1. Example: cap 100,000 with
            // audio 128,000 gives 1, then ceil(1 / 0.8) = 2.
            if (maxBitrateCap <= 0) {
                maxBitrateCap = 1;
            }
        } else {
            log.w("maybeUpdateBandwidthCap: not accounting audio bitrate. audio format= "
                + audioFormat);
        }
        // now ceil the value depending on the fraction of bandwidth we'd like used
        maxBitrateCap = (long) Math.ceil(maxBitrateCap / mExtendedAdaptiveBufferConfig.mBandwidthFractionUse);
        log.i("maybeUpdateBandwidthCap: bitrate cap after fraction adjustment = " + maxBitrateCap);
        mBandwidthMeter.setMaxBitrateCap(maxBitrateCap);
        log.i("-maybeUpdateBandwidthCap");
    }

    /**
     * stops the player, seeks to zero and prepares it again with the current renderers.
     */
    private void prepareTrackAndPlayer() {
        // Stopping before prepare resets any earlier session, and clearing play-when-ready keeps
        // ExoPlayer paused until play() arrives.
        mExoPlayer.stop();
        mExoPlayer.seekTo(0);
        mExoPlayer.setPlayWhenReady(false);
        mExoPlayer.prepare(mRenderers);
    }

    /**
     * Playing means play-when-ready is set and the state is STATE_READY; buffering with the flag
     * set does not count.
     */
    private boolean isExoPlayerPlaying() {
        return mExoPlayer.getPlayWhenReady() && (mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY);
    }

    protected Looper getPlaybackLooper() {
        return mExoPlayer.getPlaybackLooper();
    }

    /**
     * Events posted through this handler run on the machine's looper.
     */
    protected Handler getHandlerForEvent() {
        return mExoPlayerToMachineClbkHandler;
    }

    /**
     * Records the previous and new state, then posts one callback per state-change listener to the
     * main looper, unless the state did not change. Example: Seeking reporting SEEKING and
     * Buffering then reporting BUFFERING gives two callbacks, while a second SEEKING in a row is
     * dropped. prevState is copied to a final local so each posted runnable reports the pair as it
     * stood when posted.
     */
    private void sendStateUpdateMaybe(final PlayerState state) {
        mPrevState = mCurrentState;
        mCurrentState = state;
        // the update is posted to the handler; capture the previous state for the runnable.
        final PlayerState prevState = mPrevState;
        if (mPrevState.equals(mCurrentState)) {
            log.i("dropping change change callback as prev and current state same. state= " + state);
        } else {
            if (DBG) {
                log.d("state change update. new state= " + state);
            }
            synchronized (mReadWriteInfoLock) {
                for (final OnStateChangeListener listenerClbk : mAppStateChangeListeners) {
                    final Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            listenerClbk.onPlayerStateChange(prevState, state, null);
                        }
                    };
                    mMachineToAppClbkHandler.post(r);
                }
            }
        }
    }

    /**
     * Each listener gets its own copy of the extras Bundle, so one listener changing it cannot
     * affect another. The Info object is built on the main looper when the runnable runs.
     */
    private void sendInfoUpdate(final InfoType info, final Bundle extra) {
        synchronized (mReadWriteInfoLock) {
            for (final OnInfoListener listenerClbk : mApplInfoListeners) {
                final Bundle parameterBundle = extra == null ? null : new Bundle(extra);

                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        listenerClbk.onInfo(new Info(info, parameterBundle));
                    }
                };
                mMachineToAppClbkHandler.post(r);
            }
        }
    }

    /**
     * The exception is wrapped in a new Throwable with the original as its cause, once per
     * listener. The type and the wrapped exception reach listeners on the main looper.
     */
    private void sendErrorUpdate(final ErrorType type, final Throwable exception, final Bundle extra) {
        synchronized (mReadWriteInfoLock) {
            for (final OnErrorListener listenerClbk : mAppErrorListeners) {
                final Bundle paramBundle = extra == null ? null : new Bundle(extra);
                final Throwable paramException = exception == null ? null : new Throwable(exception);
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        listenerClbk.onError(new AMZNMediaPlayer.Error(type, paramException, paramBundle));
                    }
                };
                mMachineToAppClbkHandler.post(r);
            }
        }
    }

    /**
     * Returns the last video format reported by onDownstreamFormatChanged, or null after a new
     * build has started.
     */
    public Format getVideoFormat() {
        return videoFormat;
    }

    /**
     * Places a FrameLayout holder in the given parent with a SubtitleLayout inside it, creating
     * both on first use and moving them when the parent changes. Example: a second call with a
     * different parent removes the holder from the old parent before adding it to the new one. It
     * must run on the UI thread, which setVideoSurfaceContainerView checks.
     */
    private void maybeAddSubtitleViewAndLayout(final ViewGroup videoViewParent) {
        if (videoViewParent == null) {
            log.w("maybeAddSubtitleViewAndLayout no processing as view parent is null");
            return;
        }

        log.i("maybeAddSubtitleViewAndLayout processing ");

        if (mSubtitleViewHolder == null) {
            // create one
            mSubtitleViewHolder = new FrameLayout(mApplicationContext);
        }
        // add to view
        if (mSubtitleViewHolder.getParent() != videoViewParent) {
            // re-parent needed. clean existing parent if needed.
            if (mSubtitleViewHolder.getParent() != null) {
                ((ViewGroup) mSubtitleViewHolder.getParent()).removeView(mSubtitleViewHolder);
            }
            videoViewParent.addView(mSubtitleViewHolder);
        }
        if (mSubtitleView == null) {
            // create a subtitle layout
            mSubtitleView = new SubtitleLayout(mApplicationContext);
            // attach to the holder
            mSubtitleViewHolder.addView(mSubtitleView);
        } else {
            // make sure existing subview is in the holder
            if (mSubtitleView.getParent() != mSubtitleViewHolder) {
                ((ViewGroup) mSubtitleView.getParent()).removeView(mSubtitleView);
                mSubtitleViewHolder.addView(mSubtitleView);
            }
        }
    }

    /**
     * Detaches both views from their parents and drops them. The next add creates fresh views, and
     * until then onCues goes back to calling cue listeners.
     */
    private void maybeClearSubtitleViewAndLayout() {
        if (mSubtitleViewHolder == null && mSubtitleView == null) {
            return;
        }
        log.i("maybeClearSubtitleViewAndLayout processing ");

        if (mSubtitleView.getParent() != null) {
            ((ViewGroup) mSubtitleView.getParent()).removeView(mSubtitleView);
        }
        if (mSubtitleViewHolder.getParent() != null) {
            ((ViewGroup) mSubtitleViewHolder.getParent()).removeView(mSubtitleViewHolder);
        }
        mSubtitleView = null;
        mSubtitleViewHolder = null;
    }

    /**
     * Clears at once on the UI thread, otherwise posts the same work to the main looper.
     */
    private void clearSubtitleViewAndLayout(final boolean isCallOnUiThread) {
        if (isCallOnUiThread) {
            maybeClearSubtitleViewAndLayout();
        } else {
            // views may only be touched on the ui thread.
            mMachineToAppClbkHandler.post(new Runnable() {
                @Override
                public void run() {
                    log.i("sub view and layout clear request from non-ui thread. Handling now.");
                    maybeClearSubtitleViewAndLayout();
                }
            });
        }
    }

    private boolean isCallOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // PUBLIC API METHODS

    @Override
    public void setUserAgent(final String userAgent) {
        // A null agent is ignored. A valid one takes effect only if the machine is in InitialState
        // when the message is processed.
        log.i("setUserAgent API call");
        if (userAgent == null) {
            return;
        }
        sendMessage(obtainMessage(MSG_SET_USERAGENT, userAgent));
    }

    /**
     * Runs on the caller's thread and stores a clone, so later changes to the passed object do not
     * affect playback; the stored config is read at the next open. Anything that is not an Exo
     * config, or that fails its sanity check, throws. A type with no matching case is accepted
     * without storing anything.
     */
    @Override
    public void setContentBufferConfig(final BaseContentPlaybackBufferConfig passedContentBufferConfig) {
        if (passedContentBufferConfig == null || passedContentBufferConfig.mPlaybackBufferConfigType == null) {
            throw new IllegalArgumentException("Type or config cannot be null");
        }
        final BaseContentPlaybackBufferConfig.PlaybackContentBufferConfigType configType =
            passedContentBufferConfig.mPlaybackBufferConfigType;
        log.i("setContentBufferConfig: configType= " + configType + " buffer config= "
            + passedContentBufferConfig);
        // check base for type sanity
        if (passedContentBufferConfig instanceof BaseExoContentPlaybackBufferConfig
            && passedContentBufferConfig.valuesBasicSanityCheck()) {
            final BaseExoContentPlaybackBufferConfig passedExoBufferConfig =
                (BaseExoContentPlaybackBufferConfig) passedContentBufferConfig;
            switch (configType) {
                case NON_ADAPTIVE_CONTENT_BUFFER:
                    mNonAdaptiveBufferConfig =
                        (ExoNonAdaptivePlaybackBufferConfig) passedExoBufferConfig.cloneInstance();
                    break;
                case ADAPTIVE_CONTENT_BUFFER:
                    mAdaptiveBufferConfig = (ExoAdaptivePlaybackBufferConfig) passedExoBufferConfig.cloneInstance();
                    break;
                case EXTENDED_ADAPTIVE_CONTENT_BUFFER:
                    mExtendedAdaptiveBufferConfig =
                        (ExoExtendedAdaptivePlaybackBufferConfig) passedExoBufferConfig.cloneInstance();
                    break;
                default:
                    break;
            }
        } else {
            throw new IllegalArgumentException("Invalid Config object or bad values for Exo");
        }
    }

    /**
     * Carries the original open request through to the sniff result, and ignores results that
     * arrive after cancel.
     */
    class CancellableSniffResultCallback implements MimeSniffResultCallback {
        private boolean mCancelled = false;

        final OpenRequestContainer mOriginalRequest;

        public CancellableSniffResultCallback(final OpenRequestContainer request) {
            this.mOriginalRequest = request;
        }

        public void cancel() {
            mCancelled = true;
        }

        /**
         * The sniffed type replaces the request's mime type, and the build runs as if the type had
         * been known from the start.
         */
        @Override
        public void onSniffResult(final Uri url, final ContentMimeType sniffedMimeType) {
            if (mCancelled) {
                log.i("Sniff result arrived after being cancelled for URL: " + url);
                return;
            }

            final OpenRequestContainer sniffedRequest = new OpenRequestContainer(mOriginalRequest, sniffedMimeType);
            getBuilderAndRequestBuild(sniffedRequest);
        }

        /**
         * A sniff error follows the same failure path in OpeningSources as a builder failure.
         */
        @Override
        public void onSniffError(final Uri url, final Throwable exception) {
            if (mCancelled) {
                return;
            }
            log.e("Content will not be opened, mime type sniffing resulted in error");
            sendMessage(obtainMessage(MSG_OPEN_BUILDER_CALLBACK_FAILED, exception));
        }
    }

    /**
     * The encryption check only logs a warning; the request is queued in every case.
     */
    @Override
    public void open(final ContentParameters contentParameters) {
        log.i("Open API call. parameters: " + contentParameters.toString(DBG));
        if (contentParameters.encryptionSchema != EncryptionSchema.ENCRYPTION_DEFAULT
            && contentParameters.mimeType != ContentMimeType.CONTENT_DASH
            && contentParameters.mimeType != ContentMimeType.CONTENT_SMOOTH_STREAMING) {
            log.w("ENCRYPTION of the selected mime type is not supported!");
        }
        sendMessage(obtainMessage(MSG_OPEN_SOURCE,
            new OpenRequestContainer(
                contentParameters.url, contentParameters.mimeType, contentParameters.laurl,
                contentParameters.oobTextSources, contentParameters.encryptionSchema)));
    }

    @Override
    public void setStartingBitrate(final int startingBitrate) {
        log.i("setInitialBitrate api call= " + startingBitrate);
        mStartingBitRate = startingBitrate;
    }

    /**
     * Accepted only in Opened; Opened and Preparing decide how repeated calls are handled.
     */
    @Override
    public void prepare() {
        log.i("prepare API call");
        sendMessage(obtainMessage(MSG_DO_PREPARE_PLAYER));
    }

    /**
     * The message is sent while the lock is held, and wait() releases that lock, so the machine's
     * notify cannot happen before the wait starts. With block false the call returns at once. It
     * returns true in every case, including after an interrupted wait.
     */
    @Override
    public boolean setSurface(final Surface sf, final boolean block) {
        log.i("setSurface API call. Block= " + block);
        synchronized (mReadWriteInfoLock) {
            // pass it to the handler for arrangement of exo player. Renderers wont be available till we process the
            // provided message
            sendMessage(obtainMessage(MSG_SET_SURFACE, block ? 1 : 0, 0, sf));
            if (block) {
                try {
                    // woken up once the surface has been pushed to exoplayer
                    mReadWriteInfoLock.wait();
                } catch (final InterruptedException e) {
                    log.e("Interrupted Exception while waiting for setSurface", e);
                }
            }
        }
        return true;
    }

    /**
     * Must be called on the UI thread. A null view removes the subtitle views. Otherwise the
     * view's parent receives the subtitle overlay, and a missing or LinearLayout parent is
     * rejected.
     */
    @Override
    public void setVideoSurfaceContainerView(final View videoSurfaceContainerView) {
        final boolean onUiThread = this.isCallOnUiThread();
        log.i("setVideoSurfaceContainerView api call: videoSurfaceContainerView= "
            + videoSurfaceContainerView + " UI thread= " + onUiThread);
        if (!onUiThread) {
            throw new RuntimeException("setVideoSurfaceContainerView was not called on the UI/main thread");
        }
        if (videoSurfaceContainerView == null) {
            clearSubtitleViewAndLayout(onUiThread);
        } else {
            final ViewGroup videoViewParent = (ViewGroup) videoSurfaceContainerView.getParent();
            if (videoViewParent == null || videoViewParent instanceof LinearLayout) {
                throw new IllegalArgumentException(
                    "Can not append subtitle view to null or LinearLayout parent layout (to videoview).");
            }
            log.i("setSurfaceAndVideoView: videoview parent= " + videoViewParent);
            maybeAddSubtitleViewAndLayout(videoViewParent);
        }
    }

    @Override
    public void play() {
        log.i("play API call");
        sendMessage(obtainMessage(MSG_PLAYER_PLAY));
    }

    @Override
    public void pause() {
        log.i("pause API call");
        sendMessage(obtainMessage(MSG_PLAYER_PAUSE));
    }

    /**
     * Negative positions become zero, and the value is boxed into obj as a Long.
     */
    @Override
    public void seekTo(long milliSec) {
        log.i("seekTo API call. time= " + milliSec);
        if (milliSec < 0) {
            milliSec = 0;
        }
        final Message seekMsg = obtainMessage(MSG_PLAYER_SEEKTO);
        seekMsg.obj = milliSec;
        sendMessage(seekMsg);
    }

    /**
     * Pauses and seeks to zero, leaving the source open and prepared.
     */
    @Override
    public void stop() {
        log.i("stop API call");
        this.pause();
        this.seekTo(0);
    }

    @Override
    public void close() {
        log.i("close API call");
        sendMessage(obtainMessage(MSG_PLAYER_CLOSE));
    }

    /**
     * Subtitle views are cleared directly on the UI thread or posted there. The release message
     * then passes through the close paths until InitialState quits the machine.
     */
    @Override
    public void release() {
        log.i("release API call");
        clearSubtitleViewAndLayout(isCallOnUiThread());
        sendMessage(obtainMessage(MSG_PLAYER_RELEASE));
    }

    @Override
    public long getCurrentPosition() {
        return mExoPlayer.getCurrentPosition();
    }

    /**
     * Answers from the leaf state object on the calling thread; Buffering may report SEEKING, as
     * its getPlayerStateForApp describes.
     */
    @Override
    public PlayerState getPlayerState() {
        if (mIsStateMachineReleased) {
            log.e("state machine already released! ");
            return PlayerState.IDLE;
        }

        final BaseState state = getCurrentStateMachineState();
        return state.getPlayerStateForApp();
    }

    @Override
    public int getCurrentVideoWidth() {
        synchronized (mReadWriteInfoLock) {
            log.i("getCurrentVideoWidth= " + mVideoWidth);
            return mVideoWidth;
        }
    }

    @Override
    public int getCurrentVideoHeight() {
        synchronized (mReadWriteInfoLock) {
            log.i("getCurrentVideoHeight= " + mVideoHeight);
            return mVideoHeight;
        }
    }

    /**
     * Example: 1920 by 1080 gives about 1.78. A height of zero or less returns the unknown ratio
     * instead of dividing.
     */
    @Override
    public float getCurrentAspectRatio() {
        synchronized (mReadWriteInfoLock) {
            if (mVideoHeight <= 0) {
                return VIDEO_ASPECT_RATIO_UNKNOWN;
            }
            return (float) mVideoWidth / mVideoHeight;
        }
    }

    /**
     * ExoPlayer's unknown duration is mapped to the interface's own unknown constant, which is
     * also returned after release.
     */
    @Override
    public long getDuration() {
        long duration = ExoPlayer.UNKNOWN_TIME;
        if (mExoPlayer != null) {
            duration = mExoPlayer.getDuration();
            if (duration == ExoPlayer.UNKNOWN_TIME) {
                duration = UNKNOWN_TIME;
            }
        }
        log.i("getDuration()= " + duration);
        return duration;
    }

    /**
     * Out-of-range gains are clamped, so 1.5 becomes 1 and -0.2 becomes 0.
     */
    @Override
    public void setVolume(float gain) {
        log.i("setVolume API call= " + gain);
        // clamp the value
        if (gain < 0) {
            gain = 0f;
        } else if (gain > 1) {
            gain = 1;
        }
        sendMessage(obtainMessage(MSG_PLAYER_SET_VOLUME, gain));
    }

    @Override
    public int getBufferedPercentage() {
        if (mExoPlayer != null) {
            return mExoPlayer.getBufferedPercentage();
        }

        return 0;
    }

    /**
     * Reads one codec counter from the audio or video renderer slot under the lock. Other track
     * types and missing renderers give 0.
     */
    @Override
    public int getRendererTrackMetric(final TrackType trackType, final RendererTrackMetric desiredCounter) {
        if (trackType != TrackType.VIDEO && trackType != TrackType.AUDIO) {
            log.w("frames rendering related metrics can only be queried for audio and video");
            return 0;
        }

        synchronized (mReadWriteInfoLock) {
            if (mRenderers != null && mRenderers.length > trackType.ordinal()
                && mRenderers[trackType.ordinal()] != null) {
                final MediaCodecTrackRenderer renderer = (MediaCodecTrackRenderer) mRenderers[trackType.ordinal()];
                switch (desiredCounter) {
                    case CODEC_INIT_COUNT:
                        return renderer.getCodecInitCount();
                    case CODEC_RELEASE_COUNT:
                        return renderer.getCodecReleaseCount();
                    case OUTPUT_FORMAT_CHANGED_COUNT:
                        return renderer.getOutputFormatChangedCount();
                    case OUTPUT_BUFFERS_CHANGED_COUNT:
                        return renderer.getOutputBuffersChangedCount();
                    case RENDERED_OUTPUT_BUFFER_COUNT:
                        return renderer.getRenderedOutputBufferCount();
                    case SKIPPED_OUTPUT_BUFFER_COUNT:
                        return renderer.getSkippedOutputBufferCount();
                    case DROPPED_OUTPUT_BUFFER_COUNT:
                        return renderer.getDroppedOutputBufferCount();
                    default:
                        break;
                }
            } else {
                log.w("no renderer to get frame metrics from");
            }
        }
        return 0;
    }

    @Override
    public void setHlsAdaptiveSwitchMode(final AdaptiveSwitchMode desiredMode) {
        log.i("setHlsAdaptiveSwitchMode with mode= " + desiredMode);
        if (desiredMode == null) {
            log.w("cannot set null hls adaptive mode!");
            return;
        }
        mHlsAdaptiveModeSwitchPref = desiredMode;
    }

    /**
     * The caller must hold mReadWriteInfoLock. A missing, out-of-range or dummy slot counts as
     * invalid.
     */
    private boolean isRendererValidLocked(final int rendererIndex) {
        if (mRenderers == null || rendererIndex >= mRenderers.length
            || mRenderers[rendererIndex] == null || mRenderers[rendererIndex] instanceof DummyTrackRenderer) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns 0 before the first Ready after an open, after release, and for slots filled with a
     * dummy renderer.
     */
    @Override
    public int getTrackCount(final TrackType trackType) {
        log.i("getTrackCount api call. type= " + trackType);
        if (trackType == null) {
            throw new InvalidParameterException("trackType cannot be null!");
        }
        if (mPlayerPrepared && mExoPlayer != null) {
            final int rendererIndx = trackType.ordinal();
            synchronized (mReadWriteInfoLock) {
                if (!isRendererValidLocked(rendererIndx)) {
                    return 0;
                }
            }
            return mExoPlayer.getTrackCount(rendererIndx);
        }
        return 0;
    }

    /**
     * Returns null unless the player is prepared, the slot holds a real renderer and the index
     * lies between 0 and trackCount minus one.
     */
    private MediaFormat getTrackFormatInternal(final TrackType trackType, final int trackIndex) {
        if (mPlayerPrepared && mExoPlayer != null) {
            final int rendererIndx = trackType.ordinal();
            synchronized (mReadWriteInfoLock) {
                if (!isRendererValidLocked(rendererIndx)) {
                    return null;
                }
            }
            if (trackIndex >= 0 && trackIndex < mExoPlayer.getTrackCount(rendererIndx))
                return mExoPlayer.getTrackFormat(rendererIndx, trackIndex);
        }
        return null;
    }

    /**
     * An empty track id is replaced by the index as text, so index 2 gives "2".
     */
    @Override
    public com.amazon.mediaplayer.tracks.MediaFormat
        getTrackFormat(final TrackType trackType, final int trackIndex) {
        log.i("getTrackFormat api call. type= " + trackType + "index= " + trackIndex);
        if (trackType == null) {
            throw new InvalidParameterException("trackType cannot be null!");
        }
        final MediaFormat exoMediaFormat = getTrackFormatInternal(trackType, trackIndex);
        if (exoMediaFormat == null) {
            return null;
        } else {
            return new com.amazon.mediaplayer.tracks.MediaFormat(
                trackType,
                TextUtils.isEmpty(exoMediaFormat.trackId) ? Integer.toString(trackIndex) : exoMediaFormat.trackId,
                exoMediaFormat.mimeType,
                exoMediaFormat.bitrate,
                exoMediaFormat.maxInputSize,
                exoMediaFormat.durationUs,
                exoMediaFormat.width,
                exoMediaFormat.height,
                    exoMediaFormat.rotationDegrees,
                    exoMediaFormat.pixelWidthHeightRatio, exoMediaFormat.channelCount,
                    exoMediaFormat.sampleRate,
                    exoMediaFormat.language,
                    exoMediaFormat.adaptive,
                    exoMediaFormat.maxWidth, exoMediaFormat.maxHeight);
        }
    }

    /**
     * Text tracks go through setTextTrackSelection so displayed cues are cleared on disable. An
     * audio change queues a recompute of the bandwidth cap, since the audio bitrate may differ.
     */
    @Override
    public void setSelectedTrack(final TrackType trackType, final int trackIndex) {
        log.i("setSelectedTrack api call. type= " + trackType + " index= " + trackIndex);
        if (trackType == null) {
            throw new InvalidParameterException("trackType cannot be null!");
        }
        if (mExoPlayer == null) {
            return;
        }
        // text tracks have a special handling to clear the shown cues

        if ((trackType == TrackType.CLOSED_CAPTION) || trackType == TrackType.SUBTITLE) {
            setTextTrackSelection(trackType, trackIndex);
        } else {
            // just pass it down to the current instance.
            mExoPlayer.setSelectedTrack(trackType.ordinal(), trackIndex);
            if (trackType == TrackType.AUDIO) {
                // self send message. Handled in ready state.
                sendMessage(obtainMessage(MSG_PLAYER_UPDATE_BANDWIDTH_CAP));
            }
        }
    }

    @Override
    public int getSelectedTrack(final TrackType trackType) {
        log.i("getSelectedTrack api call. type= " + trackType);
        if (trackType == null) {
            throw new InvalidParameterException("trackType cannot be null!");
        }
        if (mExoPlayer == null) {
            return TRACK_DISABLED;
        }
        return mExoPlayer.getSelectedTrack(trackType.ordinal());
    }

    /** enable or disable text track. Requires 1 text track type. Either CC or SUBTITLE */
    @Override
    public void enableTextTrack(final TrackType textTrackType, final boolean enabled) {
        // Enabling selects the default text track of that type, and disabling selects the disabled
        // index.
        log.i("enableTextTrack api call. textTrackType= " + textTrackType + " enabled= " + enabled);
        if (textTrackType == null) {
            throw new InvalidParameterException("textTrackType cannot be null!");
        }
        setTextTrackSelection(textTrackType, enabled ? TRACK_DEFAULT : TRACK_DISABLED);
    }

    /**
     * Any index outside 0 to trackCount minus one, such as a disabled selection, posts an empty
     * cue list to the main looper so shown text is wiped. While ExoPlayer is idle nothing is
     * posted.
     */
    private void setTextTrackSelection(final TrackType trackType, final int trackIndex) {
        log.i("setTextTrackSelection for " + trackType + " with trackIndex= " + trackIndex);
        mExoPlayer.setSelectedTrack(trackType.ordinal(), trackIndex);
        if (trackIndex < 0 || trackIndex >= mExoPlayer.getTrackCount(trackType.ordinal())) {
            // disable requested. clear the shown cues unless the player is idle.
            if (mExoPlayer.getPlaybackState() != ExoPlayer.STATE_IDLE) {
                log.i("queueing up a text track render clear");
                mMachineToAppClbkHandler.post(new Runnable() {
                    public void run() {
                        // clear the cues.
                        onCues(Collections.<Cue> emptyList());
                    }
                });
            }
        }
    }

    /**
     * Reuses the passed object or allocates one. Before prepare or after release, both bounds are
     * unknown.
     */
    @Override
    public SeekRange getCurrentSeekRange(final SeekRange seekRangeObjToReuse) {
        log.i("getCurrentSeekRange api call");
        SeekRange reusableSeekRangeObj = seekRangeObjToReuse;
        if (reusableSeekRangeObj == null) {
            reusableSeekRangeObj = new SeekRange();
        }
        if (!mPlayerPrepared || mExoPlayer == null) {
            // return invalid seekrange
            reusableSeekRangeObj.setMinSeekPosition(UNKNOWN_TIME);
            reusableSeekRangeObj.setMaxSeekPosition(UNKNOWN_TIME);
            return reusableSeekRangeObj;
        }

        getSafeMinAndMaxSeekPositions(reusableSeekRangeObj);

        log.i("getCurrentSeekRange returns " + reusableSeekRangeObj);
        return reusableSeekRangeObj;
    }

    /**
     * With a subtitle view attached, cues go straight to it. Otherwise they are converted and
     * handed to cue listeners synchronously, and the conversion is skipped when there are no
     * listeners. setTextTrackSelection also calls this on the main looper with an empty list to
     * clear text.
     */
    @Override
    public void onCues(List<Cue> cues) {
        if (mSubtitleView == null) {
            synchronized (mReadWriteInfoLock) {
                if (mAppCuesListeners.size() == 0) {
                    return;
                }
            }

            final List<com.amazon.mediaplayer.playback.text.Cue> convertedCues =
                new ArrayList<com.amazon.mediaplayer.playback.text.Cue>();
            for (final Cue cue : cues) {
                final com.amazon.mediaplayer.playback.text.Cue aCue =
                    new com.amazon.mediaplayer.playback.text.Cue(cue.text, cue.textAlignment, cue.line, cue.lineType,
                        cue.lineAnchor,
                        cue.position, cue.positionAnchor, cue.size);
                convertedCues.add(aCue);
            }
            synchronized (mReadWriteInfoLock) {
                for (final OnCuesListener listenerClbk : mAppCuesListeners) {
                    listenerClbk.onCues(convertedCues);
                }
            }
            return;
        }
        mSubtitleView.setCues(cues);
    }

    @Override
    public void addCuesListener(final OnCuesListener cuesListener) {
        if (cuesListener == null) {
            log.e("Null cues listener could not be added");
            return;
        }
        log.i("addCuesListener API call");
        synchronized (mReadWriteInfoLock) {
            mAppCuesListeners.add(cuesListener);
        }
    }

    @Override
    public void removeCuesListener(final OnCuesListener cuesListener) {
        log.i("removeCuesListener API call");
        synchronized (mReadWriteInfoLock) {
            mAppCuesListeners.remove(cuesListener);
        }
    }

    /**
     * As with the other add methods, a null listener is refused with a log line, and removing an
     * unregistered listener leaves the set unchanged.
     */
    @Override
    public void addStateChangeListener(final OnStateChangeListener listener) {
        if (listener == null) {
            log.e("Null state listener could not be added");
            return;
        }
        log.i("addStateChangeListener API call");
        synchronized (mReadWriteInfoLock) {
            mAppStateChangeListeners.add(listener);
        }
    }

    @Override
    public void removeStateChangeListener(final OnStateChangeListener listener) {
        log.i("removeStateChangeListener API call");
        synchronized (mReadWriteInfoLock) {
            mAppStateChangeListeners.remove(listener);
        }
    }

    @Override
    public void addErrorListener(final OnErrorListener listener) {
        if (listener == null) {
            log.e("Null error listener could not be added");
            return;
        }
        log.i("addErrorListener API call");
        synchronized (mReadWriteInfoLock) {
            mAppErrorListeners.add(listener);
        }
    }

    @Override
    public void removeErrorListener(final OnErrorListener listener) {
        log.i("removeErrorListener API call");
        synchronized (mReadWriteInfoLock) {
            mAppErrorListeners.remove(listener);
        }
    }

    @Override
    public void addInfoListener(final OnInfoListener listener) {
        if (listener == null) {
            log.e("Null info listener could not be added");
            return;
        }
        log.i("addInfoListener API call");
        synchronized (mReadWriteInfoLock) {
            mApplInfoListeners.add(listener);
        }
    }

    @Override
    public void removeInfoListener(final OnInfoListener listener) {
        log.i("removeInfoListener API call");
        synchronized (mReadWriteInfoLock) {
            mApplInfoListeners.remove(listener);
        }
    }

    /**
     * Stores the range object under its source id, which also indexes TrackType.
     * getSafeMinAndMaxSeekPositions reads the bounds from it anew each time; the array allocated
     * here serves only the log line.
     */
    @Override
    public void onAvailableRangeChanged(final int sourceId, final TimeRange timeRange) {
        // we cache the time range
        synchronized (mReadWriteInfoLock) {
            final long[] boundsMs = timeRange.getCurrentBoundsMs(null);
            log.i("onAvailableRangeChanged: seek timeRange for " + sourceId
                + " min = " + boundsMs[0]
                + " max =" + boundsMs[1]);
            mRendererTimeRanges[sourceId] = timeRange;
        }
    }

    /**
     * Packs the trigger, chunk type, source track type and format fields into a Bundle and posts
     * LOAD_STARTED to info listeners. A length or media time of zero or less is left out.
     */
    @Override
    public void onLoadStarted(final int sourceId, final long length, final int type, final int trigger,
        final Format format, final long mediaStartTimeMs, final long mediaEndTimeMs) {
        if (DBG) {
            final StringBuilder sb = new StringBuilder();
            sb.append("onLoadStarted. sourceId= ").append(sourceId);
            sb.append(" trigger= ").append(trigger);
            sb.append(" type= ").append(type);
            convertFormatToLoggableStringbuilder(sb, format);
            sb.append(" mediaStartTimeMs= ").append(mediaStartTimeMs);
            sb.append(" mediaEndTimeMs= ").append(mediaEndTimeMs);
            log.d(sb.toString());
        }
        final Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_INFO_LOAD_TRIGGER, getLoadTriggerTypeFromInt(trigger));
        extras.putSerializable(EXTRA_INFO_LOAD_TYPE, getLoadChunkTypeFromInt(type));
        extras.putSerializable(EXTRA_INFO_LOAD_SOURCE_ID, TrackType.values()[sourceId]);
        // push stuff in from the format. if present.
        fillLoadBundleForFormat(extras, format);
        if (length > 0) {
            extras.putLong(EXTRA_INFO_DATA_LENGTH_BYTES, length);
        }
        if (mediaStartTimeMs > 0) {
            extras.putLong(EXTRA_INFO_MEDIA_START_TIME_LONG_MS, mediaStartTimeMs);
        }
        if (mediaEndTimeMs > 0) {
            extras.putLong(EXTRA_INFO_MEDIA_END_TIME_LONG_MS, mediaEndTimeMs);
        }
        sendInfoUpdate(InfoType.LOAD_STARTED, extras);
    }

    /**
     * Builds the same bundle as a load start, plus the load duration, which is included every
     * time.
     */
    @Override
    public void onLoadCompleted(final int sourceId, final long bytesLoaded, final int type, final int trigger,
        final Format format, final long mediaStartTimeMs, final long mediaEndTimeMs, final long currentRealTimeMs,
        final long loadDurationMs) {
        if (DBG) {
            final StringBuilder sb = new StringBuilder();
            sb.append("onLoadCompleted. sourceId= ").append(sourceId);
            sb.append(" trigger= ").append(trigger);
            sb.append(" type= ").append(type);
            convertFormatToLoggableStringbuilder(sb, format);
            sb.append(" loadDuration= ").append(loadDurationMs);
            sb.append(" mediaStartTimeMs= ").append(mediaStartTimeMs);
            log.d(sb.toString());
        }
        final Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_INFO_LOAD_TRIGGER, getLoadTriggerTypeFromInt(trigger));
        extras.putSerializable(EXTRA_INFO_LOAD_TYPE, getLoadChunkTypeFromInt(type));
        extras.putSerializable(EXTRA_INFO_LOAD_SOURCE_ID, TrackType.values()[sourceId]);
        extras.putLong(EXTRA_INFO_LOAD_DURATION_MS, loadDurationMs);
        // push stuff in from the format. if present.
        fillLoadBundleForFormat(extras, format);
        if (bytesLoaded > 0) {
            extras.putLong(EXTRA_INFO_DATA_LENGTH_BYTES, bytesLoaded);
        }
        if (mediaStartTimeMs > 0) {
            extras.putLong(EXTRA_INFO_MEDIA_START_TIME_LONG_MS, mediaStartTimeMs);
        }
        if (mediaEndTimeMs > 0) {
            extras.putLong(EXTRA_INFO_MEDIA_END_TIME_LONG_MS, mediaEndTimeMs);
        }
        sendInfoUpdate(InfoType.LOAD_COMPLETED, extras);
    }

    /**
     * A null format adds nothing, and an empty mime type is left out.
     */
    private void fillLoadBundleForFormat(final Bundle b, final Format f) {
        if (f == null) {
            return;
        }
        b.putInt(EXTRA_INFO_BITRATE, f.bitrate);
        if (!TextUtils.isEmpty(f.mimeType)) {
            b.putString(EXTRA_INFO_LOAD_MIME, f.mimeType);
        }
    }

    /** converts between the different trigger types in the 2 spaces */
    private LoadTrigger getLoadTriggerTypeFromInt(final int type) {
        // Trigger codes 1 to 3 map to initial, manual and adaptive; any other value, such as 0,
        // becomes unspecified.
        switch (type) {
            case 1:
                return LoadTrigger.TRIGGER_INITIAL;
            case 2:
                return LoadTrigger.TRIGGER_MANUAL;
            case 3:
                return LoadTrigger.TRIGGER_ADAPTIVE;
        }
        return LoadTrigger.TRIGGER_UNSPECIFIED;
    }

    /** converts between the chunk types in the 2 spaces **/
    private LoadType getLoadChunkTypeFromInt(final int type) {
        // Chunk type codes 1 to 4 map to media, initialization, DRM and manifest; anything else
        // becomes unspecified.
        switch (type) {
            case 1:
                return LoadType.TYPE_MEDIA;
            case 2:
                return LoadType.TYPE_MEDIA_INITIALIZATION;
            case 3:
                return LoadType.TYPE_DRM;
            case 4:
                return LoadType.TYPE_MANIFEST;
        }
        return LoadType.TYPE_UNSPECIFIED;
    }

    /**
     * Used only to build log lines.
     */
    private void convertFormatToLoggableStringbuilder(final StringBuilder sb, final Format format) {
        if (format != null) {
            sb.append(" format mime= ").append(format.mimeType);
            sb.append(" bitrate= ").append(format.bitrate);
            sb.append(" frameRate= ").append(format.frameRate);
            sb.append(" audioSampleRate= ").append(format.audioSamplingRate);
            sb.append(" audioChannels= ").append(format.audioChannels);
            sb.append(" height= ").append(format.height);
        } else {
            sb.append(" format= null");
        }
    }

    @Override
    public void onLoadCanceled(final int sourceId, final long bytesLoaded) {
        if (DBG) {
            log.d("onLoadCanceled. sourceId= " + sourceId + " bytesLoades= " + bytesLoaded);
        }
        final Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_INFO_LOAD_SOURCE_ID, TrackType.values()[sourceId]);
        if (bytesLoaded > 0) {
            extras.putLong(EXTRA_INFO_DATA_LENGTH_BYTES, bytesLoaded);
        }
        sendInfoUpdate(InfoType.LOAD_CANCELED, extras);
    }

    /**
     * Only logged here; no state or listener is told.
     */
    @Override
    public void onLoadError(final int sourceId, final IOException e) {
        log.e("onLoadError: ", e);
    }

    @Override
    public void onUpstreamDiscarded(final int sourceId, final long mediaStartTimeMs, final long mediaEndTimeMs) {
        if (DBG) {
            log.d("onUpstreamDiscarded. sourceId= " + sourceId + " mediaStartTimeMs= " + mediaStartTimeMs
                + " mediaEndTImeMs= " + mediaEndTimeMs);
        }
    }

    /**
     * A video source's format is cached for getVideoFormat before STREAM_FORMAT_CHANGED is posted
     * to info listeners.
     */
    @Override
    public void onDownstreamFormatChanged(final int sourceId, final Format format, final int trigger,
        final long mediaTimeMs) {
        final StringBuilder sb = new StringBuilder();
        sb.append("onDownstreamFormatChanged. sourceId= ").append(sourceId);
        sb.append(" trigger= ").append(trigger);
        convertFormatToLoggableStringbuilder(sb, format);
        sb.append(" mediaStartTimeMs= ").append(mediaTimeMs);
        log.i(sb.toString());
        if (sourceId == TrackType.VIDEO.ordinal()) {
            videoFormat = format;
        }

        final Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_INFO_LOAD_TRIGGER, getLoadTriggerTypeFromInt(trigger));
        extras.putSerializable(EXTRA_INFO_LOAD_SOURCE_ID, TrackType.values()[sourceId]);
        // push stuff in from the format. if present.
        fillLoadBundleForFormat(extras, format);
        if (mediaTimeMs > 0) {
            extras.putLong(EXTRA_INFO_MEDIA_START_TIME_LONG_MS, mediaTimeMs);
        }
        sendInfoUpdate(InfoType.STREAM_FORMAT_CHANGED, extras);
    }

    @Override
    public void onBandwidthSample(final int elapsedMs, final long bytes, final long bitrateEstimate) {
        if (DBG) {
            log.d("onBandwidthSample. elapsedMs= " + elapsedMs + " bytes= " + bytes
                + " bitrateEstimate= " + bitrateEstimate);
        }
        final Bundle extras = new Bundle();
        extras.putLong(EXTRA_INFO_DATA_LENGTH_BYTES, bytes);
        extras.putInt(EXTRA_INFO_ELAPSED_TIME_MS, elapsedMs);
        extras.putLong(EXTRA_INFO_BITRATE_ESTIMATE, bitrateEstimate);
        sendInfoUpdate(InfoType.BANDWIDTH_SAMPLE, extras);
    }

    @Override
    public void onDrmKeysLoaded() {
        log.i("onDrmKeysLoaded");
    }

    /**
     * The renderer and DRM error callbacks record the exception and its type but change no state.
     * When onPlayerError later gets an ExoPlaybackException whose cause equals that exception, the
     * specific type is kept rather than a generic one.
     */
    @Override
    public void onDrmSessionManagerError(final Exception e) {
        log.e("onDrmSessionManagerError: ", e);
        mLastException = e;
        mLastErrorType = ErrorType.DRM_SESSION_MANAGER_ERROR;
    }

    @Override
    public void onDecoderInitializationError(final MediaCodecTrackRenderer.DecoderInitializationException e) {
        log.e("onDecoderInitializationError: ", e);
        // always set with latest context and err type.
        mLastException = e;
        mLastErrorType = ErrorType.DECODER_INITIALIZATION_ERROR;
    }

    @Override
    public void onCryptoError(final MediaCodec.CryptoException e) {
        log.e("onCryptoError: ", e);
        mLastException = e;
        mLastErrorType = ErrorType.CRYPTO_ERROR;
    }

    @Override
    public void onDecoderInitialized(final String decoderName, final long elapsedRealTimeMs,
        final long initializationDurationMs) {
        log.i("decoder initialized. name= " + decoderName + " elapsedRealTime= "
            + elapsedRealTimeMs + " initDuration= " + initializationDurationMs);
    }

    @Override
    public void onAudioTrackInitializationError(final AudioTrack.InitializationException e) {
        log.e("AudioTrackInitializationError: ", e);
        mLastException = e;
        mLastErrorType = ErrorType.AUDIO_TRACK_INITIALIZATION_ERROR;
    }

    @Override
    public void onAudioTrackWriteError(final AudioTrack.WriteException e) {
        log.e("onAudioTrackWriteError: ", e);
        mLastException = e;
        mLastErrorType = ErrorType.AUDIO_TRACK_WRITE_ERROR;
    }

    /**
     * An underrun sets only the type; mLastException keeps whatever it held before.
     */
    @Override
    public void onAudioTrackUnderrun(final int bufferSize, final long bufferSizeMs,
        final long elapsedSinceLastFeedMs) {
        log.e("audioTrackUnderrun [" + bufferSize + ", " + bufferSizeMs + ", "
            + elapsedSinceLastFeedMs + "]");
        mLastErrorType = ErrorType.AUDIO_TRACK_WRITE_ERROR;
    }

    @Override
    public void onDrawnToSurface(final Surface surface) {
        log.i("onDrawnToSurface");
    }

    /**
     * Each report is forwarded as VIDEO_FRAMES_DROPPED info with the count and elapsed time.
     */
    @Override
    public void onDroppedFrames(final int count, final long elapsedMs) {
        log.i(String.format("dropped frames! count= %d, elapsed=%d", count, elapsedMs));
        final Bundle extras = new Bundle();
        extras.putInt(EXTRA_INFO_FRAMES_DROPPED, count);
        extras.putLong(EXTRA_INFO_ELAPSED_TIME_MS, elapsedMs);
        sendInfoUpdate(AMZNMediaPlayer.InfoType.VIDEO_FRAMES_DROPPED, extras);
    }

    /**
     * The size is stored under the lock for the size and aspect ratio getters, then posted as
     * VIDEO_RESOLUTION_CHANGED info.
     */
    @Override
    public void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees,
        final float pixelWidthHeightRatio) {
        log.i("onVideoSizeChanged: width = " + width + " height = " + height
            + " pixelWidthHeightRatio = " + pixelWidthHeightRatio
            + " unappliedRotationDegrees= " + unappliedRotationDegrees);
        synchronized (mReadWriteInfoLock) {
            mVideoWidth = width;
            mVideoHeight = height;
        }
        final Bundle extras = new Bundle();
        extras.putInt(EXTRA_INFO_RESOLUTION_WIDTH, width);
        extras.putInt(EXTRA_INFO_RESOLUTION_HEIGHT, height);
        extras.putFloat(EXTRA_INFO_RESOLUTION_ASPECTRATIO, pixelWidthHeightRatio);
        sendInfoUpdate(AMZNMediaPlayer.InfoType.VIDEO_RESOLUTION_CHANGED, extras);
    }

    /**
     * Each known ExoPlayer state becomes a machine message with play-when-ready boxed in obj; an
     * unknown state is only logged.
     */
    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, int state) {
        // forward the exoplayer state change to the state machine as a message.
        String exoPlyrState = null;
        switch (state) {
            case ExoPlayer.STATE_IDLE: {
                exoPlyrState = "STATE_IDLE";
                sendMessage(obtainMessage(MSG_EXOPLYR_STATE_IDLE, playWhenReady));
                break;
            }
            case ExoPlayer.STATE_PREPARING: {
                exoPlyrState = "STATE_PREPARING";
                sendMessage(obtainMessage(MSG_EXOPLYR_STATE_PREPARING, playWhenReady));
                break;
            }
            case ExoPlayer.STATE_BUFFERING: {
                exoPlyrState = "STATE_BUFFERING";
                sendMessage(obtainMessage(MSG_EXOPLYR_STATE_BUFFERING, playWhenReady));
                break;
            }
            case ExoPlayer.STATE_READY: {
                exoPlyrState = "STATE_READY";
                sendMessage(obtainMessage(MSG_EXOPLYR_STATE_READY, playWhenReady));
                break;
            }
            case ExoPlayer.STATE_ENDED: {
                exoPlyrState = "STATE_ENDED";
                sendMessage(obtainMessage(MSG_EXOPLYR_STATE_ENDED, playWhenReady));
                break;
            }
            default: {
                exoPlyrState = String.format("UNKNOWN (state= %d)", state);
                break;
            }
        }
        final BaseState curState = getCurrentStateMachineState();
        log.i("onExoPlayerStateChanged: playWhenReady = " + playWhenReady + " state= "
            + exoPlyrState + " currentPlayerState (state machine) = " + (curState == null ? "NULL" : curState.getName()));
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        log.i("onPlayWhenReadyCommitted");
        sendMessage(obtainMessage(MSG_EXOPLYR_PLAYWHENREADY_ACK));
    }

    /**
     * Picks the error type to report. If the cause is the exception a renderer callback already
     * recorded, that record is kept. Otherwise an IOException becomes SOURCE_OPEN_ERROR when the
     * state is PREPARING and the cause is Loader.UnexpectedLoaderException, and IO_ERROR in any
     * other case. Anything else becomes PLAYER_ERROR with the ExoPlaybackException itself.
     * Example: a decoder init failure recorded earlier stays DECODER_INITIALIZATION_ERROR.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Throwable innerCause = e.getCause();
        if (!(mLastException != null && mLastException.equals(innerCause))) {
            mLastErrorType = null;

            // trivial conversion for mapping things to our error type
            if (innerCause != null) {
                if (innerCause instanceof IOException) {
                    // bucket various i/o exceptions into single error bucket here.
                    // Note: if the player is still preparing and gets a loader exception; we assume that the
                    // prepare failed; ergo; it's a open error.
                    if ((AMZNMediaPlayer.PlayerState.PREPARING == getPlayerState())
                        && (innerCause instanceof Loader.UnexpectedLoaderException)) {
                        mLastErrorType = ErrorType.SOURCE_OPEN_ERROR;
                    } else {
                        mLastErrorType = ErrorType.IO_ERROR;
                    }
                    mLastException = e;
                }
            }
            if (mLastErrorType == null) {
                mLastErrorType = ErrorType.PLAYER_ERROR;
                mLastException = e;
            }
        }
        // send the exact error first, before the state machine handles the generic error message.
        sendErrorUpdate(mLastErrorType, mLastException, null);
        // MSG_PLAYER_ERROR then drives the teardown through the current state's error path; from
        // Ready it runs through UnPreparing and ClosingSources into Error.
        sendMessage(obtainMessage(MSG_PLAYER_ERROR));
    }
}
