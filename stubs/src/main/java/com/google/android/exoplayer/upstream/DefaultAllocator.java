/* Stand-in for the exoplayer library's DefaultAllocator: the stand-in buffers no samples, so it holds nothing. */
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {

  /**
   * Allocates nothing and ignores both sizes, unlike ExoPlayer, which pools buffers of
   * individualAllocationSize.
   */
  public DefaultAllocator(int individualAllocationSize, int initialAllocationCount) {
  }
}
