/*
 * Implements ExoPlayer's MediaDrmCallback for PlayReady. Provisioning posts the request data to
 * the request's own URL with no extra headers. Key requests are posted as SOAP with an XML content
 * type and the licence-acquisition action header. Both calls block until the HTTP response
 * arrives, and any failure is thrown to the DRM session.
 */
package com.amazon.mediaplayer.exoplayer;

import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends PlayReady requests: a key request is the SOAP licence challenge, posted to the licence URL
 * given at open, or to the URL the request names when none was given.
 */
public class PlayReadyMediaDrmCallback implements MediaDrmCallback {

    private static final String SOAP_ACTION_ACQUIRE_LICENSE =
        "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense";

    private final String mLaUrl;

    /**
     * @param laUrl licence server URL; null or empty to use the request's own URL
     */
    public PlayReadyMediaDrmCallback(String laUrl) {
        mLaUrl = laUrl;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ProvisionRequest request) throws Exception {
        // The request data is sent unchanged as the POST body.
        return Util.executePost(request.getDefaultUrl(), request.getData(), Collections.<String, String>emptyMap());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, KeyRequest request) throws Exception {
        // TextUtils.isEmpty treats null and the empty string alike, so either falls back to the
        // request's URL; any other string, even whitespace, is used as given.
        final String url = TextUtils.isEmpty(mLaUrl) ? request.getDefaultUrl() : mLaUrl;
        final Map<String, String> requestProperties = new HashMap<String, String>();
        requestProperties.put("Content-Type", "text/xml");
        // A SOAP server routes the request by this header, so it has to match the
        // licence-acquisition operation the body carries.
        requestProperties.put("SOAPAction", SOAP_ACTION_ACQUIRE_LICENSE);
        return Util.executePost(url, request.getData(), requestProperties);
    }
}
