/* Stand-in for the exoplayer library's UriDataSource: a DataSource that reads from a URI. */
package com.google.android.exoplayer.upstream;

/**
 * Declares no getUri, unlike ExoPlayer's UriDataSource.
 */
public interface UriDataSource extends DataSource {
}
