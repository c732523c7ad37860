/* Stand-in for the exoplayer library's MetadataParser: turns a metadata sample into its model. */
package com.google.android.exoplayer.metadata;

import com.google.android.exoplayer.ParserException;

public interface MetadataParser<T> {

  boolean canParse(String mimeType);

  T parse(byte[] data, int size) throws ParserException;
}
