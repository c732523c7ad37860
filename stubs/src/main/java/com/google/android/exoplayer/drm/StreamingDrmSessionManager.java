/* Stand-in for the exoplayer library's StreamingDrmSessionManager: stands in for the DRM device (no android.media.MediaDrm). */
package com.google.android.exoplayer.drm;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class StreamingDrmSessionManager implements DrmSessionManager {

  /** The outcome of the key request. */
  public interface EventListener {

    void onDrmKeysLoaded();

    void onDrmSessionManagerError(Exception e);
  }

  /** The Widevine system id. */
  public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

  public StreamingDrmSessionManager(UUID uuid, Looper playbackLooper, MediaDrmCallback callback,
      HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
      EventListener eventListener) throws UnsupportedDrmException {
  }

  public static StreamingDrmSessionManager newWidevineInstance(Looper playbackLooper,
      MediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters,
      Handler eventHandler, EventListener eventListener) throws UnsupportedDrmException {
    return new StreamingDrmSessionManager(WIDEVINE_UUID, playbackLooper, callback,
        optionalKeyRequestParameters, eventHandler, eventListener);
  }

  /** The stand-in device has software security only: its securityLevel is "L3". */
  public final String getPropertyString(String key) {
    return "securityLevel".equals(key) ? "L3" : "";
  }
}
