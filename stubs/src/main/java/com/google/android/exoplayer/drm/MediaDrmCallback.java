/* Stand-in for the exoplayer library's MediaDrmCallback: sends the DRM device's requests to a server. */
package com.google.android.exoplayer.drm;

import java.util.UUID;

public interface MediaDrmCallback {

  /** A provisioning request of the DRM device. */
  final class ProvisionRequest {

    private final byte[] data;
    private final String defaultUrl;

    public ProvisionRequest(byte[] data, String defaultUrl) {
      this.data = data;
      this.defaultUrl = defaultUrl;
    }

    public byte[] getData() {
      return data;
    }

    public String getDefaultUrl() {
      return defaultUrl;
    }
  }

  /** A key (licence) request of the DRM device. */
  final class KeyRequest {

    private final byte[] data;
    private final String defaultUrl;

    public KeyRequest(byte[] data, String defaultUrl) {
      this.data = data;
      this.defaultUrl = defaultUrl;
    }

    public byte[] getData() {
      return data;
    }

    public String getDefaultUrl() {
      return defaultUrl;
    }
  }

  byte[] executeProvisionRequest(UUID uuid, ProvisionRequest request) throws Exception;

  byte[] executeKeyRequest(UUID uuid, KeyRequest request) throws Exception;
}
