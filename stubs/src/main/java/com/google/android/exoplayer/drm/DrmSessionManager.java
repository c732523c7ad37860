/* Stand-in for the exoplayer library's DrmSessionManager: opens the DRM session of protected content. */
package com.google.android.exoplayer.drm;

/**
 * The library's open takes DrmInitData, returns without waiting for the keys and throws nothing.
 */
public interface DrmSessionManager {

  /**
   * Opens the session of content protected with initData, blocking until its keys are loaded; a
   * failure to load them is thrown.
   */
  void open(byte[] initData) throws Exception;
}
