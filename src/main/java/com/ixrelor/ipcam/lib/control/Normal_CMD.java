/*
 * Holds an io-control type code and its payload buffer; IpCamManager.sendIOCmd reads both through
 * the getters and repacks them into a SkyNet_CMD.
 */
package com.ixrelor.ipcam.lib.control;

import java.nio.ByteBuffer;

public class Normal_CMD extends Base_CMD {
	public int ioType = 0;
	public ByteBuffer ioCtrlBuf = null;

	public Normal_CMD(int ioType, ByteBuffer ioCtrlBuf) {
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
