package com.audio;

import java.nio.ByteBuffer;

/**
 * Stand-in for the vendor's native "JunJia" ADPCM codec (written from its callers), taken as IMA
 * ADPCM like adpcmdec; EncodeOneFrame packs 16-bit little-endian PCM into nibbles, low first.
 */
public class junjiadpcmdec extends adpcmdec {
    private final adpcmdec encoderState = new adpcmdec();

    public int EncodeOneFrame(ByteBuffer pcm, ByteBuffer out) {
        int n = Math.min(pcm.remaining() / 4, out.capacity()), start = pcm.position();
        for (int i = 0; i < n; i++) {
            int b = 0;
            for (int half = 0; half < 2; half++) {
                int p = start + 4 * i + 2 * half;
                int diff = (short) ((pcm.get(p) & 0xFF) | pcm.get(p + 1) << 8) - encoderState.predictor;
                int step = STEP[encoderState.index], code = diff < 0 ? 8 : 0;
                diff = Math.abs(diff);
                for (int bit = 4; bit > 0; bit >>= 1, step >>= 1) {
                    if (diff >= step) {
                        code |= bit;
                        diff -= step;
                    }
                }
                encoderState.decodeNibble(code);
                b |= code << (4 * half);
            }
            out.put(i, (byte) b);
        }
        return n;
    }
}
