package com.ixrelor.ipcam.lib.control;

/**
 * A device message that is not a command answer (ioType 0x600), handed to onActionFinish.
 */
public class P2p_Action_ETC {
	public String did;
	public String action;
	public Object object;

	public P2p_Action_ETC(String did, String action, Object object) {
		this.did = did;
		this.action = action;
		this.object = object;
	}
}
