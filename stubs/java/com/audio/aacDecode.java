package com.audio;

import java.nio.ByteBuffer;

/**
 * Stand-in for the vendor's native AAC decoder (written from its callers): no AAC decoding here,
 * every frame decodes to no samples (silence).
 */
public class aacDecode {
    public int DecodeOneFrame(ByteBuffer in, ByteBuffer out, int outCapacity) {
        return 0;
    }

    public void Cleanup() {
    }
}
