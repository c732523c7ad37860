/*
 * Implements ExoPlayer's MediaDrmCallback for Widevine. Provisioning sends the request inside the
 * URL with an empty body. Key requests post the raw request bytes as octet-stream to the chosen
 * licence URL. Both calls block on HTTP and pass any failure on to the DRM session.
 */
package com.amazon.mediaplayer.exoplayer;

import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.util.Util;

import java.util.Collections;
import java.util.UUID;

/**
 * Sends Widevine requests: key requests to the licence URL given at open, or to the URL the request
 * names when none was given.
 */
public class WidevineMediaDrmCallback implements MediaDrmCallback {

    private final String mLaUrl;

    /**
     * @param laUrl licence server URL; null or empty to use the request's own URL
     */
    public WidevineMediaDrmCallback(String laUrl) {
        mLaUrl = laUrl;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ProvisionRequest request) throws Exception {
        // The provisioning server takes the request in the URL, with an empty body.
        final String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        // The request bytes become text in the platform's default charset and follow the default
        // URL after '&', so the POST body is empty.
        return Util.executePost(url, new byte[0], Collections.<String, String>emptyMap());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, KeyRequest request) throws Exception {
        // TextUtils.isEmpty treats null and the empty string alike, so either means the request's
        // own URL; the body is the key request unchanged.
        final String url = TextUtils.isEmpty(mLaUrl) ? request.getDefaultUrl() : mLaUrl;
        return Util.executePost(url, request.getData(),
            Collections.singletonMap("Content-Type", "application/octet-stream"));
    }
}
