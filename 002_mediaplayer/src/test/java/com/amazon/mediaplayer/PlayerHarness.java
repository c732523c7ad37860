package com.amazon.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.amazon.mediaplayer.AMZNMediaPlayer.ContentMimeType;
import com.amazon.mediaplayer.AMZNMediaPlayer.InfoType;
import com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState;
import com.amazon.mediaplayer.playback.text.Cue;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A test's player made by the factory, what its listeners receive (on the main looper), and the
 * content of the test served from an HttpServer on 127.0.0.1.
 */
final class PlayerHarness extends ExternalResource implements AMZNMediaPlayer.OnStateChangeListener,
    AMZNMediaPlayer.OnInfoListener, AMZNMediaPlayer.OnErrorListener,
    AMZNMediaPlayer.OnCuesListener {

    /** A media playlist of two 10 s segments. */
    static final String MEDIA_PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\ns0.ts\n"
        + "#EXTINF:10.0,\ns1.ts\n#EXT-X-ENDLIST\n";
    /** 30 s: video of 150000 (640x360), 275000 (960x540) and 750000 (1920x1080), audio, text. */
    static final String MPD = "<MPD type=\"static\" mediaPresentationDuration=\"PT30S\"><Period>"
        + "<AdaptationSet contentType=\"video\" mimeType=\"video/mp4\">"
        + "<Representation id=\"v1\" bandwidth=\"150000\" width=\"640\" height=\"360\"/>"
        + "<Representation id=\"v2\" bandwidth=\"275000\" width=\"960\" height=\"540\"/>"
        + "<Representation id=\"v3\" bandwidth=\"750000\" width=\"1920\" height=\"1080\"/>"
        + "</AdaptationSet><AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"en\">"
        + "<Representation id=\"a1\" bandwidth=\"50000\" audioSamplingRate=\"48000\"/>"
        + "</AdaptationSet><AdaptationSet mimeType=\"application/ttml+xml\" lang=\"en\">"
        + "<Representation id=\"t1\" bandwidth=\"1000\"/></AdaptationSet></Period></MPD>";
    /** 30 s: video of 300000 and 550000, audio. */
    static final String SMOOTH_STREAMING = "<SmoothStreamingMedia MajorVersion=\"2\" "
        + "MinorVersion=\"0\" Duration=\"300000000\"><StreamIndex Type=\"video\">"
        + "<QualityLevel Bitrate=\"300000\" FourCC=\"AVC1\" MaxWidth=\"640\" MaxHeight=\"360\"/>"
        + "<QualityLevel Bitrate=\"550000\" FourCC=\"AVC1\" MaxWidth=\"960\" MaxHeight=\"540\"/>"
        + "</StreamIndex><StreamIndex Type=\"audio\"><QualityLevel Bitrate=\"64000\" "
        + "FourCC=\"AACL\" SamplingRate=\"48000\" Channels=\"2\"/></StreamIndex></SmoothStreamingMedia>";
    /** The smallest MP4: an ftyp and an empty moov box. */
    static final String MP4 = "\0\0\0\u0010ftypisom\0\0\0\0\0\0\0\u0008moov";
    /** A SubRip file of two cues. */
    static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\nThe first cue of the file\n\n"
        + "2\n00:00:03,000 --> 00:00:04,000\nThe second cue, a little longer\n";

    AMZNMediaPlayer player;
    final List<PlayerState> states = new ArrayList<>();
    final List<AMZNMediaPlayer.Info> infos = new ArrayList<>();
    final List<AMZNMediaPlayer.Error> errors = new ArrayList<>();
    final List<List<Cue>> cues = new ArrayList<>();
    final List<String> userAgents = new CopyOnWriteArrayList<>();
    final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> content = new ConcurrentHashMap<>();
    private final Map<String, Integer> transferMs = new ConcurrentHashMap<>();
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        player = AMZNMediaPlayerFactory.createMediaPlayer(
            AMZNMediaPlayerFactory.PlayerType.EXOPLAYER, RuntimeEnvironment.getApplication());
        player.addStateChangeListener(this);
        player.addInfoListener(this);
        player.addErrorListener(this);
        player.addCuesListener(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Serves a master playlist (variants of 100000 at 480x270, 300000 at 960x540, 500000 at
     * 1920x1080; English and French audio, an English subtitle rendition) and its media
     * playlists, each taking transferMs; returns the master's URL.
     */
    String serveHls(final int transferMs) {
        for (final String name : new String[] {"low", "mid", "high", "en", "fr", "subs"}) {
            serve("/" + name + ".m3u8", MEDIA_PLAYLIST, transferMs);
        }
        return serve("/master.m3u8", "#EXTM3U\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"en\",URI=\"en.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"French\",LANGUAGE=\"fr\",URI=\"fr.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"Subs\",LANGUAGE=\"en\",URI=\"subs.m3u8\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=100000,RESOLUTION=480x270,AUDIO=\"a\"\nlow.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=300000,RESOLUTION=960x540,AUDIO=\"a\"\nmid.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=500000,RESOLUTION=1920x1080,AUDIO=\"a\"\nhigh.m3u8\n");
    }

    String url(final String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves body at path; returns its URL. */
    String serve(final String path, final String body) {
        return serve(path, body, 0);
    }

    /**
     * Serves body at path, its transfer taking transferMs of the clock, so that a bandwidth meter
     * measures it; returns its URL.
     */
    String serve(final String path, final String body, final int transferMs) {
        content.put(path, body.getBytes(StandardCharsets.UTF_8));
        if (transferMs > 0) {
            this.transferMs.put(path, transferMs);
        }
        return url(path);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
        final String path = exchange.getRequestURI().getPath();
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(),
            exchange.getRequestBody().readAllBytes()));
        final byte[] body = content.get(path);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        if (transferMs.containsKey(path)) {
            // The clock moves while the player waits for the answer.
            SystemClock.sleep(transferMs.get(path));
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A request that the server answered. */
    record Request(String method, String path, Headers headers, byte[] body) {
    }

    void open(final String url, final ContentMimeType mimeType) {
        player.open(new AMZNMediaPlayer.ContentParameters(url, mimeType));
    }

    /** Opens and prepares url, up to READY. */
    void prepare(final String url, final ContentMimeType mimeType) {
        open(url, mimeType);
        waitForStates(PlayerState.OPENED);
        player.prepare();
        waitForStates(PlayerState.PREPARING, PlayerState.READY);
    }

    /** Waits for new states, until the states reported to the listener end with these. */
    void waitForStates(final PlayerState... last) {
        final int reported = states.size();
        waitFor(() -> states.size() > reported && states.size() >= last.length
            && states.subList(states.size() - last.length, states.size()).equals(Arrays.asList(last)));
    }

    /** Idles the main looper until condition holds. */
    void waitFor(final BooleanSupplier condition) {
        poll(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    private static void poll(final BooleanSupplier condition) {
        final long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.yield();
        }
    }

    /** The extras of the info events of a type so far. */
    List<android.os.Bundle> extras(final InfoType type) {
        final List<android.os.Bundle> extras = new ArrayList<>();
        for (final AMZNMediaPlayer.Info info : infos) {
            if (info.mType == type) {
                extras.add(info.mExtra);
            }
        }
        return extras;
    }

    @Override
    protected void after() {
        player.release();
        server.stop(0);
    }

    @Override
    public void onPlayerStateChange(final PlayerState oldState, final PlayerState newState,
        final android.os.Bundle extra) {
        states.add(newState);
    }

    @Override
    public void onInfo(final AMZNMediaPlayer.Info info) {
        infos.add(info);
    }

    @Override
    public void onError(final AMZNMediaPlayer.Error error) {
        errors.add(error);
    }

    @Override
    public void onCues(final List<Cue> cues) {
        this.cues.add(cues);
    }
}
