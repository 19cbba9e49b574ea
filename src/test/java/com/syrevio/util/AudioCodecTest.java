package com.syrevio.util;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCodecTest {

    private static short[] decode(int codec, int... codes) {
        ByteBuffer in = ByteBuffer.allocateDirect(codes.length);
        for (int c : codes) {
            in.put((byte) c);
        }
        in.rewind();
        ByteBuffer out = ByteBuffer.allocateDirect(codes.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        int n = AudioCodec.decode(codec, in, out);
        short[] pcm = new short[n / 2];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = out.getShort(2 * i);
        }
        return pcm;
    }

    @Test
    public void g711DecodesToLittleEndianPcmAndUnknownCodecsToNothing() {
        // mu-law (1280): 0xFF and 0x7F are the two zeros, 0x80 / 0x00 the loudest.
        short[] mu = decode(AudioCodec.G711_ULAW, 0xFF, 0x80, 0x00, 0xF0);
        assertEquals(0, mu[0]);
        assertEquals(32124, mu[1]);
        assertEquals(-32124, mu[2]);
        assertEquals(120, mu[3]);
        // A-law (1281): 0xD5 is the smallest positive step, 0xAA the loudest.
        short[] a = decode(AudioCodec.G711_ALAW, 0xD5, 0x55, 0xAA);
        assertEquals(8, a[0]);
        assertEquals(-8, a[1]);
        assertEquals(32256, a[2]);
        // PCM (1279) is copied as it is; an unknown codec gives no samples.
        assertEquals(0x0201, decode(AudioCodec.PCM, 0x01, 0x02)[0]);
        assertEquals(0, decode(1282, 0x01, 0x02).length);
    }
}
