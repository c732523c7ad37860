/* Stand-in for the exoplayer library's manifest parser type: turns a loaded manifest into its model. */
package com.google.android.exoplayer.util;

import java.io.IOException;
import java.io.InputStream;

public interface ManifestParser<T> {

  /** Parses the stream loaded from connectionUrl; relative URLs resolve against it. */
  T parse(String connectionUrl, InputStream inputStream) throws IOException;
}
