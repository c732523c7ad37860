/* Stand-in for the exoplayer library's Allocator: the buffer memory of the sample sources (nothing is buffered here). */
package com.google.android.exoplayer.upstream;

/**
 * Empty, unlike the library's interface, which allocates and releases buffer memory.
 */
public interface Allocator {
}
