package app.camera;

import app.data.DeviceConfig;
import com.bravetec.camv.ui.push.entity.PlayNode;

/**
 * One camera as the lists of the app hold it (NewMultiViewActivity.cameraList, the repeater
 * lists): its P2P uid and password, its name and product type, its node in the cloud account, and
 * its state. The screens fill and read these fields directly.
 */
public class CameraInfo {
	// the device and its credentials
	public String uid;
	public String did;
	public String umid;
	public String password;
	public String pw;
	public String user;
	public String name;
	public String nickname;
	public String devName;
	public String productType;
	public String customParam;
	public DeviceConfig config;
	public String mainAccountId;

	// the node in the cloud account (DevItemInfo)
	public String nodeId;
	public String parentNodeId;
	public int nodeType;
	public int idType;
	public int port;
	public int vendorId;
	public String devUser;
	public String devId;
	public int devType;
	public int shareType;
	public String shareSource;
	public String shareSou;
	public String shareTo;
	public String extra;
	public String extraFlag;
	public String sharedFlag;
	public int chNum;
	public int groupFlag;
	/** A PlayNode built from the node. */
	public PlayNode playNode;

	// channel and stream numbers
	public int channel;
	public int channelId;
	public int channelNo;
	public int chId;
	public int chNo;
	public int devChNo;
	public int streamNo;
	public int devStreamNo;

	// state
	public int status;
	public int connectStatus;
	public int mask;
	public boolean isOnline;
	public boolean isAp;
	public boolean apMode;
	public boolean connectedWifi;
	public boolean sameWifi;
	public boolean soundOn;
	/** 1 when alarm push is on, 0 when off (AccountHelper.queryDeviceAlarm). */
	public int alarmEnabled;
	/** Cloud storage: 1 when bought, with its start and end time. */
	public int cloudState;
	public String startTime;
	public String endTime;
}
