/* Stand-in for the exoplayer library's DASH ContentProtection element. */
package com.google.android.exoplayer.dash.mpd;

import java.util.UUID;

public class ContentProtection {

  public final String schemeUriId;
  /** The DRM system id, or null when the scheme does not name one. */
  public final UUID uuid;
  /** The initialization data (cenc:pssh), or null. */
  public final byte[] data;

  public ContentProtection(String schemeUriId, UUID uuid, byte[] data) {
    this.schemeUriId = schemeUriId;
    this.uuid = uuid;
    this.data = data;
  }
}
