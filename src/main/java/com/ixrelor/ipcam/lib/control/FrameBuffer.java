package com.ixrelor.ipcam.lib.control;

/**
 * One received video frame (data, length bytes) and, once decoded, its picture.
 */
public class FrameBuffer {
	public static final int MAX_FRAME = 393216;

	public final long createTime;
	public FrameInfo frameInfo = new FrameInfo();
	/** 0 free, 1 locked for filling, 2 filled. */
	public int state;
	public int length;
	public byte[] data = new byte[MAX_FRAME];
	public YUVData yuvData;

	public FrameBuffer(long createTime) {
		this.createTime = createTime;
	}

	public boolean isKeyFrame() {
		return frameInfo.keyFrame;
	}
}
