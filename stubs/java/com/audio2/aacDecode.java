package com.audio2;

import java.nio.ByteBuffer;

/**
 * Stand-in for the vendor's native AAC decoder (written from its callers): no AAC decoding here,
 * every frame decodes to no samples (silence).
 */
public class aacDecode {
    public static aacDecode create(int channels, int sampleRate) {
        return new aacDecode();
    }

    public int decode(ByteBuffer in, int length, ByteBuffer out) {
        return 0;
    }

    public void release() {
    }
}
