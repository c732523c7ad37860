/* Stand-in for the exoplayer library's SampleSource: where a renderer's tracks come from. */
package com.google.android.exoplayer;

public interface SampleSource {
}
