/*
 * Checks how the player requests DRM licences. Each test opens a protected manifest through
 * prepare, which serves the manifest from the harness and sets the encryption schema and licence
 * URL. licenceRequest then waits for READY and takes the single request made to /licence from the
 * harness's request log. A Widevine-style request is a raw octet-stream POST of the manifest's
 * init data, and a PlayReady-style one is text/xml with a SOAPAction header. A licence URL the
 * server doesn't serve ends in a DRM error instead.
 */
package com.amazon.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amazon.mediaplayer.AMZNMediaPlayer.ContentMimeType;
import com.amazon.mediaplayer.AMZNMediaPlayer.EncryptionSchema;
import com.amazon.mediaplayer.AMZNMediaPlayer.ErrorType;
import com.amazon.mediaplayer.AMZNMediaPlayer.PlayerState;
import com.amazon.mediaplayer.tracks.TrackType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

/** Licence requests of protected DASH and Smooth Streaming content, through the DRM callbacks. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDrmTest {

    /**
     * Init data placed base64 in the MPD's cenc:pssh; the licence request body must equal these
     * bytes exactly, so the player passes the decoded data on unchanged.
     */
    private static final byte[] PSSH = {0, 0, 0, 32, 'p', 's', 's', 'h', 1, 2, 3};
    /**
     * Header placed base64 in the Smooth Streaming ProtectionHeader, and expected back byte for
     * byte as the PlayReady request body.
     */
    private static final byte[] PLAYREADY_HEADER = {'<', 'W', 'R', 'M', 'H', 'E', 'A', 'D', 'E', 'R'};
    /** The harness's MPD with Widevine protection data on its video. */
    private static final String PROTECTED_MPD = PlayerHarness.MPD
        .replace("<MPD ", "<MPD xmlns:cenc=\"urn:mpeg:cenc:2013\" ")
        .replace("mimeType=\"video/mp4\">", "mimeType=\"video/mp4\"><ContentProtection schemeIdUri="
            + "\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"><cenc:pssh>"
            + Base64.getEncoder().encodeToString(PSSH) + "</cenc:pssh></ContentProtection>");
    /** The harness's Smooth Streaming manifest with a PlayReady protection header. */
    private static final String PROTECTED_SMOOTH_STREAMING = PlayerHarness.SMOOTH_STREAMING
        .replace("<StreamIndex Type=\"video\">", "<Protection><ProtectionHeader SystemID="
            + "\"{9A04F079-9840-4286-AB92-E65BE0885F95}\">"
            + Base64.getEncoder().encodeToString(PLAYREADY_HEADER)
            + "</ProtectionHeader></Protection><StreamIndex Type=\"video\">");
    /**
     * Expected SOAPAction header of every PlayReady-style licence request; Widevine-style requests
     * carry none.
     */
    private static final String SOAP_ACTION =
        "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense";

    /**
     * A new harness per test gives a fresh player and local server, so /licence is served only
     * where the running test serves it.
     */
    @Rule
    public final PlayerHarness h = new PlayerHarness();

    @Test
    public void protectedContentSendsOneLicenceRequestToTheLaurl() {
        // DASH: Widevine, unless told otherwise.
        prepare(PROTECTED_MPD, ContentMimeType.CONTENT_DASH, EncryptionSchema.ENCRYPTION_DEFAULT,
            h.serve("/licence", "keys"));
        // licenceRequest has already waited for READY, so the licence was fetched during
        // preparation.
        PlayerHarness.Request request = licenceRequest();
        assertEquals("POST", request.method());
        assertArrayEquals(PSSH, request.body());
        assertEquals("application/octet-stream", request.headers().getFirst("Content-Type"));
        assertNull(request.headers().getFirst("SOAPAction"));
        // Without hardware security, the 1920x1080 video is left out: the adaptive track and two.
        assertEquals(3, h.player.getTrackCount(TrackType.VIDEO));
        assertEquals(540, h.player.getTrackFormat(TrackType.VIDEO, 0).mMaxHeight);

        // Smooth Streaming: PlayReady, unless told otherwise; its video and audio share the keys.
        h.player.close();
        // The same player is reused, so it must be back in IDLE before open. /licence still
        // answers from the first serve because the harness keeps its content, hence url rather
        // than serve below.
        h.waitForStates(PlayerState.IDLE);
        prepare(PROTECTED_SMOOTH_STREAMING, ContentMimeType.CONTENT_SMOOTH_STREAMING,
            EncryptionSchema.ENCRYPTION_DEFAULT, h.url("/licence"));
        request = licenceRequest();
        assertEquals("POST", request.method());
        assertArrayEquals(PLAYREADY_HEADER, request.body());
        assertEquals("text/xml", request.headers().getFirst("Content-Type"));
        assertEquals(SOAP_ACTION, request.headers().getFirst("SOAPAction"));
    }

    @Test
    public void theEncryptionSchemaChoosesTheCallback() {
        // The explicit schema overrides the format's default: DASH with PLAYREADY sends the SOAP
        // request, and Smooth Streaming with WIDEVINE below sends the octet-stream one.
        prepare(PROTECTED_MPD, ContentMimeType.CONTENT_DASH, EncryptionSchema.ENCRYPTION_PLAYREADY,
            h.serve("/licence", "keys"));
        assertEquals(SOAP_ACTION, licenceRequest().headers().getFirst("SOAPAction"));

        h.player.close();
        h.waitForStates(PlayerState.IDLE);
        prepare(PROTECTED_SMOOTH_STREAMING, ContentMimeType.CONTENT_SMOOTH_STREAMING,
            EncryptionSchema.ENCRYPTION_WIDEVINE, h.url("/licence"));
        final PlayerHarness.Request request = licenceRequest();
        assertEquals("application/octet-stream", request.headers().getFirst("Content-Type"));
        assertNull(request.headers().getFirst("SOAPAction"));
    }

    @Test
    public void aLicenceServerThatRefusesEndsInADrmError() {
        // Nothing is served at the licence URL: the server answers 404.
        prepare(PROTECTED_MPD, ContentMimeType.CONTENT_DASH, EncryptionSchema.ENCRYPTION_DEFAULT,
            h.url("/licence"));
        // The harness answers unserved paths with 404, which turns preparation into ERROR with
        // exactly one error reported.
        h.waitForStates(PlayerState.ERROR);
        assertEquals(1, h.errors.size());
        assertEquals(ErrorType.DRM_SESSION_MANAGER_ERROR, h.errors.get(0).mType);
    }

    /** Opens the manifest, protected by the licence server at laurl, and prepares it. */
    private void prepare(final String manifest, final ContentMimeType mimeType,
        final EncryptionSchema encryptionSchema, final String laurl) {
        // The manifest always lives at /manifest. Waiting for OPENED is needed because prepare is
        // only called once open has finished; nothing waits after prepare, so callers choose
        // whether to wait for READY or ERROR.
        final AMZNMediaPlayer.ContentParameters parameters =
            new AMZNMediaPlayer.ContentParameters(h.serve("/manifest", manifest), mimeType);
        parameters.encryptionSchema = encryptionSchema;
        parameters.laurl = laurl;
        h.player.open(parameters);
        h.waitForStates(PlayerState.OPENED);
        h.player.prepare();
    }

    /** Once the player is ready, the one licence request it made. */
    private PlayerHarness.Request licenceRequest() {
        h.waitForStates(PlayerState.READY);
        final List<PlayerHarness.Request> requests = h.requests.stream()
            .filter(request -> request.path().equals("/licence")).collect(Collectors.toList());
        // Clearing the log lets a second call in the same test count only the next preparation's
        // requests; the count must be exactly one, so a repeated licence request fails the test.
        h.requests.clear();
        assertEquals(1, requests.size());
        return requests.get(0);
    }
}
