package com.amazon.mediaplayer.MimeSniffer;

import com.google.android.exoplayer.upstream.DataSource;

/**
 * The first bytes of the content to sniff, held in memory. Sniffers either read them as a
 * DataSource or look at the buffer directly.
 */
public interface SniffSource extends DataSource {
    /**
     * @return the number of valid bytes at the start of getBuffer()
     */
    int getBufferLength();

    /**
     * @return the whole buffer; only the first getBufferLength() bytes are content
     */
    byte[] getBuffer();
}
