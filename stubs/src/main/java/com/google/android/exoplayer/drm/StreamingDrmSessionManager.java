/* Stand-in for the exoplayer library's StreamingDrmSessionManager: stands in for the DRM device (no android.media.MediaDrm). */
package com.google.android.exoplayer.drm;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The stand-in device makes its key request of the content's protection data itself, and the
 * session has its keys once the callback answers it. The request runs on a thread of its own while
 * the opening thread waits; the outcome is reported to the listener on the event handler.
 */
public class StreamingDrmSessionManager implements DrmSessionManager {

  /** The outcome of the key request. */
  public interface EventListener {

    void onDrmKeysLoaded();

    void onDrmSessionManagerError(Exception e);
  }

  /** The Widevine system id. */
  public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

  private final UUID uuid;
  private final MediaDrmCallback callback;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private boolean keysLoaded;

  /**
   * This stub ignores playbackLooper and optionalKeyRequestParameters and never throws. The
   * library instead creates a MediaDrm for uuid and throws UnsupportedDrmException when it cannot.
   */
  public StreamingDrmSessionManager(UUID uuid, Looper playbackLooper, MediaDrmCallback callback,
      HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
      EventListener eventListener) throws UnsupportedDrmException {
    this.uuid = uuid;
    this.callback = callback;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
  }

  public static StreamingDrmSessionManager newWidevineInstance(Looper playbackLooper,
      MediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters,
      Handler eventHandler, EventListener eventListener) throws UnsupportedDrmException {
    return new StreamingDrmSessionManager(WIDEVINE_UUID, playbackLooper, callback,
        optionalKeyRequestParameters, eventHandler, eventListener);
  }

  /** The stand-in device has software security only: its securityLevel is "L3". */
  public final String getPropertyString(String key) {
    // This stub always gives the same fixed values. The library reads the property from the
    // device's MediaDrm.
    return "securityLevel".equals(key) ? "L3" : "";
  }

  /** One key request for the session; once its keys are loaded, they serve all its content. */
  @Override
  public void open(byte[] initData) throws Exception {
    if (keysLoaded) {
      return;
    }
    // No licence server URL comes with the request: the callback's own one is used.
    MediaDrmCallback.KeyRequest request = new MediaDrmCallback.KeyRequest(initData, "");
    FutureTask<byte[]> keyRequest =
        new FutureTask<>(() -> callback.executeKeyRequest(uuid, request));
    new Thread(keyRequest, "StreamingDrmSessionManager:KeyRequest").start();
    try {
      keyRequest.get();
    } catch (ExecutionException e) {
      Exception error = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
      eventHandler.post(() -> eventListener.onDrmSessionManagerError(error));
      throw error;
    }
    keysLoaded = true;
    eventHandler.post(eventListener::onDrmKeysLoaded);
  }
}
