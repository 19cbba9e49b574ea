/*
 * Lists the shareable devices, built from the host's static NewMultiViewActivity.cameraList, each
 * with a thumbnail from the local thumbnail folder or a default picture. loadDevices rebuilds the
 * list and its adapter on every resume, whenever the fragment is shown again, and after a
 * pull-to-refresh. Tapping a row opens SharedActivity for that device through the host activity. A
 * pull-to-refresh asks the host to refresh its devices, and two seconds later refreshHandler
 * reloads the list and ends the refresh animation.
 */
package com.bravetec.camv.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.refreshview.HYRefreshBaseView;
import com.bravetec.camv.refreshview.HYRefreshView;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.share.SharedActivity;
import com.bravetec.camv.ui.share.device.DeviceShareAdapter;
import com.bravetec.camv.model.DeviceItem;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.ToastUtils;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.widget.PullToRefreshView;
import app.camera.CameraInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareFragment extends ConfirmDialogFragment {

    /**
     * Cleared and refilled by loadDevices. Adapter positions in onItemClick index into this list.
     */
    private List<DeviceItem> devices = new ArrayList<>();
    /**
     * Holds the picture chosen for the current camera in loadDevices before it is attached to that
     * camera's item.
     */
    private Bitmap thumbnail;

    private DeviceShareAdapter shareAdapter;
    private ListView shareListView;
    private View rootView;
    private ImageButton rightButton; // 右按钮
    private PullToRefreshView pullRefreshView;

    /**
     * For each camera, lists .jpg files under DCIM_PATH/Sample/Thumbnail/<uid>. If there are none,
     * or the result is null, it uses the repeater default for the repeater product type and the
     * camera default otherwise. Only cameras with shareType 0 become items, and a new adapter is
     * then set on shareListView.
     */
    private void loadDevices() {
        System.out.println("devItemInfo share initData ：" + NewMultiViewActivity.cameraList.size());
        if (NewMultiViewActivity.cameraList.size() >= 0) {
            devices.clear();
            for (int i = 0; i < NewMultiViewActivity.cameraList.size(); i++) {
                CameraInfo info = NewMultiViewActivity.cameraList.get(i);
                List<File> list = new ArrayList<>();
                list = TimeUtils.listFiles(list, AppConstants.DCIM_PATH + "/Sample/Thumbnail/" + info.uid, "jpg");
                if (list != null) {
                    if (list.size() == 0) {
                        if (info.productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.Repeater)))
                            thumbnail = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_repeater_pic_def)).getBitmap();
                        else
                            thumbnail = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_camera_pic_def)).getBitmap();
                    } else if (list != null) {
                        // Decodes each file whose path contains the uid and scales it with
                        // TimeUtils.scaleBitmap to 1080 by 720. When several match, the last one
                        // in list order is kept.
                        for (int j = 0; j < list.size(); j++) {
                            String imagePath = list.get(j).getPath();
                            int pos = imagePath.indexOf(info.uid);
                            if (pos != -1) {
                                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                                thumbnail = TimeUtils.scaleBitmap(bitmap, 1080, 720);
                                if (thumbnail != null && thumbnail.isRecycled()) {
                                    thumbnail.recycle();
                                }
                            }
                        }
                    }
                } else {
                    if (info.productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.Repeater)))
                        thumbnail = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_repeater_pic_def)).getBitmap();
                    else
                        thumbnail = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_camera_pic_def)).getBitmap();
                }
                if (info.shareType == 0) {
                    DeviceItem item = new DeviceItem(info.name, 0, info.uid, info.isAp,
                            info.shareType, info.shareSource, info.productType);
                    item.setThumbnail(thumbnail);
                    devices.add(item);
                }
            }
        }
        System.out.println("分享 share nDatasize : " + devices.size());
        // A new adapter is built on each reload, so the click listener below is attached again
        // each time.
        shareAdapter = new DeviceShareAdapter(getContext(), devices, 0);
        shareAdapter.setOnItemClickListener(new DeviceShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                System.out.println("分享 share position:" + position);
                // The tapped row's device is looked up in cameraList. When it is gone, the list
                // is reloaded and a toast says the device is no longer in this account and may
                // have been added by another account.
                CameraInfo info = null;
                for (CameraInfo camera : NewMultiViewActivity.cameraList) {
                    // Matching by uid rather than by position lets a tap still find the right
                    // camera if cameraList changed after the list was built.
                    if (camera.uid.equals(devices.get(position).getUid())) {
                        info = camera;
                        break;
                    }
                }
                if (info != null) {
                    // 进入设置页面

                    Bundle bundle = new Bundle();
                    bundle.putString("dev_uid", info.uid);
                    bundle.putString("dev_pwd", info.password);
                    bundle.putString("dev_nickname", info.name);
                    bundle.putString("productType", info.productType);


                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), SharedActivity.class);
                    // Started through the host activity with request code 22, so the result goes
                    // to the activity's onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(intent, 22);

                } else {
                    loadDevices();
                    ToastUtils.show(getContext(), "此设备已不再当前帐号内，可能为其他帐号添加了此设备");
                }
            }
        });
        shareListView.setAdapter(shareAdapter);
    }

    /**
     * Must run before loadDevices, which onResume calls, because loadDevices sets the adapter on
     * the shareListView found here.
     */
    private void initViews() {
        // 初始化 ActionBar
        {
            ((TextView) rootView.findViewById(R.id.text_content)).setText(R.string.Share_device);

            rightButton = (ImageButton) rootView.findViewById(R.id.btn_right);
            rightButton.setVisibility(View.GONE);
        }
        shareListView = (ListView) rootView.findViewById(R.id.shareList);

        refreshView = (HYRefreshView) rootView.findViewById(R.id.refreshableViewShareList);
        refreshView.setRefreshEnabled(true);
        refreshView.setRefreshListener(new HYRefreshBaseView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshDevices();
                // Reloads after a fixed 2000 ms rather than waiting for the host to report
                // completion, so the list shows whatever cameraList holds at that moment.
                refreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshHandler.sendEmptyMessage(refreshDoneCode);
                    }
                }, 2000);
            }
        });
    }

    HYRefreshView refreshView;
    final int refreshDoneCode = 1;
    final int refreshStopCode = 0;
    /**
     * refreshDoneCode reloads the list and ends the refresh as successful. refreshStopCode ends it
     * as unsuccessful without reloading.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshStopCode:
                    refreshView.finishRefresh(false);
                    break;
                case refreshDoneCode:
                    loadDevices();
                    refreshView.finishRefresh(true);
                    break;
            }
        }
    };

    private void refreshDevices() {
        System.out.println("hh 刷新 pullToRefresh");
        ((NewMultiViewActivity) getActivity()).refreshDevices();
        // shareAdapter is first set by loadDevices in onResume, so a pull-to-refresh needs that
        // call to have happened. The full rebuild comes later, when refreshDoneCode arrives.
        shareAdapter.notifyDataSetChanged();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.set_share_fragemt_lpcam, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            loadDevices();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        // Drops a pending delayed refresh so it cannot call loadDevices after the fragment is
        // destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDevices();
    }

}
