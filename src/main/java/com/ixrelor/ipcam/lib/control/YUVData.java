package com.ixrelor.ipcam.lib.control;

import java.nio.ByteBuffer;

/**
 * One decoded picture: I420 (Y plane, then U, then V) in an array-backed buffer.
 */
public class YUVData {
	public ByteBuffer yuvbuffer;
	public int width;
	public int height;

	public YUVData(int width, int height) {
		this.width = width;
		this.height = height;
		this.yuvbuffer = ByteBuffer.allocate(width * height * 3 / 2);
	}
}
