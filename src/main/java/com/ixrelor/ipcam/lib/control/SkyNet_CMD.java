/*
 * Same io type and buffer pair as Normal_CMD, with package-private fields; sendIOCmd and setWifi
 * build it for SkyNet clients.
 */
package com.ixrelor.ipcam.lib.control;

import java.nio.ByteBuffer;

// SkyNet 协议的使用的Command
public class SkyNet_CMD extends Base_CMD {
	int ioType = 0;
	ByteBuffer ioCtrlBuf = null;

	public SkyNet_CMD(int ioType, ByteBuffer ioCtrlBuf) {
		this.ioType = ioType;
		this.ioCtrlBuf = ioCtrlBuf;
	}

	public ByteBuffer getIoCtrlBuf() {
		return ioCtrlBuf;
	}

	public int getIoType() {
		return ioType;
	}

}
