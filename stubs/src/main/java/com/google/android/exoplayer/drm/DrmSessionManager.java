/* Stand-in for the exoplayer library's DrmSessionManager: opens the DRM session of protected content. */
package com.google.android.exoplayer.drm;

public interface DrmSessionManager {
}
