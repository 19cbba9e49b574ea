package com.ixrelor.ipcam.lib.control;

/**
 * One command answer from the device: its ioType (first element) and its payload.
 */
public class Ret_Cmd {
	public int[] ioCtrlType;
	public byte[] data;

	public Ret_Cmd(int[] ioCtrlType, byte[] data) {
		this.ioCtrlType = ioCtrlType;
		this.data = data;
	}
}
