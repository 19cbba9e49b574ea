/*
 * Shows the cameras behind a repeater hub as two swipe lists, a main list and a hidden-mode list,
 * both fed by one DeviceItem list rebuilt from NewMultiViewActivity.relayCameraList. On resume the
 * IpCamManager is connected to the repeater's uid and password and the list is rebuilt 2000 ms
 * later; on pause it is disconnected again. Pull-to-refresh asks the host activity to refresh
 * devices, and one second later the handler rebuilds the list and ends the refresh animation.
 * Deleting an item removes the same index from the local list and the shared static list, so the
 * two must stay index-aligned. Connection changes reported by the host update matching items by
 * uid in place.
 */
package com.bravetec.camv.ui.repeater;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.prefs.PreferenceStore;
import app.camera.CameraInfo;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.bravetec.camv.R;
import com.bravetec.camv.adapter.CamListAdapter;
import com.bravetec.camv.adapter.DevHideAdapter;
import com.bravetec.camv.album.ConfirmDialogFragment;
import com.bravetec.camv.dialog.AddDeviceDialog;
import com.bravetec.camv.dialog.ConfigCallbacks;
import com.bravetec.camv.model.DeviceItem;
import com.bravetec.camv.refreshview.HYRefreshBaseView;
import com.bravetec.camv.refreshview.HYRefreshView;
import com.bravetec.camv.ui.activity.DevSetActivity;
import com.bravetec.camv.ui.activity.DevTypeActivity;
import com.bravetec.camv.ui.activity.LiveViewActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.news.NewsActivity;
import com.bravetec.camv.utils.AccessChecker;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.widget.HideSwipeListView;
import com.bravetec.camv.widget.PullToRefreshView;
import com.bravetec.camv.widget.SwipeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理设备列表UI层。
 */
public class RepeaterDevListFragment extends ConfirmDialogFragment implements ConfigCallbacks.ConfigCallback {

    /**
     * The handler finishes hideListRefreshView when hideListShown is true and listRefreshView
     * otherwise, so only the visible list's refresh animation is ended.
     */
    HYRefreshView listRefreshView, hideListRefreshView;
    /**
     * Message codes read by the handler: the done code rebuilds the list and finishes the refresh
     * with true, and the start code only finishes it with false.
     */
    final int MSG_REFRESH_DONE = 0x01;
    final int MSG_REFRESH_START = 0x00;
    private View rootView;
    private LayoutInflater inflater;

    private RelativeLayout headerLayout;
    private RelativeLayout leftBtnLayout;
    private RelativeLayout rightBtnLayout;

    private ImageButton rightImageButton;
    private ImageView leftBackImage;
    private ImageButton emptyButton;
    private ImageButton emptyNButton;

    private RelativeLayout barLeftLayout;
    private ImageButton barLeftImageButton;

    private RelativeLayout loadingLayout;

    private PullToRefreshView pullToRefreshView;
    private AddDeviceDialog presenter;

    private SwipeListView listView;
    private CamListAdapter cameraAdapter;

    private HideSwipeListView hideListView;
    private DevHideAdapter hideListAdapter;

    private RelativeLayout headLayout;
    /**
     * Index of the item whose delete confirmation is open; it is read again inside onConfirm, so
     * it identifies both the camera to remove and the position in both lists.
     */
    private int selectedPosition;
    private boolean refreshFlag = true;
    private RelativeLayout noDeviceLayout = null;
    private RelativeLayout oneDeviceLayout = null;
    /**
     * Display size captured once in onCreate; the width is handed to CamListAdapter each time the
     * list is rebuilt.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Singleton obtained in onCreateView, so onResume and onPause depend on the view having been
     * created first.
     */
    private IpCamManager ipCamManager = null;
    /**
     * Holds the status of the camera currently being processed in loadCameraList's loop and is
     * passed into each DeviceItem; after the loop it keeps the last camera's value.
     */
    private int connStatus = 0;

    /**
     * Built only by loadCameraList and shared by both adapters, so a single removal here shows in
     * both lists; entry i mirrors relayCameraList entry i.
     */
    private List<DeviceItem> camList = new ArrayList<DeviceItem>();
    /**
     * A field rather than a local, so its value carries from one camera to the next inside
     * loadCameraList's loop unless a branch overwrites it.
     */
    private Bitmap thumbnail;
    /**
     * Read from PreferenceStore key LastLoginType with default empty string; the add-device
     * buttons act only for "0" or "2", and the value is also passed to CamListAdapter.
     */
    private String loginType;
    private boolean hideListShown = false;

    /**
     * Gate for item clicks; a row opens the live view only when isAllowed() returns true.
     */
    private AccessChecker clickThrottle = null;

    /**
     * Position of the last camera opened; both lists re-select it after a rebuild. A delete at or
     * before it moves it back by one, clamped at 0, e.g. index 3 with position 1 deleted gives 2.
     */
    private int selectedIndex = 0;
    private AppHelper settings = null;
    private String confirmMessage = null;

    PopupWindow popupWindow = null;

    /**
     * Only logs the codes; results of screens started through getActivity() are delivered to the
     * activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("tf 11 DevListFragment onActivityResult--requestCode:" + requestCode + ",--resultCode:" + resultCode);
    }

    /**
     * 设备列表刷新UI外观
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages arrive on the handler's thread, so loadCameraList and the refresh views are
            // touched from the same place as the lifecycle callbacks.
            switch (msg.what) {
                case MSG_REFRESH_START:
                    if (hideListShown) {
                        hideListRefreshView.finishRefresh(false);
                    } else {
                        listRefreshView.finishRefresh(false);
                    }
                    break;
                case MSG_REFRESH_DONE:
                    // The list is rebuilt before the refresh animation ends, so the user sees the
                    // new data when the header closes.
                    loadCameraList();
                    if (hideListShown) {
                        hideListRefreshView.finishRefresh(true);
                    } else {
                        listRefreshView.finishRefresh(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);
        inflater = LayoutInflater.from(getActivity());
        // Width and height come from the default display's size, which on Android may exclude
        // system decorations.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point sizePoint = new Point();
        display.getSize(sizePoint);
        screenWidth = sizePoint.x;
        screenHeight = sizePoint.y;
        // The host activity is cast to NewMultiViewActivity, so this fragment only works inside
        // it; registering statusListener routes its connection changes into camList.
        clickThrottle = new AccessChecker();
        ((NewMultiViewActivity) getActivity()).setStatusListener(statusListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the view; the
        // IpCamManager is fetched before initViews so later callbacks can use it.
        this.rootView = inflater.inflate(R.layout.fragment_device_list_lpcam, container, false);
        ipCamManager = IpCamManager.getInstance();
        initViews();
        return rootView;
    }

    /**
     * Required by ConfigCallbacks.ConfigCallback; the status is ignored.
     */
    @Override
    public void onResult(int status) {

    }

    /**
     * Show and hide transactions do not trigger onResume, so the list is rebuilt here whenever the
     * fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            loadCameraList();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The IpCamManager callback is cleared before disconnecting so no events reach this
        // fragment while paused; this pairs with the connect in onResume.
        ipCamManager.setIpCamInterFace(null);
        ipCamManager.disConnect(NewMultiViewActivity.repeaterUid);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("RefreshLayout onResume RepeaterDevListFragment 1111: ");
        // The P2P API is initialised and connected with the repeater's uid and password on every
        // resume, then the list is rebuilt 2000 ms later on the fragment's handler.
        ipCamManager.initP2PApi(NewMultiViewActivity.repeaterUid, NewMultiViewActivity.repeaterPassword);
        ipCamManager.connect(NewMultiViewActivity.repeaterUid, NewMultiViewActivity.repeaterPassword);
        Runnable runnable = new Runnable() {
            public void run() {
                // start actions
                loadCameraList();
            }
        };
        // The delayed rebuild is cancelled only by onDestroy's removeCallbacksAndMessages, so it
        // can still run after a quick pause.
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending runnable and message on this handler, including the
        // 2000 ms rebuild and the 1000 ms refresh-done posts.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Rebuilds camList from relayCameraList, picks a thumbnail for each camera, creates fresh
     * adapters with their click callbacks, attaches them when there is at least one camera and
     * updates the empty-state panels.
     */
    private void loadCameraList() {
        // A collection is requested before the loop decodes and scales thumbnail bitmaps.
        System.gc();
        System.out.println("initCamListView.m_RepeaterCameraListDatas.size():" + NewMultiViewActivity.relayCameraList.size());
        if (NewMultiViewActivity.relayCameraList.size() >= 0) {
            camList.clear();
            DeviceItem deviceItem;
            CameraInfo cameraInfo;
            Bitmap bm;
            for (int i = 0; i < NewMultiViewActivity.relayCameraList.size(); i++) {
                cameraInfo = NewMultiViewActivity.relayCameraList.get(i);
                connStatus = cameraInfo.connectStatus;
                List<File> fileList = new ArrayList<File>();
                // Looks for jpg files under DCIM_PATH/Sample/Thumbnail/<uid>; the returned list is
                // checked for null below and the default drawable is used in that case.
                fileList = TimeUtils.listFiles(fileList, AppConstants.DCIM_PATH + "/Sample/Thumbnail/" + cameraInfo.uid, "jpg");
                if (fileList != null) {
                    if (fileList.size() == 0) {
                        thumbnail = ((BitmapDrawable) getResources().getDrawable(
                                R.drawable.img_camera_pic_def)).getBitmap();

                        System.out.println("tangf bitmap: " + thumbnail);
                    } else {
                        if (fileList != null) {
                            for (int j = 0; j < fileList.size(); j++) {
                                File file = fileList.get(j);
                                System.out.println("tffile.getPath()" + i + ":"
                                        + file.getPath()
                                        + " ,camearListData.did:"
                                        + cameraInfo.uid);
                                String filename = file.getPath();
                                // Only paths containing the camera's uid are used; each match
                                // overwrites thumbnail, so the last match in fileList order wins.
                                int id = filename.indexOf(cameraInfo.uid);
                                if (id != -1) {
                                    bm = BitmapFactory.decodeFile(filename);
                                    // decodeFile returns null for an unreadable file and
                                    // scaleBitmap passes null through, so the item can receive a
                                    // null thumbnail.
                                    bm = scaleBitmap(bm);
                                    thumbnail = bm;
                                    if (null != bm && bm.isRecycled()) {
                                        bm.recycle();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    thumbnail = ((BitmapDrawable) getResources().getDrawable(
                            R.drawable.img_camera_pic_def)).getBitmap();
                }
                System.out.println("tfmisAP m_RepeaterCameraListDatas: " + cameraInfo.isAp + ",mConnStatus:" + connStatus + ",camearListData.cameraData.name: " + cameraInfo.config.name
                        + ",camearListData.name:" + cameraInfo.name);
                // The item's label comes from config.name, while the delete dialog below uses
                // cameraInfo.name.
                deviceItem = new DeviceItem(cameraInfo.config.name, connStatus, cameraInfo.uid, cameraInfo.isAp, cameraInfo.idType, cameraInfo.shareSource, cameraInfo.productType);
                deviceItem.setThumbnail(thumbnail);
                camList.add(deviceItem);
            }
        }
        int nDatasize = camList.size();
        System.out.println("nDatasize : " + nDatasize);
        // A new adapter is created on every rebuild, using the swipe list's right-hand action
        // width and the host's container height.
        cameraAdapter = new CamListAdapter(getContext(), camList, listView.getRightViewWidth(), screenWidth, NewMultiViewActivity.containerHeight, loginType);

        cameraAdapter.setItemListener(new CamListAdapter.CamItemListener() {

            @Override
            public void onItemClick(View view, int index) {
                // Clicking the item's action area asks for removal, naming the camera from
                // relayCameraList at the same index.
                selectedPosition = index;
                String curDevName = NewMultiViewActivity.relayCameraList.get(selectedPosition).name;
                System.out.println("tips_remove_camera_confirm curDevName:  " + curDevName);
                confirmMessage = getString(R.string.tips_remove_camera_confirm).toString() + curDevName + "?";
                System.out.println("tips_remove_camera_confirm curDevName mStr:  " + confirmMessage);
                showConfirmDialog(confirmMessage,
                        R.string.dia_cancel,
                        R.string.dia_ok,
                        new ConfirmCallback() {

                            @Override
                            public void onConfirm() {
                                // The camera is read again by selectedPosition at confirm time,
                                // and its channel number is sent to the repeater before either
                                // list is changed.
                                CameraInfo camData = NewMultiViewActivity.relayCameraList.get(selectedPosition);
                                ((NewMultiViewActivity) getActivity()).sendDeviceIndexCmd(NewMultiViewActivity.repeaterUid, camData.channelNo);
                                // Example: selectedIndex 0 with position 0 deleted drops to -1 and
                                // is clamped back to 0, so setSelection never receives a negative
                                // index.
                                if (selectedPosition <= selectedIndex) {
                                    selectedIndex--;
                                    if (selectedIndex < 0) {
                                        selectedIndex = 0;
                                    }
                                }
                                System.out.println("tfmisAP positiveClick22: " + selectedIndex);
                                // The same index is removed from camList and from the static
                                // relayCameraList so later clicks, which index relayCameraList by
                                // position, still match the rows.
                                camList.remove(selectedPosition);
                                NewMultiViewActivity.relayCameraList.remove(selectedPosition);
                                // Both adapters are reattached and notified because they share
                                // camList; updateEmptyView then switches to the no-device or
                                // one-device panel if needed.
                                listView.setAdapter(cameraAdapter);
                                cameraAdapter.notifyDataSetChanged();
                                hideListView.setAdapter(hideListAdapter);
                                hideListAdapter.notifyDataSetChanged();
                                updateEmptyView();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }

            @Override
            public void onNewsClick(View view, int index) {
                // Opens NewsActivity with uid, password, nickname, the config's product type and
                // id type, with alarmBar false and an empty alarmTime; request code 22 is issued
                // on the activity.
                CameraInfo camData = NewMultiViewActivity.relayCameraList.get(index);

                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", camData.uid);
                bundle.putString("dev_pwd", camData.password);
                bundle.putString("dev_nickname", camData.config.name);
                bundle.putString("productType", camData.config.productType);
                bundle.putInt("idType", camData.idType);
                bundle.putBoolean("alarmBar", false);
                bundle.putString("alarmTime", "");

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), NewsActivity.class);
                getActivity().startActivityForResult(intent, 22);
            }


            @Override
            public void onSettingClick(View view, int index) {
                CameraInfo camData = NewMultiViewActivity.relayCameraList.get(index);
                // Settings open only for a camera whose connectStatus is 2 or that is in AP mode;
                // any other state shows the dialog below.
                if (camData.connectStatus == 2 || camData.isAp) {
                    Bundle bundle = new Bundle();
                    bundle.putString("dev_uid", camData.uid);
                    bundle.putString("dev_pwd", camData.password);
                    bundle.putString("dev_nickname", camData.config.name);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), DevSetActivity.class);
                    getActivity().startActivityForResult(intent, 4);
                } else {
                    // Camera not connected yet, please come back later.
                    AlertDialog dialogCon = new ConfigCallbacks(getActivity(),
                            getText(R.string.No_connection_has_been_established_yet).toString(),
                            getText(R.string.ok).toString());
                    // The dialog can only be closed by its button, drawn on a transparent window
                    // with the setting dialog animation.
                    dialogCon.setCanceledOnTouchOutside(false);
                    Window window = dialogCon.getWindow();
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialogCon.show();
                }
            }

            // No action for the cloud entry in this list.
            @Override
            public void onCloudClick(View view, int index) {
            }
        });

        // Shares camList with cameraAdapter, so changes to one list appear in the other after
        // notifyDataSetChanged.
        hideListAdapter = new DevHideAdapter(getContext(), camList, hideListView.getRightViewWidth());
        hideListAdapter.setOnItemClickListener(new DevHideAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Same delete flow as the main list's item callback, reading the position from the
                // hidden-mode adapter.
                selectedPosition = position;
                String curDevName = NewMultiViewActivity.relayCameraList.get(selectedPosition).name;
                System.out.println("tips_remove_camera_confirm curDevName11:  " + curDevName);
                confirmMessage = getString(R.string.tips_remove_camera_confirm).toString() + curDevName + "?";
                System.out.println("tips_remove_camera_confirm curDevName str11:  " + confirmMessage);
                showConfirmDialog(confirmMessage,
                        R.string.dia_cancel,
                        R.string.dia_ok,
                        new ConfirmCallback() {

                            @Override
                            public void onConfirm() {
                                CameraInfo camData = NewMultiViewActivity.relayCameraList.get(selectedPosition);
                                ((NewMultiViewActivity) getActivity()).sendDeviceIndexCmd(NewMultiViewActivity.repeaterUid, camData.channelNo);
                                if (selectedPosition <= selectedIndex) {
                                    selectedIndex--;
                                    if (selectedIndex < 0) {
                                        selectedIndex = 0;
                                    }
                                }
                                System.out.println("tfmisAP positiveClick11: " + selectedIndex);
                                camList.remove(selectedPosition);
                                NewMultiViewActivity.relayCameraList.remove(selectedPosition);
                                listView.setAdapter(cameraAdapter);
                                cameraAdapter.notifyDataSetChanged();
                                hideListView.setAdapter(hideListAdapter);
                                hideListAdapter.notifyDataSetChanged();
                                updateEmptyView();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
        // Adapters are attached only when there is at least one camera, and both lists scroll back
        // to selectedIndex.
        if (camList.size() > 0) {
            listView.setAdapter(cameraAdapter);
            listView.setSelection(selectedIndex);
            hideListView.setAdapter(hideListAdapter);
            hideListView.setSelection(selectedIndex);
        }
        updateEmptyView();
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {

        TextView listTitle = (TextView) rootView.findViewById(R.id.text_content);
        // The header title is the repeater's nickname held by the host activity.
        listTitle.setText(NewMultiViewActivity.repeaterNickname);
        settings = AppHelper.getInstance(getActivity().getApplicationContext());
        loginType = PreferenceStore.getInstance().getString("LastLoginType", "");
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_Header);
        rightImageButton = (ImageButton) rootView.findViewById(R.id.btn_right);
        rightBtnLayout = (RelativeLayout) rootView.findViewById(R.id.rlBtnRight);
        rightImageButton.setOnClickListener(clickListener);
        rightBtnLayout.setOnClickListener(clickListener);

        leftBackImage = (ImageView) rootView.findViewById(R.id.btn_left);
        leftBtnLayout = (RelativeLayout) rootView.findViewById(R.id.rlBtnLeft);
        barLeftImageButton = (ImageButton) rootView.findViewById(R.id.bar_left_imgBtn);
        barLeftImageButton.setOnClickListener(clickListener);
        barLeftLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bar_left_imgBtn);
        barLeftLayout.setOnClickListener(clickListener);
        barLeftLayout.setVisibility(View.VISIBLE);
        leftBackImage.setBackgroundResource(R.drawable.ic_left_back);
        leftBackImage.setOnClickListener(clickListener);
        leftBtnLayout.setOnClickListener(clickListener);
        // The back arrow layout is hidden while the bar-left button stays visible; both route
        // through clickListener.
        leftBtnLayout.setVisibility(View.GONE);
        emptyButton = (ImageButton) rootView.findViewById(R.id.btnEmp);
        emptyButton.setOnClickListener(clickListener);
        emptyNButton = (ImageButton) rootView.findViewById(R.id.btnEmp_n);
        emptyNButton.setOnClickListener(clickListener);

        this.headLayout = (RelativeLayout) rootView.findViewById(R.id.rlHead);
        listView = (SwipeListView) rootView.findViewById(R.id.listview);
        hideListView = (HideSwipeListView) rootView.findViewById(R.id.hideListView);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.GONE);

        noDeviceLayout = (RelativeLayout) rootView.findViewById(R.id.layout_no_device);
        oneDeviceLayout = (RelativeLayout) rootView.findViewById(R.id.layout_one_device);
        // Must run after oneDeviceLayout is found, because it edits that view's layout params.
        adjustOneDeviceLayout();

        listRefreshView = (HYRefreshView) rootView.findViewById(R.id.refreshableViewlistview);
        listRefreshView.setRefreshEnabled(true);
        listRefreshView.setRefreshListener(new HYRefreshBaseView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Starts the host refresh immediately, then posts MSG_REFRESH_DONE after 1000 ms
                // so the list is rebuilt from the refreshed data.
                requestRefresh();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MSG_REFRESH_DONE);
                    }
                }, 1000);
            }
        });

        hideListRefreshView = (HYRefreshView) rootView.findViewById(R.id.refreshableViewhideList);
        hideListRefreshView.setRefreshEnabled(true);
        hideListRefreshView.setRefreshListener(new HYRefreshBaseView.RefreshListener()

        {
            @Override
            public void onRefresh() {
                // Same refresh sequence for the hidden-mode list.
                requestRefresh();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MSG_REFRESH_DONE);
                    }
                }, 1000);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row position indexes relayCameraList directly and is saved as selectedIndex
                // so the list can return to it after a rebuild.
                if (clickThrottle.isAllowed()) {
                    CameraInfo cam = NewMultiViewActivity.relayCameraList.get(arg2);
                    selectedIndex = arg2;
                    System.out.println("setOnItemClickListener: " + cam.status + "cam.isAP: " + cam.isAp + ",position: " + arg2);

                    openLiveView(cam);
                }
            }
        });
        hideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Same throttled open of the live view for the hidden-mode list.
                if (clickThrottle.isAllowed()) {
                    CameraInfo cam = NewMultiViewActivity.relayCameraList.get(arg2);
                    selectedIndex = arg2;
                    System.out.println("setOnItemClickListener cam.status: " + cam.status + "cam.isAP: " + cam.isAp);

                    openLiveView(cam);
                }
            }
        });
    }

    /**
     * Asks the host activity to reload devices and scrolls the main list back to the first row.
     */
    private void requestRefresh() {
        System.out.println("hh 刷新 pullToRefresh");
        ((NewMultiViewActivity) getActivity()).refreshDevices();
        listView.setSelection(0);
    }

    /**
     * Zero devices shows the no-device panel, exactly one shows the one-device panel, and two or
     * more hide both.
     */
    private void updateEmptyView() {
        System.out.println("hh 刷新 refreshLayout");
        int devCount = camList.size();
        if (devCount == 0) {
            noDeviceLayout.setVisibility(View.VISIBLE);
            oneDeviceLayout.setVisibility(View.GONE);
        } else if (devCount == 1) {
            noDeviceLayout.setVisibility(View.GONE);
            oneDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            noDeviceLayout.setVisibility(View.GONE);
            oneDeviceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Places the one-device panel by comparing the screen height with a 16:9 portrait height based
     * on the screen width, setting only a bottom margin.
     */
    private void adjustOneDeviceLayout() {

        int bottomActionBarDefaultHeight = NewMultiViewActivity.containerHeight;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) oneDeviceLayout.getLayoutParams();
        // All margins are reset first, so only the bottom margin computed below takes effect.
        params.setMargins(0, 0, 0, 0);

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int displayWidth = metric.widthPixels;
        int displayHeight = metric.heightPixels;

        // Integer math: a 1080 px wide screen gives 1080 * 16 / 9 = 1920.
        int videoViewHeight = displayWidth * 16 / 9;
        if (displayHeight > videoViewHeight) {
            // Example: height 2340, width 1080 and containerHeight 160 give difference 420,
            // centerPart 80, bottomMargin2 40 - 20 = 20, and a final margin of 20 + 210 = 230.
            int bottomMargin = displayHeight - videoViewHeight;

            int centerPart = bottomActionBarDefaultHeight / 2;
            int bottomMargin2 = bottomActionBarDefaultHeight / 2 / 2 - centerPart / 4;

            params.bottomMargin = bottomMargin2 + bottomMargin / 2;
        } else if (displayHeight < videoViewHeight) {
            // Shorter screens use the absolute difference the same way, so the margin grows by
            // half the gap in either direction.
            int bottomMargin = videoViewHeight - displayHeight;

            int centerPart = bottomActionBarDefaultHeight / 2;
            int bottomMargin2 = bottomActionBarDefaultHeight / 2 / 2 - centerPart / 4;

            params.bottomMargin = bottomMargin2 + bottomMargin / 2;
        } else {

            int centerPart = bottomActionBarDefaultHeight / 2;
            int bottomMargin2 = bottomActionBarDefaultHeight / 2 / 2 - centerPart / 4;

            // When the heights match exactly, only the container-based part is used.
            params.bottomMargin = bottomMargin2;
        }

        oneDeviceLayout.setLayoutParams(params);
    }

    /**
     * Routes header and empty-state clicks: the bar-left buttons send a back key to the activity,
     * and the add buttons open DevTypeActivity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bar_left_imgBtn:
                case R.id.rl_bar_left_imgBtn:
                    // Back to the device list, as the back key does in repeater view.
                    getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
                case R.id.btn_right:
                case R.id.rlBtnRight: {
                    // Only login types "0" and "2" can add devices; the screen opens with addType
                    // 0, repeaterEnable true and request code 0 on the activity, and other types
                    // do nothing.
                    if (loginType.equals("0") || loginType.equals("2")) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("addType", 0);
                        bundle.putBoolean("repeaterEnable", true);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), DevTypeActivity.class);
                        getActivity().startActivityForResult(intent, 0);
                    }
                    break;
                }
                case R.id.btnEmp:
                case R.id.btnEmp_n:
                    if (loginType.equals("0") || loginType.equals("2")) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("addType", 0);
                        bundle.putBoolean("repeaterEnable", true);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), DevTypeActivity.class);
                        getActivity().startActivityForResult(intent, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void openLiveView(CameraInfo camData) {
        // A null camera is ignored. Otherwise uid, password, nickname, product type, the hub's
        // node id, id type and channel id are passed to the live view.
        if (camData == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", camData.uid);
        bundle.putString("dev_pwd", camData.password);
        bundle.putString("dev_nickname", camData.config.name);
        bundle.putBoolean("openAlarmPlay", false);
        bundle.putString("productType", camData.config.productType);
        bundle.putString("repeater_node_id", NewMultiViewActivity.repeaterNodeId);
        bundle.putInt("idType", camData.idType);
        bundle.putInt("ch_id", camData.channelNo);
        System.out.println("haaaaamProductType:" + camData.productType + ",camData.custom_param:" + camData.config.productType
                + ",camData.uid:" + camData.uid);
        Intent intent = new Intent();
        intent.putExtras(bundle);

        intent.setClass(getActivity(), LiveViewActivity.class);
        // Request code 1 is issued on the activity, so its result is delivered there.
        getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Callbacks from NewMultiViewActivity that keep the shown list in step with camera connection
     * changes and host-triggered refreshes.
     */
    private NewMultiViewActivity.CameraStatusListener statusListener = new NewMultiViewActivity.CameraStatusListener() {

        @Override
        public void onStatusChange(String did, int conn_status) {
            if (did != null) {
                // camList gains items only inside loadCameraList, which also creates both
                // adapters, so the size check keeps the notify calls from running before the
                // adapters exist.
                if (camList.size() > 0) {
                    int len = camList.size() - 1;
                    // Every item is scanned, so items sharing a uid are all updated; adapters are
                    // notified only when the status actually changes.
                    for (int i = 0; i <= len; i++) {
                        if (did.equals(camList.get(i).getUid())) {
                            if (camList.get(i).getStatus() != conn_status) {
                                camList.get(i).setStatus(conn_status);
                                cameraAdapter.notifyDataSetChanged();
                                hideListAdapter.notifyDataSetChanged();
                                System.out.println("tfmSSID tfconnmConnStatus2: " + connStatus + ",conn_status:" + conn_status + ",did:" + did);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onRefresh() {
            // A host-triggered refresh rebuilds the list from relayCameraList.
            refreshFlag = true;
            if (refreshFlag) {
                refreshFlag = false;
                loadCameraList();
            }
        }

    };

    /**
     * Stretches the bitmap to 1080 x 720 without keeping aspect ratio, e.g. 640 x 480 scales by
     * 1.6875 and 1.5; a null input returns null.
     */
    private Bitmap scaleBitmap(Bitmap origin) {
        if (origin == null) {
            return null;
        }

        int origin_width = origin.getWidth();
        int origin_height = origin.getHeight();

        float width_scale = (float) 1080 / origin_width;
        float height_scale = (float) 720 / origin_height;
        Matrix matrix = new Matrix();
        matrix.postScale(width_scale, height_scale);

        // The filter flag enables bilinear filtering while scaling; the source bitmap is left as
        // it was.
        Bitmap bm = Bitmap.createBitmap(origin, 0, 0, origin_width,
                origin_height, matrix, true);

        int bm_width = bm.getWidth();
        int bm_height = bm.getHeight();

        return bm;
    }
}
