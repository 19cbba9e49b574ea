package com.ixrelor.ipcam.lib.control;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class BufferUtils {
	/**
	 * Reads a fixed-size text field of len bytes at the absolute offset; the text ends at the first
	 * NUL byte. The buffer's position is left as it was.
	 */
	public static String readString(ByteBuffer buffer, int offset, int len) {
		int end = 0;
		while (end < len && buffer.get(offset + end) != 0) {
			end++;
		}
		byte[] text = new byte[end];
		for (int i = 0; i < end; i++) {
			text[i] = buffer.get(offset + i);
		}
		return new String(text, StandardCharsets.US_ASCII);
	}
}
