/* Stand-in for the exoplayer library's Id3Frame: one frame of an ID3v2 tag. */
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {

  /** The four-character frame id. */
  public final String id;

  protected Id3Frame(String id) {
    this.id = id;
  }
}
