/*
 * Shows the cameras attached to a repeater as a grid and keeps that grid in step with the
 * repeater's replies. onResume registers the activity as the IpCamManager callback and connects to
 * the repeater. Each connect callback that reports 2 for the repeater counts down mCheckCount, and
 * once the count is zero or below it sends command 0xD005 through addDevToRepeater. A 0xD006 reply
 * reaches parseDeviceInfoResponse, which rebuilds the static repeaterDevices list, sets each
 * entry's online status, re-arms the countdown and schedules makeStatusBarTranslucent to rebuild
 * the grid items and adapter. onPause unregisters and disconnects, so the cycle starts over on
 * every resume.
 */
package com.bravetec.camv.ui.repeater;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.base.BaseActivity_S;
import com.bravetec.camv.model.DeviceItem;
import com.bravetec.camv.ui.activity.DevSetActivity;
import com.bravetec.camv.ui.activity.DevTypeActivity;
import com.bravetec.camv.ui.activity.LiveViewActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.utils.AccessChecker;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.protocol.ByteUtils;
import app.data.DeviceConfig;
import app.prefs.PreferenceStore;
import app.camera.CameraInfo;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the IpCamInterFace callback for IpCamManager while resumed; of its callbacks only
 * onConnect and onCmdIn do any work.
 */
public class RepeaterDevListActivity extends BaseActivity_S implements IpCamInterFace
{
	/**
	 * Static list with one CameraInfo per repeater channel, cleared and refilled by
	 * parseDeviceInfoResponse. The index equals the channel id and the grid position, and both
	 * onActivityResult and the grid click handler rely on that.
	 */
	public static ArrayList<CameraInfo> repeaterDevices = new ArrayList<CameraInfo>();

	private String repeaterUid;
	private String repeaterPwd;
	private String repeaterName;
	private String repeaterParentNodeId;
	private String repeaterNodeId;

	private String productType = null;

	private AccessChecker clickThrottle = null;
	private IpCamManager camManager = null;
	private RelativeLayout noDeviceLayout = null;
	private RelativeLayout loadingLayout = null;

	private AppHelper sessionManager = null;

	/**
	 * Number of status-2 connect callbacks to let pass before re-sending 0xD005. It is reset to 0
	 * on resume and set to 2 or 15 after each parsed reply.
	 */
	private int mCheckCount = 0;
	/**
	 * Channel count from the last 0xD006 reply, clamped to the records present. It stays -1 until
	 * a reply arrives, and while it is -1 makeStatusBarTranslucent builds no items.
	 */
	private int repeaterChannelCount = -1;

	/**
	 * Current Wi-Fi SSID without quotes, or null when unknown; a device whose uid equals it is
	 * flagged connectedWifi.
	 */
	private String wifiSsid;
	private String loginType;

	private List<DeviceItem> gridItems = new ArrayList<DeviceItem>();
	private RepeaterGridAdapter gridAdapter;

	/**
	 * Toolbar Widgets...................................
	 */
	private TextView contentText;
	private ImageButton leftButton;
	private RelativeLayout leftButtonLayout;
	private RelativeLayout rightButtonLayout;
	private ImageButton rightButton;
	private ImageButton emptyButton;
	private GridView deviceGrid;
	RelativeLayout leftPanel = null;
	RelativeLayout rightPanel = null;
	private Bitmap thumbnail;

	private int gridHeight;
	private int screenWidth;
	private boolean redrawPending = true;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
			case R.id.bar_left_imgBtn:
			case R.id.rl_bar_left_imgBtn:
				finish();
				break;
			// Opens DevTypeActivity in repeater mode. Its result comes back to onActivityResult
			// with request code 0, which writes the new device into its channel slot.
			case R.id.btnEmp:
				Bundle emptyData = new Bundle();
				emptyData.putInt("addType", 0);
				emptyData.putBoolean("repeaterEnable", true);
				Intent emptyToAddIntent = new Intent();
				emptyToAddIntent.putExtras(emptyData);
				emptyToAddIntent.setClass(RepeaterDevListActivity.this, DevTypeActivity.class);
				startActivityForResult(emptyToAddIntent, 0);
				break;
			case R.id.btn_right:
			case R.id.rlBtnRight:
				// Acts only when clickThrottle.isAllowed() returns true; request code 4 has no
				// branch in this activity's onActivityResult.
				if (clickThrottle.isAllowed()) {
					NewMultiViewActivity.pendingFlag = true;
					Bundle set_data = new Bundle();
					set_data.putString("dev_uid", repeaterUid);
					set_data.putString("dev_pwd", repeaterPwd);
					set_data.putString("dev_nickname", repeaterName);
					set_data.putString("productType", productType);

					Intent set_n_intent = new Intent();
					set_n_intent.putExtras(set_data);
					set_n_intent.setClass(RepeaterDevListActivity.this, DevSetActivity.class);
					startActivityForResult(set_n_intent, 4);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * parseDeviceInfoResponse pushes per-device status changes through this listener.
	 */
	private RepeaterDevListActivity.StatusListener statusListener = new RepeaterDevListActivity.StatusListener() {

		@Override
		public void onRefresh()
		{
			// The flag is set right before it is tested, so every call rebuilds the grid.
			redrawPending = true;
			if (redrawPending) {
				redrawPending = false;
				makeStatusBarTranslucent();
			}

		}

		@Override
		public void onDeviceStatusChanged(String did, int status)
		{

			// Updates the items of the grid already on screen, since parseDeviceInfoResponse calls
			// this before its delayed rebuild runs. Every item with a matching uid is updated, and
			// the adapter is notified only when a status actually differs.
			if (did != null) {
				if (gridItems.size() > 0) {
					int size = gridItems.size() - 1;
					for (int j = 0; j <= size; j++) {
						if (did.equals(gridItems.get(j).getUid())) {
							if (gridItems.get(j).getStatus() != status) {
								gridItems.get(j).setStatus(status);
								gridAdapter.notifyDataSetChanged();
								System.out.println(",did:" + did);
							}
						}
					}
				}
			}

		}
	};

	/*
	 * Rebuilds the device grid from repeaterDevices
	 */
	private void makeStatusBarTranslucent()
	{
		// One channel gets one column; otherwise the grid gets half the channel count by integer
		// division, so 4 channels give 2 columns, 3 give 1 and the initial -1 gives 0.
		if (repeaterChannelCount == 1) {
			deviceGrid.setNumColumns(1);

		} else {
			deviceGrid.setNumColumns(repeaterChannelCount / 2);

		}

		// Whatever the count, the loading layout is hidden and the no-device layout shown on each
		// rebuild.
		loadingLayout.setVisibility(View.GONE);
		noDeviceLayout.setVisibility(View.VISIBLE);

		System.out.println("drawMyGrid mRepeaterChNum:" + repeaterChannelCount + ",m_RepeaterCameraListDatas2.SIZE:"
				+ repeaterDevices.size());

		// With no reply yet (count -1), gridItems keeps its old contents and only the adapter
		// below is recreated.
		if (repeaterChannelCount >= 0) {

			String sscPath = AppConstants.DCIM_PATH + "/Sample/Thumbnail/";
			gridItems.clear();

			// Walks repeaterDevices by channel index, which works because parseDeviceInfoResponse
			// adds exactly one entry per counted channel. The shared thumbnail field carries each
			// image choice into the item built below.
			for (int i = 0; i < repeaterChannelCount; i++) {
				CameraInfo camearListData = repeaterDevices.get(i);
				// An empty uid marks a free slot, shown with the repeater placeholder image.
				if (camearListData.uid.equals("")) {

					thumbnail = ((BitmapDrawable) getResources().getDrawable(R.drawable.repeater_image_item))
							.getBitmap();
				} else {
					// Snapshots are looked for as jpg files in a folder named after the uid under
					// the DCIM Sample/Thumbnail path; if none are found the default camera picture
					// is used.
					List<File> filesTF = TimeUtils.listFiles(new ArrayList<File>(), sscPath + camearListData.uid, "jpg");
					if (filesTF != null) {

						if (filesTF.size() == 0) {
							thumbnail = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_camera_pic_def))
									.getBitmap();
							System.out.println("tangf bitmap: " + thumbnail);
						} else {
							if (filesTF != null) {
								for (int j = 0; j < filesTF.size(); j++) {
									File f = filesTF.get(j);
									System.out.println("tffile.getPath()" + i + ":" + f.getPath()
											+ " ,camearListData.did:" + camearListData.uid);
									String fName = f.getPath();
									// Every file whose path contains the uid is decoded and scaled
									// to 1080 by 720, so the last matching file in the list
									// becomes the thumbnail.
									if (fName.indexOf(camearListData.uid) != -1) {

										thumbnail = TimeUtils.scaleBitmap(BitmapFactory.decodeFile(fName), 1080, 720);
										if (thumbnail != null && thumbnail.isRecycled()) {
											thumbnail.recycle();
										}
									}
								}
							}
						}
					} else {
						thumbnail = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_camera_pic_def))
								.getBitmap();
					}
				}
				DeviceItem item = new DeviceItem(camearListData.config.name, camearListData.status,
								  				 camearListData.uid, camearListData.connectedWifi, camearListData.idType, 
								  				 camearListData.extraFlag, camearListData.customParam);

				item.setThumbnail(thumbnail);
				gridItems.add(item);
			}
		}
		System.out.println("MySimpleAdapter nData:" + gridItems.size());
		// A fresh adapter is built on each rebuild. Its click handler maps the position straight
		// to repeaterDevices and opens live view only for entries with a non-empty uid.
		gridAdapter = new RepeaterGridAdapter(this, gridItems, loginType, gridHeight, screenWidth);
		gridAdapter.setListener(new RepeaterGridAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position)
			{
				CameraInfo camData = repeaterDevices.get(position);
				System.out.println("tf gridview position: " + position + ",cam.did :" + camData.uid);
				if (!camData.uid.equals("")) {
					startLiveView(camData);
				}
			}
		});
		deviceGrid.setAdapter(gridAdapter);

	}

	// Reads the current Wi-Fi SSID into wifiSsid
	private void setStatusBarBackground() {
		WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		wifiSsid = wifiInfo.getSSID();
		String ssid = wifiInfo.getSSID();
		// A quoted SSID such as "Home" loses its surrounding quotes. The unknown check runs on the
		// raw value and sets wifiSsid to null.
		if (ssid.endsWith("\"") && ssid.startsWith("\""))
			wifiSsid = ssid.substring(1, ssid.length() - 1);
		if (ssid.startsWith("unknown") || ssid.startsWith("<unknown"))
			wifiSsid = null;
	}

	/*
	 * Initializations...
	 */
	private void initViews()
	{
		sessionManager = AppHelper.getInstance(RepeaterDevListActivity.this);
		loginType = PreferenceStore.getInstance().getString("LastLoginType", "");

		contentText = (TextView) findViewById(R.id.text_content);
		leftButton = (ImageButton) findViewById(R.id.bar_left_imgBtn);
		leftButton.setOnClickListener(clickListener);
		leftButtonLayout = (RelativeLayout) findViewById(R.id.rl_bar_left_imgBtn);
		leftButtonLayout.setOnClickListener(clickListener);
		rightButton = (ImageButton) findViewById(R.id.btn_right);
		rightButtonLayout = (RelativeLayout) findViewById(R.id.rlBtnRight);
		rightButton.setOnClickListener(clickListener);
		rightButtonLayout.setOnClickListener(clickListener);
		emptyButton = (ImageButton) findViewById(R.id.btnEmp);
		emptyButton.setOnClickListener(clickListener);

		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		// The loading layout stays visible until the first grid rebuild hides it.
		loadingLayout.setVisibility(View.VISIBLE);
		noDeviceLayout = (RelativeLayout) findViewById(R.id.layout_no_device);
		noDeviceLayout.setVisibility(View.GONE);

		deviceGrid = (GridView) findViewById(R.id.GrilView);

		leftPanel = (RelativeLayout) findViewById(R.id.rlReft);
		rightPanel = (RelativeLayout) findViewById(R.id.rlRight);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("tf 11 RepeaterDevListActivity onActivityResult--requestCode:" + requestCode + ",--resultCode:" + resultCode);
		Bundle bundle; 
		// Handles only the add-device result. DevTypeActivity returns the new device's uid,
		// password, name, product type, parent node id and target channel ch_id.
		if (requestCode == 0 && resultCode == DevTypeActivity.RESULT_OK) {
			if (data == null) {
				return;
			}
			bundle = data.getExtras();
			String dev_nickname = bundle.getString("name");
			String dev_uid = bundle.getString("uid");
			String dev_pwd = bundle.getString("pwd");
			String productType = bundle.getString("productType");
			String rDevId = bundle.getString("parentNodeId");
			int ch_id = bundle.getInt("ch_id");

			System.out.println(" RepeaterDevListActivity haaaaamProductType custom_param:" + productType + ",dev_nickname: "
					+ dev_nickname + ",dev_uid:" + dev_uid + ",parentNodeId:" + rDevId);

			// The uid DevListHome carries no device. Otherwise the CameraInfo at ch_id, which must
			// be a valid index, is overwritten in place with status 0 and a new DeviceConfig.
			if (!dev_uid.equals("DevListHome")) {
				CameraInfo camData_new = repeaterDevices.get(ch_id);

				String custom_param = productType;
				DeviceConfig deviceConfig = new DeviceConfig(dev_uid,
						dev_pwd,
						dev_nickname,
						0,
						2,
						rDevId,
						-1,
						-1,
						0,
						0,
						0,
						custom_param,
						0,
						"",
						null,
						"",
						1,
						0,
						"",
						"");

				camData_new.uid = dev_uid;
				camData_new.password = dev_pwd;
				camData_new.nickname = dev_nickname;
				camData_new.customParam = custom_param;
				camData_new.status = 0;
				camData_new.config = deviceConfig;
				repeaterDevices.set(ch_id, camData_new);
			}
		}
	}
	
	
	@Override
	public void onActionFinish(String did, String msgType, Object extraData)
	{
		
	}

	/**
	 * Parses the repeater's device info response (0xD006)
	 */
	@Override
	public void onCmdIn(P2p_Action_Response data)
	{

		try {
			System.out.println("tf ret NewMultiViewActivity data.ret_CmdIn.ioCtrlType[0]:" + data.ret_CmdIn.ioCtrlType[0]);
			// Only the 0xD006 reply is handled. Any exception raised while parsing, such as from a
			// malformed payload, is caught and dropped below.
			if (data.ret_CmdIn.ioCtrlType[0] == 0xD006) {
				ByteBuffer buffer = ByteBuffer.wrap(data.ret_CmdIn.data);
				((Buffer) buffer).position(0);
				parseDeviceInfoResponse(buffer);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onLanSearch(ArrayList<LanSearchData> nDatas)
	{

	}

	@Override
	public void onConnect(P2p_Action_Response data)
	{
		System.out.println("tf ret NewMultiViewActivity data.ret_Connect:" + data.ret_Connect + ",m_TORepeaterEnable"
				+ NewMultiViewActivity.isRepeaterEnabled + ",mRepeaterUID: " + repeaterUid + ",data.did: " + data.did);
		// Only callbacks for this repeater count, and only while
		// NewMultiViewActivity.isRepeaterEnabled is set.
		if (NewMultiViewActivity.isRepeaterEnabled && repeaterUid.equals(data.did)) {
			if (data.ret_Connect == 2) {
				// Only request once the check countdown has run out
				if (mCheckCount <= 0) {
					addDevToRepeater(data.did);
				}
				// The decrement comes after the check. With 2 the third status-2 callback sends
				// and with 15 the sixteenth; after that the count goes negative, so every later
				// callback sends again until a reply re-arms it.
				mCheckCount--;
			}
		}
	}

	@Override
	public void onCheckOnLine(P2p_Action_Response data)
	{

	}

	@Override
	public void onVideo(P2p_Action_Response data)
	{
	}

	@Override
	public void onCmdOut(P2p_Action_Response data)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.out.println("activity_repeater_devlist_lpcam");
		setContentView(R.layout.activity_repeater_devlist_lpcam);

		camManager = IpCamManager.getInstance();

		/**
		 * Getting screen size...
		 */
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth1 = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		screenWidth = screenWidth1;
		// The grid height is the screen height minus 180dp, converted to pixels by
		// TimeUtils.dpToPx. If 180dp comes to 540 px on a 1920-pixel-high screen, the grid gets
		// 1380.
		gridHeight = screenHeight - TimeUtils.dpToPx(this, 180.0F);

		// The launching intent must supply this extras bundle with the repeater's uid and
		// password, which onResume uses to connect.
		Bundle bundle = this.getIntent().getExtras();

		repeaterUid = bundle.getString("repeater_uid");
		repeaterPwd = bundle.getString("repeater_pwd");
		repeaterName = bundle.getString("repeater_name");
		repeaterParentNodeId = bundle.getString("repeater_parent_node_id");
		repeaterNodeId = bundle.getString("repeater_node_id");
		productType = bundle.getString("productType");
		clickThrottle = new AccessChecker();
		initViews();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// onResume undoes both steps by re-registering and reconnecting.
		camManager.setIpCamInterFace(null);
		camManager.disConnect(repeaterUid);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		System.out.println("RefreshLayout onResume RepeaterDevListFragment 1111: ");

		setStatusBarBackground();
		mCheckCount = 0;
		camManager.setCheckConnectTime(2000L);
		camManager.setIpCamInterFace(this);
		camManager.initP2PApi(repeaterUid, repeaterPwd);
		camManager.connect(repeaterUid, repeaterPwd);

		// The title comes from the static NewMultiViewActivity.repeaterNickname, not from the
		// repeater_name extra.
		contentText.setText(NewMultiViewActivity.repeaterNickname);
	}

	public void addDevToRepeater(String deviceUID) {
		// The payload is four bytes with only the first one written, as 0. Rewinding to position 0
		// puts the buffer back at the start of those four bytes.
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put((byte) 0x00);
		((Buffer) buffer).position(0);
		System.out.println("tf AddDevToRepeater uid:" + deviceUID );
		Normal_CMD normal_cmd = new Normal_CMD(0xD005, buffer);
		// onConnect passes the repeater's own uid here.
		CMD_Head head = new CMD_Head(deviceUID, normal_cmd);
		IpCamManager.getInstance().sendIOCmd(head);
	}

	public interface StatusListener
	{
		void onRefresh();

		void onDeviceStatusChanged(String did, int status);
	}

	/**
	 * Opens the live view for the given camera
	 * 
	 * @param cam
	 */
	private void startLiveView(CameraInfo cam)
	{
		// A null camera is ignored. Otherwise cam.config must be set, as it is for every entry
		// that parseDeviceInfoResponse and onActivityResult create.
		if (cam == null) {
			return;
		}

		Bundle data = new Bundle();
		data.putString("dev_uid", cam.uid);
		data.putString("dev_pwd", cam.password);
		data.putString("dev_nickname", cam.config.name);
		data.putBoolean("openAlarmPlay", false);
		data.putString("productType", cam.config.productType);
		data.putInt("idType", cam.idType);
		data.putInt("ch_id", cam.channelId);
		System.out.println("haaaaamProductType:" + cam.customParam + ",camData.custom_param:"
				+ cam.config.productType + ",camData.did:" + cam.uid);
		Intent intent = new Intent();
		intent.putExtras(data);
		intent.setClass(RepeaterDevListActivity.this, LiveViewActivity.class);
		startActivityForResult(intent, 1);
	}


	/**
	 * The payload has an 8-byte header, with the channel count at offset 0 and an online bit mask
	 * at offset 4, both read by ByteUtils.bytesToIntAt, followed by 88-byte channel records.
	 * Payloads shorter than 8 bytes are ignored.
	 */
	public void parseDeviceInfoResponse(ByteBuffer bb)
	{
		byte[] raw = bb.array();
		if (raw.length < 8) {
			return;
		}
		int channelCount = ByteUtils.bytesToIntAt(raw, 0);
		int onlineFlag = ByteUtils.bytesToIntAt(raw, 4);
		// The records that fit in the payload cap the count. A 360-byte payload holds (360-8)/88 =
		// 4 records, so a header claiming 6 is cut to 4.
		int maxChannels = (raw.length - 8) / 88;
		if (channelCount > maxChannels) {
			channelCount = maxChannels;
		}
		repeaterChannelCount = channelCount;
		// flag turns true at the first offline record and stays true for the rest of the loop.
		boolean flag = false;
		int status = 0;

		repeaterDevices.clear();
		for (int i = 0; i < repeaterChannelCount; i++) {
			byte[] b_struid = new byte[23];
			byte[] b_name = new byte[64];
			ByteBuffer bb_name = ByteBuffer.allocate(23);
			System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 1 num:" + repeaterChannelCount + ",index: " + i);

			// Record i starts at 8 + 88*i, with 23 bytes of uid, one type byte at +23 and 64 bytes
			// of name at +24; record 1 thus spans bytes 96 to 183.
			System.arraycopy(bb.array(), (8 + i * 88), b_struid, 0, 23);
			byte type = bb.get((8 + i * 88 + 23));
			System.arraycopy(bb.array(), (8 + i * 88 + 24), b_name, 0, 64);

			boolean flag_b_name = true;
			String strname = "";
			// Each text field ends at its first zero byte, and if the field has none the string
			// stays empty. The bytes are decoded with the platform default charset.
			for (int j = 0; j < 64; j++) {
				if (b_name[j] == 0x00 && flag_b_name) {
					strname = new String(b_name, 0, j);
					flag_b_name = false;
				}
			}
			boolean flag_b_struid = true;
			String struid = "";
			for (int k = 0; k < 23; k++) {
				if (b_struid[k] == 0x00 && flag_b_struid) {
					struid = new String(b_struid, 0, k);
					System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 2 num:" + repeaterChannelCount + ",index: "
							+ i + ",struid: " + struid + ",strname: " + strname + ",type: " + type);
					flag_b_struid = false;
				}
			}
			// 0：监控
			// 1：低功耗监控
			// 2：门铃
			// 3：云台
			if (type == 0) {
				// The type writes the static NewMultiViewActivity.productType. A type outside 0 to
				// 3 leaves the value set by an earlier record or screen, and that value then
				// becomes this record's custom_param1.
				NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam);
			} else if (type == 1) {
				NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam);
			} else if (type == 2) {
				NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell);
			} else if (type == 3) {
				NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam);
			}

			CameraInfo camData = new CameraInfo();

			String custom_param1 = NewMultiViewActivity.productType;

			// The password is left null because the reply carries none.
			DeviceConfig deviceConfig = new DeviceConfig(struid,
					null,
					strname,
					0,
					2,
					"",
					-1,
					-1,
					0,
					i,
					0,
					custom_param1,
					0,
					"",
					null,
					"",
					1,
					0,
					"",
					"");

			// The literal text null marks an empty slot; it is stored as an empty uid, which the
			// grid shows as a free slot.
			if (struid.equals("null")) {
				camData.uid = "";
				System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP test1:" + camData.uid);
			} else {
				camData.uid = struid;
				System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP test2:" + camData.uid);
			}
			camData.password = "";
			camData.nickname = strname;
			camData.channelId = i;
			camData.customParam = custom_param1;
			camData.status = 0;
			camData.config = deviceConfig;
			repeaterDevices.add(camData);

			// Re-scans every entry added so far with the same uid, so duplicates are each
			// re-checked against their own channel bit. A set bit channelId in onlineFlag gives
			// status 2, a clear one gives 0: onlineFlag 5 (binary 101) marks channels 0 and 2
			// online and channel 1 offline.
			for (int index = 0; index < repeaterDevices.size(); index++) {
				CameraInfo camData1 = repeaterDevices.get(index);
				System.out.println("HY_RELAY_GET11_ALL_DEVICE_INFO_RESP 1 num:" + repeaterChannelCount + ",index: "
						+ i + ",online: " + onlineFlag + ",uid: " + struid);
				if (struid.equals(camData1.uid)) {
					if (((onlineFlag >> (camData1.channelId)) & 0x01) == 1) {
						status = 2;
					} else {
						flag = true;
						status = 0;
					}
					if (this.statusListener != null) {
						this.statusListener.onDeviceStatusChanged(camData1.uid, status);
					}
					camData1.status = status;
					// connectedWifi is changed only when an SSID is known.
					if (wifiSsid != null) {
						if (wifiSsid.equals(camData1.uid)) {
							camData1.connectedWifi = true;
						} else {
							camData1.connectedWifi = false;
						}
					}
					repeaterDevices.set(index, camData1);
				}
			}
			// Any offline record shortens the wait to 2 connect callbacks before the next query;
			// when all are online the wait is 15.
			if (flag) {
				mCheckCount = 2;
			} else {
				mCheckCount = 15;
			}
			
			// Each record posts its own rebuild one second later, and each rebuild reads whatever
			// repeaterDevices and repeaterChannelCount hold when it runs.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					makeStatusBarTranslucent();
				}
			}, 1000);
		}
	}
}
