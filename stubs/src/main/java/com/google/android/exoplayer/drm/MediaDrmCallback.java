/* Stand-in for the exoplayer library's MediaDrmCallback: sends the DRM device's requests to a server. */
package com.google.android.exoplayer.drm;

import java.util.UUID;

public interface MediaDrmCallback {

  /** A request of the DRM device: its data, and the URL it names for it. */
  class Request {

    private final byte[] data;
    private final String defaultUrl;

    Request(byte[] data, String defaultUrl) {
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

  /** A provisioning request of the DRM device. */
  final class ProvisionRequest extends Request {

    public ProvisionRequest(byte[] data, String defaultUrl) {
      super(data, defaultUrl);
    }
  }

  /** A key (licence) request of the DRM device. */
  final class KeyRequest extends Request {

    public KeyRequest(byte[] data, String defaultUrl) {
      super(data, defaultUrl);
    }
  }

  byte[] executeProvisionRequest(UUID uuid, ProvisionRequest request) throws Exception;

  byte[] executeKeyRequest(UUID uuid, KeyRequest request) throws Exception;
}
