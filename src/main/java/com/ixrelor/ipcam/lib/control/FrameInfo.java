package com.ixrelor.ipcam.lib.control;

import com.p2p.pppp_api.AVFrameHead;

/**
 * The frame head fields of one video frame.
 */
public class FrameInfo {
	public int codecId;
	public boolean keyFrame;
	/** Microseconds, as AVFrameHead.getTimeStamp gives it. */
	public long timeStamp;
	/** Live: the device status word; SD playback: the packed recording date. */
	public int timeClock;
	public byte sdStatus;
	/** Cloud playback position; the cloud path (SetCustomDecVideoData) hands none, so it stays 0. */
	public long cloudTimestamp;

	public void update(AVFrameHead head) {
		codecId = head.getCodecID();
		keyFrame = (head.getFlag() & 1) != 0;
		timeStamp = head.getTimeStamp();
		timeClock = head.getTimeClock();
		sdStatus = head.getSdStatus();
	}
}
