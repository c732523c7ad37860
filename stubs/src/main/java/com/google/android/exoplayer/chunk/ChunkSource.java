/* Stand-in for the exoplayer library's ChunkSource: provides the formats of a chunked stream. */
package com.google.android.exoplayer.chunk;

public interface ChunkSource {
}
