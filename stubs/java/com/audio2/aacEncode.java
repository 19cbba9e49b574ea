package com.audio2;

import java.nio.ByteBuffer;

/**
 * Stand-in for the vendor's native AAC encoder (written from its callers): no AAC encoding here,
 * every frame encodes to no bytes.
 */
public class aacEncode {
    public static aacEncode create(int channels, int sampleRate, int bitRate) {
        return new aacEncode();
    }

    public int encode(ByteBuffer pcm, int length, ByteBuffer out) {
        return 0;
    }

    public void release() {
    }
}
