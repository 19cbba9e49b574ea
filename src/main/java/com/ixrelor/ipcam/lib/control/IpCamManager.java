/*
 * Keeps one P2P client per device id in a map: initP2PApi creates it, unInit and unInitAll remove
 * it, and nearly every other method looks the client up by id and forwards the call, mostly only
 * when it is a SkyNetP2pClient. Clients are built with the shared m_Handler, and their results
 * arrive as Messages whose what is an Action_* code; the handler unwraps obj and calls the
 * matching method of the listener set by setIpCamInterFace. When no client exists, connect,
 * disConnect and ReFreshConnectStatue post a failure response themselves. A caller runs initP2P,
 * getInstance, setIpCamInterFace and initP2PApi before connect and the media calls.
 */
package com.ixrelor.ipcam.lib.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ixrelor.ipcam.lib.view.CameraOpenGLView.ResultCallback;
import com.selnovo.iot.SkyNetAPI;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map.Entry;

public class IpCamManager {
	/**
	 * Connection status codes; getConnectStatus returns 0, the DEV_DISCONNECT value, when no
	 * client is registered for the id.
	 */
	public static final int DEV_DISCONNECT = 0;
	public static final int DEV_CONNECTING = 1;
	public static final int DEV_CONNECTED = 2;
	public static final int DEV_INVALID_PWD = 3;
	public static final int DEV_NOCONNECT = -1;

	/**
	 * Action codes double as the Message.what values m_Handler switches on and as
	 * P2p_Action_Response.action_Type, whose default is Action_No.
	 */
	public static final int Action_No = -1;
	public static final int Action_LanSearch = 0;
	public static final int Action_Connect = 1;
	public static final int Action_DisConnect = 2;
	public static final int Action_CmdOut = 3;
	public static final int Action_CmdIn = 4;
	public static final int Action_Video = 5;
	public static final int Action_ETC = 10;
	public static final int Action_CheckOnLine = 100;

	public static final String Version = "20160425_1";
	public static final String AuthDate = "20180701";

	/**
	 * Static, so setDecInterface changes these for every client in the process at once.
	 */
	public static int m_CustomQueueSize = 10;
	public static boolean m_IsDecInterface = false;
	/**
	 * Read by LogManager.debug and LogManager.log to decide whether to log.
	 */
	public static boolean m_showDebug = false;
	public static boolean m_showLog = false;

	/**
	 * getP2PTypeByID returns this value, 2, for every id.
	 */
	public static final int P2P_Type_SKYNET = 2; // SkyNet

	private static IpCamManager m_Instance = null;
	/**
	 * Static and volatile with a default of 5000; the getter and setter below are synchronized on
	 * the manager instance, not on the class.
	 */
	private static volatile long CheckConnectTime = 5000;

	/**
	 * Keyed by device id, one client per id; initP2PApi reuses an existing entry instead of
	 * replacing it.
	 */
	private HashMap<String, Base_P2P_Api> m_Base_P2P_Apis = new HashMap<String, Base_P2P_Api>();
	private IpCamInterFace m_IpCamInterFace = null;

	private boolean _isDownload = false;
	private String _dlFile;

	/**
	 * Each case first checks m_IpCamInterFace, so a message delivered before setIpCamInterFace, or
	 * after the listener is set to null, is dropped without a callback.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Action_LanSearch: {
				if (m_IpCamInterFace != null) {
					// lanSerch always posts a list, possibly empty; a null obj still reaches the
					// listener as null.
					if (msg.obj != null) {
						m_IpCamInterFace.onLanSearch((ArrayList)msg.obj);
					} else {
						m_IpCamInterFace.onLanSearch(null);
					}
				}
			}
				break;
			case Action_Connect: {
				if (m_IpCamInterFace != null) {
					LogManager.error("ghconnect1", "!!! onConnect:");
					P2p_Action_Response recv_obj = (P2p_Action_Response) msg.obj;
					m_IpCamInterFace.onConnect(recv_obj);
					LogManager.error("ghconnect3", "!!! onConnect:");
				}
			}
				break;
			// Action_DisConnect messages, including the ones disConnect and ReFreshConnectStatue
			// post for an unknown id, reach no callback.
			case Action_DisConnect: {

			}
				break;
			case Action_CmdOut: {
				if (m_IpCamInterFace != null) {
					P2p_Action_Response recv_obj = (P2p_Action_Response) msg.obj;
					m_IpCamInterFace.onCmdOut(recv_obj);
				}
			}
				break;
			case Action_CmdIn: {
				if (m_IpCamInterFace != null) {
					P2p_Action_Response recv_obj = (P2p_Action_Response) msg.obj;
					m_IpCamInterFace.onCmdIn(recv_obj);
				}
			}
				break;
			case Action_Video: {
				if (m_IpCamInterFace != null) {
					P2p_Action_Response recv_obj = (P2p_Action_Response) msg.obj;
					m_IpCamInterFace.onVideo(recv_obj);
				}
			}
				break;
			case Action_ETC: {
				if (m_IpCamInterFace != null) {
					// Unlike the response cases, obj here is a P2p_Action_ETC whose did, action
					// and object become three separate arguments.
					P2p_Action_ETC recv_obj = (P2p_Action_ETC) msg.obj;
					m_IpCamInterFace.onActionFinish(recv_obj.did,
							recv_obj.action, recv_obj.object);
				}
			}
				break;
			case Action_CheckOnLine: {
				if (m_IpCamInterFace != null) {
					P2p_Action_Response recv_obj = (P2p_Action_Response) msg.obj;
					m_IpCamInterFace.onCheckOnLine(recv_obj);
				}
			}
				break;
			}
		}
	};

	/**
	 * Static SDK setup and teardown; neither touches the client map, so clients registered earlier
	 * stay in it.
	 */
	public static void initP2P() {
		// SkyNet initialize
		SkyNetP2pClient.initSdk();
	}

	public static void deInitP2P() {
		// SkyNet deInitialize
		SkyNetP2pClient.deInitSdk();
	}

	/**
	 * Only true makes an SDK call; false does nothing and so cannot reverse an earlier true.
	 * setForceRealy follows the same pattern.
	 */
	public static void setChinaMobile(boolean isChinaMobile) {
		// SkyNet
		if (isChinaMobile) {
			SkyNetAPI.notReuseLocalPort();
		}
	}

	public static void setForceRealy(boolean Realy) {
		// SkyNet
		if (Realy) {
			SkyNetAPI.forceRelay();
		}
	}

	/**
	 * Reads the discovery buffer filled by SkyNetAPI and stores one LanSearchData per uuid in
	 * results. Each record is 112 bytes: a 4-byte little-endian int, a 28-byte uuid, a 16-byte ip
	 * and a 64-byte type, so record i starts at byte 112 * i and the 4096-byte buffer holds at
	 * most 36 full records. recvCount is taken as the record count, and a duplicate uuid keeps its
	 * last record.
	 */
	private void getDiscoveryResult(HashMap<String, LanSearchData> results) {
		// read all of the devices discovered
		int max = 64 * 64;
		byte[] buf = new byte[max];
		int recvCount = SkyNetAPI.readDiscovery(buf, max);

		ByteBuffer bb = ByteBuffer.wrap(buf);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < recvCount; i++) {
			int time = bb.getInt();
			String timehex = Integer.toHexString(time);

			// getInt has already moved past the 4-byte int, so start is the uuid offset, e.g. 4
			// for the first record and 116 for the second.
			int start = bb.position();
			LanSearchData lsd = new LanSearchData();
			lsd.uuid = BufferUtils.readString(bb, start, 28);
			start += 28;

			// ip addr
			lsd.ip = BufferUtils.readString(bb, start, 16);
			start += 16;

			// type
			lsd.type = BufferUtils.readString(bb, start, 64);
			start += 64;
			// start is advanced by hand and written back, so the next getInt begins at the next
			// record whatever readString does to the position.
			bb.position(start);
			results.put(lsd.uuid, lsd);
		}
	}

	/**
	 * Lazily creates the single manager on first call and returns that same one afterwards.
	 */
	public static IpCamManager getInstance() {
		if (m_Instance == null) {
			m_Instance = new IpCamManager();
			return m_Instance;
		}
		return m_Instance;
	}

	public void ClearCache(String did) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null && api instanceof SkyNetP2pClient) {
			((SkyNetP2pClient) api).ClearCache();
		}
	}

	/**
	 * Asks the client to rebuild its record file name; an unknown id is a no-op.
	 */
	public void ClearQuery(String did) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			((SkyNetP2pClient) api).buildRecordFileName();
		}
	}

	public long GetDownLoadTimestamp(String did) {
		Base_P2P_Api api = getP2pApi(did);
		if (api == null) {
			return 0;
		} else {
			return api.GetDownLoadTimestamp();
		}
	}

	public int GetReadPlayMode(String did) { // 获取手机接收到摄像机发送到的数据
												// -1表示失败
		Base_P2P_Api api = getP2pApi(did);
		if (api != null && api instanceof SkyNetP2pClient) {
			// -1 is also returned when the id is unknown or the client is not a SkyNetP2pClient.
			return ((SkyNetP2pClient) api).getReadDataType(m_Handler);
		}
		return -1;
	}

	public void InitDecAudioData(String did, int sample, int audioChannels,
			int frameSize) {
		if (getP2pApi(did) != null) {
			((SkyNetP2pClient) getP2pApi(did)).initAudioTrack(sample,
					audioChannels, frameSize);
		}
	}

	public boolean IsSpeak(String did) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null && api instanceof SkyNetP2pClient) {
			return ((SkyNetP2pClient) api).isSpeaking();
		}
		return false;
	}

	/**
	 * With a client this bumps its decoded counter; without one it posts an Action_DisConnect
	 * response, which m_Handler consumes without a callback.
	 */
	public void ReFreshConnectStatue(String did) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			((SkyNetP2pClient) api).incrementDecodedCount();
		} else {
			P2p_Action_Response p2p_Action_Response = new P2p_Action_Response(
					Action_DisConnect, did, 0, 0, false, null, null);
			Message msg = new Message();
			msg.what = p2p_Action_Response.action_Type;
			msg.obj = p2p_Action_Response;
			m_Handler.sendMessage(msg);
		}
	}

	public void ReSetSleepConnect(String did, boolean on_off) {
		Base_P2P_Api api = m_Base_P2P_Apis.get(did);
		if (api != null) {
			((SkyNetP2pClient) api).setSleepConnect(on_off);
		}
	}

	public void ReadPlayMode(String did, int mode) { // 设置接收摄像头数据
		Base_P2P_Api api = getP2pApi(did);
		if (api != null && api instanceof SkyNetP2pClient) {
			((SkyNetP2pClient) api).setReadDataType(m_Handler, mode);
		}
	}

	public void ReleaseDecAudioData(String did) {
		if (getP2pApi(did) != null) {
			((SkyNetP2pClient) getP2pApi(did)).stopPlayback();
		}
	}

	public void SetCustomDecAudioData(String did, ByteBuffer buffer) {
		if (getP2pApi(did) != null) {
			((SkyNetP2pClient) getP2pApi(did)).offerPlaybackBuffer(buffer);
		}
	}

	public void SetCustomDecVideoData(String did, byte[] yuv, int width,
			int height) {
		if (getP2pApi(did) != null) {
			getP2pApi(did).SetCustomDecVideoData(yuv, width, height);
		}
	}

	public void SetIdRegion(String did, int region) {
		Base_P2P_Api api = m_Base_P2P_Apis.get(did);
		if (api != null) {
			((SkyNetP2pClient) api).setIdRegion(region);
		}
	}

	public void StopCloudAudio(String did) {
		if (getP2pApi(did) != null) {
			((SkyNetP2pClient) getP2pApi(did)).stopRecControl();
		}
	}

	/**
	 * Only changes the stored password and reports whether a client exists; connect overwrites
	 * base_pw with its own argument before connecting.
	 */
	public boolean changePW(String did, String pw) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			api.base_pw = pw;
			return true;
		}
		return false;
	}

	/**
	 * Stores pw and then starts the connect; for an unknown id it posts an Action_Connect response
	 * with ret_Connect 0, so the listener still gets onConnect for that id.
	 */
	public synchronized void connect(String did, String pw) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			((SkyNetP2pClient) api).base_pw  = pw;
			((SkyNetP2pClient) api).connect();
		} else {
			P2p_Action_Response p2p_Action_Response = new P2p_Action_Response(
					Action_Connect, did, 0, 0, false, null, null);

			Message msg = new Message();
			msg.what = p2p_Action_Response.action_Type;
			msg.obj = p2p_Action_Response;
			m_Handler.sendMessage(msg);
		}
	}

	public synchronized void connectmode(String did, int cm) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			((SkyNetP2pClient) api).connect_mode = cm;
		}
	}

	/**
	 * Disconnects but leaves the client in the map; removal happens in unInit and unInitAll.
	 */
	public void disConnect(String did) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			((SkyNetP2pClient) api).disConnect();
		} else {
			P2p_Action_Response p2p_Action_Response = new P2p_Action_Response(
					Action_DisConnect, did, 0, 0, false, null, null);
			Message msg = new Message();
			msg.what = p2p_Action_Response.action_Type;
			msg.obj = p2p_Action_Response;
			m_Handler.sendMessage(msg);
		}

	}

	public synchronized long getCheckConnectTime() {
		return CheckConnectTime;
	}

	/**
	 * -1 for a null or empty id and for an unknown id.
	 */
	public int getConnectMode(String did) {
		if (did != null && !did.isEmpty()) {
			Base_P2P_Api api = getP2pApi(did);
			if (api != null)
				return ((SkyNetP2pClient) api).getConnectMode();
		}
		return -1;
	}

	public int getConnectSession(String did) {
		Base_P2P_Api api = getP2pApi(did);
		if (api == null) {
			// -9999 marks an unknown id.
			return -9999;
		}

		return ((SkyNetP2pClient)api).getHandle();
	}

	public int getConnectStatus(String did) {
		Base_P2P_Api api = getP2pApi(did);
		if (api == null)
			return 0;
		else
			return api.getConnectStatus();
	}

	public YUVData getCustomDecYUVData(String did) {
		Base_P2P_Api api = getP2pApi(did);
		return api == null ? null : api.getCustomYuvData();
	}

	public DeviceInfo getDevInfo(String did) {
		Base_P2P_Api api = getP2pApi(did);
		if (api == null)
			return null;
		// Each call with a SkyNet client returns a new DeviceInfo; no field is filled here.
		if (api instanceof SkyNetP2pClient)
			return new DeviceInfo();


		return null;
	}

	public int getP2PTypeByID(String did) {
		return 2; // Device type is always SkyNet
	}

	/**
	 * Returns the live map, so changes a caller makes to it change which clients the manager
	 * finds.
	 */
	public HashMap<String, Base_P2P_Api> getP2PApis() {
		return m_Base_P2P_Apis;
	}

	public Base_P2P_Api getP2pApi(String did) {
		if(did == null) {
			return null;
		}

		return m_Base_P2P_Apis.get(did);
	}

	/**
	 * Copies the ids into a new list in HashMap iteration order, which is unspecified.
	 */
	public ArrayList<String> getP2pDids() {
		ArrayList<String> rel = new ArrayList<String>();
		if (null != m_Base_P2P_Apis) {
			for (Entry<String, Base_P2P_Api> entry : m_Base_P2P_Apis.entrySet()) {
				rel.add(entry.getKey());
			}
		}
		return rel;
	}

	public Calendar getRecStartTime(String did) {
		// When no client exists, the result is the current time from Calendar.getInstance.
		Calendar calender = Calendar.getInstance();
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			calender = api.getRecStartTime();
		}
		return calender;
	}

	public String get_dlFile() {
		return _dlFile;
	}

	/**
	 * Idempotent per id: a second call returns the existing client and ignores pwd, so a new
	 * password needs changePW or connect.
	 */
	public Base_P2P_Api initP2PApi(String did, String pwd) {
		Base_P2P_Api do_p2p_api = m_Base_P2P_Apis.get(did);
		if (do_p2p_api == null) {
				do_p2p_api = new SkyNetP2pClient(did, pwd, m_Handler);
			m_Base_P2P_Apis.put(did, do_p2p_api);
		}
		return do_p2p_api;
	}

	public boolean isStartRec(String did) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			return api.isStartRec();
		}
		return false;
	}

	public boolean isStopRec(String did) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			return api.isStopRec();
		}
		return false;
	}

	/**
	 * Discovery runs only when connectWay is 2 on API 16 or later; otherwise an empty list is
	 * posted at once. The thread initializes the SDK, lets discovery run for 4 seconds, reads the
	 * results and posts them as Action_LanSearch; an interrupt during the sleep posts nothing.
	 */
	public void lanSerch(Activity activity, int connectWay) {
		final ArrayList<LanSearchData> rel = new ArrayList<LanSearchData>();
		if (connectWay == 2 && android.os.Build.VERSION.SDK_INT >= 16) {
			new Thread() {
				public void run() {
					try {
						HashMap<String, LanSearchData> results = new HashMap<String, LanSearchData>();
						SkyNetAPI.init();
						final String verInfo = SkyNetAPI.getVer();

						SkyNetAPI.startDiscovery();
						// give devices time to answer the discovery
						Thread.sleep(4000);

						SkyNetAPI.stopDiscovery();
						getDiscoveryResult(results);

						// Map values go into rel, so each uuid appears once and the order is
						// unspecified.
						for (Entry<String, LanSearchData> entry : results.entrySet()) {
							rel.add(entry.getValue());
						}

						Message msg = new Message();
						msg.what = Action_LanSearch;
						msg.obj = rel;
						m_Handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			Message msg = new Message();
			msg.what = Action_LanSearch;
			msg.obj = rel;
			m_Handler.sendMessage(msg);
		}
	}

	public void listen(String did, boolean listen) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				((SkyNetP2pClient) api).setAudioRead(listen);
			}
		}
	}

	public void listenPlayBack(String did, boolean is_listen, int channel) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				((SkyNetP2pClient) api).setPlaybackAudio(is_listen);
			}
		}
	}

	public void readPlayBack(String did, boolean on_off, int channel) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				LogManager.error("readPlayBack", "--- channel: " + channel);
				((SkyNetP2pClient) api).startReadPlaybackChannel(on_off,
						m_Handler, channel);
			}
		}
	}

	public void readVideo(String did, int read_rate, boolean is_read) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				((SkyNetP2pClient) api).setVideoDecode(is_read, m_Handler);
			}
		}
	}

	/**
	 * Forwards the command unchanged; sendIOCmd is the path that repacks a Normal_CMD into a
	 * SkyNet_CMD.
	 */
	@Deprecated
	public boolean sendCmd(CMD_Head cmd_head) {
		if (cmd_head != null) {
			Base_P2P_Api api = getP2pApi(cmd_head.getDid());
			if (api != null) {
				return api.sendCmd(cmd_head);
			}
		}
		return false;
	}

	/**
	 * Returns false for a null head, an unknown id, a non-SkyNet client or a head without a
	 * Normal_CMD; otherwise the io type and buffer are rewrapped in a SkyNet_CMD under the same
	 * id.
	 */
	public boolean sendIOCmd(CMD_Head cmd_head) {
		if (cmd_head != null) {
			Base_P2P_Api api = getP2pApi(cmd_head.getDid());
			if (api != null) {
				if (api instanceof SkyNetP2pClient) {
					Normal_CMD cmd = cmd_head.getNormalCMD();
					if (cmd != null) {
						CMD_Head new_cmd_head = new CMD_Head(
								cmd_head.getDid(),
								new SkyNet_CMD(cmd.getIoType(), cmd
										.getIoCtrlBuf()));
						return api.sendCmd(new_cmd_head);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Writes only when the value differs; the field is static, so every caller sees the change.
	 */
	public synchronized void setCheckConnectTime(long mTime) {
		if (CheckConnectTime != mTime) {
			CheckConnectTime = mTime;
		}
	}

	public void setDebug(boolean on_off) {
		m_showDebug = on_off;
	}

	/**
	 * Both values are static and apply process-wide.
	 */
	public void setDecInterface(boolean decIn, int decInQueue) {
		m_IsDecInterface = decIn;
		m_CustomQueueSize = decInQueue;

	}

	public boolean setDownloadRec(String did, boolean force_flush) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				return ((SkyNetP2pClient) api).setDownloadRec(force_flush);
			}
		}
		return false;
	}

	public void setFrameTimerListener(String did, ResultCallback call_back) {
		// A null or empty id and a null callback are ignored silently.
		if (did == null || did.isEmpty())
			return;
		if (call_back == null)
			return;
		Base_P2P_Api api = getP2pApi(did);
		if (api != null)
			api.setFrameTimerListener(call_back);
	}

	public void setG711(String did, boolean Ulow) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			api.setG711(Ulow);
		}
	}

	public void setIpCamInterFace(IpCamInterFace ipCamInterFace) {
		m_IpCamInterFace = ipCamInterFace;
	}

	public synchronized void setQueryStatusTime(String did, long times) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			api.setQueryStatusTime(times);
		}
	}

	public void setShowLog(boolean on_off) {
		m_showLog = on_off;
	}

	/**
	 * Acts only for a SkyNet client; name and pwd are encoded with the platform default charset
	 * and packed by parseContent into a 96-byte little-endian buffer, and put throws
	 * BufferOverflowException if the packed content is longer.
	 */
	public void setWifi(String did, String name, String pwd) {
		if (getP2pApi(did) instanceof SkyNetP2pClient) {
			ByteBuffer buf = ByteBuffer.allocate(96);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			buf.put(AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq_SkyNet.parseContent(
					name.getBytes(), pwd.getBytes()));
			// put leaves the position after the written bytes; rewinding to 0 lets the sender read
			// the buffer from its start.
			buf.position(0);
			int ioType = 834; // IOTYPE_USER_IPCAM_SETWIFI_REQ
			sendCmd(new CMD_Head(did, new SkyNet_CMD(ioType, buf)));
		}
	}

	public void speak(String did, boolean speak) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				((SkyNetP2pClient) api).setSpeaking(speak);
			}
		}
	}

	/**
	 * Each start method returns false for an unknown id or a non-SkyNet client, otherwise the
	 * client's own result.
	 */
	public boolean startCutDownload(String did, final String recFileName) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				return ((SkyNetP2pClient) api).startCutDownloadNow(recFileName);
			}
		}
		return false;
	}

	public boolean startDownload(String did, final String recFileName) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				return ((SkyNetP2pClient) api).startDownloadNow(recFileName);
			}
		}
		return false;
	}

	public boolean startRec(String did, final String recFileName) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				return ((SkyNetP2pClient) api).startRecNow(recFileName);
			}
		}
		return false;
	}

	/**
	 * Resets the client's isFirstCutFrame flag before stopping the cut download.
	 */
	public void stopCutDownload(String did) {
		LogManager.error("startCutDownload", "11");
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				((SkyNetP2pClient) api).isFirstCutFrame = true;
				((SkyNetP2pClient) api).stopCutDownloadNow();
			}
		}
		LogManager.error("startCutDownload", "22");
	}

	public void stopDownload(String did) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				((SkyNetP2pClient) api).stopDownloadNow();
			}
		}
	}

	/**
	 * Unlike stopRecNow, this reports the client's result; an unknown id gives false.
	 */
	public boolean stopRec(String did) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			return api.stopRec();
		}
		return false;
	}

	public void stopRecNow(String did) {
		LogManager.error("stopRecNow", "11");
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			api.stopRecNow();
		}
		LogManager.error("stopRecNow", "22");
	}

	/**
	 * Calls uninit on the client and drops it from the map; an unknown or null id is a no-op.
	 */
	public void unInit(String did) {
		if (m_Base_P2P_Apis != null) {
			Base_P2P_Api api = getP2pApi(did);
			if (api != null) {
				api.uninit();
				m_Base_P2P_Apis.remove(did);
			}
		}
	}

	/**
	 * Each client is disconnected, not uninit'ed, before the whole map is cleared.
	 */
	public void unInitAll() {
		LogManager.error("IPCampManager", "+++ unInitAll");
		if (m_Base_P2P_Apis != null) {
			for (Entry<String, Base_P2P_Api> entry : m_Base_P2P_Apis
					.entrySet()) {
				String did_old = entry.getKey();
				Base_P2P_Api api_old = entry.getValue();
				((SkyNetP2pClient) api_old).disConnect();
			}
			m_Base_P2P_Apis.clear();
		}
		LogManager.error("IPCampManager", "--- unInitAll");
	}

	/**
	 * This overload and the read_rate one both call setVideoDecode; the readRate overload below is
	 * the one that uses setVideoDecodeStream.
	 */
	public void readVideo(String did, boolean is_read) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				((SkyNetP2pClient) api).setVideoDecode(is_read, m_Handler);
			}
		}
	}

	/**
	 * Starts or stops playback reading with no channel, unlike the three-argument readPlayBack,
	 * which passes channel to startReadPlaybackChannel.
	 */
	public void readPlayBack(String did, boolean is_read) {
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				((SkyNetP2pClient) api).startReadPlayback(is_read, m_Handler);
			}
		}
	}

	/**
	 * Passes readRate and m_Handler to setVideoDecodeStream.
	 */
	public void readVideo(String did, boolean is_read, int readRate) {
		System.out.println("m_IsSearch 回放1.1: " + is_read);
		Base_P2P_Api api = getP2pApi(did);
		if (api != null) {
			if (api instanceof SkyNetP2pClient) {
				System.out.println("m_IsSearch 回放1.2: " + is_read);
				((SkyNetP2pClient) api).setVideoDecodeStream(is_read,
						m_Handler, readRate);
			}
		}
	}
}
