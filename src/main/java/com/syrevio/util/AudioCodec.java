package com.syrevio.util;

import java.nio.ByteBuffer;

/**
 * Decodes the device's audio frames to 16-bit little-endian PCM: 1280 G.711 mu-law, 1281 G.711
 * A-law, 1279 PCM as it is.
 */
public class AudioCodec {
	public static final int PCM = 1279;
	public static final int G711_ULAW = 1280;
	public static final int G711_ALAW = 1281;

	/**
	 * Decodes the remaining bytes of in into out from index 0 and returns the number of PCM bytes
	 * written (0 for an unknown codec).
	 */
	public static int decode(int codecId, ByteBuffer in, ByteBuffer out) {
		int n = in.remaining(), start = in.position();
		if (codecId == PCM) {
			n = Math.min(n, out.capacity());
			for (int i = 0; i < n; i++) {
				out.put(i, in.get(start + i));
			}
			return n;
		}
		if (codecId != G711_ULAW && codecId != G711_ALAW) {
			return 0;
		}
		n = Math.min(n, out.capacity() / 2);
		for (int i = 0; i < n; i++) {
			int code = in.get(start + i) & 0xFF;
			int sample = codecId == G711_ULAW ? ulaw(code) : alaw(code);
			out.put(2 * i, (byte) sample);
			out.put(2 * i + 1, (byte) (sample >> 8));
		}
		return n * 2;
	}

	static int ulaw(int code) {
		code = ~code & 0xFF;
		int magnitude = ((((code & 0x0F) << 3) + 0x84) << ((code >> 4) & 7)) - 0x84;
		return (code & 0x80) != 0 ? -magnitude : magnitude;
	}

	public static int alaw(int code) {
		code ^= 0x55;
		int exponent = (code >> 4) & 7;
		int magnitude = ((code & 0x0F) << 4) + 8;
		if (exponent != 0) {
			magnitude = (magnitude + 0x100) << (exponent - 1);
		}
		return (code & 0x80) != 0 ? magnitude : -magnitude;
	}
}
