/*
 * Hosts the app's main tabbed screen and keeps the shared camera list and its connection states
 * current. On accounts whose login type is "0" or "2", the list comes from the server:
 * requestDeviceList replies to responseHandler as message 18, initCameraList rebuilds cameraList,
 * queryDevicesStatus asks for cloud state, and message 64 merges it before message 101 tells the
 * registered CameraStatusListener to redraw. Other login types read the local CameraTable in
 * loadCameraList instead. P2P callbacks arrive through the IpCamInterFace methods, which update
 * entries in the static cameraList and relayCameraList and notify the listener. A two-second poll
 * re-reads the Wi-Fi SSID to mark the camera whose UID equals it as the directly joined access
 * point. Tab changes hide every fragment and show one, switching background sleep-connect on only
 * for the device and repeater views.
 */
package com.bravetec.camv.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import app.data.DeviceConfig;
import app.database.CameraTable;
import app.database.SettingTable;
import app.camera.CameraInfo;
import app.prefs.PreferenceStore;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseNewBaseDictionary;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.album.DeviceListFragment;
import com.bravetec.camv.album.LocalAlbumFragment;
import com.bravetec.camv.album.MineFragment;
import com.bravetec.camv.album.NewsFragment;
import com.bravetec.camv.album.ShareFragment;
import com.bravetec.camv.protocol.ByteUtils;
import com.bravetec.camv.ui.push.IntentService;
import com.bravetec.camv.ui.push.MyFcmPushService;
import com.bravetec.camv.ui.push.alarm.PushHelper;
import com.bravetec.camv.ui.push.alarm.StringPair;
import com.bravetec.camv.ui.push.entity.PlayNode;
import com.bravetec.camv.ui.repeater.RepeaterDevListFragment;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.TimeUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Receives P2P callbacks only between onResume, which registers it with IpCamManager, and onPause,
 * which clears that registration; it also listens to the bottom radio group for tab changes.
 */
public class NewMultiViewActivity extends BaseActivity implements IpCamInterFace, RadioGroup.OnCheckedChangeListener {
    public static final int REQUEST_CODE_DEVICE_EDIT = 1301;
    /**
     * onActivityResult treats this result code as a request to reload devices for any request code
     * other than 0 and 1.
     */
    public static final int RESULT_REFRESH_DEVICES = 25;

    /**
     * Numeric connection states for other classes; the code here writes the raw values 2
     * (reachable or joined as access point) and 0 into connectStatus rather than these names.
     */
    public static final int STATE_ONLINE = 1;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_CONNECT_FAILED = 4;
    public static final int STATE_PASSWORD_ERROR = 5;
    public static final int STATE_UNKNOWN = 6;
    public static final int STATE_BUSY = 7;
    public static final int STATE_SLEEPING = 10;
    public static final int STATE_WAKING = 11;
    public static final int STATE_AP_CONNECTED = 12;
    public static final int STATE_AP_DISCONNECTED = 13;
    public static final int STATE_RELAY_ONLINE = 14;
    public static final int STATE_RELAY_OFFLINE = 15;
    public static final int STATE_REMOVED = 16;
    public static final int STATE_UPDATING = 17;
    public static final int STATE_RESETTING = 18;
    public static final int STATE_LOGIN_FAILED = 21;
    public static final int STATE_SHARED = 22;
    public static final int STATE_DISABLED = 23;
    public static final int STATE_NOT_SUPPORTED = 24;
    public static final int STATE_OFFLINE = 0;

    private AppHelper appHelper = null;
    /**
     * Local camera and settings tables, used in this class only by the local-login branch of
     * removeSelectedCameras.
     */
    private CameraTable cameraStore = null;
    private SettingTable deviceStore = null;
    private IpCamManager ipCamManager = null;
    private RelativeLayout loadingLayout = null;
    private ClearMemoryThread clearMemoryThread = null;

    /**
     * switchToLocalFragment commits this field rather than beginning its own transaction, so it
     * must hold a transaction that has been begun but not committed; onCheckedChanged begins one
     * on every tab change and leaves it uncommitted when the local tab has to ask for storage
     * permission, and onRequestPermissionsResult later commits that same one.
     */
    private FragmentTransaction transaction;
    private androidx.fragment.app.FragmentManager fragmentManager;

    private DeviceListFragment devicesFragment;
    private LocalAlbumFragment localFragment;
    private MineFragment myCenterFragment;
    private NewsFragment myNewsFragment;
    private ShareFragment shareFragment;
    private RepeaterDevListFragment repeaterFragment;

    /**
     * Set in onResume from the intent extra "alarmBar"; together with a non-null currentDevUid it
     * makes the next refresh open that camera's live view.
     */
    private boolean alarmBarShown = false;
    private String currentDevUid = "", alarmTime;
    private CameraInfo selectedCamera;
    /**
     * Cameras picked for removal, replaced wholesale by setAlarmCameras; element 0 decides the
     * removal path and must exist before requestCameraInfo or removeSelectedCameras runs.
     */
    private ArrayList<CameraInfo> alarmCameras = new ArrayList<>();
    private ResponseDevList devListResponse;
    /**
     * UID returned by the add-device screen; copied into currentDevUid after the status query when
     * autoToLiveView is set, so the new camera opens straight away.
     */
    private String pendingUid;
    /**
     * Shared with the fragments; on server logins it holds only top-level devices (parent_node_id
     * "0"), and background threads read copies of it.
     */
    public static ArrayList<CameraInfo> cameraList = new ArrayList<>();
    /**
     * Snapshot taken before initCameraList clears cameraList, so each rebuilt entry can take back
     * its cloud state and times by UID.
     */
    public static ArrayList<CameraInfo> previousCameraList = new ArrayList<>();
    /**
     * Devices behind a repeater, filled from the repeater's 0xd006 reply or from the add-device
     * result while repeater mode is on.
     */
    public static ArrayList<CameraInfo> relayCameraList = new ArrayList<>();
    /**
     * initCameraList replaces this reference with the nodes list of the latest server response.
     */
    public static List<DevItemInfo> devItemList = Collections.synchronizedList(new ArrayList<>());

    public static int viewMode = 1;
    /**
     * Identity of the repeater currently opened, written by openRepeater from the chosen camera.
     */
    public static String repeaterNodeId = "", repeaterParentNodeId = "",

            repeaterUid = "";
    public static String repeaterNickname = "";

    public static String repeaterPassword = "";
    /**
     * True while the repeater list is showing; it routes add-device results to relayCameraList and
     * makes refreshDevices query the repeater instead of the server.
     */
    public static boolean isRepeaterEnabled = false;
    public static boolean pendingFlag = false;
    /**
     * Also written by parseRelayDeviceList for each record; a type byte outside 0 to 3 leaves the
     * value from the previous record or earlier call.
     */
    public static String currentUsername = "", currentPassword = "", countryCode = "", productType;

    /**
     * containerHeight is the screen height minus 135 dp, computed once in initViews.
     */
    public static int containerHeight, screenWidth, lastCheckedIndex;
    /**
     * onResume reloads the camera list only while this is "NewMultiView", meaning the device tab
     * was the last one chosen.
     */
    public static String currentFragmentTag = "NewMultiView";

    public static String savedUid = "",
            alarmUid = "", thirdPartyUserId = null;

    private RadioGroup radioGroup;
    private RadioButton devicesRadio;
    private RadioButton localRadio;
    private RadioButton myCenterRadio;
    private RadioButton newsRadio;
    private RadioButton shareRadio;
    private int connectState;
    /**
     * Device count from the header of the last repeater reply; stays -1 until the first reply is
     * parsed.
     */
    private int relayDeviceCount = -1;
    /**
     * 2 when the last parsed repeater reply had any offline child, 15 when it had none; onResume
     * resets it to 0.
     */
    private int relayStatus = 0;
    /**
     * Recomputed by updateWifiSsid: true whenever the current SSID contains "PI".
     */
    private boolean isAccessPoint = false;
    /**
     * Set by connectDevice before a repeater deletion, cleared when the repeater answers with
     * command type 0xd004 and on every resume.
     */
    private boolean repeaterOperating = false;
    /**
     * Taken from the "toLiveView" extra of the add-device result and cleared in onPause, so it
     * applies only to the resume that follows that result.
     */
    private boolean autoToLiveView = false;
    public static int alarmState = 0;
    private CameraStatusListener statusListener;
    private String wifiSsid;
    private String loginType;

    /**
     * Time of the back press that showed the exit toast; a second press within 2000 ms of it
     * leaves the app.
     */
    private long lastBackPressTime;

    /**
     * One-shot flag: when set, the next list load skips reconnectCameras and sleep-connect and
     * then clears the flag again.
     */
    public static boolean skipReconnect = false;
    private FrameLayout container;

    private final int msgRefresh = 101;
    private final int msgRefreshAlt = 102;
    /**
     * Message 101 asks the listener to redraw and may then open a live view; message 5 re-posts
     * itself every 120 seconds from onCreate until onDestroy removes it.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgRefresh:
                    if (statusListener != null) {
                        try {
                            statusListener.onRefresh();

                            // && binds tighter than ||, so this reads (alarmBarShown &&
                            // currentDevUid != null) || autoToLiveView; an auto-open after an add
                            // needs no alarm.
                            if (alarmBarShown && currentDevUid != null || autoToLiveView) {
                                openLiveView();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Keep-alive loop: each delivery schedules the next one 120,000 ms later and does
                // nothing else.
                case 5:
                    refreshHandler.sendEmptyMessageDelayed(5, 1000 * 120);
                    break;
            }
        }
    };

    private final int msgPoll = 1000;
    /**
     * Delay in milliseconds between SSID and access-point checks.
     */
    private int pollDelay = 2000;
    /**
     * Each poll first drops any queued poll and then queues exactly one more, so even if onResume,
     * a tab change and openRepeater all post msgPoll, only one poll stays pending after the first
     * one runs.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == msgPoll) {
                pollHandler.removeMessages(msgPoll);
                pollHandler.sendEmptyMessageDelayed(msgPoll, pollDelay);
                updateWifiSsid();
                refreshApConnectStatus();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case -10000:
                    loadingLayout.setVisibility(View.GONE);
                    break;
                // Message 18 carries the server device list; storing it first matters because
                // initCameraList reads devListResponse rather than taking a parameter.
                case 18:
                    loadingLayout.setVisibility(View.GONE);
                    devListResponse = (ResponseDevList) msg.obj;
                    initCameraList();
                    break;
                // Message 20 follows a successful deleteDevices: the removed camera leaves
                // cameraList, its alarm is cleared, its local files are deleted, its P2P session
                // is closed, and the list is fetched again, which arrives as message 18.
                case 20:
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(NewMultiViewActivity.this, getText(R.string.tips_remove_camera_ok).toString(), 0).show();

                    if (alarmCameras.size() > 0) {
                        CameraInfo cameraData = alarmCameras.get(0);

                        // Walks backwards so removing index k never shifts the entries still to be
                        // checked; every entry with a matching UID is removed, not just the first.
                        for (int k = cameraList.size() - 1; k >= 0; k--) {
                            if (cameraData.uid.equals(cameraList.get(k).uid)) {
                                cameraList.remove(k);
                            }
                        }
                        System.out.println("AlarmUtils.mAlarmCamera.size:" + alarmCameras.size());

                        // For a repeater, every selected camera, the repeater and its children,
                        // gets setDeviceAlarm with the arguments 2 and 1 and has its files
                        // deleted; otherwise only the first camera does.
                        if (cameraData.productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.Repeater))) {
                            for (int i = 0; i < alarmCameras.size(); i++) {
                                CameraInfo cameraData1 = alarmCameras.get(i);
                                AccountHelper.setDeviceAlarm(NewMultiViewActivity.this,
                                        cameraData1, 2, 1, PushHelper.lastValue, refreshHandler);
                                deleteCameraFiles(cameraData1.uid);
                            }
                        } else {
                            AccountHelper.setDeviceAlarm(NewMultiViewActivity.this,
                                    cameraData, 2, 1, PushHelper.lastValue, refreshHandler);
                        }

                        deleteCameraFiles(cameraData.uid);
                        // Turns sleep-connect off for this UID before disconnecting it.
                        ipCamManager.ReSetSleepConnect(cameraData.uid, false);
                        ipCamManager.disConnect(cameraData.uid);
                        requestDeviceList();
                    }
                    break;
                case 19:
                    loadingLayout.setVisibility(View.GONE);
                    break;

                case 99:
                    loadingLayout.setVisibility(View.GONE);
                    break;
                // Message 64 carries a JSON array of cloud states, for example
                // {"uid":"A","state":1,"start_time":…,"end_time":…}; the entry with UID "A" gets
                // cloudState 1 and both times, while any other state copies only the state.
                case 64:
                    try {

                        JSONArray jsonArray = JSON.parseArray(((ResponseNewBaseDictionary) msg.obj).data.toString());
                        if (jsonArray != null) {

                            System.out.println("responsegetdata into: " + jsonArray.size() + ",data: " + jsonArray.toJSONString());
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {

                                    // Element i is turned back into text and reparsed as a
                                    // JSONObject so getString and getInteger can read its fields.
                                    String json = jsonArray.toArray()[i].toString();
                                    JSONObject object = null;

                                    object = new JSONObject();
                                    object = JSON.parseObject(json);

                                    String uid = object.getString("uid");

                                    // Stops at the first camera with the UID; UIDs in the reply
                                    // that match no camera are ignored.
                                    for (int j = 0; j < cameraList.size(); j++) {
                                        CameraInfo camData = cameraList.get(j);
                                        System.out.println("responsegetdata into 1:uid: " + uid + ",camera.did: " + camData.uid);
                                        if (uid.equals(camData.uid)) {
                                            camData.cloudState = object.getInteger("state");
                                            if (camData.cloudState == 1) {
                                                camData.startTime = object.getString("start_time");
                                                camData.endTime = object.getString("end_time");
                                            }
                                            cameraList.set(j, camData);
                                            break;
                                        }
                                    }

                                }
                            }
                        }

                        // After an add with "toLiveView", this points the pending open at the new
                        // camera; the refresh sent next then runs openLiveView for it.
                        if (autoToLiveView) {
                            currentDevUid = pendingUid;
                        }
                        // 101 is msgRefresh, so the listener redraws with the merged cloud states;
                        // this also runs when the array is empty.
                        refreshHandler.sendEmptyMessage(101);

                    } catch (Exception e) {
                        System.out.println("responsegetdata error: ");
                        e.printStackTrace();
                    }
                    break;
                // Message 66 starts the removal of alarmCameras; on server logins setAlarmCameras
                // only calls requestCameraInfo, so removal proceeds from here.
                case 66:
                    removeSelectedCameras();
                    break;

            }
        }
    };

    /**
     * Registered with both push services in onResume on server logins; msg.obj is a StringPair
     * whose first value is a device UID and whose second is the text shown.
     */
    public Handler alarmPushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            StringPair pair = (StringPair) msg.obj;
            System.out.println("AlarmPushMessage msg.did: " + pair.first + ",m_uid: " + alarmUid);


            // While alarmState is 2, an alarm from alarmUid produces no toast; alarms from any
            // other UID, and all alarms in other states, show their text.
            if (alarmState == 2) {
                if (pair.first.equals(alarmUid)) {

                } else {
                    Toast.makeText(getApplicationContext(), pair.second.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), pair.second.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Builds the request body by string concatenation from the account name and the first selected
     * camera, for example {"category_id":"101","user_id":…,"uid":"A","type":2}; the reply comes
     * back to responseHandler.
     */
    private void requestCameraInfo() {
        String sendJson = "{\n" +
                "\"category_id\": \"101\",\n" +
                "\"user_id\": \"" + AccountHelper.getUserFullName() + "\",\n" +
                "\"uid\": \"" + alarmCameras.get(0).uid + "\",\n" +
                "\"type\": 2\n" +
                "}\n";
        AccountHelper.bindOrder(this, sendJson, responseHandler);
    }


    /**
     * Android reports a known SSID wrapped in quotes, so "\"HomeNet\"" becomes HomeNet, and an
     * unknown SSID sets wifiSsid to null; the access-point test is a case-sensitive search for
     * "PI" anywhere in the name.
     */
    private void updateWifiSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wiFiInfo = wifiManager.getConnectionInfo();
        wifiSsid = wiFiInfo.getSSID();

        String m_SSID = wiFiInfo.getSSID();
        if (m_SSID.endsWith("\"") && m_SSID.startsWith("\"")) {
            int indexBegin = 1;
            int indexEnd = m_SSID.length() - 1;
            wifiSsid = m_SSID.substring(indexBegin, indexEnd);
        }

        if (m_SSID.startsWith("unknown") || m_SSID.startsWith("<unknown")) {
            wifiSsid = null;
        }

        isAccessPoint = false;
        if (wifiSsid != null) {
            if (wifiSsid.indexOf("PI") >= 0) {
                isAccessPoint = true;
            }
        }
    }

    /**
     * Runs only while the phone is joined to an access point: the camera whose UID equals the SSID
     * gets isAp and status 2, every other camera gets status 0, and the listener hears only about
     * cameras whose status changed.
     */
    private void refreshApConnectStatus() {
        CameraInfo cameraData;
        int connect;
        if (isAccessPoint) {
            for (int i = 0; i < cameraList.size(); i++) {
                cameraData = cameraList.get(i);
                connect = cameraData.connectStatus;

                if (wifiSsid.equals(cameraData.uid)) {
                    cameraData.isAp = true;
                    cameraData.connectStatus = 2;
                } else {
                    cameraData.isAp = false;
                    cameraData.connectStatus = 0;
                }

                if (statusListener != null && connect != cameraData.connectStatus) {
                    statusListener.onStatusChange(cameraData.uid, cameraData.connectStatus);
                }

                cameraList.set(i, cameraData);
            }
        }
    }


    /**
     * Leaves the device view: repeater mode, sleep-connect and polling are switched off before the
     * album fragment is shown.
     */
    private void switchToLocalFragment() {
        isRepeaterEnabled = false;
        currentFragmentTag = "LocalFragment";
        setCamerasSleepConnect(false);
        pollHandler.removeMessages(msgPoll);

        hideFragments(transaction);
        if (localFragment == null) {
            localFragment = new LocalAlbumFragment();
            transaction.add(R.id.container, localFragment, "flg1");
            transaction.show(localFragment);
        } else {
            transaction.show(localFragment);
        }
        // Runs on every switch, not just when the fragment is created, so the album reloads each
        // time the tab opens.
        localFragment.loadFiles();
        transaction.commit();
    }

    /**
     * Local-login path: rebuilds cameraList from the CameraTable, prepares a P2P session for each
     * camera, asks for a redraw, and reconnects unless skipReconnect is set.
     */
    private void loadCameraList() {
        loadingLayout.setVisibility(View.GONE);
        cameraList.clear();
        ArrayList<DeviceConfig> cameraDatas = getMyApplication().getCameraTable().getAllCameras();
        System.out.println(",LiveViewActivity cameraDatas:" + cameraDatas);

        if (cameraDatas.size() > 0) {
            for (int i = 0; i < cameraDatas.size(); i++) {
                CameraInfo entry = new CameraInfo();
                DeviceConfig device = cameraDatas.get(i);
                entry.uid = device.uid;
                entry.password = device.password;
                entry.name = device.name;
                entry.productType = device.productType;
                entry.config = device;
                cameraList.add(entry);

                // Runs over the entries added so far, so by the end of the loop every camera has
                // been checked against the current SSID.
                refreshApConnectStatus();

                // initP2PApi is called for each camera here, and reconnectCameras calls it again
                // before connecting.
                ipCamManager.initP2PApi(entry.uid, entry.password);

            }
            refreshHandler.sendEmptyMessage(msgRefresh);
            if (!skipReconnect) {
                reconnectCameras();
                setCamerasSleepConnect(true);
            } else {
                skipReconnect = false;
            }

        } else {
            refreshHandler.sendEmptyMessage(msgRefresh);
        }
    }

    /**
     * Server path: turns the nodes of devListResponse into CameraInfo entries, keeps only
     * top-level ones in cameraList, then reconnects and asks for cloud state, which comes back as
     * message 64.
     */
    private void initCameraList() {

        DevItemInfo devItemInfo;
        devItemList = devListResponse.b.nodes;
        System.out.println("initCameraNew devItemInfo.items.size():" + devItemList.size());
        if (devItemList.size() >= 0) {
            System.out.println("ReconnectionCameras initCameraNew m_TORepeaterEnable: " + isRepeaterEnabled);

            // setCamerasSleepConnect works on a background thread that waits one second and then
            // copies cameraList, so it acts on whatever the list holds by then, not on the list
            // being cleared here.
            setCamerasSleepConnect(false);
            previousCameraList.clear();
            // Copied before the clear so that the loop below can carry cloudState, startTime and
            // endTime over to the rebuilt entry with the same UID.
            previousCameraList = new ArrayList<>(cameraList);
            cameraList.clear();

            for (int count = 0; count < devItemList.size(); ++count) {

                devItemInfo = devItemList.get(count);
                if (devItemInfo != null) {
                    CameraInfo cameraData = new CameraInfo();

                    String productType = null;
                    JSONObject obj_tmp = null;
                    obj_tmp = new JSONObject();
                    System.out.println("initCameraNew devItemInfo.custom_param:" + devItemInfo.custom_param + ",devItemInfo.dev_user:" + devItemInfo.dev_user + ",devItemInfo.parent_node_id:" + devItemInfo.parent_node_id + ",devItemInfo.node_id:" + devItemInfo.node_id + ",devItemInfo.umid:" + devItemInfo.umid + " ,devItemInfo.dev_ch_no: " + devItemInfo.dev_ch_no + " ,devItemInfo.node_type: " + devItemInfo.node_type + " ,devItemInfo.name: " + devItemInfo.node_name + ",SetParam devItemInfo.dev_stream_no:" + devItemInfo.dev_stream_no);
                    try {
                        // custom_param must parse as JSON; any exception in this block drops that
                        // node completely, with no list entry and no P2P session.
                        obj_tmp = JSON.parseObject(devItemInfo.custom_param);

                        productType = obj_tmp.getString("ProductType");

                        DeviceConfig config = new DeviceConfig(
                                devItemInfo.umid, devItemInfo.dev_passaword, devItemInfo.node_name,
                                0, 2, devItemInfo.node_id,
                                devItemInfo.node_type, devItemInfo.id_type, devItemInfo.port,
                                devItemInfo.dev_ch_no, devItemInfo.dev_stream_no, productType,
                                devItemInfo.vendor_id, devItemInfo.dev_user, PlayNode.fromDevItemInfo(devItemInfo),
                                devItemInfo.dev_id, devItemInfo.dev_type, devItemInfo.share_type,
                                devItemInfo.share_sou, devItemInfo.share_to);

                        cameraData.uid = devItemInfo.umid;
                        cameraData.password = devItemInfo.dev_passaword;
                        cameraData.name = devItemInfo.node_name;
                        cameraData.nodeId = devItemInfo.node_id;
                        cameraData.parentNodeId = devItemInfo.parent_node_id;
                        cameraData.nodeType = devItemInfo.node_type;
                        cameraData.idType = devItemInfo.id_type;
                        cameraData.port = devItemInfo.port;
                        cameraData.channelNo = devItemInfo.dev_ch_no;
                        cameraData.streamNo = devItemInfo.dev_stream_no;
                        cameraData.productType = productType;
                        cameraData.vendorId = devItemInfo.vendor_id;
                        cameraData.devUser = devItemInfo.dev_user;
                        cameraData.playNode = PlayNode.fromDevItemInfo(devItemInfo);
                        cameraData.devId = devItemInfo.dev_id;
                        cameraData.devType = devItemInfo.dev_type;
                        cameraData.shareType = devItemInfo.share_type;
                        cameraData.shareSource = devItemInfo.share_sou;
                        cameraData.shareTo = devItemInfo.share_to;
                        // Every rebuilt entry starts at status 2 until onConnect reports the real
                        // state.
                        cameraData.connectStatus = 2;

                        for (int i = 0; i < previousCameraList.size(); i++) {
                            CameraInfo oldCameraData = previousCameraList.get(i);
                            if (oldCameraData.uid.equals(cameraData.uid)) {
                                cameraData.cloudState = oldCameraData.cloudState;
                                cameraData.startTime = oldCameraData.startTime;
                                cameraData.endTime = oldCameraData.endTime;
                                break;
                            }
                        }

                        cameraData.config = config;
                        // Only nodes whose parent_node_id is "0" are listed here; child nodes
                        // still get a P2P session from the next line.
                        if (devItemInfo.parent_node_id.equals("0")) {
                            cameraList.add(cameraData);
                        }

                        ipCamManager.initP2PApi(cameraData.uid, cameraData.password);
                    } catch (Exception e) {
                        System.out.println("obj_tmp error: userdata NULL");
                        e.printStackTrace();
                    }

                }
            }
            // With skipReconnect set, this load skips reconnecting and sleep-connect and then
            // clears the flag, so the next load reconnects again.
            if (!skipReconnect) {
                reconnectCameras();
                setCamerasSleepConnect(true);
            } else {
                skipReconnect = false;
            }

            queryDevicesStatus();
            System.out.println("tftftftf NewMultiViewActivity 3 onResume mAlarmStatusBar:" + alarmBarShown + ",devUID: " + currentDevUid);
            System.out.println("initCameraNew autoToLiveView: " + autoToLiveView);
        }
    }

    /**
     * Sends one request for every listed camera, for example
     * {"user_id":…,"devs":[{"uid":"A","channel":1},{"uid":"B","channel":1}]}, under id 20003; with
     * no cameras it skips the request and asks for a redraw directly.
     */
    private void queryDevicesStatus() {
        if (cameraList.size() > 0) {
            String sendJson;
            String sendJson1 = null;
            String sendManyJson = "{\n" +
                    "\"user_id\": \"" + AccountHelper.getUserFullName() + "\",\n" +
                    "\"devs\": [\n";
            StringBuffer devsBuffer = new StringBuffer();

            for (int i = 0; i <= (cameraList.size() - 1); i++) {
                sendJson = "{\n" +
                        "\"uid\": \"" + cameraList.get(i).uid + "\",\n" +
                        "\"channel\": 1\n" +
                        "}\n";
                // A comma goes before every object after the first, so the array stays valid for
                // any number of cameras.
                devsBuffer.append((i > 0 ? "," : "") + sendJson);
                sendJson1 = devsBuffer.toString();
            }

            if (sendJson1 != null) {
                AccountHelper.queryOrderState(getApplicationContext(), 20003, sendManyJson + sendJson1 + "]\n}\n", responseHandler);
            }
        } else if (cameraList.size() <= 0) {
            refreshHandler.sendEmptyMessage(msgRefresh);
        }


    }


    /**
     * Starts LiveViewActivity with request code 1 for each camera whose UID equals currentDevUid;
     * currentDevUid must be non-null and the camera's config must be set, since its name and
     * product type come from there.
     */
    private void openLiveView() {

        if (cameraList.size() > 0) {
            for (int i = 0; i < cameraList.size(); i++) {
                CameraInfo cameraData = cameraList.get(i);
                if (cameraData != null) {

                    if (currentDevUid.equals(cameraData.uid)) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("dev_uid", cameraData.uid);
                        mBundle.putString("dev_pwd", cameraData.password);
                        mBundle.putString("dev_nickname", cameraData.config.name);
                        mBundle.putString("productType", cameraData.config.productType);
                        mBundle.putBoolean("openAlarmPlay", false);
                        mBundle.putInt("idType", cameraData.idType);
                        mBundle.putInt("ch_id", 0);
                        // The live view receives the stream number under "cloudsd" and always
                        // starts on channel 0 without alarm playback.
                        mBundle.putInt("cloudsd", cameraData.streamNo);
                        mBundle.putInt("cloud_state", cameraData.cloudState);
                        Intent mIntent = new Intent();
                        mIntent.putExtras(mBundle);
                        mIntent.setClass(getApplication(), LiveViewActivity.class);
                        startActivityForResult(mIntent, 1);
                    }
                }
            }
        }
    }

    private void startClearMemoryThread() {
        // Starts a new cleanup pass only when no earlier thread exists or the last one has ended.
        if (this.clearMemoryThread == null || !this.clearMemoryThread.isAlive()) {
            this.clearMemoryThread = new ClearMemoryThread();
            this.clearMemoryThread.start();
        }
    }

    private void stopClearMemoryThread() {
        if (this.clearMemoryThread != null) {
            // requestStop clears the loop flag and interrupts the thread so that its sleep ends at
            // once.
            this.clearMemoryThread.requestStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("tf 11 NewMultViewAcivity onActivityResult--requestCode:" + requestCode + ",--resultCode:" + resultCode);

        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                // Repeater children are built with the repeater's parentNodeId and with -1 for
                // node type and id type.
                if (isRepeaterEnabled) {
                    Bundle mBundle = data.getExtras();
                    String name = mBundle.getString("name");
                    String UID = mBundle.getString("uid");
                    String password = mBundle.getString("pwd");
                    boolean isAp = mBundle.getBoolean("isAp");
                    String productType = mBundle.getString("productType");
                    String parentNodeId = mBundle.getString("parentNodeId");
                    System.out.println(" haaaaamProductType custom_param:" + productType + ",dev_nickname: " + name
                            + ",dev_uid:" + UID + ",parentNodeId:" + parentNodeId);
                    CameraInfo cameraData = new CameraInfo();
                    DeviceConfig config = new DeviceConfig(UID, password, name,
                            0, 2, parentNodeId,
                            -1, -1, 0, 0, 0, productType, 0, "", null, "", 1, 0, "", "");
                    cameraData.uid = UID;
                    cameraData.password = password;
                    cameraData.isAp = isAp;
                    cameraData.name = name;
                    cameraData.productType = productType;
                    cameraData.connectStatus = 2;
                    cameraData.config = config;
                    relayCameraList.add(cameraData);
                } else {
                    Bundle mBundle = data.getExtras();
                    String name = mBundle.getString("name");
                    String UID = mBundle.getString("uid");
                    String password = mBundle.getString("pwd");
                    boolean isAp = mBundle.getBoolean("isAp");
                    String productType = mBundle.getString("productType");
                    autoToLiveView = mBundle.getBoolean("toLiveView");
                    pendingUid = UID;
                    System.out.println(" haaaaamProductType custom_param:" + productType + ",dev_nickname: " + name
                            + ",dev_uid:" + UID);
                    // "DevListHome" marks a result with no new camera; autoToLiveView and
                    // pendingUid are still taken from it.
                    if (!UID.equals("DevListHome")) {
                        CameraInfo cameraData = new CameraInfo();
                        DeviceConfig config = new DeviceConfig(UID, password, name,
                                0, 2, "",
                                -1, -1, 0, 0, 0, productType, 0, "", null, "", 1, 0, "", "");
                        cameraData.uid = UID;
                        cameraData.password = password;
                        cameraData.isAp = isAp;
                        cameraData.name = name;
                        cameraData.productType = productType;
                        cameraData.connectStatus = 2;
                        cameraData.config = config;
                        cameraList.add(cameraData);
                    }
                }
            }
        } else if (requestCode == 1) {
            System.out.println("tf 11 NewMultViewAcivity REQUEST_CODE_CAMERA_VIEW:" + requestCode + ",--resultCode:" + resultCode);
        } else if (resultCode == RESULT_REFRESH_DEVICES) {
            refreshDevices();
        }
    }

    @Override
    public void onActionFinish(String so, String cmd, Object data) {
    }

    @Override
    public void onCheckOnLine(P2p_Action_Response data) {
        connectState = data.ret_Connect;
        updateConnectState(data);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        transaction = fragmentManager.beginTransaction();
        switch (checkedId) {
            case R.id.rb_devices:
                isRepeaterEnabled = false;

                currentFragmentTag = "NewMultiView";
                setCamerasSleepConnect(true);
                pollHandler.sendEmptyMessageDelayed(msgPoll, pollDelay);
                hideFragments(transaction);
                if (devicesFragment == null) {
                    devicesFragment = new DeviceListFragment();
                    transaction.add(R.id.container, devicesFragment, "flg1");
                    transaction.show(devicesFragment);
                } else {
                    transaction.show(devicesFragment);
                }
                transaction.commit();
                break;
            case R.id.rb_local:
                // When either storage permission is missing, the tab is not shown yet; on API 23
                // and later it asks with request code 0, and onRequestPermissionsResult shows it
                // once both are granted, while below API 23 nothing happens.
                if (!TimeUtils.hasPermission(NewMultiViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || !TimeUtils.hasPermission(NewMultiViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }
                } else {
                    switchToLocalFragment();
                }
                break;
            case R.id.rb_mycenter:
                isRepeaterEnabled = false;

                currentFragmentTag = "MyCenterFragment";
                setCamerasSleepConnect(false);
                pollHandler.removeMessages(msgPoll);

                hideFragments(transaction);
                if (myCenterFragment == null) {
                    myCenterFragment = new MineFragment();
                    transaction.add(R.id.container, myCenterFragment, "flg1");
                    transaction.show(myCenterFragment);
                } else {
                    transaction.show(myCenterFragment);
                }
                transaction.commit();
                break;
            case R.id.rb_news:
                isRepeaterEnabled = false;
                currentFragmentTag = "MyNewsFragment";
                setCamerasSleepConnect(false);
                pollHandler.removeMessages(msgPoll);
                hideFragments(transaction);
                if (myNewsFragment == null) {
                    myNewsFragment = new NewsFragment();
                    transaction.add(R.id.container, myNewsFragment, "flg1");
                    transaction.show(myNewsFragment);
                } else {
                    transaction.show(myNewsFragment);
                }
                transaction.commit();
                break;
            case R.id.rb_share:
                isRepeaterEnabled = false;
                currentFragmentTag = "ShareFragment";
                setCamerasSleepConnect(false);
                pollHandler.removeMessages(msgPoll);

                hideFragments(transaction);

                if (shareFragment == null) {
                    shareFragment = new ShareFragment();
                    transaction.add(R.id.container, shareFragment, "flg1");
                    transaction.show(shareFragment);
                } else {
                    transaction.show(shareFragment);
                }
                transaction.commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCmdIn(P2p_Action_Response data) {
        try {
            System.out.println("tf ret NewMultiViewActivity data.ret_CmdIn.ioCtrlType[0]:" + data.ret_CmdIn.ioCtrlType[0]);
            if (data.ret_CmdIn.ioCtrlType[0] == 0xd006) {
                ByteBuffer buffer = ByteBuffer.wrap(data.ret_CmdIn.data);

                buffer.position(0);

                parseRelayDeviceList(buffer);
            } else if (data.ret_CmdIn.ioCtrlType[0] == 0xd004) {
                repeaterOperating = false;
                ipCamManager.disConnect(data.did);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response data) {
    }

    @Override
    public void onConnect(P2p_Action_Response data) {
        System.out.println("tf ret NewMultiViewActivity data.ret_Connect:" + data.ret_Connect + ",m_TORepeaterEnable" + isRepeaterEnabled + ",mRepeaterUID: " + repeaterUid + ",data.did: " + data.did);
        connectState = data.ret_Connect;
        updateConnectState(data);


    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> data) {
    }

    @Override
    public void onVideo(P2p_Action_Response data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.main_lpcam);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.VISIBLE);

        ipCamManager = IpCamManager.getInstance();
        this.cameraStore = getMyApplication().getCameraTable();
        this.deviceStore = getMyApplication().getSettingTable();
        // The radio group gets its listener inside initViews, which is why this runs before the
        // preferences are read and the device tab is checked.
        initViews(savedInstanceState == null, savedInstanceState);
        appHelper = AppHelper.getInstance(this);

        currentUsername = PreferenceStore.getInstance().getString("CurrentUsername", "");
        currentPassword = PreferenceStore.getInstance().getString("CurrentPassword", "");
        // loginType decides the server or local path throughout this class; "0" and "2" are the
        // server logins.
        loginType = PreferenceStore.getInstance().getString("LastLoginType", "");
        countryCode = PreferenceStore.getInstance().getString("CountryCode", "");

        devicesRadio.setChecked(true);

        // Starts the 120-second keep-alive loop handled as message 5 in refreshHandler.
        refreshHandler.sendEmptyMessageDelayed(5, 1000 * 120);
        skipReconnect = false;
        thirdPartyUserId = PreferenceStore.getInstance().getString("thrUserid", "");
        ActivityStack.getInstance().addActivity(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                // Leaving repeater mode does not record a press time, so the next back press is
                // treated as a first press again.
                if (isRepeaterEnabled) {
                    isRepeaterEnabled = false;
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    setCamerasSleepConnect(true);
                    pollHandler.sendEmptyMessageDelayed(msgPoll, pollDelay);
                    hideFragments(transaction);
                    if (devicesFragment == null) {
                        devicesFragment = new DeviceListFragment();
                        transaction.add(R.id.container, devicesFragment, "flg1");
                        transaction.show(devicesFragment);
                    } else {
                        transaction.show(devicesFragment);
                    }
                    transaction.commit();
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(getApplicationContext(), getString(R.string.Press_again_to_exit_the_program), Toast.LENGTH_SHORT).show();
                }
            } else {

                // Server logins close every session and end the whole process; other logins return
                // RESULT_OK (-1) with "locallogin" set to "local" so the calling screen can react.
                if (loginType.equals("0") || loginType.equals("2")) {
                    disconnectAllCameras();
                    cameraList.clear();
                    finish();
                    System.exit(0);
                } else {
                    Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    System.out.println("onActivityResult locallogin:");
                    bundle.putString("locallogin", "local");
                    i.putExtras(bundle);
                    setResult(-1, i);
                    finish();

                    disconnectAllCameras();
                    cameraList.clear();
                }
            }
            // Returning false in both branches means the back key never reaches the default
            // handling here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Ends the keep-alive loop; poll messages are already removed in onPause.
        refreshHandler.removeMessages(5);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the onResume that follows reads the new extras, such as a
        // fresh alarm.
        setIntent(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();

        pollHandler.removeMessages(msgPoll);
        ipCamManager.setIpCamInterFace(null);
        ipCamManager.setCheckConnectTime(2000);

        for (CameraInfo entry : cameraList) {
            entry.isOnline = false;
        }

        setCamerasSleepConnect(false);
        stopClearMemoryThread();

        autoToLiveView = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 comes only from the local tab; the tab is shown only when both storage
        // permissions are now granted.
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && TimeUtils.hasPermission(NewMultiViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && TimeUtils.hasPermission(NewMultiViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                switchToLocalFragment();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onResume() {
        super.onResume();


        // "alarmBar" may arrive as a String or a boolean: getString returns null for a missing or
        // boolean value, the equals call then throws, and the catch reads it with getBoolean,
        // which gives false when it is absent.
        Bundle bundle = getIntent().getExtras();
        alarmBarShown = false;
        if (bundle != null) {
            try {
                if (bundle.getString("alarmBar").equals("true")) {
                    alarmBarShown = true;
                } else {
                    alarmBarShown = false;
                }
            } catch (Exception e) {
                alarmBarShown = bundle.getBoolean("alarmBar");
                System.out.println("Start_activity error mAlarmStatusBar: " + alarmBarShown);
                e.printStackTrace();
            }

        }

        if (alarmBarShown) {
            // bundle cannot be null here, because alarmBarShown only becomes true inside the
            // bundle != null block.
            currentDevUid = bundle.getString("dev_uid");
            alarmTime = bundle.getString("alarmTime");

            // Replaces the intent with one whose alarmBar is false, so later resumes do not open
            // the same alarm again.
            Bundle bundle1 = new Bundle();
            bundle1.putString("dev_uid", currentDevUid);
            bundle1.putBoolean("alarmBar", false);
            bundle1.putString("alarmTime", "");
            Intent intent = new Intent();
            intent.putExtras(bundle1);
            setIntent(intent);

            devicesRadio.setChecked(true);
        }

        IntentService.cancelAllNotifications(getApplicationContext());

        System.out.println("tftftftf NewMultiViewActivity 2 onResume mAlarmStatusBar:" + alarmBarShown + ",devUID: " + currentDevUid);

        updateWifiSsid();

        // Sets the check interval and registers for callbacks before any list load below starts
        // connecting.
        ipCamManager.setCheckConnectTime(2000);
        ipCamManager.setIpCamInterFace(this);

        // Back from a screen the repeater list opened, the list still shows its cameras.
        isRepeaterEnabled = repeaterFragment != null && repeaterFragment.isVisible();

        repeaterOperating = false;

        relayStatus = 0;

        System.out.println("tfitem 11 mMainInterface: " + skipReconnect);

        // Reloads only when the device tab was the last one shown and no skip is pending; the
        // share tab is offered only on server logins.
        if (currentFragmentTag.equals("NewMultiView")) {
            if (!skipReconnect) {
                if (loginType.equals("0") || loginType.equals("2")) {

                    requestDeviceList();
                    shareRadio.setVisibility(View.VISIBLE);

                } else {
                    loadCameraList();
                    shareRadio.setVisibility(View.GONE);

                }
            }
        }

        // Polling restarts on every resume, whichever tab is showing.
        pollHandler.sendEmptyMessageDelayed(msgPoll, pollDelay);
        if (loginType.equals("0") || loginType.equals("2")) {
            IntentService.setActivityHandler(alarmPushHandler);
            MyFcmPushService.setActivityHandler(alarmPushHandler);
        }
    }

    /**
     * Connects every camera on a background thread after a one-second wait, 200 ms apart; with
     * five cameras the last connect is issued about 1.8 seconds after the call.
     */
    public void reconnectCameras() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cameras listed after the wait, copied so the UI thread cannot change them mid-loop.
                ArrayList<CameraInfo> cameras = new ArrayList<>(cameraList);
                if (cameras.size() > 0) {
                    for (int i = 0; i < cameras.size(); i++) {
                        CameraInfo cameraData = cameras.get(i);
                        ipCamManager.initP2PApi(cameraData.uid, cameraData.password);
                        ipCamManager.connect(cameraData.uid, cameraData.password);
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }).start();
    }


    /**
     * alarmCameras.get(0) must exist and decides the path; on server logins the delete reply
     * returns as message 20, and local logins remove the camera at once.
     */
    public void removeSelectedCameras() {
        CameraInfo cameraData = alarmCameras.get(0);
        if (loginType.equals("0") || loginType.equals("2")) {
            System.out.println("tf tvPromptStr 1 mAlarmCamera.size :" + alarmCameras.size() + ",camData.size: " + alarmCameras.size() + ",cam.parent_node_id: " + cameraData.parentNodeId + ",cam.id_type: " + cameraData.idType + ",cam.custom_param: " + cameraData.productType);
            if (cameraData.productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.Repeater)) && cameraData.parentNodeId.equals("0")) {
                String[] devIdList;
                int idType = cameraData.idType;
                // A top-level repeater with idType 2 deletes only its own node; any other idType
                // first connects to the repeater and deletes the node ids of every selected camera
                // in one request.
                if (idType == 2) {
                    devIdList = new String[]{cameraData.nodeId};
                    AccountHelper.deleteDevices(NewMultiViewActivity.this, NewMultiViewActivity.currentUsername, devIdList, cameraData.nodeType, idType, cameraData.devType, cameraData.shareSource, cameraData.shareTo, responseHandler);
                } else {
                    connectDevice(cameraData.uid, cameraData.password);
                    devIdList = new String[alarmCameras.size()];
                    for (int i = 0; i < devIdList.length; i++) {
                        CameraInfo tmp = alarmCameras.get(i);
                        devIdList[i] = tmp.nodeId;
                    }
                    AccountHelper.deleteDevices(NewMultiViewActivity.this, NewMultiViewActivity.currentUsername, devIdList, cameraData.nodeType, cameraData.idType, cameraData.devType, cameraData.shareSource, cameraData.shareTo, responseHandler);
                }
            } else {
                String[] devIdList = new String[]{cameraData.nodeId};
                AccountHelper.deleteDevices(NewMultiViewActivity.this, NewMultiViewActivity.currentUsername, devIdList, cameraData.nodeType, cameraData.idType, cameraData.devType, cameraData.shareSource, cameraData.shareTo, responseHandler);
            }
        } else {
            Toast.makeText(NewMultiViewActivity.this, getText(R.string.tips_remove_camera_ok).toString(), 0).show();
            // Local removal: the camera's row and settings are deleted and its P2P session is
            // released before loadCameraList rebuilds cameraList from the table.
            cameraStore.deleteCamera(cameraData.uid);
            deviceStore.deleteSetting(cameraData.uid);
            ipCamManager.unInit(cameraData.uid);
            loadCameraList();
            cameraList.remove(cameraData.uid);

            refreshHandler.sendEmptyMessage(msgRefresh);

            deleteCameraFiles(cameraData.uid);
        }


    }

    /**
     * The reply arrives at responseHandler as message 18, which rebuilds the list.
     */
    public void requestDeviceList() {
        AccountHelper.getDeviceList(NewMultiViewActivity.this, NewMultiViewActivity.currentUsername, "", responseHandler);
    }

    public void disconnectAllCameras() {
        for (CameraInfo entry : cameraList) {
            if (entry != null) {
                System.out.println("tff disConnect quit");
                ipCamManager.disConnect(entry.uid);
            }
        }
    }

    /**
     * onStatusChange receives 0 or 2 from the access-point and repeater checks, or the raw
     * ret_Connect from a P2P callback.
     */
    public interface CameraStatusListener {
        void onStatusChange(String did, int connectStatus);

        void onRefresh();
    }

    /**
     * Does nothing on local logins; in repeater mode it asks the repeater for its children with
     * command 0xd005, otherwise it fetches the server list.
     */
    public void refreshDevices() {
        System.out.println("ReconnectionCameras refresh LoginType:" + loginType + "m_TORepeaterEnable: " + isRepeaterEnabled);
        if (loginType.equals("0") || loginType.equals("2")) {
            if (isRepeaterEnabled) {

                NewMultiViewActivity.this.addDevToRepeater(repeaterUid);
            } else {
                requestDeviceList();
            }
        }
    }

    /**
     * Applies the sleep-connect flag to each listed camera on a background thread, after one
     * second and 150 ms apart; when turning it off, ClearQuery runs once with the last camera's
     * UID, for example the third of three.
     */
    public void setCamerasSleepConnect(boolean checkState) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cameras listed after the wait, copied so the UI thread cannot change them mid-loop.
                ArrayList<CameraInfo> cameras = new ArrayList<>(cameraList);
                if (cameras.size() > 0) {
                    for (int i = 0; i < cameras.size(); i++) {
                        CameraInfo cameraData = cameras.get(i);
                        System.out.println("ReconnectionCameras CheckDevState uid:" + cameraData.uid + "status: " + checkState);

                        ipCamManager.ReSetSleepConnect(cameraData.uid, checkState);
                        try {
                            Thread.sleep(150);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!checkState) {
                            if (i == (cameras.size() - 1)) {
                                ipCamManager.ClearQuery(cameraData.uid);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    public void showLoading(boolean enabled) {
        if (enabled) {

            loadingLayout.setVisibility(View.VISIBLE);
        } else {

            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the four per-camera folders under DCIM_PATH/Sample: Alarm, Local, Thumbnail and
     * Preset.
     */
    public void deleteCameraFiles(String uid) {
        String[] path = new String[]{
                AppConstants.DCIM_PATH + "/Sample/Alarm/" + uid,
                AppConstants.DCIM_PATH + "/Sample/Local/" + uid,
                AppConstants.DCIM_PATH + "/Sample/Thumbnail/" + uid,
                AppConstants.DCIM_PATH + "/Sample/Preset/" + uid,

        };
        for (int i = 0; i < path.length; i++) {
            System.out.println("tf tvPromptStr dcim :" + path[i]);
            File file = new File(path[i]);
            deleteDirectory(file);
            // The extra delete also handles a path that is a plain file, which deleteDirectory
            // skips.
            file.delete();
        }
    }

    /**
     * Sends command 0xd005 with a four-byte little-endian payload whose first byte is 0; the
     * position is reset to 0 so the command reads the payload from the start.
     */
    public void addDevToRepeater(String did) {
        ByteBuffer allotByte = ByteBuffer.allocate(4);
        allotByte.order(ByteOrder.LITTLE_ENDIAN);
        allotByte.put((byte) 0);

        allotByte.position(0);
        System.out.println("tf AddDevToRepeater uid:" + did);
        CMD_Head cmdHeard = new CMD_Head(did, new Normal_CMD(0xd005, allotByte));
        IpCamManager.getInstance().sendIOCmd(cmdHeard);
    }


    /**
     * Looks up the tab buttons, attaches the change listener, and derives containerHeight from the
     * screen height minus 135 dp and screenWidth from the display width.
     */
    protected void initViews(boolean fullInit, final Bundle savedInstanceState) {


        container = (FrameLayout) findViewById(R.id.container);

        devicesRadio = (RadioButton) findViewById(R.id.rb_devices);
        localRadio = (RadioButton) findViewById(R.id.rb_local);
        myCenterRadio = (RadioButton) findViewById(R.id.rb_mycenter);
        newsRadio = (RadioButton) findViewById(R.id.rb_news);
        shareRadio = (RadioButton) findViewById(R.id.rb_share);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        containerHeight = height - TimeUtils.dpToPx(this, 135);
        screenWidth = width;
        System.out.println("tfitem 11 width:" + width + ",height:" + height + ",mContainerHeight:" + containerHeight + ",Util.dip2px(this,55 + 60):" + TimeUtils.dpToPx(this, 55 + 60));
    }

    /**
     * Hides every fragment created so far, so the single show that follows in the same transaction
     * leaves exactly one visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (devicesFragment != null)
            transaction.hide(devicesFragment);
        if (localFragment != null)
            transaction.hide(localFragment);
        if (myCenterFragment != null)
            transaction.hide(myCenterFragment);
        if (myNewsFragment != null)
            transaction.hide(myNewsFragment);
        if (shareFragment != null)
            transaction.hide(shareFragment);
        if (repeaterFragment != null)
            transaction.hide(repeaterFragment);

    }

    /**
     * Holds a single listener; a new call replaces the previous one, and null stops the notices.
     */
    public void setStatusListener(CameraStatusListener listener) {
        this.statusListener = listener;
    }


    /**
     * Stores the given list itself; on server logins removal waits for the bindOrder reply, while
     * local logins remove immediately.
     */
    public void setAlarmCameras(ArrayList<CameraInfo> cameras) {
        this.alarmCameras = cameras;
        if (loginType.equals("0") || loginType.equals("2")) {
            requestCameraInfo();
        } else {
            removeSelectedCameras();
        }
    }


    /**
     * Deletes depth-first, so each folder is empty by the time its own delete runs.
     */
    public void deleteDirectory(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    deleteDirectory(file);
                }
            }
            dir.delete();
        }
    }


    /**
     * Child folders must be named with eight leading digits as yyyyMMdd; nowC is today at
     * midnight, while oldC keeps the current time of day, so a folder dated 15 days back at 10:00
     * gives 15 days minus 10 hours and is kept, and one dated 16 days back is deleted.
     */
    public void deleteOldDirectories(File dir, String pathName) {
        if (dir.isDirectory()) {
            String filePath = pathName;
            int year = 0;
            short month = 1;
            short day = 1;
            File[] files = dir.listFiles();
            Calendar nowC = Calendar.getInstance();
            Calendar oldC = Calendar.getInstance();

            nowC.set(Calendar.HOUR_OF_DAY, 0);
            nowC.set(Calendar.MINUTE, 0);
            nowC.set(Calendar.SECOND, 0);

            // A folder with no entries is deleted itself; plain files inside a non-empty folder
            // are ignored.
            if (files.length > 0) {
                for (int i = 0; i <= (files.length - 1); i++) {
                    System.out.println("files.length f.getName():" + files[i].getName());

                    if (files[i].isDirectory()) {
                        year = Integer.parseInt(files[i].getName().substring(0, 4));
                        month = Short.parseShort(files[i].getName().substring(4, 6));
                        day = Short.parseShort(files[i].getName().substring(6, 8));
                        oldC = Calendar.getInstance();
                        oldC.set(Calendar.YEAR, year);
                        oldC.set(Calendar.MONTH, month - 1);
                        oldC.set(Calendar.DATE, day);

                        long intervals = nowC.getTimeInMillis() - oldC.getTimeInMillis();
                        // 1000 * 3600 * 24 * 15 is 1,296,000,000 ms, which still fits in an int.
                        if (intervals >= (1000 * 3600 * 24 * 15)) {
                            String path1 = filePath + "/" + files[i].getName();
                            System.out.println("files.length f.getName():" + files[i].getName() + ",path: " + path1);
                            File dir1 = new File(path1);
                            deleteDirectory(dir1);
                            dir1.delete();
                        }
                    }
                }
            } else {
                dir.delete();
            }
        }
    }

    /**
     * Updates the first camera whose UID matches the callback; a status of 2 sets the status query
     * to every 30 seconds, any other status to every 5 seconds.
     */
    private void updateConnectState(P2p_Action_Response data) {
        for (int i = 0; i < cameraList.size(); i++) {
            CameraInfo cameraData = cameraList.get(i);

            if (cameraData.uid.equals(data.did)) {
                if (data.ret_Connect == 2) {
                    ipCamManager.setQueryStatusTime(cameraData.uid, 1000 * 30);
                } else {
                    ipCamManager.setQueryStatusTime(cameraData.uid, 1000 * 5);
                }

                // The listener gets the raw status before the access-point override below, so with
                // the SSID equal to the UID and ret_Connect 0 it hears 0 while the entry stores 2.
                if (statusListener != null) {
                    statusListener.onStatusChange(cameraData.uid, data.ret_Connect);
                }

                cameraData.connectStatus = data.ret_Connect;
                cameraData.mask = data.mask;
                cameraData.isAp = false;
                if (wifiSsid != null) {
                    if (isAccessPoint) {
                        if (wifiSsid.equals(cameraData.uid)) {
                            cameraData.isAp = true;
                            cameraData.connectStatus = 2;
                        } else {
                            cameraData.connectStatus = 0;
                        }
                    }
                }

                cameraList.set(i, cameraData);

                break;

            } else {
                continue;
            }
        }
    }

    /**
     * The payload holds a count at offset 0 and an online bitmask at offset 4, then records of 23
     * UID bytes, one type byte and 64 name bytes; relayCameraList is rebuilt from them.
     */
    public void parseRelayDeviceList(ByteBuffer buffer) {
        byte[] raw = buffer.array();
        if (raw.length < 8) {
            return;
        }
        relayDeviceCount = ByteUtils.bytesToIntAt(raw, 0);

        int m_ulOnLine_i = ByteUtils.bytesToIntAt(raw, 4);
        int struidlen = 23;
        int strnamelen = 64;
        boolean isOffline = false;
        relayCameraList.clear();
        // 8-byte header, then 88-byte records: uid, type byte, name
        int recordCount = Math.min(relayDeviceCount, (raw.length - 8) / 88);
        // For example a 184-byte payload claiming 3 devices gives (184 - 8) / 88 = 2 records, so a
        // short payload is never read past its end.
        for (int i = 0; i < recordCount; i++) {

            byte strUid[] = new byte[struidlen];
            byte strName[] = new byte[strnamelen];
            ByteBuffer allotByte = ByteBuffer.allocate(struidlen);
            System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 1 num:" + relayDeviceCount + ",index: " + i);
            //strUid
            System.arraycopy(buffer.array(), (8 + i * 88), strUid, 0, struidlen);

            //type
            byte devType = buffer.get(8 + i * 88 + struidlen);

            //strName
            System.arraycopy(buffer.array(), (8 + i * 88 + struidlen + 1), strName, 0, strnamelen);


            String strname = null, struid = null;
            boolean isFirst = true;
            // The name is the bytes before the first zero; with no zero in all 64 bytes strname
            // stays null, and the same holds for the UID over 23 bytes.
            for (int j = 0; j < strnamelen; j++) {


                if (strName[j] == 0 && isFirst) {
                    strname = new String(strName, 0, j);
                    isFirst = false;
                }
            }
            boolean isFirstUid = true;
            for (int j = 0; j < struidlen; j++) {
                if (strUid[j] == 0 && isFirstUid) {
                    struid = new String(strUid, 0, j);
                    isFirstUid = false;
                }
            }
            System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 2 num:" + relayDeviceCount + ",index: " + i + ",struid: " + struid + ",strname: " + strname + ",type: " + devType);
            // Only UIDs containing "PI" are added; type bytes 0 to 3 choose MiniCam, BatteryCam,
            // DoorBell or PtzCam.
            if (struid.indexOf("PI") != -1) {
                if (devType == 0) {
                    productType = TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam);
                } else if (devType == 1) {
                    productType = TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam);
                } else if (devType == 2) {
                    productType = TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell);
                } else if (devType == 3) {
                    productType = TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam);
                }
                CameraInfo cameraData = new CameraInfo();
                DeviceConfig config = new DeviceConfig(struid, null, strname,
                        0, 2, "",
                        -1, -1, 0, i, 0, productType, 0, "", null, "", 1, 0, "", "");
                cameraData.uid = struid;
                cameraData.password = "";
                cameraData.name = strname;
                cameraData.channelNo = i;
                cameraData.productType = productType;
                cameraData.connectStatus = 2;
                cameraData.config = config;
                relayCameraList.add(cameraData);
            }
            for (int n = 0; n < relayCameraList.size(); n++) {
                CameraInfo cameraData = relayCameraList.get(n);
                if (struid.equals(cameraData.uid)) {

                    int mOnLine = m_ulOnLine_i;
                    // With a mask of 5 (binary 101), channels 0 and 2 get status 2 and channel 1
                    // gets 0.
                    mOnLine = (mOnLine >> cameraData.channelNo) & 1;
                    if (mOnLine == 1) {

                        mOnLine = 2;
                    } else {
                        isOffline = true;
                        mOnLine = 0;
                    }
                    if (statusListener != null) {

                        statusListener.onStatusChange(cameraData.uid, mOnLine);
                    }
                    cameraData.connectStatus = mOnLine;

                    // isAp is updated only when an SSID is known and otherwise keeps its value.
                    if (wifiSsid != null) {
                        if (wifiSsid.equals(cameraData.uid)) {
                            cameraData.isAp = true;
                        } else {
                            cameraData.isAp = false;
                        }
                    }

                    relayCameraList.set(n, cameraData);
                    System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 2 num:" + relayDeviceCount + ",index: " + i + ",online: " + m_ulOnLine_i + ",uid: " + struid);
                }
            }

            // isOffline is never reset between records, so once one child is offline relayStatus
            // stays 2 for the rest of this reply.
            if (isOffline) {
                relayStatus = 2;
            } else {
                relayStatus = 15;
            }

        }
    }

    /**
     * Marks a repeater operation as running, which the 0xd004 reply clears, and opens a session to
     * the device.
     */
    private void connectDevice(String did, String password) {
        repeaterOperating = true;
        ipCamManager.initP2PApi(did, password);
        ipCamManager.connect(did, password);
        System.out.println("tf tvPromptStr  DelteDevToRepeater mRepeaterUID:" + repeaterUid + ",did: " + did);
    }

    /**
     * Only the low byte of index is written, so 5 sends 5 while 256 sends 0; negative indexes send
     * nothing.
     */
    public void sendDeviceIndexCmd(String did, int index) {
        if (index >= 0) {

            ByteBuffer buf = ByteBuffer.allocate(4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put((byte) index);
            buf.position(0);

            System.out.println("tf tvPromptStr  DelteDevToRepeater mRepeaterUID:" + repeaterUid + ",did: " + did + ",index:" + index);
            CMD_Head cmdHeard = new CMD_Head(did, new Normal_CMD(0xd003, buf));
            IpCamManager.getInstance().sendIOCmd(cmdHeard);
        }
    }

    /**
     * Saves the repeater's identity in the static fields read by the repeater fragment, then shows
     * that fragment and restarts polling; sleep-connect is left as it was.
     */
    public void openRepeater(CameraInfo cameraData) {
        if (cameraData == null) {
            return;
        }
        isRepeaterEnabled = true;
        repeaterNodeId = cameraData.nodeId;
        repeaterParentNodeId = cameraData.parentNodeId;
        repeaterUid = cameraData.uid;
        repeaterPassword = cameraData.password;
        repeaterNickname = cameraData.name;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        pollHandler.sendEmptyMessageDelayed(msgPoll, pollDelay);
        hideFragments(transaction);
        if (repeaterFragment == null) {
            repeaterFragment = new RepeaterDevListFragment();
            transaction.add(R.id.container, repeaterFragment, "flg1");
            transaction.show(repeaterFragment);
        } else {
            transaction.show(repeaterFragment);
        }
        transaction.commit();
    }

    /**
     * Runs one pass over each camera's Alarm folder: running becomes false after the 100 ms sleep,
     * so the loop repeats only if that sleep is interrupted by something other than requestStop.
     */
    class ClearMemoryThread extends Thread {
        private boolean running = true;

        public ClearMemoryThread() {
            setPriority(Thread.NORM_PRIORITY);
        }

        public void requestStop() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {

            System.out.println("+++ Thread_ClearMemory:  id:" + Thread.currentThread().getId());

            while (running) {
                try {
                    for (int i = 0; i < cameraList.size(); i++) {

                        String picturepath = AppConstants.DCIM_PATH
                                + "/Sample/Alarm/" + cameraList.get(i).uid;

                        File file = new File(picturepath);
                        // Removes date folders older than the 15-day limit for each listed camera.
                        deleteOldDirectories(file, picturepath);
                    }

                    Thread.sleep(100);
                    running = false;

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }


            System.out.println("--- Thread_ClearMemory:  id:" + Thread.currentThread().getId());
        }
    }
}
