/*
 * Shows the cameras attached to one repeater and keeps their online state current. The static
 * cameraList is filled in one of two ways. loadCameraList reads the account-server node list,
 * arriving through responseHandler or cached in NewMultiViewActivity.devItemList. parseDeviceList
 * reads the list the repeater sends over P2P. refreshDeviceList then turns cameraList, in the same
 * order, into DeviceItem rows for a new CamListAdapter. P2P callbacks reach onConnect and onCmdIn
 * only between onResume, which registers this activity and connects to the repeater, and onPause,
 * which unregisters it. Online state is one bit per channel in a status mask that
 * parseOnlineStatus and parseDeviceList read at byte offset 4.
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
import android.util.DisplayMetrics;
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
import com.bravetec.camv.ui.push.alarm.PushHelper;
import com.bravetec.camv.ui.push.entity.PlayNode;
import com.bravetec.camv.utils.AccessChecker;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.widget.SwipeListView;
import app.camera.CameraInfo;
import app.data.DeviceConfig;
import app.prefs.PreferenceStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Works as the IpCamManager callback for the repeater connection and as the screen that lists,
 * opens and removes the repeater's cameras; most UI work runs through responseHandler,
 * refreshHandler and the listener objects built in the constructor.
 */
public class RepeaterDevListActivity2 extends BaseActivity_S implements IpCamInterFace {
    /**
     * Static and public, so other screens and later instances see the same list; loadCameraList
     * and parseDeviceList both clear it before refilling, and list positions index into it
     * directly.
     */
    public static ArrayList<CameraInfo> cameraList = new ArrayList<>();
    private RelativeLayout addLayout;
    private ImageButton addButton;
    private RelativeLayout rightLayout;
    private ImageButton rightButton;
    private ImageButton leftButton;
    private RelativeLayout leftLayout;
    private ImageButton emptyButton;
    private ImageButton emptyNewButton;
    private String repeaterUid;
    private String repeaterPwd;
    private String repeaterName;
    private String repeaterParentNodeId;
    private String repeaterNodeId;
    private String productType;
    private String loginType;
    private String wifiSsid;
    private Bitmap thumbnailBitmap;
    private int maxChannels;
    private int pendingCount;
    private CamListAdapter deviceAdapter;
    private SwipeListView deviceListView;
    private TextView titleText;
    private String lastMessage;
    private int removePosition;
    private ResponseDevList devListResponse;
    private HYRefreshView refreshView;
    private int idType;
    /**
     * Camera whose removal was last sent to the server; responseHandler's case 20 passes it to
     * AccountHelper.setDeviceAlarm once the server confirms the delete.
     */
    private CameraInfo pendingDevice;
    /**
     * Created in onCreate before initViews, so every click handler that calls isAllowed can rely
     * on it being non-null.
     */
    private AccessChecker clickThrottle = null;
    private IpCamManager ipCamManager = null;
    private RelativeLayout noDeviceLayout = null;
    private RelativeLayout oneDeviceLayout = null;
    private RelativeLayout loadingLayout = null;
    private AppHelper appHelper = null;
    /**
     * Counts onConnect callbacks for the repeater before command 53253 is sent again: onResume
     * sets 0 so the first callback sends it, then parseOnlineStatus or parseDeviceList resets it
     * to 2 when any channel is offline or 15 when all are online.
     */
    private int reconnectCountdown = 0;
    /**
     * Replaced by the channel count the repeater reports at byte offset 0 in parseDeviceList;
     * refreshDeviceList only logs it.
     */
    private int repeaterChannelNum = 4;
    /**
     * Row models for the adapter, kept in the same order as cameraList so that a row position can
     * index either list.
     */
    private List<DeviceItem> deviceList = new ArrayList<>();
    private boolean reloadFlag = true;
    private String removeConfirmMsg = null;
    private String defaultStr = "";
    private int selectedIndex = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Last status mask read by parseOnlineStatus; refreshDeviceList reads bit devChNo of it to
     * mark each row online.
     */
    private int onlineBitmask = 0;
    final int modeRefresh;
    final int modeIdle;
    /**
     * Message 0 ends the pull-to-refresh animation with false and message 1 with true; the refresh
     * listener in initViews posts message 1 one second after the refresh starts.
     */
    Handler refreshHandler;
    /**
     * Receives the replies from AccountHelper calls. Case 18 carries the node list, case 20 means
     * a delete succeeded, and cases 19, 99 and -10000 only hide the loading overlay. Other codes
     * are ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler responseHandler;
    private View.OnClickListener clickListener;
    private DeviceStatusListener statusListener;

    public RepeaterDevListActivity2() {
        this.modeRefresh = 1;
        this.modeIdle = 0;
        // Any message code other than 0 and 1 is ignored.
        this.refreshHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        RepeaterDevListActivity2.this.refreshView.finishRefresh(false);
                        break;
                    default:
                        if (msg.what == 1) {
                            RepeaterDevListActivity2.this.refreshView.finishRefresh(true);
                            break;
                        }
                        break;
                }
            }
        };
        this.responseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Stores the node list in NewMultiViewActivity.devItemList so other screens
                    // share it. It then rebuilds cameraList from it and redraws the rows, in that
                    // order, because refreshDeviceList reads only cameraList.
                    case 18:
                        RepeaterDevListActivity2.this.loadingLayout.setVisibility(8);
                        RepeaterDevListActivity2.this.devListResponse = (ResponseDevList) msg.obj;
                        NewMultiViewActivity.devItemList = RepeaterDevListActivity2.this.devListResponse.b.nodes;
                        RepeaterDevListActivity2.this.loadCameraList(RepeaterDevListActivity2.this.devListResponse.b.nodes);
                        RepeaterDevListActivity2.this.refreshDeviceList();
                        return;
                    case 19:
                    case -10000:
                        RepeaterDevListActivity2.this.loadingLayout.setVisibility(8);
                        return;
                    // After a confirmed delete it turns off alarms for pendingDevice and fetches
                    // the node list again, so the rows end up matching the server.
                    case 20:
                        RepeaterDevListActivity2.this.loadingLayout.setVisibility(8);
                        Toast.makeText(RepeaterDevListActivity2.this, RepeaterDevListActivity2.this.getText(com.bravetec.camv.R.string.tips_remove_camera_ok), 0).show();
                        AccountHelper.setDeviceAlarm(RepeaterDevListActivity2.this, RepeaterDevListActivity2.this.pendingDevice, 2, 0, PushHelper.lastValue, RepeaterDevListActivity2.this.refreshHandler);
                        RepeaterDevListActivity2.this.makeStatusBarTranslucent();
                        return;
                    case 99:
                        RepeaterDevListActivity2.this.loadingLayout.setVisibility(8);
                        return;
                }
            }
        };
        // Both the add button and the empty-state buttons open DevTypeActivity with request code
        // 0, addType 0 and repeaterEnable true. The settings button opens DevSetActivity with
        // request code 4.
        this.clickListener = new View.OnClickListener() {

            public void onClick(View v) {
                Bundle bundle;
                switch (v.getId()) {
                    case com.bravetec.camv.R.id.rlBtnAdd:
                    case com.bravetec.camv.R.id.btn_add:
                        bundle = new Bundle();
                        bundle.putInt("addType", 0);
                        bundle.putBoolean("repeaterEnable", true);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(RepeaterDevListActivity2.this, DevTypeActivity.class);
                        RepeaterDevListActivity2.this.startActivityForResult(intent, 0);
                        break;
                    // Composes and saves the repeater thumbnail from the current cameras before
                    // closing, the same step onKeyDown takes for the back key.
                    case com.bravetec.camv.R.id.rl_bar_left_imgBtn:
                    case com.bravetec.camv.R.id.bar_left_imgBtn:
                        RepeaterDevListActivity2.this.setStatusBarBackground();
                        RepeaterDevListActivity2.this.finish();
                        break;
                    // Throttled by clickThrottle so that repeated taps do not open several
                    // settings screens; sets NewMultiViewActivity.pendingFlag before passing the
                    // repeater's uid, password, name and product type.
                    case com.bravetec.camv.R.id.rlBtnRight:
                    case com.bravetec.camv.R.id.btn_right:
                        if (RepeaterDevListActivity2.this.clickThrottle.isAllowed()) {
                            NewMultiViewActivity.pendingFlag = true;
                            bundle = new Bundle();
                            bundle.putString("dev_uid", RepeaterDevListActivity2.this.repeaterUid);
                            bundle.putString("dev_pwd", RepeaterDevListActivity2.this.repeaterPwd);
                            bundle.putString("dev_nickname", RepeaterDevListActivity2.this.repeaterName);
                            bundle.putString("productType", RepeaterDevListActivity2.this.productType);
                            Intent intent02 = new Intent();
                            intent02.putExtras(bundle);
                            intent02.setClass(RepeaterDevListActivity2.this, DevSetActivity.class);
                            RepeaterDevListActivity2.this.startActivityForResult(intent02, 4);
                            break;
                        }
                        break;
                    case com.bravetec.camv.R.id.btnEmp:
                    case com.bravetec.camv.R.id.btnEmp_n:
                        bundle = new Bundle();
                        bundle.putInt("addType", 0);
                        bundle.putBoolean("repeaterEnable", true);
                        Intent intent13 = new Intent();
                        intent13.putExtras(bundle);
                        intent13.setClass(RepeaterDevListActivity2.this, DevTypeActivity.class);
                        RepeaterDevListActivity2.this.startActivityForResult(intent13, 0);
                        break;
                    default:
                        break;
                }
            }
        };
        // Callbacks that parseOnlineStatus and parseDeviceList use to push status changes into the
        // visible rows without a full rebuild.
        this.statusListener = new DeviceStatusListener() {

            // Sets the flag just before testing it, so every call clears it again and rebuilds the
            // list.
            public void requestReload() {
                RepeaterDevListActivity2.this.reloadFlag = true;
                if (RepeaterDevListActivity2.this.reloadFlag) {
                    RepeaterDevListActivity2.this.reloadFlag = false;
                    RepeaterDevListActivity2.this.refreshDeviceList();
                }
            }

            // Looks for the uid across all of deviceList and updates every row whose status
            // differs, calling notifyDataSetChanged once per changed row. A null uid or an empty
            // list leaves the rows as they are.
            public void setOnlineStatus(String deviceUid, int status) {
                if (deviceUid != null && RepeaterDevListActivity2.this.deviceList.size() > 0) {
                    int len = RepeaterDevListActivity2.this.deviceList.size() - 1;
                    int i = 0;
                    while (i <= len) {
                        if (deviceUid.equals(RepeaterDevListActivity2.this.deviceList.get(i).getUid()) && RepeaterDevListActivity2.this.deviceList.get(i).getStatus() != status) {
                            RepeaterDevListActivity2.this.deviceList.get(i).setStatus(status);
                            RepeaterDevListActivity2.this.deviceAdapter.notifyDataSetChanged();
                            System.out.println(",did:" + deviceUid);
                        }
                        i = i + 1;
                    }
                }
            }
        };
    }

    /**
     * Must run after idType is read from the intent in onCreate, because the button and layout
     * visibility below depend on it. The loading overlay starts visible and is hidden by the first
     * list rebuild or server reply.
     */
    private void initViews() {
        this.appHelper = AppHelper.getInstance(this);
        this.loginType = PreferenceStore.getInstance().getString("LastLoginType", "");
        this.titleText = (TextView) findViewById(com.bravetec.camv.R.id.text_content);
        this.leftButton = (ImageButton) findViewById(com.bravetec.camv.R.id.bar_left_imgBtn);
        this.leftButton.setOnClickListener(this.clickListener);
        this.leftLayout = (RelativeLayout) findViewById(com.bravetec.camv.R.id.rl_bar_left_imgBtn);
        this.leftLayout.setOnClickListener(this.clickListener);
        this.rightButton = (ImageButton) findViewById(com.bravetec.camv.R.id.btn_right);
        this.rightLayout = (RelativeLayout) findViewById(com.bravetec.camv.R.id.rlBtnRight);
        this.rightButton.setOnClickListener(this.clickListener);
        this.rightLayout.setOnClickListener(this.clickListener);
        this.addLayout = (RelativeLayout) findViewById(com.bravetec.camv.R.id.rlBtnAdd);
        this.addLayout.setOnClickListener(this.clickListener);
        this.addButton = (ImageButton) findViewById(com.bravetec.camv.R.id.btn_add);
        this.addButton.setOnClickListener(this.clickListener);
        this.emptyButton = (ImageButton) findViewById(com.bravetec.camv.R.id.btnEmp);
        this.emptyButton.setOnClickListener(this.clickListener);
        this.emptyNewButton = (ImageButton) findViewById(com.bravetec.camv.R.id.btnEmp_n);
        this.emptyNewButton.setOnClickListener(this.clickListener);
        this.loadingLayout = (RelativeLayout) findViewById(com.bravetec.camv.R.id.layout_loading);
        this.loadingLayout.setVisibility(0);
        this.noDeviceLayout = (RelativeLayout) findViewById(com.bravetec.camv.R.id.layout_no_device);
        this.noDeviceLayout.setVisibility(8);
        this.oneDeviceLayout = (RelativeLayout) findViewById(com.bravetec.camv.R.id.layout_one_device);
        this.oneDeviceLayout.setVisibility(8);
        // For idType 2 the settings and add buttons are hidden, and updateEmptyState also hides
        // both empty-state layouts.
        if (this.idType == 2) {
            this.rightLayout.setVisibility(8);
            this.addLayout.setVisibility(8);
        } else {
            this.rightLayout.setVisibility(0);
            this.addLayout.setVisibility(0);
        }
        adjustOneDeviceLayout();
        this.deviceListView = (SwipeListView) findViewById(com.bravetec.camv.R.id.ListView);
        // The tapped position indexes cameraList directly, which holds only while the rows are
        // built in cameraList order. The position is remembered in selectedIndex so the next
        // rebuild scrolls back to it.
        this.deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (RepeaterDevListActivity2.this.clickThrottle.isAllowed()) {
                    CameraInfo camData = RepeaterDevListActivity2.cameraList.get(position);
                    RepeaterDevListActivity2.this.selectedIndex = position;
                    RepeaterDevListActivity2.this.openLiveView(camData);
                }
            }
        });
        this.refreshView = (HYRefreshView) findViewById(com.bravetec.camv.R.id.refreshableViewhideList);
        this.refreshView.setRefreshEnabled(true);
        // A pull re-requests the node list from the server, and the spinner is stopped one second
        // later by message 1 whether or not the reply has arrived.
        this.refreshView.setRefreshListener(new HYRefreshBaseView.RefreshListener() {

            public void onRefresh() {
                RepeaterDevListActivity2.this.makeStatusBarTranslucent();
                RepeaterDevListActivity2.this.refreshHandler.postDelayed(new Runnable() {
                    public void run() {
                        RepeaterDevListActivity2.this.refreshHandler.sendEmptyMessage(1);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Rebuilds every row from cameraList. For each camera it picks a thumbnail, reads the online
     * bit for the camera's channel from onlineBitmask and appends a DeviceItem, then attaches a
     * fresh adapter. It is called after each server reply, from onCreate, from requestReload, and
     * one second after each record parsed in parseDeviceList.
     */
    private void refreshDeviceList() {
        this.loadingLayout.setVisibility(8);
        this.noDeviceLayout.setVisibility(View.VISIBLE);
        System.out.println("insertListView mRepeaterChNum:" + this.repeaterChannelNum + ",m_RepeaterCameraListDatas.SIZE:" + cameraList.size());
        if (cameraList.size() >= 0) {
            int i;
            this.deviceList.clear();
            for (i = 0; i < cameraList.size(); i++) {
                CameraInfo camData = cameraList.get(i);
                // Thumbnails are looked up as jpg files under the Sample/Thumbnail folder named
                // after the camera uid. An empty folder listing or a null listing falls back to
                // the default camera image.
                List<File> mFileList = TimeUtils.listFiles(new ArrayList(), AppConstants.DCIM_PATH + "/Sample/Thumbnail/" + camData.did, "jpg");
                if (mFileList != null) {
                    if (mFileList.size() == 0) {
                        this.thumbnailBitmap = ((BitmapDrawable) getResources().getDrawable(com.bravetec.camv.R.drawable.img_camera_pic_def)).getBitmap();
                        System.out.println("jdoe bitmap: " + this.thumbnailBitmap);
                    } else if (mFileList != null) {
                        // Each file whose path contains the uid is decoded and scaled to 1080 by
                        // 720, so when several files match, the last one in the listing becomes
                        // the row's thumbnail.
                        for (int j = 0; j < mFileList.size(); j++) {
                            File file = mFileList.get(j);
                            System.out.println("tffile.getPath()" + i + ":" + file.getPath() + " ,camearListData.did:" + camData.did);
                            String fileName = file.getPath();
                            if (fileName.indexOf(camData.did) != -1) {
                                this.thumbnailBitmap = TimeUtils.scaleBitmap(BitmapFactory.decodeFile(fileName), 1080, 720);
                                if (this.thumbnailBitmap != null && this.thumbnailBitmap.isRecycled()) {
                                    this.thumbnailBitmap.recycle();
                                }
                            }
                        }
                    }
                } else {
                    this.thumbnailBitmap = ((BitmapDrawable) getResources().getDrawable(com.bravetec.camv.R.drawable.img_camera_pic_def)).getBitmap();
                }
                // Status 2 means online and 0 offline. For example, with mask 5 (binary 101)
                // channel 2 gives (5 >> 2) & 1 = 1, so the row is online, while channel 1 gives 0,
                // so it is offline.
                int devOlineStatus = 0;
                int dev_ch_no = camData.devChNo;
                // each channel's online state is one bit of the repeater's status mask
                int isOnline = (this.onlineBitmask >> dev_ch_no) & 1;
                System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 2 dev_ch_no:" + dev_ch_no + ",online: " + isOnline + "drawMyGrid cam.did: " + camData.did);
                if (isOnline == 1) {
                    devOlineStatus = 2;
                }
                DeviceConfig config = camData.config;
                // The row takes its name from the camera's DeviceConfig rather than devName, and
                // it takes the apMode that parseDeviceList sets from the Wi-Fi SSID.
                DeviceItem item = new DeviceItem(config.name, devOlineStatus, camData.did, camData.apMode, camData.idType, camData.shareSou, camData.productType);
                item.setThumbnail(this.thumbnailBitmap);
                this.deviceList.add(item);
            }
        }
        System.out.println("MySimpleAdapter nData:" + this.deviceList.size());
        // A new adapter is built and attached on every rebuild; the selection is only restored
        // when at least one row exists.
        this.deviceAdapter = new CamListAdapter(this, this.deviceList, this.deviceListView.getRightViewWidth(), this.screenWidth, NewMultiViewActivity.containerHeight, this.loginType);
        // Within this adapter listener only the onItemClick callback does anything: it asks before
        // removing the camera at that position. The cloud, settings and news callbacks are empty.
        this.deviceAdapter.setItemListener(new CamListAdapter.CamItemListener() {
            @Override
            public void onCloudClick(View v, int position) {
            }

            @Override
            public void onItemClick(View v, int position) {
                // The position is kept in a field because the confirm callback runs later and must
                // remove the same entry from both lists.
                RepeaterDevListActivity2.this.removePosition = position;
                String curDevName = cameraList.get(RepeaterDevListActivity2.this.removePosition).devName;
                System.out.println("tips_remove_camera_confirm curDevName:  " + curDevName);
                RepeaterDevListActivity2.this.removeConfirmMsg = RepeaterDevListActivity2.this.getString(com.bravetec.camv.R.string.tips_remove_camera_confirm).toString() + curDevName + "?";
                System.out.println("tips_remove_camera_confirm curDevName mStr:  " + RepeaterDevListActivity2.this.removeConfirmMsg);
                RepeaterDevListActivity2.this.showConfirmDialogWithTitle(RepeaterDevListActivity2.this.removeConfirmMsg, com.bravetec.camv.R.string.dia_cancel, com.bravetec.camv.R.string.dia_ok, new TwoButtonCallback() {
                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onPositive() {
                        // The camera is read before the lists shrink, because the removal shifts
                        // every later entry down by one.
                        CameraInfo camData = cameraList.get(RepeaterDevListActivity2.this.removePosition);
                        // Keeps the selection on the same camera where it can. Removing position 1
                        // while 3 is selected moves the selection to 2. Removing 0 while 0 is
                        // selected gives -1, which is clamped to 0. Removing a position after the
                        // selection leaves it unchanged.
                        if (RepeaterDevListActivity2.this.removePosition <= RepeaterDevListActivity2.this.selectedIndex) {
                            RepeaterDevListActivity2.this.selectedIndex = RepeaterDevListActivity2.this.selectedIndex - 1;
                            if (RepeaterDevListActivity2.this.selectedIndex < 0) {
                                RepeaterDevListActivity2.this.selectedIndex = 0;
                            }
                        }
                        System.out.println("tfmisAP positiveClick22: " + RepeaterDevListActivity2.this.selectedIndex);
                        // The row and its camera go away at once, and the account server reply
                        // later reloads the list.
                        RepeaterDevListActivity2.this.deviceList.remove(RepeaterDevListActivity2.this.removePosition);
                        cameraList.remove(RepeaterDevListActivity2.this.removePosition);
                        RepeaterDevListActivity2.this.deviceListView.setAdapter(RepeaterDevListActivity2.this.deviceAdapter);
                        RepeaterDevListActivity2.this.deviceAdapter.notifyDataSetChanged();
                        RepeaterDevListActivity2.this.updateEmptyState();
                        RepeaterDevListActivity2.this.deleteDevice(camData);
                    }
                });
            }

            @Override
            public void onSettingClick(View v, int position) {
            }

            @Override
            public void onNewsClick(View v, int position) {
            }
        });
        // setSelection is skipped for an empty list; with rows present it restores the last tapped
        // or adjusted position.
        this.deviceListView.setAdapter(this.deviceAdapter);
        if (this.deviceList.size() > 0) {
            this.deviceListView.setSelection(this.selectedIndex);
        }
        updateEmptyState();
    }

    /**
     * Scrolls the list back to its first row.
     */
    private void scrollListToTop() {
        System.out.println("hh \u5237\u65b0 pullToRefresh");
        this.deviceListView.setSelection(0);
    }

    /**
     * With no rows it shows the no-device layout, and with exactly one row it shows the one-device
     * layout. With two or more rows, or when idType is 2, both layouts are hidden.
     */
    private void updateEmptyState() {
        System.out.println("hh \u5237\u65b0 refreshLayout");
        if (this.idType == 2) {
            this.noDeviceLayout.setVisibility(8);
            this.oneDeviceLayout.setVisibility(8);
        } else if (this.deviceList.size() == 0) {
            this.noDeviceLayout.setVisibility(0);
            this.oneDeviceLayout.setVisibility(8);
        } else if (this.deviceList.size() == 1) {
            this.noDeviceLayout.setVisibility(8);
            this.oneDeviceLayout.setVisibility(0);
        } else {
            this.noDeviceLayout.setVisibility(8);
            this.oneDeviceLayout.setVisibility(8);
        }
    }

    /**
     * Places the one-device layout from the shared container height plus half the gap between the
     * real screen height and a 16:9 height for the screen width. For example, width 1080 gives
     * 1920, and a container height of 800 gives 400 / 2 - 400 / 4 = 100. A screen height of 2340
     * then adds (2340 - 1920) / 2 = 210, for a bottom margin of 310.
     */
    private void adjustOneDeviceLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.oneDeviceLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Both unequal branches add half the absolute difference, so a taller or a shorter screen
        // moves the layout up by the same amount for the same gap.
        int pixelsHigh = ((screenWidth * 16) / 9);
        if (screenHeight > pixelsHigh) {
            layoutParams.bottomMargin = ((NewMultiViewActivity.containerHeight / 2) / 2) - ((NewMultiViewActivity.containerHeight / 2) / 4) + ((screenHeight - pixelsHigh) / 2);
        } else if (screenHeight < pixelsHigh) {
            int i = NewMultiViewActivity.containerHeight / 2;
            layoutParams.bottomMargin = (i / 2) - (i / 4) + ((pixelsHigh - screenHeight) / 2);
        } else {
            layoutParams.bottomMargin = ((NewMultiViewActivity.containerHeight / 2) / 2) - ((NewMultiViewActivity.containerHeight / 2) / 4);
        }
        this.oneDeviceLayout.setLayoutParams(layoutParams);
    }

    /**
     * Handles only the add flow (request code 0, result RESULT_OK, which is -1) with non-null
     * data; every other result falls through without effect.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("tf 11 RepeaterDevListActivity onActivityResult--requestCode:" + requestCode + ",--resultCode:" + resultCode);
        // Reads the new camera's name, uid, password, product type and parent node from the
        // returned extras and builds a CameraInfo with status 0 and a matching DeviceConfig.
        if (requestCode == 0 && resultCode == -1) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            String dev_nickname = bundle.getString("name");
            String dev_uid = bundle.getString("uid");
            String dev_pwd = bundle.getString("pwd");
            String m_param = bundle.getString("productType");
            String parentNodeId = bundle.getString("parentNodeId");
            bundle.getInt("ch_id");
            System.out.println(" RepeaterDevListActivity haaaaamProductType custom_param:" + m_param + ",dev_nickname: " + dev_nickname + ",dev_uid:" + dev_uid + ",dev_pwd: " + (dev_pwd == null ? "null" : "***") + ",parentNodeId:" + parentNodeId);
            CameraInfo devItem = new CameraInfo();
            DeviceConfig config = new DeviceConfig(dev_uid, dev_pwd, dev_nickname, 0, 2, parentNodeId, -1, -1, 0, 0, 0, m_param, 0, "", null, "", 1, 0, "", "");
            devItem.did = dev_uid;
            devItem.pw = dev_pwd;
            devItem.devName = dev_nickname;
            devItem.productType = m_param;
            devItem.status = 0;
            devItem.config = config;
        }
    }

    /**
     * Handles replies from the repeater by command type. Any exception while parsing, such as a
     * payload too short for the offsets read, is caught and the reply is dropped.
     */
    public void onCmdIn(P2p_Action_Response data) {
        try {
            System.out.println("tf ret NewMultiViewActivity data.ret_CmdIn.ioCtrlType[0]:" + data.ret_CmdIn.ioCtrlType[0]);
            // The payload is parsed by login type: for "0" and "2" only the status mask is applied
            // to the camera list already loaded from the server. Any other login type rebuilds the
            // whole list from the repeater's records.
            if (data.ret_CmdIn.ioCtrlType[0] == 53254) {
                ByteBuffer buffer = ByteBuffer.wrap(data.ret_CmdIn.data);
                buffer.position(0);
                if (this.loginType.equals("0") || this.loginType.equals("2")) {
                    parseOnlineStatus(buffer);
                    return;
                } else {
                    parseDeviceList(buffer);
                    return;
                }
            } else if (data.ret_CmdIn.ioCtrlType[0] == 53252) {
                if (this.loginType.equals("0") || this.loginType.equals("2")) {
                    CameraInfo camData = cameraList.get(this.removePosition);
                    return;
                } else {
                    // For login types other than "0" and "2" a reply of type 53252 only shows the
                    // removal toast.
                    Toast.makeText(this, getText(com.bravetec.camv.R.string.tips_remove_camera_ok), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    public void onCmdOut(P2p_Action_Response data) {
    }

    public void onActionFinish(String api, String did, Object status) {
    }

    /**
     * Acts only on connect events for this repeater while NewMultiViewActivity.isRepeaterEnabled
     * is set. Command 53253 goes out when the countdown has reached zero or below, and the
     * countdown then drops by one. For example, a countdown of 2 sends on the third event after it
     * was set, and 15 sends on the sixteenth.
     */
    public void onConnect(P2p_Action_Response data) {
        System.out.println("tf ret NewMultiViewActivity data.ret_Connect:" + data.ret_Connect + ",m_TORepeaterEnable" + NewMultiViewActivity.isRepeaterEnabled + ",mRepeaterUID: " + this.repeaterUid + ",data.did: " + data.did);
        if (NewMultiViewActivity.isRepeaterEnabled && this.repeaterUid.equals(data.did)) {
            if (this.reconnectCountdown <= 0) {
                addDeviceToRepeater(data.did);
            }
            this.reconnectCountdown--;
        }
    }

    public void onLanSearch(ArrayList<LanSearchData> arrayList) {
    }

    public void onVideo(P2p_Action_Response data) {
    }

    public void onCheckOnLine(P2p_Action_Response data) {
    }

    /**
     * Reads the repeater's uid, password, names, node ids, product type and idType from the intent
     * extras before initViews, which needs idType. The display size read here is passed to the
     * adapter as the row width.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("activity_repeater_devlist_lpcam");
        setContentView(com.bravetec.camv.R.layout.activity_repeater_devlist2_lpcam);
        this.ipCamManager = IpCamManager.getInstance();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenWidth = size.x;
        this.screenHeight = size.y;
        Bundle bundle = getIntent().getExtras();
        this.repeaterUid = bundle.getString("repeater_uid");
        this.repeaterPwd = bundle.getString("repeater_pwd");
        this.repeaterName = bundle.getString("repeater_name");
        this.repeaterParentNodeId = bundle.getString("repeater_parent_node_id");
        this.repeaterNodeId = bundle.getString("repeater_node_id");
        this.productType = bundle.getString("productType");
        this.idType = bundle.getInt("idType");
        this.clickThrottle = new AccessChecker();
        initViews();
        // For login types "0" and "2" the cached node list is shown at once, without waiting for
        // the server request that onResume makes.
        if (this.loginType.equals("0") || this.loginType.equals("2")) {
            this.loadingLayout.setVisibility(8);
            this.loadCameraList(NewMultiViewActivity.devItemList);
            this.refreshDeviceList();
        }
    }

    /**
     * Closes the P2P session to the repeater, which onResume opens every time the screen returns.
     */
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("RepeaterDevListActivity2 xx onDestroy mRepeaterUID: " + this.repeaterUid);
        this.ipCamManager.disConnect(this.repeaterUid);
    }

    /**
     * For the back key (code 4) the repeater thumbnail is composed and saved before the default
     * handling closes the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("tf tf keyCode 0 mFrameMode:" + keyCode);
        if (keyCode == 4) {
            setStatusBarBackground();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the P2P callback, so replies that arrive while another screen is in front are
     * not handled here.
     */
    public void onPause() {
        super.onPause();
        this.ipCamManager.setIpCamInterFace(null);
        System.out.println("RepeaterDevListActivity2 xx onPause mRepeaterUID: " + this.repeaterUid);
    }

    /**
     * Each resume reads the current SSID, resets the countdown to 0 so the next connect event
     * queries the repeater at once, and sets the connection check interval to 2000 ms. It then
     * registers the callback, connects and requests the node list again.
     */
    public void onResume() {
        super.onResume();
        System.out.println("RefreshLayout onResume RepeaterDevListFragment 1111: ");
        readWifiSsid();
        this.reconnectCountdown = 0;
        this.ipCamManager.setCheckConnectTime(2000L);
        this.ipCamManager.setIpCamInterFace(this);
        this.ipCamManager.initP2PApi(this.repeaterUid, this.repeaterPwd);
        this.ipCamManager.connect(this.repeaterUid, this.repeaterPwd);
        this.titleText.setText(NewMultiViewActivity.repeaterNickname);
        makeStatusBarTranslucent();
    }

    /**
     * Makes sure the Thumbnail folder and the per-uid folder exist, creating them if needed. It
     * returns true only when the uid folder is a directory with at least one entry. Any exception
     * is logged and gives false.
     */
    private boolean hasThumbnail(String FileName) {
        String file_path_1 = AppConstants.DCIM_PATH + "/Sample/Thumbnail";
        boolean exists = false;
        try {
            File uaFile = new File(file_path_1);
            File file = new File(uaFile.getAbsolutePath() + "/" + FileName);
            if (!uaFile.exists()) {
                try {
                    uaFile.mkdirs();
                } catch (SecurityException e) {
                }
            }
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (SecurityException e2) {
                }
            }
            // listFiles returning null would throw here, and the catch block below turns that into
            // false.
            if (file.isDirectory() && file.listFiles().length > 0) {
                exists = true;
            }
        } catch (Exception e3) {
            System.out.println("tf tf keyCode error FileName:");
            e3.printStackTrace();
        }
        return exists;
    }

    // Composes up to four camera thumbnails into the quadrants of the repeater thumbnail and saves it.
    private void setStatusBarBackground() {
        try {
            String file_path_1 = AppConstants.DCIM_PATH + "/Sample/Thumbnail";
            // Starts from the default repeater image. Each drawInset returns a new copy with one
            // more quadrant drawn, and the next camera draws onto that copy, so the images build
            // up in one bitmap.
            int camCount = cameraList.size();
            Bitmap content = ((BitmapDrawable) getResources().getDrawable(com.bravetec.camv.R.drawable.img_repeater_pic_def)).getBitmap();
            if (cameraList.size() > 0) {
                Bitmap bitmapTmp = null;
                // Camera 0 fills the top left quadrant, 1 the top right, 2 the bottom left and 3
                // the bottom right, each with a 2-pixel inset. For a 200 by 200 image camera 1
                // lands in (102, 2, 198, 98). Cameras past the fourth, and any whose image is
                // null, are skipped.
                for (int i = 0; i < camCount; i++) {
                    CameraInfo camData = cameraList.get(i);
                    Bitmap bitmap;
                    // With a thumbnail folder the fixed file Thumbnail.jpg is decoded. If that
                    // file is missing, decodeFile returns null and the quadrant is skipped.
                    if (hasThumbnail(camData.did)) {
                        bitmap = BitmapFactory.decodeFile(AppConstants.DCIM_PATH + "/Sample/Thumbnail/" + camData.did + "/Thumbnail" + ".jpg");
                    } else {
                        bitmap = ((BitmapDrawable) getResources().getDrawable(com.bravetec.camv.R.drawable.repeater_image_item)).getBitmap();
                    }
                    if (content != null) {
                        switch (i) {
                            case 0:
                                if (bitmap != null) {
                                    bitmapTmp = drawInset(content, bitmap, 2, 2, (content.getWidth() / 2) - 2, (content.getHeight() / 2) - 2);
                                    break;
                                } else {
                                    continue;
                                }
                            case 1:
                                if (bitmap != null) {
                                    bitmapTmp = drawInset(content, bitmap, (content.getWidth() / 2) + 2, 2, content.getWidth() - 2, (content.getHeight() / 2) - 2);
                                    break;
                                } else {
                                    continue;
                                }
                            case 2:
                                if (bitmap != null) {
                                    bitmapTmp = drawInset(content, bitmap, 2, (content.getHeight() / 2) + 2, (content.getWidth() / 2) - 2, content.getHeight() - 2);
                                    break;
                                } else {
                                    continue;
                                }
                            case 3:
                                if (bitmap != null) {
                                    bitmapTmp = drawInset(content, bitmap, (content.getWidth() / 2) + 2, (content.getHeight() / 2) + 2, content.getWidth() - 2, content.getHeight() - 2);
                                    break;
                                } else {
                                    continue;
                                }
                            default:
                                continue;
                        }
                        content = bitmapTmp;
                    }
                }
                // Nothing is saved unless at least one quadrant was drawn, and nothing is composed
                // or saved when the camera list is empty.
                if (bitmapTmp != null) {
                    saveThumbnail(bitmapTmp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the phone's current SSID for the apMode check in parseDeviceList. The quotes Android
     * puts around the SSID are removed, so "\"Cam_1\"" becomes Cam_1.
     */
    private void readWifiSsid() {
        WifiInfo mWifiInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        this.wifiSsid = mWifiInfo.getSSID();
        String strSsid = mWifiInfo.getSSID();
        if (strSsid.endsWith("\"") && strSsid.startsWith("\"")) {
            this.wifiSsid = strSsid.substring(1, strSsid.length() - 1);
        }
        // Android reports "<unknown ssid>" when no SSID is available. In that case the field is
        // set to null, and parseDeviceList then leaves apMode unchanged.
        if (strSsid.startsWith("unknown") || strSsid.startsWith("<unknown")) {
            this.wifiSsid = null;
        }
    }

    /**
     * Sends command 53253 with a four-byte little-endian payload whose bytes are all zero. Only
     * the first byte is written, and the position is reset to 0 so the whole buffer is sent.
     */
    public void addDeviceToRepeater(String did) {
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte) 0);
        buf.position(0);
        System.out.println("tf AddDevToRepeater uid:" + did);
        IpCamManager.getInstance().sendIOCmd(new CMD_Head(did, new Normal_CMD(53253, buf)));
    }

    /**
     * Asks the account server for the nodes under this repeater's node id for the current user.
     * The reply arrives as message 18 on responseHandler.
     */
    public void makeStatusBarTranslucent() {
        AccountHelper.getDeviceList(this, NewMultiViewActivity.currentUsername, this.repeaterNodeId, this.responseHandler);
    }

    /**
     * Opens the live view with request code 1 for a non-null camera. It passes the camera's
     * credentials, config name and product type, its channel number as ch_id, its idType, and the
     * repeater's node id.
     */
    private void openLiveView(CameraInfo camData) {
        if (camData == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", camData.did);
        bundle.putString("dev_pwd", camData.pw);
        bundle.putString("dev_nickname", camData.config.name);
        bundle.putBoolean("openAlarmPlay", false);
        bundle.putString("productType", camData.config.productType);
        bundle.putString("repeater_node_id", this.repeaterNodeId);
        bundle.putInt("idType", camData.idType);
        bundle.putInt("ch_id", camData.devChNo);
        System.out.println("haaaaamProductType:" + camData.productType + ",camData.custom_param:" + camData.config.productType + ",camData.did:" + camData.did + ",camData.pw:" + camData.pw);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, LiveViewActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Rebuilds cameraList from server nodes, keeping only nodes whose parent_node_id equals this
     * repeater's node id and is not "0". Null entries are skipped. If an exception occurs part way
     * through, it is logged and the cameras added so far stay in the list.
     */
    private void loadCameraList(List<DevItemInfo> devItemInfo) {
        System.out.println("initCamera devItemInfo.items.size():" + devItemInfo.size());
        try {
            if (devItemInfo.size() >= 0) {
                cameraList.clear();
                for (int index = 0; index < devItemInfo.size(); index++) {
                    DevItemInfo obj_tmp = devItemInfo.get(index);
                    if (obj_tmp == null) {
                        continue;
                    } else {
                        CameraInfo cam = new CameraInfo();
                        JSONObject userData = new JSONObject();
                        if (!obj_tmp.parent_node_id.equals("0") && obj_tmp.parent_node_id.equals(this.repeaterNodeId)) {
                            System.out.println("m_RepeaterCameraListDatas2 custom_param:" + obj_tmp.custom_param + ",parent_node_id:" + obj_tmp.parent_node_id + ",node_id:" + obj_tmp.node_id + ",umid:" + obj_tmp.umid + " ,dev_ch_no: " + obj_tmp.dev_ch_no + " ,devItemInfo.dev_passaword: " + obj_tmp.dev_passaword + " ,name: " + obj_tmp.node_name);
                            String custom_param_tmp = "";
                            // An empty custom_param leaves the product type as an empty string.
                            // Otherwise custom_param is parsed as JSON and its ProductType field
                            // is used.
                            if (!obj_tmp.custom_param.equals("")) {
                                JSONObject obj = JSON.parseObject(obj_tmp.custom_param);
                                custom_param_tmp = obj.getString("ProductType");
                                System.out.println("devItemInfo custom_param_tmp:" + custom_param_tmp);
                            }
                            DeviceConfig config = new DeviceConfig(obj_tmp.umid, obj_tmp.dev_passaword, obj_tmp.node_name, 0, 2, obj_tmp.node_id, obj_tmp.node_type, obj_tmp.id_type, obj_tmp.port, obj_tmp.dev_ch_no, obj_tmp.dev_stream_no, custom_param_tmp, obj_tmp.vendor_id, obj_tmp.dev_user, PlayNode.fromDevItemInfo(obj_tmp), obj_tmp.dev_id, obj_tmp.dev_type, obj_tmp.share_type, obj_tmp.share_sou, obj_tmp.share_to);
                            cam.did = obj_tmp.umid;
                            cam.pw = obj_tmp.dev_passaword;
                            cam.devName = obj_tmp.node_name;
                            cam.nodeId = obj_tmp.node_id;
                            cam.parentNodeId = obj_tmp.parent_node_id;
                            cam.nodeType = obj_tmp.node_type;
                            cam.idType = obj_tmp.id_type;
                            cam.port = obj_tmp.port;
                            cam.devChNo = obj_tmp.dev_ch_no;
                            cam.devStreamNo = obj_tmp.dev_stream_no;
                            cam.productType = custom_param_tmp;
                            cam.vendorId = obj_tmp.vendor_id;
                            cam.devUser = obj_tmp.dev_user;
                            cam.playNode = PlayNode.fromDevItemInfo(obj_tmp);
                            cam.devId = obj_tmp.dev_id;
                            cam.devType = obj_tmp.dev_type;
                            cam.shareType = obj_tmp.share_type;
                            cam.shareSou = obj_tmp.share_sou;
                            cam.shareTo = obj_tmp.share_to;
                            cam.status = 0;
                            cam.config = config;
                            cameraList.add(cam);
                            // Each kept camera gets its P2P session prepared as soon as it is
                            // added, using its uid and password.
                            this.ipCamManager.initP2PApi(cam.did, cam.pw);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("obj_tmp error: userdata NULL");
            e.printStackTrace();
        }
    }

    /**
     * Reads the status mask at byte offset 4 once for each camera, so an empty camera list leaves
     * onlineBitmask and the rows unchanged. Each camera's channel bit is sent as status 2 (online)
     * or 0 (offline) to statusListener. Afterwards the countdown is 2 if any camera was offline
     * and 15 if all were online.
     */
    public void parseOnlineStatus(ByteBuffer buf) {
        int canReconnect = 0;
        int i = 0;
        for (int camCount = cameraList.size(); i < camCount; i++) {
            CameraInfo camData = cameraList.get(i);
            System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 1 dev_ch_no:" + camData.devChNo + "index: " + i);
            CameraInfo camData2 = cameraList.get(i);
            // The same mask is read for every camera; each camera differs only in the bit selected
            // by its devChNo.
            int onlineStatus = ByteUtils.bytesToIntAt(buf.array(), 4);
            this.onlineBitmask = onlineStatus;
            int isOnline = (onlineStatus >> camData.devChNo) & 1;
            System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 2 dev_ch_no:" + camData.devChNo + ",online: " + onlineStatus);
            if (isOnline != 1) {
                isOnline = 0;
                canReconnect = 1;
            } else {
                isOnline = 2;
            }
            if (this.statusListener != null) {
                this.statusListener.setOnlineStatus(camData2.config.uid, isOnline);
            }
        }
        if (canReconnect != 0) {
            this.reconnectCountdown = 2;
        } else {
            this.reconnectCountdown = 15;
        }
    }

    /**
     * Writes the composed repeater image as JPEG to Thumbnail.jpg in a folder named after
     * NewMultiViewActivity.repeaterUid, creating the folders and the file first. saveBitmap is
     * called with clear set, so the bitmap is recycled after a successful write.
     */
    private void saveThumbnail(Bitmap bitmap) {
        String file_path_1 = AppConstants.DCIM_PATH + "/Sample/Thumbnail";
        String file_path = AppConstants.DCIM_PATH + "/Sample/Thumbnail/" + NewMultiViewActivity.repeaterUid + "/Thumbnail" + ".jpg";
        try {
            File uaFile = new File(file_path_1);
            File file = new File(uaFile.getAbsolutePath() + "/" + NewMultiViewActivity.repeaterUid);
            if (!uaFile.exists()) {
                try {
                    uaFile.mkdirs();
                } catch (SecurityException e) {
                }
            }
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (SecurityException e2) {
                }
            }
            File bpFile = new File(file_path);
            if (!bpFile.exists()) {
                bpFile.createNewFile();
            }
            saveBitmap(bitmap, bpFile, Bitmap.CompressFormat.JPEG, true);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Only cameras with a channel number of zero or more are removed on the device and the server;
     * for others nothing is sent, even though the row was already taken out of the list.
     */
    public void deleteDevice(CameraInfo camData) {
        System.out.println("tf deleteDevice mRepeaterUID :" + this.repeaterUid + ",camData.dev_ch_no: " + camData.devChNo);
        if (camData.devChNo >= 0) {
            ByteBuffer buf = ByteBuffer.allocate(4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put((byte) camData.devChNo);
            buf.position(0);
            // Sends command 53251 to the repeater with the channel number in the first byte of a
            // four-byte little-endian payload.
            IpCamManager.getInstance().sendIOCmd(new CMD_Head(this.repeaterUid, new Normal_CMD(53251, buf)));
            this.pendingDevice = camData;
            // pendingDevice is set before the server request, because the success reply (case 20)
            // uses it to clear the camera's alarm settings.
            AccountHelper.deleteDevices(this, NewMultiViewActivity.currentUsername, new String[]{camData.nodeId}, camData.nodeType, camData.idType, camData.devType, camData.shareSou, camData.shareTo, this.responseHandler);
        }
    }

    /**
     * Rebuilds cameraList from the repeater's payload. Bytes 0 to 3 give the channel count, bytes
     * 4 to 7 give the status mask, and 88-byte records follow. Each record sets the camera's
     * channel to its own index, its status from the mask, and apMode from a comparison with the
     * Wi-Fi SSID.
     */
    public void parseDeviceList(ByteBuffer buf) {
        this.repeaterChannelNum = ByteUtils.bytesToIntAt(buf.array(), 0);
        boolean needReconnect = false;
        int onlineStatus = ByteUtils.bytesToIntAt(buf.array(), 4);
        // Only whole records count, and a payload shorter than 8 bytes gives none. For example, 8
        // + 3 * 88 = 272 bytes gives 3 records, so the loop stops at the smaller of that and the
        // reported channel count.
        int recordCount = buf.array().length < 8 ? 0 : (buf.array().length - 8) / 88;
        cameraList.clear();
        int index = 0;
        while (true) {
            int i = index;
            if (i >= this.repeaterChannelNum || i >= recordCount) {
                break;
            }
            byte[] struid_tmp = new byte[23];
            byte[] mStrName_tmp = new byte[64];
            ByteBuffer.allocate(23);
            System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 1 num:" + this.repeaterChannelNum + ",index: " + i);
            // After the 8-byte header each 88-byte record holds a 23-byte uid, a 1-byte type and a 64-byte name.
            byte[] arrbyte = buf.array();
            int n = 8;
            // Record i starts at 8 + i * 88. For i = 1 the uid is copied from byte 96, the type
            // byte sits at 119 and the name starts at 120.
            System.arraycopy(arrbyte, i * 88 + 8, struid_tmp, 0, 23);
            n = 8 + 23;
            byte type = buf.get((i * 88) + n);
            n++;
            System.arraycopy(buf.array(), (i * 88) + n, mStrName_tmp, 0, 64);
            int j = 0;
            boolean x = true;
            String mStrName = "";
            n = 0;
            // The name ends at its first zero byte. A name with no zero byte in its 64 bytes stays
            // an empty string, and so does a 23-byte uid with no zero byte.
            while (n < 64) {
                if (mStrName_tmp[n] == (byte) 0 && x) {
                    mStrName = new String(mStrName_tmp, 0, n);
                    x = false;
                }
                n++;
            }
            String struid = "";
            boolean xxx = true;
            while (j < 23) {
                if (struid_tmp[j] == (byte) 0 && xxx) {
                    struid = new String(struid_tmp, 0, j);
                    System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 2 num:" + this.repeaterChannelNum + ",index: " + i + ",struid: " + struid + ",strname: " + mStrName + ",type: " + type);
                    xxx = false;
                }
                j++;
            }
            // Type bytes 0 to 3 choose a product type name. Any other value keeps whatever
            // NewMultiViewActivity.productType already held, which may be the previous record's
            // type.
            int m_DevType = type;
            if (m_DevType == 0) {
                NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam);
            } else if (m_DevType == 1) {
                NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam);
            } else if (m_DevType == 2) {
                NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell);
            } else if (m_DevType == 3) {
                NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam);
            }
            CameraInfo camData = new CameraInfo();
            DeviceConfig config = new DeviceConfig(struid, null, mStrName, 0, 2, "", -1, -1, 0, i, 0, NewMultiViewActivity.productType, 0, "", null, "", 1, 0, "", "");
            // A uid that reads "null" is stored as an empty did, so the status match below does
            // not find it and its status stays 0.
            if (struid.equals("null")) {
                camData.did = "";
                System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP test1:" + camData.did);
            } else {
                camData.did = struid;
                System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP test2:" + camData.did);
            }
            camData.pw = "";
            camData.devName = mStrName;
            camData.devChNo = i;
            camData.productType = NewMultiViewActivity.productType;
            camData.status = 0;
            camData.config = config;
            cameraList.add(camData);
            int k = i;
            // cameraList holds i + 1 entries here, so only the camera just added is checked and
            // written back to position i.
            while (k < cameraList.size()) {
                int status;
                CameraInfo camData2 = cameraList.get(k);
                System.out.println("HY_RELAY_GET11_ALL_DEVICE_INFO_RESP 1 num:" + this.repeaterChannelNum + ",index: " + i + ",online: " + onlineStatus + ",uid: " + struid);
                if (struid.equals(camData2.did)) {
                    status = (onlineStatus >> camData2.devChNo) & 1;
                    if (status == 1) {
                        status = 2;
                    } else {
                        status = 0;
                        needReconnect = true;
                    }
                    if (this.statusListener != null) {
                        this.statusListener.setOnlineStatus(camData2.did, status);
                    }
                    camData2.status = status;
                    // apMode is true when the phone is connected to a Wi-Fi network whose SSID
                    // equals the camera uid. With no known SSID, apMode is left unchanged.
                    if (this.wifiSsid != null) {
                        if (this.wifiSsid.equals(camData2.did)) {
                            camData2.apMode = true;
                        } else {
                            camData2.apMode = false;
                        }
                    }
                    cameraList.set(i, camData2);
                }
                k++;
            }
            // needReconnect is never cleared inside the loop, so one offline camera keeps the
            // countdown at 2 for every later record.
            if (needReconnect) {
                this.reconnectCountdown = 2;
            } else {
                this.reconnectCountdown = 15;
            }
            // Each record posts its own rebuild one second later, so a payload with three records
            // redraws the list three times.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    RepeaterDevListActivity2.this.refreshDeviceList();
                }
            }, 1000);
            index = i + 1;
        }
    }

    /**
     * Counts a null bitmap, or one with zero width or height, as empty.
     */
    public boolean isBitmapEmpty(Bitmap bitmap) {
        if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns a mutable copy of the base image with the inset scaled into the given rectangle; the
     * base bitmap passed in is not drawn on.
     */
    public Bitmap drawInset(Bitmap orginalBitmap, Bitmap insetBitmap, int left, int top, int right, int bottom) {
        Bitmap newBitmap = orginalBitmap.copy(orginalBitmap.getConfig(), true);
        new Canvas(newBitmap).drawBitmap(insetBitmap, null, new Rect(left, top, right, bottom), null);
        return newBitmap;
    }

    /**
     * Returns false without writing for an empty bitmap. Otherwise it compresses at quality 100
     * into the file and returns what compress reports. With clear set and the file opened, the
     * bitmap is recycled afterwards, so callers must not use it again.
     */
    public boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat compressFormat, boolean clear) {
        if (isBitmapEmpty(bitmap)) {
            return false;
        }
        boolean flag = false;
        // try-with-resources closes the stream even when compress fails. If the file cannot be
        // opened, the IOException is logged and the result stays false.
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            flag = bitmap.compress(compressFormat, 100, out);
            if (clear && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Implemented by statusListener in the constructor; requestReload rebuilds the rows and
     * setOnlineStatus updates one uid's status with 2 for online and 0 for offline.
     */
    public interface DeviceStatusListener {
        void requestReload();

        void setOnlineStatus(String str, int i);
    }
}
