/*
 * Result record that P2P clients and IpCamManager put in a Message's obj; action_Type matches
 * Message.what and picks the IpCamInterFace callback. The three constructors fill different
 * subsets: connection and command results, the same plus product type, version and mask, or a
 * recording name and play state. Fields a constructor skips keep their declared defaults.
 */
package com.ixrelor.ipcam.lib.control;

// P2P的处理结果
public class P2p_Action_Response {
	public int action_Type = IpCamManager.Action_No;
	public String did = "";

	//连接结果
	public int ret_Connect = 0;
	//通用回调结果
	public int cmd_type = 0;
	//设备的类型
	public int product_type = -1;
	//发送出去回调
	public boolean ret_CmdOut = false;
	//收到指令回调
	public Ret_Cmd ret_CmdIn = null;
	//收到视频回调
	public YUVData ret_Video = null;

	public int version = -1;
	//录像的文件名
	public String rec_name = "";
	public int play_state = 0;
	public int mask = 1;
	
	
	public P2p_Action_Response(int action_type,String did,int ret_connect,int cmd_type,boolean ret_cmdout,Ret_Cmd ret_cmdin,YUVData ret_video){
		this.action_Type = action_type;
		this.did = did;
		this.ret_Connect = ret_connect;
		this.cmd_type = cmd_type;
		this.ret_CmdOut = ret_cmdout;
		this.ret_CmdIn = ret_cmdin;
		this.ret_Video = ret_video;
	}
	 
	public P2p_Action_Response(int action_type,String did,int ret_connect,int cmd_type,int product_type,boolean ret_cmdout,
			Ret_Cmd ret_cmdin,YUVData ret_video,int version,int mask){
		this.action_Type = action_type;
		this.did = did;
		this.ret_Connect = ret_connect;
		this.cmd_type = cmd_type;
		this.product_type = product_type;
		this.ret_CmdOut = ret_cmdout;
		this.ret_CmdIn = ret_cmdin;
		this.ret_Video = ret_video;
		this.version = version;
		this.mask = mask;
	}
	
	/**
	 * Used for recording and playback notices; the ret_* fields stay at their defaults of 0, false
	 * and null.
	 */
	public P2p_Action_Response(int action_type,String did,String rec_name,int play_state){
		this.action_Type = action_type;
		this.did = did;
		this.rec_name = rec_name;
		this.play_state = play_state;
	}
}
