/* Stand-in for the exoplayer library's DataSpec: what a DataSource is asked to open. */
package com.google.android.exoplayer.upstream;

import android.net.Uri;

/**
 * Unlike ExoPlayer's DataSpec, this carries no position or length, so a source always reads from
 * the start.
 */
public final class DataSpec {

  /** The server may send the data gzip-encoded. */
  public static final int FLAG_ALLOW_GZIP = 1;

  public final Uri uri;
  public final int flags;

  public DataSpec(Uri uri, int flags) {
    this.uri = uri;
    this.flags = flags;
  }
}
