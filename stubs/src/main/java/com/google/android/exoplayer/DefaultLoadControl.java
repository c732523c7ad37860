/* Stand-in for the exoplayer library's DefaultLoadControl: the stand-in buffers no samples, so it only holds the allocator. */
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.Allocator;

public final class DefaultLoadControl {

  /**
   * Ignores the allocator, unlike exoplayer's, which uses it to buffer media.
   */
  public DefaultLoadControl(Allocator allocator) {
  }
}
