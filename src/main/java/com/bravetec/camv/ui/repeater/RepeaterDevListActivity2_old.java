/*
 * Shows the cameras attached to one repeater and keeps that list in the static cameraInfos, which
 * every path below reads and rewrites. On resume the activity registers itself as the IpCamManager
 * callback and connects to the repeater. After an account login ("0" or "2"), the list comes from
 * AccountHelper.getDeviceList through responseHandler into buildCameraList; otherwise onConnect
 * sends command 53253 and the 53254 reply is decoded by parseRelayDeviceList. Both routes end in
 * refreshCameraGrid, which builds the DeviceItem rows. Removing a row sends 53251 through
 * deleteDevice, and leaving the screen saves a combined repeater thumbnail.
 */
package com.bravetec.camv.ui.repeater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseDevList;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.adapter.CamListAdapter;
import com.bravetec.camv.base.BaseActivity_S;
import com.bravetec.camv.model.DeviceItem;
import com.bravetec.camv.protocol.ByteUtils;
import com.bravetec.camv.refreshview.HYRefreshBaseView;
import com.bravetec.camv.refreshview.HYRefreshView;
import com.bravetec.camv.ui.activity.DevSetActivity;
import com.bravetec.camv.ui.activity.DevTypeActivity;
import com.bravetec.camv.ui.activity.LiveViewActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.push.entity.PlayNode;
import com.bravetec.camv.utils.AccessChecker;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.widget.SwipeListView;
import app.data.DeviceConfig;
import app.prefs.PreferenceStore;
import app.camera.CameraInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives repeater callbacks only between onResume, which calls setIpCamInterFace(this), and
 * onPause, which clears it, so list updates arrive only while the screen is in front.
 */
public class RepeaterDevListActivity2_old extends BaseActivity_S implements IpCamInterFace
{
    /**
     * Repeater identity read from the launching intent's extras in onCreate; repeaterUid is the
     * target of connect, disconnect and every command sent from here.
     */
    private String repeaterUid;
	private String repeaterPwd;
	private String repeaterName;
	private String repeaterParentNodeId;
	private String repeaterNodeId;
	private String productType;
	private IpCamManager ipCamManager = null;

	// connect callbacks left before the add request is sent again
	private int connectCount = 0;
	private AccessChecker accessChecker = null;
	private String lastLoginType;
	private String confirmTip;
	private int devNewsCount;
	private int devNewsPosition;
	private Bitmap bitmap;
	private String wifiSsid;

	/**
	 * Channel count used as the upper bound in refreshCameraGrid; it starts at 4 and
	 * parseRelayDeviceList overwrites it with the count read from the repeater's reply.
	 */
	private int mRepeaterChNum = 4;
	/**
	 * Static, so it is shared with any other code that reads it and survives this activity;
	 * buildCameraList and parseRelayDeviceList each clear and refill it, and removal and
	 * onActivityResult edit single slots.
	 */
	public static ArrayList<CameraInfo> cameraInfos = new ArrayList<CameraInfo>();

	private CamListAdapter camAdapter;
	private RelativeLayout noDeviceLayout = null;
	private RelativeLayout oneDeviceLayout = null;
	private RelativeLayout loadingLayout = null;

	private AppHelper appHelper = null;

	private HYRefreshView refreshView;
	private RelativeLayout leftLayout, addLayout;
	private ResponseDevList deviceListResponse;
	private SwipeListView listView;

	/**
	 * Rows shown by the adapter, rebuilt from cameraInfos on each refreshCameraGrid; entries whose
	 * config name is empty get no row here.
	 */
	private List<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
	private boolean refreshAllowed = true;
	private String confirmMessage = null;
	/**
	 * Row index picked for removal in the adapter's item listener; onCmdIn also uses it to rebuild
	 * the nickname and channel of the removed camera.
	 */
	private int selectedPosition;
	/**
	 * Entry taken out of cameraInfos by the last confirmed removal, read back when command 53252
	 * arrives.
	 */
	private CameraInfo removedCamera;
	/**
	 * Callback pair implemented once below as statusListener; parseRelayDeviceList reports each
	 * channel's online status through it.
	 */
	public interface StatusListener
	{

		void onRefresh();

		void onStatusChanged(String uid, int status);
	}

	final int valueOne = 1;
	final int valueZero = 0;
	private TextView contentText;
	private String mText = "";
	/**
	 * Last opened row, kept so refreshCameraGrid can scroll back to it; removals above or at it
	 * shift it down.
	 */
	private int selectedIndex = 0;
	private int screenWidth = 0, screenHeight = 0;

	public RepeaterDevListActivity2_old()
	{
		super();

	}

	/**
	 * Reads the screen size for the adapter, copies the repeater extras and then builds the views;
	 * initViews must run here because onResume reads lastLoginType and contentText, which it sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.out.println("activity_repeater_devlist_lpcam");
		setContentView(R.layout.activity_repeater_devlist2_lpcam);
		ipCamManager = IpCamManager.getInstance();

		Display display1 = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display1.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		// Assumes the intent carries extras; the keys read here are the ones the launching screen
		// is expected to supply.
		Bundle aBundle = this.getIntent().getExtras();
		repeaterUid = aBundle.getString("repeater_uid");
		repeaterPwd = aBundle.getString("repeater_pwd");
		repeaterName = aBundle.getString("repeater_name");
		repeaterParentNodeId = aBundle.getString("repeater_parent_node_id");
		repeaterNodeId = aBundle.getString("repeater_node_id");

		productType = aBundle.getString("productType");
		accessChecker = new AccessChecker();
		initViews();
	}

	/**
	 * The back key first saves the repeater thumbnail, then falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		System.out.println("tf tf keyCode 0 mFrameMode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			buildRepeaterThumbnail();

		}

		return super.onKeyDown(keyCode, event);
	}

	// ******************************* Activity Life Cycle** *****************//
	@Override
	public void onPause()
	{
		// Clearing the callback before disconnecting keeps late connect or command results from
		// reaching a paused activity.
		super.onPause();

		ipCamManager.setIpCamInterFace(null);
		ipCamManager.disConnect(repeaterUid);

	}

	/**
	 * Runs on every return to the screen, so the connection and list are re-established after any
	 * child activity.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		System.out.println("RefreshLayout onResume RepeaterDevListFragment 1111: ");
		loadWifiSsid();

		// Starting from zero makes the first connect callback with status 2 send the add request
		// at once.
		connectCount = 0;
		ipCamManager.setCheckConnectTime(2000);
		// The callback must be set before connect so that onConnect for this connection reaches
		// this activity.
		ipCamManager.setIpCamInterFace(this);
		ipCamManager.initP2PApi(repeaterUid, repeaterPwd);
		ipCamManager.connect(repeaterUid, repeaterPwd);
		contentText.setText(NewMultiViewActivity.repeaterNickname);
		// With an account login the server list is fetched; other logins wait for the repeater's
		// 53254 reply instead.
		if (lastLoginType.equals("0") || lastLoginType.equals("2"))
			reloadDeviceList();

	}

	/**
	 * Stores the current Wi-Fi SSID in wifiSsid for the same-Wi-Fi check in parseRelayDeviceList.
	 */
	private void loadWifiSsid()
	{

		WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info1 = mWifiManager.getConnectionInfo();

		wifiSsid = info1.getSSID();
		// The SSID is reported wrapped in quotes, so strip them
		String ssid = info1.getSSID();
		// Example: a reported "\"HomeNet\"" becomes HomeNet; a value without both quotes is kept
		// as reported.
		if (ssid.endsWith("\"") && ssid.startsWith("\""))
		{
			wifiSsid = ssid.substring(1, ssid.length() - 1);
		}
		// The check runs on the raw string, so an unknown SSID such as <unknown ssid> leaves
		// wifiSsid null and the sameWifi flags untouched.
		if (ssid.startsWith("unknown") || ssid.startsWith("<unknown"))
		{
			wifiSsid = null;
		}

	}

	/**
	 * ********************** IpCamManager Callback** ******************
	 */
	@Override
	public void onConnect(P2p_Action_Response ParData)
	{
		System.out.println("tf ret NewMultiViewActivity data.ret_Connect:" + ParData.ret_Connect + ",m_TORepeaterEnable" + NewMultiViewActivity.isRepeaterEnabled + ",mRepeaterUID: " + repeaterUid + ",data.did: " + ParData.did);

		// Ignores callbacks for other devices and acts only in repeater mode and on status 2; each
		// such callback spends one of connectCount's waits.
		if (NewMultiViewActivity.isRepeaterEnabled && repeaterUid.equals(ParData.did))
		{
			if (ParData.ret_Connect == 2)
			{
				// Trace with connectCount 2: the first two status-2 callbacks only decrement it to
				// 1 and 0, the third sends the request and leaves it at -1.
				if (connectCount <= 0)
				{
					addDevToRepeater(ParData.did);
				}
				connectCount--;
			}

		}
	}

	@Override
	public void onVideo(P2p_Action_Response ParData)
	{

	}

	/**
	 * Dispatches on the first control type of an incoming command; any other type is ignored.
	 */
	@Override
	public void onCmdIn(P2p_Action_Response ParData)
	{
		try
		{
			{
				System.out.println("tf ret NewMultiViewActivity data.ret_CmdIn.ioCtrlType[0]:" + ParData.ret_CmdIn.ioCtrlType[0]);
				// The 53254 payload is wrapped, not copied, and read from offset 0 by
				// parseRelayDeviceList.
				if (ParData.ret_CmdIn.ioCtrlType[0] == 53254)
				{
					ByteBuffer bbf = ByteBuffer.wrap(ParData.ret_CmdIn.data);
					bbf.position(0);
					// Account logins "0" and "2" keep the server's list (with its node ids).
					if (!(lastLoginType.equals("0") || lastLoginType.equals("2")))
						parseRelayDeviceList(bbf);
				}
				else if (ParData.ret_CmdIn.ioCtrlType[0] == 53252)
				{
					// With an account login the removed camera is restored through AccountHelper
					// using the repeater's credentials and a name built from the position, e.g.
					// position 1 gives "<repeaterName> 2"; other logins only show the removal
					// toast.
					if (lastLoginType.equals("0") || lastLoginType.equals("2"))
					{
						// removedCamera is the entry taken out by the last removal. Any exception
						// in this method is swallowed.
						CameraInfo aBellCamItem8 = removedCamera;
						aBellCamItem8.uid = repeaterUid;
						aBellCamItem8.password = repeaterPwd;
						aBellCamItem8.nickname = repeaterName + " " + (selectedPosition + 1);
						aBellCamItem8.chNo = selectedPosition;
						AccountHelper.restoreDevicePassword(this, NewMultiViewActivity.currentUsername, aBellCamItem8, responseHandler);
					}
					else
						Toast.makeText(RepeaterDevListActivity2_old.this, this.getText(R.string.tips_remove_camera_ok), Toast.LENGTH_SHORT).show();

				}
			}
		}
		catch (Exception e)
		{

		}
	}


	@Override
	public void onCmdOut(P2p_Action_Response data)
	{


	}

	@Override
	public void onCheckOnLine(P2p_Action_Response data)
	{
	}

	@Override
	public void onLanSearch(ArrayList<LanSearchData> _arrLan)
	{

	}

	@Override
	public void onActionFinish(String did, String strMsg, Object arg)
	{

	}

	/**
	 * One listener shared by the title-bar buttons, their surrounding layouts and both empty-state
	 * buttons, so the layout and the image button behave the same.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					switch (v.getId())
					{
						// Saves the thumbnail before finish, the same as the back key.
						case R.id.rl_bar_left_imgBtn:
						case R.id.bar_left_imgBtn:
							buildRepeaterThumbnail();
							finish();
							break;
						case R.id.rlBtnRight:
						case R.id.btn_right:
							// Opens the repeater's settings only when accessChecker allows it; the
							// result comes back with request code 4, which onActivityResult does
							// not handle.
							if (accessChecker.isAllowed())
							{
								// Set on NewMultiViewActivity before leaving for settings.
								NewMultiViewActivity.pendingFlag = true;
								Bundle bundle = new Bundle();
								bundle.putString("dev_uid", repeaterUid);
								bundle.putString("dev_pwd", repeaterPwd);
								bundle.putString("dev_nickname", repeaterName);
								bundle.putString("productType", productType);
								Intent intent = new Intent();
								intent.putExtras(bundle);
								intent.setClass(RepeaterDevListActivity2_old.this, DevSetActivity.class);

								startActivityForResult(intent, 4);
							}
							break;
						// Starts device-type selection in repeater mode with request code 0; its
						// result fills a slot in onActivityResult case 0.
						case R.id.rlBtnAdd:
						case R.id.btn_add:
						case R.id.btnEmp:
						case R.id.btnEmp_n:
							Bundle bundle5 = new Bundle();
							bundle5.putInt("addType", 0);
							bundle5.putBoolean("repeaterEnable", true);
							Intent intent5 = new Intent();
							intent5.putExtras(bundle5);
							intent5.setClass(RepeaterDevListActivity2_old.this, DevTypeActivity.class);
							startActivityForResult(intent5, 0);
							break;
						default:
							break;
					}
				}

			};

	/**
	 * Sends command 53253 to the given uid with a 4-byte little-endian payload whose first byte is
	 * 0 and the rest stay zero from allocate.
	 */
	public void addDevToRepeater(String uid)
	{
		ByteBuffer dbuf0 = ByteBuffer.allocate(4);
		dbuf0.order(ByteOrder.LITTLE_ENDIAN);
		{
			byte uidByte = 0;
			dbuf0.put(uidByte);
		}
		// Rewinds the buffer after the single put so it is handed over from its start.
		dbuf0.position(0);
		System.out.println("tf AddDevToRepeater uid:" + uid);
		Normal_CMD cmd = new Normal_CMD(53253, dbuf0);
		CMD_Head cmd_head = new CMD_Head(uid, cmd);
		IpCamManager.getInstance().sendIOCmd(cmd_head);
	}

	/**
	 * Asks the account service for the nodes under repeaterNodeId; the answer arrives in
	 * responseHandler.
	 */
	public void reloadDeviceList()
	{
		AccountHelper.getDeviceList(this, NewMultiViewActivity.currentUsername, repeaterNodeId, responseHandler);
	}

	/**
	 * Receives AccountHelper results on the main thread; each handled code hides the loading
	 * overlay first.
	 */
	@SuppressLint("HandlerLeak")
	public Handler responseHandler = new Handler(){

		@Override
		public void handleMessage(Message msg){

			switch (msg.what){
			// Code 18 carries the device list, which is stored and turned into cameraInfos and
			// then into rows.
			case 18:
			{
				loadingLayout.setVisibility(View.GONE);
				deviceListResponse = (ResponseDevList) msg.obj;
				buildCameraList();
				refreshCameraGrid();

			}
			break;

			// Code 22 shows the removal toast and fetches the list again so the grid matches the
			// server.
			case 22:
			{

				loadingLayout.setVisibility(View.GONE);
				Toast.makeText(RepeaterDevListActivity2_old.this, RepeaterDevListActivity2_old.this.getText(R.string.tips_remove_camera_ok), Toast.LENGTH_SHORT)
				.show();
				reloadDeviceList();
			}
			break;
			// These codes only end the loading state and leave the list as it is.
			case 19:
			case 99:
			case -10000:
			{
				loadingLayout.setVisibility(View.GONE);
				break;
			}

			default:
				break;
			}

		}
	};
	/**
	 * deviceItems is filled only in refreshCameraGrid, which creates camAdapter in the same call,
	 * so a non-empty list means an adapter exists for the notify below.
	 */
	private StatusListener statusListener = new StatusListener()
	{

		@Override
		public void onStatusChanged(String did, int status)
		{
			if (did != null)
			{
				if (deviceItems.size() > 0)
				{
					// Checks every row, so duplicate uids are all updated, with one adapter notify
					// per changed row.
					for (int i = 0, length = deviceItems.size() - 1; i <= length; i++)
					{
						if (did.equals(deviceItems.get(i).getUid()))
						{
							if ((deviceItems.get(i).getStatus() != status))
							{
								deviceItems.get(i).setStatus(status);
								camAdapter.notifyDataSetChanged();
								System.out.println(",did:" + did);
							}
						}
					}
				}
			}


		}

		// Sets the flag and then clears it, so each call redraws the grid.
		@Override
		public void onRefresh()
		{
			refreshAllowed = true;
			if (refreshAllowed)
			{
				refreshAllowed = false;
				refreshCameraGrid();
			}
		}
	};

	/**
	 * Runs the end of a pull-to-refresh on the main thread.
	 */
	Handler uiHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what){
			// Code 0 ends the refresh as unsuccessful; nothing in this class sends it.
			case 0:
				refreshView.finishRefresh(false);
				break;

			// Reloads the server list when logged in to the account service, otherwise redraws the grid, before ending the pull refresh.
			case 1:
				if (lastLoginType.equals("0") || lastLoginType.equals("2"))
					reloadDeviceList();
				else
					refreshCameraGrid();
				refreshView.finishRefresh(true);
				break;
			}
		}
	};

	/**
	 * Scrolls the list back to its first row when a pull starts.
	 */
	private void resetListPosition(){
		System.out.println("hh 刷新 pullToRefresh" );
		listView.setSelection(0);
	}

	/**
	 * Binds every view and listener; lastLoginType is read here once, so a login change is seen
	 * only by a new instance.
	 */
	private void initViews(){

		appHelper = AppHelper.getInstance(this);

		// An empty default means neither account path ("0" or "2") is taken.
		lastLoginType = PreferenceStore.getInstance().getString("LastLoginType", "");

		contentText = (TextView) findViewById(R.id.text_content);

		leftButton = (ImageButton) findViewById(R.id.bar_left_imgBtn);
		leftButton.setOnClickListener(clickListener);
		leftLayout = (RelativeLayout) findViewById(R.id.rl_bar_left_imgBtn);
		leftLayout.setOnClickListener(clickListener);
		rightButton = (ImageButton) findViewById(R.id.btn_right);
		rightLayout = (RelativeLayout) findViewById(R.id.rlBtnRight);
		rightButton.setOnClickListener(clickListener);
		rightLayout.setOnClickListener(clickListener);
		addLayout = (RelativeLayout) findViewById(R.id.rlBtnAdd);
		addLayout.setOnClickListener(clickListener);
		addButton = (ImageButton) findViewById(R.id.btn_add);
		addButton.setOnClickListener(clickListener);
		emptyButton = (ImageButton) findViewById(R.id.btnEmp);
		emptyButton.setOnClickListener(clickListener);
		emptyButtonN = (ImageButton) findViewById(R.id.btnEmp_n);
		emptyButtonN.setOnClickListener(clickListener);

		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		loadingLayout.setVisibility(View.VISIBLE);
		noDeviceLayout = (RelativeLayout) findViewById(R.id.layout_no_device);
		noDeviceLayout.setVisibility(View.GONE);
		oneDeviceLayout = (RelativeLayout) findViewById(R.id.layout_one_device);
		oneDeviceLayout.setVisibility(View.GONE);

		listView = (SwipeListView)findViewById(R.id.ListView);
		// Opens live view for the tapped row if access is allowed and records it as the row to
		// reselect later.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				if (accessChecker.isAllowed())
				{
					// Indexes cameraInfos by list position, which relies on the rows being in the
					// same order as cameraInfos.
					CameraInfo aBellCamItem = cameraInfos.get(position);
					selectedIndex = position;
					openLiveView(aBellCamItem);
				}
			}
		});

		// Pull-to-refresh on the list; the reload itself is delayed and handled by uiHandler.
		refreshView = (HYRefreshView) findViewById(R.id.refreshableViewhideList);
		refreshView.setRefreshEnabled(true);
		refreshView.setRefreshListener(new HYRefreshBaseView.RefreshListener()
		{

			@Override
			public void onRefresh()
			{
				resetListPosition();
				// Waits 1000 ms before message 1, which reloads or redraws and then ends the
				// refresh as successful.
				uiHandler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						// Pull done, refresh finished
						uiHandler.sendEmptyMessage(1);
					}
				}, 1000);

			}
		});

	}

	/**
	 * Turns the server's node list into cameraInfos; only direct children of this repeater are
	 * kept, in server order.
	 */
	private void buildCameraList()
	{
	List<DevItemInfo> devItemInfos = deviceListResponse.b.nodes;
		System.out.println("initCamera devItemInfo.items.size():" + devItemInfos.size());

		try
		{
		{

			if (devItemInfos.size() >= 0)
			{
				// Clears first, so the list is rebuilt from scratch; if an exception stops the
				// loop, the entries added before it remain.
				cameraInfos.clear();
				for (int i = 0 ; i < devItemInfos.size() ; i++)
				{
					DevItemInfo devItemInfo = devItemInfos.get(i);

					if (devItemInfo != null)
					{

						CameraInfo bellfakeCam = new CameraInfo();
						JSONObject obj_tmp = new JSONObject();;


						{

							// Example: nodes with parent ids "0", repeaterNodeId and another node
							// id give one entry, from the second.
							if (!devItemInfo.parent_node_id.equals("0"))
							{
								if (devItemInfo.parent_node_id.equals(repeaterNodeId))
								{

									System.out.println("m_RepeaterCameraListDatas2 custom_param:" + devItemInfo.custom_param
											+ ",parent_node_id:" + devItemInfo.parent_node_id + ",node_id:" + devItemInfo.node_id + ",umid:" + devItemInfo.umid
											+ " ,dev_ch_no: " + devItemInfo.dev_ch_no + " ,devItemInfo.dev_passaword: " + devItemInfo.dev_passaword
											+ " ,name: " + devItemInfo.node_name);
									String custom_param_tmp = "";
									// An empty custom_param leaves the product type empty;
									// otherwise its JSON "ProductType" value is used, and invalid
									// JSON ends the whole loop in the catch below.
									if (!devItemInfo.custom_param.equals(""))
									{
										obj_tmp = JSON.parseObject(devItemInfo.custom_param);
										custom_param_tmp = obj_tmp.getString("ProductType");
										System.out.println("devItemInfo custom_param_tmp:" + custom_param_tmp);
									}

									DeviceConfig dc1 = new DeviceConfig(devItemInfo.umid, devItemInfo.dev_passaword, devItemInfo.node_name,
											0, 2, devItemInfo.node_id,
											devItemInfo.node_type, devItemInfo.id_type, devItemInfo.port, devItemInfo.dev_ch_no, devItemInfo.dev_stream_no, custom_param_tmp,
											devItemInfo.vendor_id,
											devItemInfo.dev_user, PlayNode.fromDevItemInfo(devItemInfo), devItemInfo.dev_id, devItemInfo.dev_type, devItemInfo.share_type, devItemInfo.share_sou, devItemInfo.share_to);

									bellfakeCam.uid = devItemInfo.dev_passaword;
									bellfakeCam.password = "";
									bellfakeCam.nickname = devItemInfo.node_name;
									bellfakeCam.nodeId = devItemInfo.node_id;
									bellfakeCam.parentNodeId = devItemInfo.parent_node_id;
									bellfakeCam.nodeType = devItemInfo.node_type;
									bellfakeCam.idType = devItemInfo.id_type;
									bellfakeCam.port = devItemInfo.port;
									bellfakeCam.chNo = devItemInfo.dev_ch_no;
									bellfakeCam.streamNo = devItemInfo.dev_stream_no;
									bellfakeCam.productType = custom_param_tmp;
									bellfakeCam.vendorId = devItemInfo.vendor_id;
									bellfakeCam.devUser = devItemInfo.dev_user;
									bellfakeCam.playNode = PlayNode.fromDevItemInfo(devItemInfo);
									bellfakeCam.devId = devItemInfo.dev_id;
									bellfakeCam.devType = devItemInfo.dev_type;
									bellfakeCam.shareType = devItemInfo.share_type;
									bellfakeCam.shareSource = devItemInfo.share_sou;
									bellfakeCam.shareTo = devItemInfo.share_to;
									// Server entries start as status 2, unlike repeater-reported
									// ones, which derive status from the online mask.
									bellfakeCam.status = 2;


									bellfakeCam.config = dc1;
									cameraInfos.add(bellfakeCam);

									// Prepares the P2P API for each kept camera with the uid and
									// empty password set above.
									ipCamManager.initP2PApi(bellfakeCam.uid, bellfakeCam.password);
								}
							}
						}

					}
				}
			}
		}
		}
		catch(Exception e)
		{
			// Reached by any exception in the loop, not only a JSON one; the grid is still drawn
			// afterwards by the caller.
			System.out.println("obj_tmp error: userdata NULL");
			e.printStackTrace();
		}


	}

	private ImageButton leftButton;
	private ImageButton emptyButton;
	private ImageButton emptyButtonN;
	private ImageButton rightButton;
	private RelativeLayout rightLayout;
	private ImageButton addButton;

	/**
	 * Only request code 0 from DevTypeActivity is handled; results of settings (4) and live view
	 * (1) are ignored here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("tf 11 RepeaterDevListActivity onActivityResult--requestCode:" + requestCode + ",--resultCode:" + resultCode);
		switch (requestCode)
		{
			// Applies a device chosen for the repeater to the cameraInfos slot named by ch_id.
			case 0:
				if (resultCode == RESULT_OK)
				{
					// A missing result intent leaves the list untouched.
					if (data == null)
						return;
					Bundle bundle = data.getExtras();
					String strName = bundle.getString("name");
					String strDid = bundle.getString("uid");
					String d_pwd = bundle.getString("pwd");
					String productType = bundle.getString("productType");
					String parentNodeId = bundle.getString("parentNodeId");
					int ch_id = bundle.getInt("ch_id");
					System.out.println(" RepeaterDevListActivity haaaaamProductType custom_param:" + productType + ",dev_nickname: " + strName + ",dev_uid:" + strDid + ",dev_pwd: " + (d_pwd == null ? "null" : "***") + ",parentNodeId:" + parentNodeId);
					// A uid of "DevListHome" or an index outside cameraInfos means no slot is
					// updated. A missing ch_id reads as 0.
					if (!strDid.equals("DevListHome") && ch_id >= 0 && ch_id < cameraInfos.size())
					{

						CameraInfo bellfakeCam = cameraInfos.get(ch_id);

						DeviceConfig dc1 = new DeviceConfig(strDid, d_pwd, strName,
								0, 2, parentNodeId,
								-1, -1, 0, 0, 0, productType,
								0,
								"", null, "", 1, 0, "", "");

						bellfakeCam.uid = strDid;
						bellfakeCam.password = d_pwd;
						bellfakeCam.nickname = strName;
						bellfakeCam.productType = productType;
						// The slot is marked status 0 and given a fresh config with the returned
						// uid, password, name and product type; its other CameraInfo fields are
						// kept.
						bellfakeCam.status = 0;


						bellfakeCam.config = dc1;
						cameraInfos.set(ch_id,bellfakeCam);

					}

				}
				break;
		}
	}

	/**
	 * Opens live view for one camera; a null item does nothing.
	 */
	private void openLiveView(CameraInfo aBellCamItem) {
		if (aBellCamItem == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", aBellCamItem.uid);
		bundle.putString("dev_pwd", aBellCamItem.password);
		// Name and product type for the player come from config, not from the nickname or
		// productType fields.
		bundle.putString("dev_nickname", aBellCamItem.config.name);
		bundle.putBoolean("openAlarmPlay", false);
		bundle.putString("productType", aBellCamItem.config.productType);
		bundle.putInt("idType",aBellCamItem.idType);
		bundle.putInt("ch_id",aBellCamItem.chNo);
		System.out.println("haaaaamProductType:" + aBellCamItem.productType + ",camData.custom_param:" + aBellCamItem.config.productType + ",camData.did:" + aBellCamItem.uid + ",camData.pw:" + (aBellCamItem.password == null ? "null" : "***"));
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, LiveViewActivity.class);
		// Request code 1; onActivityResult does nothing for it.
		startActivityForResult(intent, 1);
	}

	/**
	 * Asks the repeater to drop one channel with command 53251.
	 */
	public void deleteDevice(CameraInfo camData)
	{
		System.out.println("tf deleteDevice mRepeaterUID :" + repeaterUid + ",camData.dev_ch_no: " + camData.chNo);
		// A negative channel sends nothing.
		if (camData.chNo >= 0)
		{
			ByteBuffer dbuf0 = ByteBuffer.allocate(4);
			dbuf0.order(ByteOrder.LITTLE_ENDIAN);
			{
				// Only the low byte of the channel is sent, e.g. channel 3 gives payload bytes 03
				// 00 00 00.
				byte uidByte = (byte) camData.chNo;
				dbuf0.put(uidByte);
			}
			dbuf0.position(0);

			Normal_CMD cmd = new Normal_CMD(53251, dbuf0);
			CMD_Head cmd_head = new CMD_Head(repeaterUid, cmd);
			IpCamManager.getInstance().sendIOCmd(cmd_head);

		}

	}

	/**
	 * Picks the empty-state view from the row count: 0 shows the no-device layout, 1 the
	 * one-device layout, 2 or more hides both.
	 */
	private void updateEmptyLayout()
	{
		System.out.println("hh 刷新 refreshLayout");
		if (deviceItems.size() == 0)
		{
			noDeviceLayout.setVisibility(View.VISIBLE);
			oneDeviceLayout.setVisibility(View.GONE);

		}
		else if (deviceItems.size() == 1)
		{
			noDeviceLayout.setVisibility(View.GONE);
			oneDeviceLayout.setVisibility(View.VISIBLE);
		}
		else{
			noDeviceLayout.setVisibility(View.GONE);
			oneDeviceLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a mutable copy of src with wm scaled into the rectangle from (x1,y1) to (x2,y2); src
	 * is not changed.
	 */
	public Bitmap overlayBitmap(Bitmap src, Bitmap wm, int x1, int y1, int x2, int y2)
	{
		Bitmap newb = null;
		// Copying lets the caller chain overlays, each call starting from the previous result.
		newb = src.copy(src.getConfig(), true);

		Rect dst = new Rect(x1, y1, x2, y2);
		Canvas canvas = new Canvas(newb);

		// A null source rectangle draws all of wm, stretched to fit dst.
		canvas.drawBitmap(wm, null, dst, null);

		return newb;
	}

	/**
	 * Writes the bitmap to file and returns whether compression succeeded; a null or zero-size
	 * bitmap returns false and writes nothing.
	 */
	public boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, boolean recycle)
	{
		final boolean empty = isBitmapEmpty(bitmap);

		if (empty)
		{
			return false;
		}
		boolean success = false;
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			// Quality 100 is used for every format passed in.
			success = bitmap.compress(format, 100, bos);
			bos.close();
			// Recycling happens only after a successful write path; the caller must not use the
			// bitmap afterwards when recycle is true.
			if (recycle && !bitmap.isRecycled())
				bitmap.recycle();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * True for null or for either dimension of zero.
	 */
	public boolean isBitmapEmpty(Bitmap bitmap)
	{
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Checks for a thumbnail folder for did under DCIM_PATH/Sample/Thumbnail, creating both
	 * folders when missing.
	 */
	private boolean hasThumbnails(String did)
	{
		boolean ret_value = false;
		String thumbnailPath = AppConstants.DCIM_PATH + "/Sample/Thumbnail";

		File fTmp;
		try
		{
			fTmp = new File(thumbnailPath);
			File file = new File(fTmp.getAbsolutePath() + "/" + did);

			if (!fTmp.exists())
			{
				boolean mkdirsresult = false;
				try
				{
					mkdirsresult = fTmp.mkdirs();
				}
				catch (SecurityException e){
				}

			}
			// Creating the uid folder means later calls find an empty directory rather than none.
			if(!file.exists()){
				boolean mkdirsresult = false;
				try
				{
					mkdirsresult = file.mkdirs();
				}
				catch (SecurityException e){
				}

			}

			// True only for a directory with at least one entry; any exception leaves false.
			if (file.isDirectory() && file.listFiles().length > 0)
			{
				ret_value = true;
			}

		}
		catch (Exception e)
		{
			System.out.println("tf tf keyCode error FileName:" );
			e.printStackTrace();
		}
		return ret_value;
	}

	// Draws the thumbnails of the first four channels into the quadrants of the repeater picture and saves it
	private void buildRepeaterThumbnail(){
		try
		{

			// devcount becomes the list size, but only indexes 0 to 3 have a quadrant below, so
			// later channels are skipped.
			int index =0 , devcount = 4;
			String thumbnailPath = AppConstants.DCIM_PATH + "/Sample/Thumbnail";
			devcount =cameraInfos.size();

			// The default repeater picture is the base that thumbnails are drawn onto.
			Bitmap localobitmap = ((BitmapDrawable) getResources().getDrawable( R.drawable.img_repeater_pic_def)).getBitmap();
			Bitmap mergebitmap = null;

			if (cameraInfos.size() > 0)
			{

				// Each channel with a decodable Thumbnail.jpg draws into its quadrant, on top of
				// the result of earlier channels.
				for (int i = 0; i < devcount; i++)
				{
					CameraInfo camItem = cameraInfos.get(i);
					if (hasThumbnails(camItem.uid))
					{

						String fileName2 = AppConstants.DCIM_PATH + "/Sample/Thumbnail/" + camItem.uid + "/Thumbnail.jpg";
						Bitmap mBitmap = null;
						{
							Bitmap mergebitmap2 = null;
							mBitmap = BitmapFactory.decodeFile(fileName2);
							index = i;
							if (localobitmap != null)
							{
								// Example on a 200x200 base: index 0 draws into (2,2,98,98), 1
								// into (102,2,198,98), 2 into (2,102,98,198), 3 into
								// (102,102,198,198), leaving a 2-pixel margin.
								switch (index){
								case 0:
									if (mBitmap != null) {
										// A file that fails to decode leaves its quadrant showing
										// the default picture.
										mergebitmap2 = overlayBitmap(localobitmap, mBitmap, 2, 2, localobitmap.getWidth() / 2 - 2, localobitmap.getHeight() / 2 - 2);
										mergebitmap=mergebitmap2;
										localobitmap=mergebitmap;
									}
									break;


								case 1:
									if (mBitmap != null) {
										mergebitmap2 = overlayBitmap(localobitmap, mBitmap, localobitmap.getWidth() / 2 + 2, 2, localobitmap.getWidth() - 2, localobitmap.getHeight() / 2 - 2);;
										mergebitmap=mergebitmap2;
										localobitmap=mergebitmap;
									}
									break;

								case 2:
									if (mBitmap != null) {
										mergebitmap2 = overlayBitmap(localobitmap, mBitmap, 2, localobitmap.getHeight() / 2 + 2, localobitmap.getWidth() / 2 - 2, localobitmap.getHeight() - 2);;
										mergebitmap=mergebitmap2;
										localobitmap=mergebitmap;
									}
									break;

								case 3:
									if (mBitmap != null) {
										mergebitmap2 = overlayBitmap(localobitmap, mBitmap, localobitmap.getWidth() / 2 + 2, localobitmap.getHeight() / 2 + 2, localobitmap.getWidth() - 2, localobitmap.getHeight() - 2);;
										mergebitmap=mergebitmap2;
										localobitmap=mergebitmap;
									}
									break;
								}
							}

						}

					}
				}
				// Saves only when at least one thumbnail was drawn, so a repeater with no camera
				// thumbnails keeps its existing file.
				if (mergebitmap != null) saveThumbnail(mergebitmap);
			}

		}
		catch (Exception e)
		{


			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds cameraInfos from the repeater's 53254 reply, marks each channel online or offline,
	 * and sets how many connect callbacks pass before the add request is sent again.
	 */
	public void parseRelayDeviceList(ByteBuffer aPByteBuffer)
	{

		// Layout: int channel count, int online bitmask, then per channel a 23-byte uid, a 1-byte type and a 64-byte name
		{

			byte mType;
			String did;
			String strName;

			// The count from offset 0 bounds the loop and is kept for refreshCameraGrid.
			mRepeaterChNum = ByteUtils.bytesToIntAt(aPByteBuffer.array(), 0);
			int mRepeaterOnLineStatus = ByteUtils.bytesToIntAt(aPByteBuffer.array(), 4);

			cameraInfos.clear();
			boolean offline = false;
			for (int i = 0; i < mRepeaterChNum; i++)
			{
				byte[] dst = new byte[23];
				byte[] dst_name = new byte[64];

				ByteBuffer b = ByteBuffer.allocate(23);
				System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 1 num:" + mRepeaterChNum + ",index: " + i);

				// Record i starts at 8 + 88*i; for i = 2 the uid is bytes 184-206, the type byte
				// is 207 and the name is bytes 208-271.
				System.arraycopy(aPByteBuffer.array(), 8 + (88 * i), dst, 0, 23);
				mType = aPByteBuffer.get(8 + (88 * i) + 23);
				System.arraycopy(aPByteBuffer.array(), 8 + (88 * i) + 23 + 1, dst_name, 0, 64);
				strName = "";
				boolean getName = true;
				// The name ends at its first zero byte; with no zero in all 64 bytes it stays
				// empty, and the uid below follows the same rule over 23 bytes.
				for (int j = 0; j < 64; j++)
				{
					if (dst_name[j] == 0 && getName)
					{
						strName = new String(dst_name, 0, j);
						getName = false;
					}
				}

				did = "";
				boolean getUid = true;
				for (int j = 0; j < 23; j++)
				{
					if (dst[j] == 0 && getUid)
					{
						did = new String(dst, 0, j);
						System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 2 num:" + mRepeaterChNum + ",index: " + i + ",struid: " + did + ",strname: " + strName + ",type: " + mType);
						getUid = false;
					}
				}

				// Types 0 to 3 pick a product type name; any other value leaves
				// NewMultiViewActivity.productType as the previous channel or screen left it.
				if(mType == 0)
				{
					NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam);
				}
				else if(mType == 1) NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam);
				else if(mType == 2) NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell);
				else if(mType == 3) NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam);

				CameraInfo camItem = new CameraInfo();
				DeviceConfig dc = new DeviceConfig(did, null, strName,
						0, 2, "", -1, -1, 0, i, 0, NewMultiViewActivity.productType,0,
						"", null, "", 1, 0, "", "");
				// A uid that reads as the text null is stored as empty, which refreshCameraGrid
				// shows with the repeater placeholder image.
				if(did.equals("null")){
					camItem.uid = "";
					System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP test1:" + camItem.uid);
				}
				else
				{
					camItem.uid = did;
					System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP test2:" + camItem.uid);
				}
				camItem.password = "";
				camItem.nickname = strName;
				camItem.chNo= i;
				camItem.productType = NewMultiViewActivity.productType;

				camItem.status = 0;
				camItem.config = dc;
				cameraInfos.add(camItem);

				// This scans every entry added so far and acts only on this channel's own entry.
				for (int j = 0; j < cameraInfos.size(); j++)
				{
					CameraInfo buddyDevice = cameraInfos.get(j);

					int isOnline = mRepeaterOnLineStatus;
					System.out.println("HY_RELAY_GET11_ALL_DEVICE_INFO_RESP 1 num:" + mRepeaterChNum + ",index: " + i + ",online: " + isOnline + ",uid: " + did);
					if (buddyDevice == camItem)
					{
						int status;
						// Bit chNo of the mask gives the status: mask 0b0101 puts channels 0 and 2
						// at status 2 and channels 1 and 3 at status 0.
						if (((isOnline >> buddyDevice.chNo) & 0x1) == 1)
						{
							status = 2;
						}
						else
						{
							status = 0;
							// Never reset inside the loop, so once one channel is offline every
							// later channel in this reply keeps it true.
							offline = true;
						}

						if (statusListener != null)
						{
							statusListener.onStatusChanged(buddyDevice.uid, status);
						}

						buddyDevice.status = status;

						// A channel counts as on the same Wi-Fi when the phone's SSID equals its
						// uid.
						if(wifiSsid != null)
						{
							if(wifiSsid.equals(buddyDevice.uid))
							{
								buddyDevice.sameWifi = true;
							}
							else buddyDevice.sameWifi = false;
						}

						cameraInfos.set(i, buddyDevice);
					}

				}
				// After the reply, connectCount is 2 if any channel was offline and 15 if none
				// was, so the add request repeats after the 3rd or the 16th status-2 connect
				// callback.
				if (offline)
				{
					connectCount = 2;
				}
				else{

					connectCount = 15;
				}

				Handler handler = new Handler();
				Runnable runnable = new Runnable()
				{
					@Override
					public void run()
					{
						refreshCameraGrid();
					}
				};
				// Posts one redraw per channel, each 1000 ms later on the main thread, so the grid
				// updates after the whole reply is parsed.
				handler.postDelayed(runnable, 1000);

			}

		}
	}

	/**
	 * Rebuilds deviceItems and a new adapter from cameraInfos, choosing a thumbnail per row.
	 */
	private void refreshCameraGrid()
	{
		loadingLayout.setVisibility(View.GONE);
		// Shown at first and then corrected by updateEmptyLayout at the end from the final row
		// count.
		noDeviceLayout.setVisibility(View.VISIBLE);
		System.out.println("insertListView mRepeaterChNum:" + mRepeaterChNum + ",m_RepeaterCameraListDatas.SIZE:" + cameraInfos.size());
		if (mRepeaterChNum >= 0)
		{
			deviceItems.clear();
			// Bounded by both counts, e.g. 4 channels with 3 entries gives 3 rows.
			for (int i = 0; i < mRepeaterChNum && i < cameraInfos.size(); i++)
			{
				CameraInfo camearListData = cameraInfos.get(i);

				// A channel without uid gets the repeater placeholder image instead of a camera
				// thumbnail.
				if(camearListData.uid.equals("")){
					bitmap = ((BitmapDrawable) getResources().getDrawable( R.drawable.repeater_image_item)).getBitmap();
				}else{
					List<File> fileList = new ArrayList<File>();
					fileList = TimeUtils.listFiles(fileList, AppConstants.DCIM_PATH + "/Sample/Thumbnail/" + camearListData.uid, "jpg");

					if (fileList != null)
					{
						// With no jpg in the uid's folder the default camera picture is used.
						if (fileList.size() == 0)
						{

							bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_camera_pic_def)).getBitmap();
							System.out.println("tangf bitmap: " + bitmap);
						}
						else
						{
							if (fileList != null)
							{
								for (int j = 0; j < fileList.size(); j++)
								{
									File tmp_path = fileList.get(j);

									System.out.println("tffile.getPath()" + i + ":" + tmp_path.getPath() + " ,camearListData.did:" + camearListData.uid);
									String filename = tmp_path.getPath();
									// Only files whose path contains the uid are decoded; when
									// several match, the last one decoded wins.
									int position = filename.indexOf(camearListData.uid);

									if (position != -1)
									{
										Bitmap bitmap1 = BitmapFactory.decodeFile(filename);

										// Each matching thumbnail is scaled to 1080x720 before it
										// is set on the row.
										bitmap = TimeUtils.scaleBitmap(bitmap1, 1080, 720);
										if ((bitmap != null) && (bitmap.isRecycled()))
										{
											bitmap.recycle();
										}
									}
								}
							}

						}
					}
					else
					{
						bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_camera_pic_def)).getBitmap();
					}

				}



				System.out.println("drawMyGrid cam.did: " + camearListData.uid);
				// Entries with an empty config name get no row.
				if (!camearListData.config.name.equals(""))
				{
					DeviceItem aCamItem = new DeviceItem(camearListData.config.name, camearListData.status, camearListData.uid, camearListData.sameWifi, camearListData.idType, camearListData.shareSource, camearListData.productType);
					aCamItem.setThumbnail(bitmap);
					deviceItems.add(aCamItem);

				}

			}
		}

		System.out.println("MySimpleAdapter nData:" + deviceItems.size());

		// Recreated on every redraw, sized from the swipe width, screen width and
		// NewMultiViewActivity.containerHeight.
		camAdapter = new CamListAdapter(this, deviceItems, listView.getRightViewWidth(), screenWidth, NewMultiViewActivity.containerHeight, lastLoginType);
		camAdapter.setItemListener(new CamListAdapter.CamItemListener(){
			@Override
			public void onItemClick(View v, int position) {
				// Stores the row for the removal flow and builds the confirm text from that
				// entry's nickname.
				selectedPosition = position;
				String curDevName = cameraInfos.get(selectedPosition).nickname;
				System.out.println("tips_remove_camera_confirm curDevName:  " + curDevName);
				confirmMessage = RepeaterDevListActivity2_old.this.getString(R.string.tips_remove_camera_confirm).toString() + curDevName + "?";
				System.out.println("tips_remove_camera_confirm curDevName mStr:  " + confirmMessage);
				RepeaterDevListActivity2_old.this.showConfirmDialogWithTitle(confirmMessage, R.string.dia_cancel, R.string.dia_ok, new TwoButtonCallback()
						{
							// The removal runs in onNegative; onPositive does nothing.
							@Override
							public void onNegative()
							{
								CameraInfo camData = cameraInfos.get(selectedPosition);
								// Keeps selectedIndex on the same camera: with selectedIndex 3 and
								// row 1 removed it becomes 2, and removing row 0 while 0 is
								// selected clamps it at 0.
								if (selectedPosition <= selectedIndex)
								{
									selectedIndex--;
									if (selectedIndex < 0) selectedIndex = 0;
								}
								System.out.println("tfmisAP positiveClick22: " + selectedIndex);
								// The row and its cameraInfos entry are removed together.
								deviceItems.remove(selectedPosition);
								cameraInfos.remove(selectedPosition);
								// Kept for the 53252 reply, which may restore this entry on the
								// account server.
								removedCamera = camData;
								listView.setAdapter(camAdapter);
								camAdapter.notifyDataSetChanged();
								updateEmptyLayout();

								// The list is changed locally before the repeater confirms.
								deleteDevice(camData);
							}

							@Override
							public void onPositive()
							{

							}
						});
			}

			@Override
			public void onNewsClick(View v, int pos) {

			}

			@Override
			public void onCloudClick(View v, int pos) {
			}

			@Override
			public void onSettingClick(View v, int pos) {

			}

		});


		// With no rows the adapter is not attached, and the empty layouts show instead.
		if (deviceItems.size() > 0)
		{
			listView.setAdapter(camAdapter);
			listView.setSelection(selectedIndex);

		}
		updateEmptyLayout();
	}

	/**
	 * Writes the merged picture to Thumbnail.jpg in the folder named by
	 * NewMultiViewActivity.repeaterUid, creating the folders and file first.
	 */
	private void saveThumbnail(Bitmap savebitmap){
		boolean ret_value = false;
		String thumbnailPath = AppConstants.DCIM_PATH + "/Sample/Thumbnail";
		// Uses NewMultiViewActivity.repeaterUid, not this activity's repeaterUid, to name the
		// folder.
		String filePath = AppConstants.DCIM_PATH + "/Sample/Thumbnail/" + NewMultiViewActivity.repeaterUid + "/Thumbnail.jpg";
		File file;

		try {
			File fTmp = new File(thumbnailPath);
			File file_0 = new File(fTmp.getAbsolutePath() + "/" + NewMultiViewActivity.repeaterUid);
			if (!fTmp.exists()) {
				boolean mkdirsresult = false;
				try {
					mkdirsresult = fTmp.mkdirs();
				}catch(SecurityException e){}

			}
			if(!file_0.exists()){
				boolean mkdirsresult = false;
				try {
					mkdirsresult = file_0.mkdirs();
				}catch(SecurityException e){}
			}

			file = new File(filePath);


			// Creating the file first means saveBitmap always writes over an existing file.
			if (!file.exists()) {
				file.createNewFile();
			}

			// Recycles savebitmap after writing, so it must not be drawn again.
			ret_value = saveBitmap(savebitmap,file,Bitmap.CompressFormat.JPEG,true);

		} catch (Exception fe) {
			fe.printStackTrace();
		}
	}


}
