package com.audio;

import java.nio.ByteBuffer;

/**
 * Stand-in for the vendor's native AMR decoder (written from its callers): no AMR decoding here,
 * every frame decodes to no samples (silence).
 */
public class amrwbdec {
    public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
        return 0;
    }

    public void Cleanup() {
    }
}
