/* Stand-in for the exoplayer library's HlsPlaylistParser: master and media playlists. */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.util.ManifestParser;

import java.io.IOException;
import java.io.InputStream;

public final class HlsPlaylistParser implements ManifestParser<HlsPlaylist> {

  @Override
  public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
    throw new UnsupportedOperationException();
  }
}
