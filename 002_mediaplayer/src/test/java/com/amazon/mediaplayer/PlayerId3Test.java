package com.amazon.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.amazon.mediaplayer.AMZNMediaPlayer.ContentMimeType;
import com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState;
import com.amazon.mediaplayer.playback.id3.BinaryFrame;
import com.amazon.mediaplayer.playback.id3.GeobFrame;
import com.amazon.mediaplayer.playback.id3.Id3Frame;
import com.amazon.mediaplayer.playback.id3.PrivFrame;
import com.amazon.mediaplayer.playback.id3.TxxxFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The ID3 frames of an MP3 file's ID3v2 tag, to the ID3 metadata listeners. */
@RunWith(RobolectricTestRunner.class)
public class PlayerId3Test {

    @Rule
    public final PlayerHarness h = new PlayerHarness();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theFramesOfTheTagReachTheListenerOncePlaybackStarts() throws IOException {
        final ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frames.write(frame("TXXX", "\0comment\0a value"));
        frames.write(frame("PRIV", "com.owner\0\u0001\u0002"));
        frames.write(frame("GEOB", "\0text/plain\0a.txt\0a file\0\u0003"));
        frames.write(frame("TIT2", "\0A title"));
        final ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        // An ID3v2.3 tag (its size in 7-bit bytes), then an MPEG-1 layer III frame header.
        mp3.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (frames.size() >> 7),
            (byte) (frames.size() & 0x7F)});
        frames.writeTo(mp3);
        mp3.write(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0, 0, 0, 0, 0});
        final File file = folder.newFile("a.mp3");
        Files.write(file.toPath(), mp3.toByteArray());

        final List<List<Id3Frame>> metadata = new ArrayList<>();
        h.player.addId3MetadataListener(metadata::add);
        h.prepare(Uri.fromFile(file).toString(), ContentMimeType.CONTENT_MP3);
        assertTrue(metadata.isEmpty());
        h.player.play();
        h.waitForStates(PlayerState.PLAYING);
        h.waitFor(() -> metadata.size() == 1);

        final List<Id3Frame> received = metadata.get(0);
        assertEquals(4, received.size());
        final TxxxFrame txxx = (TxxxFrame) received.get(0);
        assertEquals("comment", txxx.mDescription);
        assertEquals("a value", txxx.mValue);
        final PrivFrame priv = (PrivFrame) received.get(1);
        assertEquals("com.owner", priv.mOwner);
        assertArrayEquals(new byte[] {1, 2}, priv.mPrivateData);
        final GeobFrame geob = (GeobFrame) received.get(2);
        assertEquals("text/plain", geob.mMimeType);
        assertEquals("a.txt", geob.mFilename);
        assertEquals("a file", geob.mDescription);
        assertArrayEquals(new byte[] {3}, geob.mData);
        final BinaryFrame other = (BinaryFrame) received.get(3);
        assertEquals(Id3Frame.Id3FrameType.BINARY, other.mId);
        assertEquals("TIT2", other.mType);
        assertArrayEquals("\0A title".getBytes(StandardCharsets.ISO_8859_1), other.mData);
    }

    /** An ID3v2.3 frame: its id, size and no flags, then its body. */
    private static byte[] frame(final String id, final String body) {
        final byte[] data = body.getBytes(StandardCharsets.ISO_8859_1);
        final ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
        frame.writeBytes(new byte[] {0, 0, 0, (byte) data.length, 0, 0});
        frame.writeBytes(data);
        return frame.toByteArray();
    }
}
