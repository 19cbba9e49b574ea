/*
 * Exposes one native method from the yuvjpeg library, which the static block loads; load failures
 * are only printed.
 */
package com.syrevio.util;

import java.nio.ByteBuffer;

public class JpegPic {
	static {
		try {
			System.loadLibrary("yuvjpeg");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("loadLibrary(yuvjpeg)," + e.getMessage());
		}
	}

	public static native int SnapJpegPic(ByteBuffer yuv, int w, int h, int quality, String path);
}
