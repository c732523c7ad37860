/*
 * play() builds an EXOPLAYER-type player on Robolectric's application and registers this object as
 * every kind of listener. It takes the content type from example.mime or, failing that, from a
 * sniff, then opens, prepares, prints the tracks, plays, seeks, pauses, stops, closes and
 * releases. After each call it waits for the state that call leads to. Listener callbacks run on
 * the main looper, which only waitUntil and the explicit idles advance, so mStates and
 * mSniffedType change only during those waits. main runs play() under JUnit and turns its result
 * into the exit code.
 */
package com.amazon.mediaplayer.example;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.mediaplayer.AMZNMediaPlayer;
import com.amazon.mediaplayer.AMZNMediaPlayer.ContentMimeType;
import com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState;
import com.amazon.mediaplayer.AMZNMediaPlayerFactory;
import com.amazon.mediaplayer.MimeSniffer.MimeSniffResultCallback;
import com.amazon.mediaplayer.MimeSniffer.MimeSnifferTask;
import com.amazon.mediaplayer.playback.config.BaseExoContentPlaybackBufferConfig;
import com.amazon.mediaplayer.playback.id3.Id3Frame;
import com.amazon.mediaplayer.playback.text.Cue;
import com.amazon.mediaplayer.tracks.TrackType;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The library's example: plays the content at a URL as an app does, and prints what happens.
 * Android code runs under Robolectric here, so main() runs this class through JUnit with
 * Robolectric's runner (the README gives the command). Its inputs are system properties:
 * example.url (required), example.mime (a ContentMimeType; else the type is sniffed),
 * example.laurl, example.encryption (an EncryptionSchema), example.subtitle.url and
 * example.subtitle.type (a TextMimeType).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample implements AMZNMediaPlayer.OnStateChangeListener,
    AMZNMediaPlayer.OnInfoListener, AMZNMediaPlayer.OnErrorListener, AMZNMediaPlayer.OnCuesListener,
    AMZNMediaPlayer.Id3MetadataListener, MimeSniffResultCallback {

    /** How long, in real time, the example waits for the player to answer a call. */
    private static final long WAIT_MS = 10_000;

    /** The states reported to the listener, in order. */
    private final List<PlayerState> mStates = new ArrayList<>();
    /**
     * Set by either sniff callback; play() waits while it is null.
     */
    private ContentMimeType mSniffedType;

    public static void main(final String[] args) {
        // Runs the one test method, play(). JUnitCore.run prints nothing itself, so each failure's
        // trace is printed here.
        final Result result = new JUnitCore().run(PlayerExample.class);
        for (final Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric's threads outlive the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() {
        final String url = property("example.url");
        // Checked first, so no player is built without content to play.
        if (url == null) {
            throw new IllegalArgumentException("Give the content URL: -Dexample.url=...");
        }
        final AMZNMediaPlayer player = AMZNMediaPlayerFactory.createMediaPlayer(
            AMZNMediaPlayerFactory.PlayerType.EXOPLAYER, RuntimeEnvironment.getApplication());
        player.addStateChangeListener(this);
        player.addInfoListener(this);
        player.addErrorListener(this);
        player.addCuesListener(this);
        player.addId3MetadataListener(this);

        ContentMimeType mimeType;
        // The value must be the name of a ContentMimeType constant; otherwise valueOf throws
        // IllegalArgumentException and the run fails.
        if (property("example.mime") != null) {
            mimeType = ContentMimeType.valueOf(property("example.mime"));
        } else {
            // Both onSniffResult and onSniffError set mSniffedType, so either answer ends the
            // wait. If neither comes within WAIT_MS, mimeType stays null and is passed on as it
            // is.
            new MimeSnifferTask(this, RuntimeEnvironment.getApplication()).execute(Uri.parse(url));
            waitUntil(() -> mSniffedType != null);
            mimeType = mSniffedType;
        }
        // Buffer settings chosen by player type and content type, set before open.
        player.setContentBufferConfig(BaseExoContentPlaybackBufferConfig.getPlaybackBufferConfigInstance(
            AMZNMediaPlayerFactory.PlayerType.EXOPLAYER, mimeType));

        final AMZNMediaPlayer.ContentParameters parameters =
            new AMZNMediaPlayer.ContentParameters(url, mimeType);
        // property() turns a missing or empty value into null, so laurl is null unless it is
        // given.
        parameters.laurl = property("example.laurl");
        if (property("example.encryption") != null) {
            parameters.encryptionSchema =
                AMZNMediaPlayer.EncryptionSchema.valueOf(property("example.encryption"));
        }
        // Once a subtitle URL is given, example.subtitle.type is needed too: valueOf(null) throws
        // NullPointerException.
        if (property("example.subtitle.url") != null) {
            parameters.oobTextSources = new AMZNMediaPlayer.OutOfBandTextSource[] {
                new AMZNMediaPlayer.OutOfBandTextSource(property("example.subtitle.url"),
                    AMZNMediaPlayer.TextMimeType.valueOf(property("example.subtitle.type")), null)};
        }
        player.open(parameters);
        // Each later step runs only if the previous state was reached without ERROR; otherwise
        // control skips to close.
        if (waitForState(player, PlayerState.OPENED)) {
            player.prepare();
            if (waitForState(player, PlayerState.READY)) {
                System.out.println("duration: " + player.getDuration() + " ms");
                // Prints, for every TrackType, the count, the selected index and each track's
                // format.
                for (final TrackType trackType : TrackType.values()) {
                    final int count = player.getTrackCount(trackType);
                    System.out.println(trackType + ": " + count + " tracks, selected "
                        + player.getSelectedTrack(trackType));
                    for (int i = 0; i < count; i++) {
                        System.out.println("  " + i + ": " + player.getTrackFormat(trackType, i));
                    }
                }
                if (parameters.oobTextSources != null) {
                    // The out-of-band file is the first subtitle track.
                    player.setSelectedTrack(TrackType.SUBTITLE, 0);
                }
                player.play();
                waitForState(player, PlayerState.PLAYING);
                // Runs the main looper's tasks due in the next 5 s of Robolectric's clock,
                // advancing that clock, so the printed position shows how far playback went.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                System.out.println("position after 5 s: " + player.getCurrentPosition() + " ms");
                // Content shorter than 2 s may end at the seek, so ENDED also ends the wait.
                player.seekTo(2_000);
                waitForState(player, PlayerState.PLAYING, PlayerState.ENDED);
                System.out.println("position after the seek to 2 s: " + player.getCurrentPosition()
                    + " ms");
                player.pause();
                // Pausing returns the player to READY, unless it has already ended.
                waitForState(player, PlayerState.READY, PlayerState.ENDED);
                player.stop();
                waitForState(player, PlayerState.READY, PlayerState.ENDED);
            }
        }
        // close runs whether or not the earlier steps succeeded. release follows once IDLE is
        // reported or the wait gives up.
        player.close();
        waitForState(player, PlayerState.IDLE);
        player.release();
        // A last idle delivers callbacks still queued on the main looper after release.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A system property, null when it is not given or empty. */
    private static String property(final String name) {
        final String value = System.getProperty(name);
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * Waits for the player to report one of the states after the call just made; false if it
     * reports ERROR instead, or does not answer in time.
     */
    private boolean waitForState(final AMZNMediaPlayer player, final PlayerState... states) {
        // Only states reported after this call count, so an earlier report of the same state
        // cannot end the wait. For example, with mStates [OPENED] and a call to prepare, reported
        // is 1, and READY added at index 1 ends the wait.
        final int reported = mStates.size();
        return waitUntil(() -> {
            for (final PlayerState state : mStates.subList(reported, mStates.size())) {
                // ERROR also stops the wait; the result then depends on the player's current state
                // not being ERROR.
                if (state == PlayerState.ERROR || Arrays.asList(states).contains(state)) {
                    return true;
                }
            }
            return false;
        }) && player.getPlayerState() != PlayerState.ERROR;
    }

    /** Idles the main looper, where the listeners are called, until condition holds. */
    private static boolean waitUntil(final BooleanSupplier condition) {
        // The deadline uses the JVM's wall clock, not Robolectric's, so the limit holds in real
        // time even though idle() does not move the looper clock.
        final long deadline = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < deadline) {
            // Each pass runs the main looper's due tasks, which is where listener callbacks are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Yields so the player's own threads can make progress between passes.
            Thread.yield();
        }
        System.out.println("no answer in " + WAIT_MS + " ms");
        return false;
    }

    @Override
    public void onSniffResult(final Uri url, final ContentMimeType recognizedContentType) {
        System.out.println("sniffed: " + recognizedContentType);
        mSniffedType = recognizedContentType;
    }

    @Override
    public void onSniffError(final Uri url, final Throwable e) {
        // The player sniffs an unknown type once more itself when it opens it.
        System.out.println("sniff error: " + e);
        // A value must be set even on failure, so that the wait in play() ends.
        mSniffedType = ContentMimeType.CONTENT_TYPE_UNKNOWN;
    }

    @Override
    public void onPlayerStateChange(final PlayerState oldState, final PlayerState newState,
        final Bundle extra) {
        System.out.println("state: " + oldState + " -> " + newState);
        // Called on the main looper, the only thread that touches mStates.
        mStates.add(newState);
    }

    @Override
    public void onInfo(final AMZNMediaPlayer.Info info) {
        System.out.println("info: " + info.mType + " " + info.mExtra);
    }

    @Override
    public void onError(final AMZNMediaPlayer.Error error) {
        System.out.println("error: " + error.mType + " " + error.mException);
    }

    @Override
    public void onCues(final List<Cue> cues) {
        final List<CharSequence> texts = new ArrayList<>();
        for (final Cue cue : cues) {
            // Only the text of each cue is printed; an empty list means the cues shown before have
            // ended.
            texts.add(cue.text);
        }
        System.out.println("cues: " + texts);
    }

    @Override
    public void onId3Metadata(final List<Id3Frame> id3Frames) {
        System.out.println("id3: " + id3Frames);
    }
}
