/*
 * Shows the cameras attached to one repeater, each with a push-alarm switch, plus an "all" switch
 * in the top row. onCreate reads the repeater's uid, name and node id from the intent extras and
 * keeps only the entries of NewMultiViewActivity.devItemList whose parent_node_id matches that
 * node id. It then queries each camera's alarm state and builds the list. Toggling a switch sends
 * AccountHelper.setDeviceAlarm requests, and the replies come back to pushHandler.
 * singleOperation, queryCount and setCount decide whether a reply acts on one camera at once or
 * waits until every camera has answered.
 */
package com.bravetec.camv.ui.repeater.push;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.CameraInfo;
import app.data.DeviceConfig;
import com.Player.web.response.DevItemInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.push.adapter.PushItemAdapter;
import com.bravetec.camv.ui.push.adapter.PushItemViewHolder;
import com.bravetec.camv.ui.push.alarm.PushHelper;
import com.bravetec.camv.ui.push.entity.PlayNode;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RepeaterPushSetActivity extends BaseActivity {

    private RelativeLayout loadingLayout = null;

    private RecyclerView pushListView;
    private PushItemAdapter pushAdapter;
    /**
     * Camera index of the last per-camera toggle, or -1 after the "all" switch is toggled.
     */
    private int selectedIndex = -1;
    /**
     * Camera that single-mode replies in pushHandler act on; set to 0 by the "all" switch.
     */
    private int operatorIndex = -1;
    /**
     * Counts query replies in bulk mode; pushHandler acts when the count equals the number of
     * cameras.
     */
    private int queryCount = 0;
    private int setCount = 0;
    /**
     * 1 after a per-camera toggle and 0 after the "all" toggle or in onCreate; it selects the
     * branch pushHandler takes.
     */
    private int singleOperation = 0;
    private int enabledCount = 0;
    private String repeaterUid;
    private String repeaterName;
    private String nodeId;
    /**
     * Row n of the adapter shows camera n-1, because row 0 is the "all" switch.
     */
    public ArrayList<CameraInfo> repeaterCameraList = new ArrayList<>();

    private CameraInfo currentCamera;

    /**
     * Runs checkAutoTime with a callback that ignores the result, then shows the auto-time tip;
     * called only when a switch is turned on.
     */
    private void updateTime() {
        TimeUtils timeUtils = new TimeUtils(RepeaterPushSetActivity.this);
        timeUtils.checkAutoTime(new TimeUtils.ResultCallback() {
            @Override
            public void onResult(boolean success) {
            }
        });
        TimeUtils.showAutoTimeTip(RepeaterPushSetActivity.this);
    }

    /**
     * The adapter is built only once; later calls just refresh it. While the camera list is empty
     * nothing is built, so no rows appear.
     */
    private void showPushList() {
        if (repeaterCameraList.size() > 0) {
            System.out.println("--m_RepeaterCameraListDatas.size:" + repeaterCameraList.size());
            if (pushAdapter == null) {
                List<String> strings = new ArrayList<>();
                // one extra row at the top for the "all" switch
                for (int i = 0; i < repeaterCameraList.size() + 1; i++) {
                    // Each entry is only its own index; the bind code reads camera data by
                    // position, so only the count of entries matters.
                    strings.add("" + i);
                }
                pushAdapter = new PushItemAdapter(this,
                        R.layout.item_push_setting,
                        strings) {
                    @Override
                    public void onBindViewHolder(PushItemViewHolder item, final int position) {
                        super.onBindViewHolder(item, position);
                        if (position == 0) {
                            TextView textView = (TextView) item.findView(R.id.device_name);
                            textView.setText(R.string.txtAll);
                            final Switch pushSwitch = (Switch) item.findView(R.id.pushSwitch);
                            int enabled = 0;
                            boolean isALThisnouchEnable = false;
                            // The "all" switch is checked only when every camera has alarmEnabled 1.
                            // Example: 3 of 3 enabled gives checked; 2 of 3 gives unchecked.
                            for (int j = 0; j < repeaterCameraList.size(); j++) {
                                if (repeaterCameraList.get(j).alarmEnabled == 1) {
                                    enabled++;
                                }

                                if (enabled == repeaterCameraList.size()) {
                                    isALThisnouchEnable = true;
                                    break;
                                }
                            }
                            // The listener is removed before setChecked so that setting the state
                            // while binding does not fire onCheckedChanged and send set requests.
                            pushSwitch.setOnCheckedChangeListener(null);
                            if (pushSwitch != null)
                                pushSwitch.setChecked(isALThisnouchEnable);
                            pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    System.out.println("tf tf CompoundButton 全部 isChecked:" + isChecked);
                                    // Resets the counters and clears singleOperation, so the
                                    // coming replies take the bulk path and are counted from zero.
                                    selectedIndex = -1;
                                    operatorIndex = 0;
                                    queryCount = 0;
                                    setCount = 0;
                                    singleOperation = 0;
                                    int value = 2;
                                    if (isChecked) {
                                        updateTime();
                                        value = 1;
                                    }

                                    // One request per camera, all replying to pushHandler; with 3
                                    // cameras the list refreshes after the third set reply.
                                    for (int i = 0; i < repeaterCameraList.size(); i++) {
                                        AccountHelper.setDeviceAlarm(RepeaterPushSetActivity.this, repeaterCameraList.get(i), value, 2, PushHelper.lastValue, pushHandler);
                                    }
                                }
                            });

                        } else {
                            TextView textView = (TextView) item.findView(R.id.device_name);
                            final Switch pushSwitch = (Switch) item.findView(R.id.pushSwitch);
                            // The index is stored as the switch tag because the holder is
                            // recycled, and the listener reads the camera back from the tag at
                            // click time.
                            final int deviceIndex = position - 1;
                            pushSwitch.setTag("" + deviceIndex);
                            RelativeLayout switchLay = (RelativeLayout) item.findView(R.id.rlRight);
                            ImageView rightImage = (ImageView) item.findView(R.id.ivRight);
                            CameraInfo cameraInfo = repeaterCameraList.get(deviceIndex);
                            if (cameraInfo != null) {
                                String suqan = cameraInfo.name;
                                textView.setText(suqan);
                            }
                            pushSwitch.setOnCheckedChangeListener(null);
                            // The switch is shown on only when alarmEnabled is exactly 1; any
                            // other value shows it off.
                            if (cameraInfo.alarmEnabled == 1) {
                                if (pushSwitch != null)
                                    pushSwitch.setChecked(true);
                            } else {
                                if (pushSwitch != null)
                                    pushSwitch.setChecked(false);
                            }

                            pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    String cameraU = buttonView.getTag().toString();
                                    selectedIndex = Integer.parseInt(cameraU);
                                    operatorIndex = selectedIndex;
                                    // Puts pushHandler in single mode, so replies act only on
                                    // operatorIndex and refresh the list at once.
                                    singleOperation = 1;
                                    System.out.println("tf tf CompoundButton 列表 isChecked:" + isChecked + ",opeartorIndex:" + operatorIndex);
                                    int value = 2;
                                    if (isChecked) {
                                        updateTime();
                                        value = 1;
                                    }

                                    AccountHelper.setDeviceAlarm(RepeaterPushSetActivity.this, repeaterCameraList.get(operatorIndex), value, 0, PushHelper.lastValue, pushHandler);
                                }
                            });
                        }
                    }
                };
                pushListView.setAdapter(pushAdapter);
            }
            pushAdapter.notifyDataSetChanged();
            System.out.println("----.adapter.getItemCount():" + pushAdapter.getItemCount());
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // alarm query replies
                case 34:
                case 35:
                case 36:
                case 37:
                    // In single mode each of these replies sends a new query for the camera that
                    // was last toggled.
                    if (singleOperation > 0) {
                        queryAlarm(operatorIndex);
                    } else {
                        // queryCount is not reset once it reaches the size, so with 3 cameras only
                        // the third reply queries all three; later replies pass the size and
                        // trigger nothing until the "all" switch resets it.
                        queryCount++;
                        if (queryCount == repeaterCameraList.size()) {
                            for (int i = 0; i < repeaterCameraList.size(); i++) {
                                queryAlarm(i);
                            }
                        }
                    }
                    break;
                // alarm set replies, 38 is shown to the user
                case 38:
                case 39:
                    if (singleOperation > 0) {
                        CameraInfo cameraInfo = repeaterCameraList.get(operatorIndex);
                        // Only code 38 shows a toast, made of the Push_set text followed by the
                        // camera's umid; code 39 only refreshes the list.
                        if (msg.what == 38) {
                            String suqan = getString(R.string.Push_set) + cameraInfo.umid;
                            ToastUtils.show(RepeaterPushSetActivity.this, suqan);
                        }
                        pushAdapter.notifyDataSetChanged();
                    } else {
                        // Bulk mode waits for a set reply from every camera; with 4 cameras the
                        // list refreshes once, on the fourth reply.
                        setCount++;
                        if (setCount == repeaterCameraList.size()) {
                            pushAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the title to the push-setting text with the repeater name in brackets and hides the
     * loading layout. Both back controls close the screen.
     */
    private void initView() {
        TextView textView = (TextView) findViewById(R.id.bar_text);
        textView.setText(getString(R.string.push_Setting) + "(" + repeaterName + ")");
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.GONE);

        pushListView = (RecyclerView) findViewById(R.id.pushlist_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pushListView.setLayoutManager(layoutManager);
        View view = findViewById(R.id.rlBtnLeft);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.bar_left_imgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting_lpacm);
        Bundle b = getIntent().getExtras();
        // With no extras nodeId stays null, and parent_node_id.equals(null) is false for every
        // item, so no camera is added.
        if (b != null) {
            repeaterUid = b.getString("RepeaterUid");
            repeaterName = b.getString("RepeaterName");
            nodeId = b.getString("NodeId");
        }
        initView();
        // Counters start at zero with bulk mode on, so the initial queries below are counted on
        // the bulk path.
        queryCount = 0;
        singleOperation = 0;
        initCamera(NewMultiViewActivity.devItemList);
        System.out.println("m_RepeaterCameraListDatas.sieze : " + repeaterCameraList.size());
        // Queries are sent before the list is built; the handler's refreshes and re-queries use
        // repeaterCameraList, which is already filled.
        for (int i = 0; i < repeaterCameraList.size(); i++) {
            queryAlarm(i);
        }
        showPushList();
    }

    private void queryAlarm(int i) {
        AccountHelper.queryDeviceAlarm(RepeaterPushSetActivity.this, repeaterCameraList.get(i), PushHelper.lastValue, pushHandler);
    }

    private void initCamera(List<DevItemInfo> devItemInfo) {
        System.out.println("initCamera devItemInfo.items.size():" + devItemInfo.size());
        // Any exception, such as a null parent_node_id or malformed custom_param JSON, skips only
        // that item. The other cameras stay in the list.
        try {
            if (devItemInfo.size() >= 0) {
                // The list is cleared before rebuilding, so cameras are never listed twice across
                // calls.
                repeaterCameraList.clear();
                for (int i = 0; i < devItemInfo.size(); i++) {
                    DevItemInfo deTmp = devItemInfo.get(i);
                    if (deTmp == null) continue;
                    try {
                    CameraInfo cam = new CameraInfo();
                    String custom_param_tmp = "";
                    JSONObject obj_tmp = new JSONObject();
                    // Items whose parent_node_id is "0" are dropped before the node match.
                    if (deTmp.parent_node_id.equals("0"))
                        continue;

                    // only cameras attached to this repeater
                    if (!deTmp.parent_node_id.equals(nodeId)) continue;
                    System.out.println("m_RepeaterCameraListDatas custom_param:" + deTmp.custom_param + ",parent_node_id:" + deTmp.parent_node_id + ",node_id:" + deTmp.node_id + ",umid:" + deTmp.umid +" ,dev_ch_no: " + deTmp.dev_ch_no +" ,name: "+ deTmp.node_name);

                    // ProductType is read only from a non-empty custom_param and stays ""
                    // otherwise; a custom_param without that key yields null from getString.
                    if (deTmp.custom_param != null && !deTmp.custom_param.equals("")) {
                        custom_param_tmp = JSON.parseObject(deTmp.custom_param).getString("ProductType");
                        System.out.println("devItemInfo custom_param_tmp:" + custom_param_tmp);
                    }
                    DeviceConfig config = new DeviceConfig(deTmp.umid, deTmp.dev_passaword, deTmp.node_name, 0, 2,
                            deTmp.node_id,
                            deTmp.node_type,
                            deTmp.id_type,
                            deTmp.port,
                            deTmp.dev_ch_no,
                            deTmp.dev_stream_no,
                            custom_param_tmp,
                            deTmp.vendor_id,
                            deTmp.dev_user,
                            PlayNode.fromDevItemInfo(deTmp),
                            deTmp.dev_id,
                            deTmp.dev_type,
                            deTmp.share_type,
                            deTmp.share_sou,
                            deTmp.share_to);
                    // The camera copies umid, password and name from the item and also holds the
                    // DeviceConfig built from the same item.
                    cam.umid = deTmp.umid;
                    cam.password = deTmp.dev_passaword;
                    cam.name = deTmp.node_name;
                    cam.playNode = PlayNode.fromDevItemInfo(deTmp);
                    cam.config = config;
                    repeaterCameraList.add(cam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Reached only if reading from devItemInfo itself throws, for example when it is null;
            // per-item failures are caught by the inner catch.
            System.out.println("obj_tmp error: userdata NULL");
            e.printStackTrace();
        }

    }
}
