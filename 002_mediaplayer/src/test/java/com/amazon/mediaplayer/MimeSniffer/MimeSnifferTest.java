/*
 * Exercises the sniffing entry points against a fixed table of sample contents. Each sample is
 * written to a temporary file, and a local HttpServer also serves it under a path equal to its
 * key. The expected ContentMimeType is derived from that key. Synchronous MimeSniffer.getMimeType
 * calls are checked through SniffResult fields, and MimeSnifferTask and MimeSniffRunnable through
 * RecordingCallback after idling the main looper. Error cases cover unknown content, missing
 * files, a 404, an unsupported scheme, bad arguments and buffers too short for a signature.
 */
package com.amazon.mediaplayer.MimeSniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.amazon.mediaplayer.AMZNMediaPlayer.ContentMimeType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/** Sniffing content of each type from a file and over HTTP, and the errors sniffing gives. */
@RunWith(RobolectricTestRunner.class)
public class MimeSnifferTest {

    /**
     * Uses the task's default size, so file sniffing here sees as many bytes as the task does over
     * HTTP.
     */
    private static final int BUFFER_SIZE = MimeSnifferTask.getDefaultSniffBufferSize();

    /** Content named for its expected type, built from each format's signature. */
    private static final Map<String, byte[]> CONTENT = new LinkedHashMap<>();
    static {
        // Thirteen bytes put ahead of the MP3 and AAC frames, so their frame headers never start
        // at offset 0.
        byte[] id3Tag = bytes('I', 'D', '3', 4, 0, 0, 0, 0, 0, 3, 0, 0, 0);
        // Six packets of 188 bytes, each starting with the 0x47 sync byte and zero elsewhere.
        byte[] tsPackets = new byte[188 * 6];
        for (int i = 0; i < tsPackets.length; i += 188) {
            tsPackets[i] = 0x47;
        }
        // Keys double as URL paths and, up to any '-', as expected type names; the LinkedHashMap
        // keeps insertion order, which fixes the file-URI or path alternation below.
        CONTENT.put("CONTENT_HLS", text("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n"));
        // DASH is XML with a declaration before the MPD root, while the Smooth Streaming sample
        // starts directly at its root element; both go through the XML sniffer path.
        CONTENT.put("CONTENT_DASH", text("<?xml version=\"1.0\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\"><Period/></MPD>"));
        CONTENT.put("CONTENT_SMOOTH_STREAMING",
                text("<SmoothStreamingMedia MajorVersion=\"2\" Duration=\"0\"></SmoothStreamingMedia>"));
        // Plain MP4 is an ftyp box followed by mdat; the fragmented one nests mvhd and mvex in
        // moov and adds a moof. Both expect CONTENT_MP4.
        CONTENT.put("CONTENT_MP4-plain", join(box("ftyp", text("isom\0\0\0\0")), box("mdat", new byte[64])));
        CONTENT.put("CONTENT_MP4-fragmented", join(box("ftyp", text("iso6\0\0\0\0")),
                box("moov", join(box("mvhd", new byte[100]), box("mvex", new byte[8]))), box("moof", new byte[8])));
        // Both samples share the same first four bytes and differ in the doctype text, webm or
        // matroska, yet both must come back as CONTENT_WEBM.
        CONTENT.put("CONTENT_WEBM", join(bytes(0x1A, 0x45, 0xDF, 0xA3, 0x8F, 0x42, 0x86, 0x81, 0x01,
                0x42, 0x82, 0x84), text("webm"), bytes(0x42, 0x87, 0x81, 0x02)));
        CONTENT.put("CONTENT_WEBM-matroska", join(bytes(0x1A, 0x45, 0xDF, 0xA3, 0x8B, 0x42, 0x82, 0x88),
                text("matroska")));
        // MP3 and AAC both sit behind the same tag and differ only in the frame bytes that follow
        // it.
        CONTENT.put("CONTENT_MP3", join(id3Tag, bytes(0xFF, 0xFB, 0x90, 0x64), new byte[400]));
        CONTENT.put("CONTENT_AAC", join(id3Tag, bytes(0xFF, 0xF1, 0x50, 0x80, 0x02, 0x1F, 0xFC), new byte[9]));
        CONTENT.put("CONTENT_TS", tsPackets);
        // A program stream rather than transport packets, which still has to be recognised as
        // CONTENT_TS.
        CONTENT.put("CONTENT_TS-program-stream", bytes(0, 0, 1, 0xBA, 0x44, 0, 4, 0, 4, 1, 1, 0x89, 0xC3, 0xF8,
                0, 0, 1, 0xBB));
        CONTENT.put("CONTENT_FLV", bytes('F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0, 18));
        CONTENT.put("CONTENT_OGG", bytes('O', 'g', 'g', 'S', 0, 2, 0, 0, 0, 0, 0, 0, 0, 0));
        // A RIFF header whose form text is followed at once by the fmt chunk name.
        CONTENT.put("CONTENT_WAV", join(text("RIFF"), bytes(36, 0, 0, 0), text("WAVEfmt ")));
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String serverUrl;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and serverUrl is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Drops the leading '/', so a request for /CONTENT_TS serves the CONTENT_TS sample.
            byte[] body = CONTENT.get(exchange.getRequestURI().getPath().substring(1));
            if (body == null) {
                // A length of -1 sends a 404 with no body, which the error test expects to surface
                // as an IOException.
                exchange.sendResponseHeaders(404, -1);
            } else {
                String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
                // Compresses only when the client asks for gzip, so a sniffer that requests it
                // must also inflate the body before checking signatures.
                if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
                    ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
                    try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
                        out.write(body);
                    }
                    body = gzipped.toByteArray();
                    exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                }
                // The declared length is that of the body actually sent, compressed or not.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void recognisesEachTypeFromAFileUriOrPath() throws IOException {
        int i = 0;
        for (Map.Entry<String, byte[]> content : CONTENT.entrySet()) {
            File file = write(content.getValue());
            Uri uri = i++ % 2 == 0 ? Uri.fromFile(file) : Uri.parse(file.getPath());
            // Synchronous: the SniffResult carries either the recognised type or the exception.
            SniffResult result = MimeSniffer.getMimeType(uri, context, BUFFER_SIZE);
            assertNull(content.getKey(), result.mException);
            assertEquals(content.getKey(), expectedType(content.getKey()), result.mRecognizedType);
        }
    }

    @Test
    public void recognisesEachTypeOverHttpWithMimeSnifferTask() throws Exception {
        for (Map.Entry<String, byte[]> content : CONTENT.entrySet()) {
            RecordingCallback callback = new RecordingCallback();
            // get() waits for the background sniff to finish; the callback is checked only after
            // the main looper is idled.
            new MimeSnifferTask(callback, context).execute(Uri.parse(serverUrl + content.getKey())).get();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(content.getKey(), callback.error);
            assertEquals(content.getKey(), expectedType(content.getKey()), callback.type);
        }
    }

    @Test
    public void mimeSniffRunnableReportsTypesAndUnknownContentOnItsHandler() throws IOException {
        RecordingCallback callback = new RecordingCallback();
        Handler handler = new Handler(Looper.getMainLooper());
        // run() is called on the test thread, but the result is posted to the given handler, so
        // nothing is recorded until the looper is idled.
        new MimeSniffRunnable(Uri.parse(serverUrl + "CONTENT_TS"), callback, handler, context).run();
        assertNull(callback.type);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ContentMimeType.CONTENT_TS, callback.type);

        callback = new RecordingCallback();
        Uri unknown = Uri.fromFile(write(text("neither a manifest nor a media file")));
        new MimeSniffRunnable(unknown, callback, handler, context).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(unknown, callback.uri);
        // getMimeType gives UnsupportedOperationException for this content, and that is a
        // RuntimeException, so the runnable's error passes this check.
        assertTrue(callback.error instanceof RuntimeException);
        assertNull(callback.type);
    }

    @Test
    public void unreadableOrUnknownContentAndBadArgumentsComeBackAsErrors() throws Exception {
        Uri unknown = Uri.fromFile(write(text("neither a manifest nor a media file")));
        assertTrue(MimeSniffer.getMimeType(unknown, context, BUFFER_SIZE).mException
                instanceof UnsupportedOperationException);
        Uri missing = Uri.fromFile(new File(folder.getRoot(), "missing.mp4"));
        assertTrue(MimeSniffer.getMimeType(missing, context, BUFFER_SIZE).mException
                instanceof FileNotFoundException);
        // The server's 404 for an unknown path must come back as an IOException, not as an unknown
        // type.
        assertTrue(MimeSniffer.getMimeType(Uri.parse(serverUrl + "missing"), context, BUFFER_SIZE)
                .mException instanceof IOException);
        // Nothing listens for ftp here, and any IOException is accepted for this scheme.
        assertTrue(MimeSniffer.getMimeType(Uri.parse("ftp://127.0.0.1/a.mp4"), context, BUFFER_SIZE)
                .mException instanceof IOException);
        // A null URI, a null context and a zero buffer size are each refused before any read, each
        // with InvalidParameterException.
        assertTrue(MimeSniffer.getMimeType(null, context, BUFFER_SIZE).mException
                instanceof InvalidParameterException);
        assertTrue(MimeSniffer.getMimeType(unknown, null, BUFFER_SIZE).mException
                instanceof InvalidParameterException);
        assertTrue(MimeSniffer.getMimeType(unknown, context, 0).mException
                instanceof InvalidParameterException);

        RecordingCallback callback = new RecordingCallback();
        // Through the task, the error reaches onSniffError together with the URI that failed.
        new MimeSnifferTask(callback, context).execute(missing).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(missing, callback.uri);
        assertTrue(callback.error instanceof FileNotFoundException);
        // A null URL comes back to the callback as an error too.
        callback = new RecordingCallback();
        new MimeSnifferTask(callback, context).execute((Uri) null).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callback.error instanceof InvalidParameterException);
    }

    @Test
    public void aBufferThatCutsTheSignatureShortRecognisesNothing() throws IOException {
        // TS needs five sync bytes 188 apart; the MP3 frame header lies behind the ID3 tag.
        String[] types = {"CONTENT_TS", "CONTENT_MP3", "CONTENT_WEBM", "CONTENT_FLV"};
        // TS: 400 bytes hold sync bytes at 0, 188 and 376 only, three of the five needed. MP3: 12
        // bytes stop inside the 13-byte tag. WEBM: 14 of 20 bytes leave only "we" of the doctype.
        // FLV: 11 of its 14 bytes.
        int[] bufferSizes = {400, 12, 14, 11};
        for (int i = 0; i < types.length; i++) {
            Uri uri = Uri.fromFile(write(CONTENT.get(types[i])));
            assertTrue(types[i], MimeSniffer.getMimeType(uri, context, bufferSizes[i]).mException
                    instanceof UnsupportedOperationException);
        }
    }

    private static ContentMimeType expectedType(String contentName) {
        // "CONTENT_MP4-fragmented" splits to "CONTENT_MP4"; a key with no '-' is used whole, and
        // valueOf throws for a name with no such constant.
        return ContentMimeType.valueOf(contentName.split("-")[0]);
    }

    private File write(byte[] content) throws IOException {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private static byte[] box(String type, byte[] payload) {
        // The four-byte size counts the eight header bytes too: ftyp with its 8-byte payload gives
        // 16, written as bytes 0, 0, 0, 16.
        int size = 8 + payload.length;
        return join(bytes(size >> 24, size >> 16, size >> 8, size), text(type), payload);
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so 0xFF is stored as -1 and each shifted size
            // value contributes one byte.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * Keeps only the latest call's values, so each check uses a fresh instance and no stale result
     * can satisfy an assertion.
     */
    private static final class RecordingCallback implements MimeSniffResultCallback {
        Uri uri;
        ContentMimeType type;
        Throwable error;

        @Override
        public void onSniffResult(Uri url, ContentMimeType recognizedContentTypes) {
            uri = url;
            type = recognizedContentTypes;
        }

        @Override
        public void onSniffError(Uri url, Throwable e) {
            uri = url;
            error = e;
        }
    }
}
