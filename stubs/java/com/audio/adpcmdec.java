package com.audio;

import java.nio.ByteBuffer;

/**
 * Stand-in for the vendor's native ADPCM decoder (written from its callers): IMA ADPCM, two
 * samples per byte, low nibble first, the state carried from frame to frame. Output is 16-bit
 * little-endian PCM in out from index 0; returns the number of bytes written.
 */
public class adpcmdec {
    static final int[] INDEX = { -1, -1, -1, -1, 2, 4, 6, 8 };
    static final int[] STEP = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371,
            408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
            2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493,
            10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };

    int predictor, index;

    int decodeNibble(int code) {
        int step = STEP[index], diff = step >> 3;
        if ((code & 4) != 0) diff += step;
        if ((code & 2) != 0) diff += step >> 1;
        if ((code & 1) != 0) diff += step >> 2;
        predictor = Math.max(-32768, Math.min(32767, predictor + ((code & 8) != 0 ? -diff : diff)));
        index = Math.max(0, Math.min(88, index + INDEX[code & 7]));
        return predictor;
    }

    public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
        int n = Math.min(in.remaining(), out.capacity() / 4), start = in.position(), o = 0;
        for (int i = 0; i < n; i++) {
            int b = in.get(start + i);
            for (int code : new int[] { b & 0xF, (b >> 4) & 0xF }) {
                int s = decodeNibble(code);
                out.put(o++, (byte) s);
                out.put(o++, (byte) (s >> 8));
            }
        }
        return o;
    }
}
