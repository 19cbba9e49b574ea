package com.audio;

import com.syrevio.util.AudioCodec;

import java.nio.ByteBuffer;

/**
 * Stand-in for the vendor's native G.711 A-law codec (written from its callers): decodes the
 * remaining bytes of in to 16-bit little-endian PCM in out from index 0, and encodes such PCM.
 * Both return the number of bytes written.
 */
public class g711adec {
    public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
        return AudioCodec.decode(AudioCodec.G711_ALAW, in, out);
    }

    public int EncodeOneFrame(ByteBuffer pcm, ByteBuffer out) {
        int n = Math.min(pcm.remaining() / 2, out.capacity()), start = pcm.position();
        for (int i = 0; i < n; i++) {
            int s = (short) ((pcm.get(start + 2 * i) & 0xFF) | pcm.get(start + 2 * i + 1) << 8);
            int sign = s >= 0 ? 0x80 : 0, m = Math.min(s >= 0 ? s : -s - 1, 32767) >> 3, exp = 0;
            while (m >= 32 && exp < 7) {
                m >>= 1;
                exp++;
            }
            out.put(i, (byte) ((sign | exp << 4 | (exp == 0 ? m >> 1 : m & 0x0F)) ^ 0x55));
        }
        return n;
    }
}
