/*
 * Shows the host activity's shared cameraList as rows. Its own DeviceItem list is rebuilt from
 * cameraList on creation, when the tab is shown again, after a pull-to-refresh and when the host's
 * status listener asks. Row positions index straight into cameraList, so every click handler reads
 * its camera from there by position. Status changes from the host update the matching row in
 * place. Other screens are started through the host activity with request codes, and the remove
 * confirmation passes the camera to the host.
 */
package com.bravetec.camv.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.camera.CameraInfo;
import app.prefs.PreferenceStore;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.adapter.CamListAdapter;
import com.bravetec.camv.model.DeviceItem;
import com.bravetec.camv.refreshview.HYRefreshBaseView;
import com.bravetec.camv.refreshview.HYRefreshView;
import com.bravetec.camv.ui.activity.BindingCloudActivity;
import com.bravetec.camv.ui.activity.DevSetActivity;
import com.bravetec.camv.ui.activity.DevTypeActivity;
import com.bravetec.camv.ui.activity.LiveViewActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.news.NewsActivity;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.widget.SwipeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Devices tab: lists NewMultiViewActivity.cameraList with its online state. A row opens live view
 * (a repeater opens its own list), its buttons open events, settings and the cloud service, the
 * swiped-in pane removes it, and the add buttons open the add-device chain.
 */
public class DeviceListFragment extends ConfirmDialogFragment {

    private View rootView;
    private SwipeListView listView;
    private HYRefreshView listRefreshView;
    private CamListAdapter cameraAdapter;
    private RelativeLayout noDeviceLayout;
    private RelativeLayout oneDeviceLayout;
    /**
     * One row per cameraList entry, in the same order; statusListener updates the rows' status in
     * place.
     */
    private List<DeviceItem> camList = new ArrayList<DeviceItem>();
    /**
     * Read once in initViews from the "LastLoginType" preference (empty when unset) and handed to
     * each new adapter.
     */
    private String loginType;
    /**
     * Position of the last tapped row; it is restored after each reload while it is still inside
     * the list.
     */
    private int selectedIndex = 0;
    /**
     * Runs the delayed reload after a pull-to-refresh; onDestroy clears what it still has pending.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);
        // Registered on the host here, and again in onHiddenChanged each time the tab is shown.
        host().setStatusListener(statusListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_device_list_lpcam, container, false);
        initViews();
        // loadCameraList needs rootView and the views found by initViews, so it runs after both.
        loadCameraList();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only when the tab becomes visible: the listener is registered again and the rows are
        // rebuilt from cameraList as it is then.
        if (!hidden) {
            host().setStatusListener(statusListener);
            loadCameraList();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        // Drops the pending delayed reload (and any other posted task) so loadCameraList does not
        // run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private NewMultiViewActivity host() {
        // The cast assumes the fragment sits in NewMultiViewActivity; any other activity throws a
        // ClassCastException here.
        return (NewMultiViewActivity) getActivity();
    }

    private void initViews() {
        loginType = PreferenceStore.getInstance().getString("LastLoginType", "");
        ((TextView) rootView.findViewById(R.id.text_content)).setText(R.string.app_name);
        rootView.findViewById(R.id.rlBtnLeft).setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_bar_left_imgBtn).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
        rootView.findViewById(R.id.refreshableViewhideList).setVisibility(View.GONE);
        // All four add buttons share addListener, which tells btnEmp_n apart from the others by
        // its id.
        for (int id : new int[]{R.id.btn_right, R.id.rlBtnRight, R.id.btnEmp, R.id.btnEmp_n}) {
            rootView.findViewById(id).setOnClickListener(addListener);
        }
        noDeviceLayout = (RelativeLayout) rootView.findViewById(R.id.layout_no_device);
        oneDeviceLayout = (RelativeLayout) rootView.findViewById(R.id.layout_one_device);
        listView = (SwipeListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // The row position indexes cameraList directly, which holds because loadCameraList
                // builds the rows in cameraList order.
                CameraInfo cam = NewMultiViewActivity.cameraList.get(position);
                // A repeater row opens the host's repeater list instead of live view.
                if (isRepeater(cam)) {
                    host().openRepeater(cam);
                } else {
                    openLiveView(cam);
                }
            }
        });

        listRefreshView = (HYRefreshView) rootView.findViewById(R.id.refreshableViewlistview);
        listRefreshView.setRefreshEnabled(true);
        // The list is rebuilt 1000 ms after the reload request, as in the repeater list.
        listRefreshView.setRefreshListener(new HYRefreshBaseView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Asks the host to refresh, then one second later rebuilds the rows from
                // cameraList and ends the refresh animation, whatever the host has done by then.
                host().refreshDevices();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadCameraList();
                        listRefreshView.finishRefresh(true);
                    }
                }, 1000);
            }
        });
    }

    private boolean isRepeater(CameraInfo cam) {
        // The constant's name is the receiver of equals, so a camera with a null productType
        // counts as not a repeater.
        return TimeUtils.getProductTypeName(HYConstants.ProductType.Repeater).equals(cam.productType);
    }

    /**
     * One row per cameraList entry, in the same order, so a row index picks the same camera in
     * both lists.
     */
    private void loadCameraList() {
        // The host's status listener and onHiddenChanged can call this before onCreateView has
        // inflated the layout; the views below would not exist yet.
        if (rootView == null) {
            return;
        }
        camList.clear();
        for (CameraInfo cam : NewMultiViewActivity.cameraList) {
            // Each row copies these values at build time, so later changes to the CameraInfo show
            // only after the next rebuild or a status callback.
            DeviceItem item = new DeviceItem(cam.name, cam.connectStatus, cam.uid, cam.isAp, cam.idType, cam.shareSource, cam.productType);
            item.setThumbnail(loadThumbnail(cam.uid));
            camList.add(item);
        }
        // A new adapter on every rebuild, sized from the swipe pane width and the host's static
        // screen width and container height.
        cameraAdapter = new CamListAdapter(getContext(), camList, listView.getRightViewWidth(),
                NewMultiViewActivity.screenWidth, NewMultiViewActivity.containerHeight, loginType);
        cameraAdapter.setItemListener(itemListener);
        listView.setAdapter(cameraAdapter);
        // Keeps the last tapped row in view; skipped once the list has shrunk below it, e.g.
        // selectedIndex 3 with 2 rows.
        if (selectedIndex < camList.size()) {
            listView.setSelection(selectedIndex);
        }
        // No rows shows the no-device layout and exactly one row shows the one-device layout; two
        // or more rows show neither.
        noDeviceLayout.setVisibility(camList.size() == 0 ? View.VISIBLE : View.GONE);
        oneDeviceLayout.setVisibility(camList.size() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The last snapshot kept under Sample/Thumbnail/uid, else the default camera picture.
     */
    private Bitmap loadThumbnail(String uid) {
        Bitmap thumbnail = null;
        // Lists the jpg files in this camera's thumbnail folder under the DCIM path.
        List<File> files = TimeUtils.listFiles(new ArrayList<File>(), AppConstants.DCIM_PATH + "/Sample/Thumbnail/" + uid, "jpg");
        if (files != null) {
            // Every file is decoded and the last one that decodes, in list order, is kept; files
            // that fail to decode are skipped. With none left, the bundled default picture is
            // used.
            for (File file : files) {
                Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                if (bm != null) {
                    thumbnail = bm;
                }
            }
        }
        if (thumbnail == null) {
            thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.img_camera_pic_def);
        }
        return thumbnail;
    }

    private void openLiveView(CameraInfo cam) {
        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", cam.uid);
        bundle.putString("dev_pwd", cam.password);
        bundle.putString("dev_nickname", cam.name);
        bundle.putString("productType", cam.productType);
        bundle.putBoolean("openAlarmPlay", false);
        bundle.putInt("idType", cam.idType);
        // The channel is always 0; streamNo goes under "cloudsd" and cloudState under
        // "cloud_state".
        bundle.putInt("ch_id", 0);
        bundle.putInt("cloudsd", cam.streamNo);
        bundle.putInt("cloud_state", cam.cloudState);
        start(LiveViewActivity.class, bundle, 1);
    }

    /**
     * Request codes 0, 1, 4 and 22 go through the host, whose onActivityResult takes the added
     * device (0).
     */
    private void start(Class<?> target, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), target);
        intent.putExtras(bundle);
        // Started from the host activity, not the fragment, so the result reaches the activity's
        // onActivityResult with the request code unchanged.
        getActivity().startActivityForResult(intent, requestCode);
    }

    private View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // The second empty-list button adds a camera already set up (addType 1); the others
            // set up a new one (0).
            bundle.putInt("addType", v.getId() == R.id.btnEmp_n ? 1 : 0);
            bundle.putBoolean("repeaterEnable", false);
            Intent intent = new Intent(getActivity(), DevTypeActivity.class);
            intent.putExtras(bundle);
            // Request code 0, started through the host like start(), so the host's
            // onActivityResult takes the added device.
            getActivity().startActivityForResult(intent, 0);
        }
    };

    private CamListAdapter.CamItemListener itemListener = new CamListAdapter.CamItemListener() {
        @Override
        public void onItemClick(View v, final int pos) {
            // pos indexes cameraList; cam is final so the dialog callback acts on the camera that
            // was tapped.
            final CameraInfo cam = NewMultiViewActivity.cameraList.get(pos);
            // The prompt is the confirmation string followed directly by the camera's name and a
            // question mark.
            showConfirmDialog(getString(R.string.tips_remove_camera_confirm) + cam.name + "?",
                    R.string.dia_cancel, R.string.dia_ok, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            ArrayList<CameraInfo> selected = new ArrayList<CameraInfo>();
                            selected.add(cam);
                            // The loading state shows first, then the camera goes to
                            // host().setAlarmCameras in a one-item list.
                            host().showLoading(true);
                            host().setAlarmCameras(selected);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }

        @Override
        public void onSettingClick(View v, int pos) {
            CameraInfo cam = NewMultiViewActivity.cameraList.get(pos);
            // Settings open only when connectStatus equals 2 or the camera is in AP mode; any
            // other state shows a toast instead.
            if (cam.connectStatus == 2 || cam.isAp) {
                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", cam.uid);
                bundle.putString("dev_pwd", cam.password);
                bundle.putString("dev_nickname", cam.name);
                bundle.putString("productType", cam.productType);
                start(DevSetActivity.class, bundle, 4);
            } else {
                Toast.makeText(getActivity(), R.string.No_connection_has_been_established_yet, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onNewsClick(View v, int pos) {
            CameraInfo cam = NewMultiViewActivity.cameraList.get(pos);
            // For a repeater the events button behaves like a row tap and opens the repeater list.
            if (isRepeater(cam)) {
                host().openRepeater(cam);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", cam.uid);
            bundle.putString("dev_pwd", cam.password);
            bundle.putString("dev_nickname", cam.name);
            bundle.putString("productType", cam.productType);
            bundle.putInt("idType", cam.idType);
            // A list tap sends no alarm context: alarmBar false and an empty alarmTime.
            bundle.putBoolean("alarmBar", false);
            bundle.putString("alarmTime", "");
            Intent intent = new Intent(getActivity(), NewsActivity.class);
            intent.putExtras(bundle);
            // Started directly rather than through start(), yet still from the host activity, with
            // request code 22.
            getActivity().startActivityForResult(intent, 22);
        }

        @Override
        public void onCloudClick(View v, int pos) {
            CameraInfo cam = NewMultiViewActivity.cameraList.get(pos);
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", cam.uid);
            bundle.putString("dev_nickname", cam.name);
            bundle.putInt("cloud_state", cam.cloudState);
            // The cloud service page shares request code 22 with the events screen.
            start(BindingCloudActivity.class, bundle, 22);
        }
    };

    private NewMultiViewActivity.CameraStatusListener statusListener = new NewMultiViewActivity.CameraStatusListener() {
        @Override
        public void onStatusChange(String did, int connectStatus) {
            // Every row is checked; only a matching uid whose status differs is updated and
            // redrawn, so repeated equal reports cause no redraw.
            for (DeviceItem item : camList) {
                if (item.getUid().equals(did) && item.getStatus() != connectStatus) {
                    item.setStatus(connectStatus);
                    cameraAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onRefresh() {
            // The host asks for a full rebuild from cameraList.
            loadCameraList();
        }
    };
}
