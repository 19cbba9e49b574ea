/*
 * Shows one push-alarm switch per camera in NewMultiViewActivity.cameraList, plus an "all" switch
 * in row 0, and keeps the switches in step with alarm state read from and written to the devices
 * through AccountHelper. onCreate queries every camera, and each switch change sends a
 * setDeviceAlarm request; replies come back to m_hGUIUpdateHandler, which re-queries and then
 * refreshes the list. The shared fields singleMode, operatorIndex and the two response counters
 * tell the handler whether a reply belongs to one camera's switch or to a batch over all cameras,
 * so a listener must set them before it sends. Repeater rows show no switch and open
 * RepeaterPushSetActivity instead.
 */
package com.bravetec.camv.ui.push;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.push.adapter.PushItemAdapter;
import com.bravetec.camv.ui.push.adapter.PushItemViewHolder;
import com.bravetec.camv.ui.push.alarm.PushHelper;
import com.bravetec.camv.ui.repeater.push.RepeaterPushSetActivity;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.utils.ToastUtils;
import app.camera.CameraInfo;

import java.util.ArrayList;
import java.util.List;

public class PushSetActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private PushItemAdapter adapter;

    private RelativeLayout loadingLayout = null;
    /**
     * Camera index of the last per-device switch changed; the all switch resets it to -1.
     */
    private int tappedIndex = -1; //点击哪个item
    /**
     * Holds a cameraList index, which is the row position minus one, and is read by the handler in
     * single mode to pick the camera to re-query and name in the toast.
     */
    private int operatorIndex = -1; //当前操作设备
    /**
     * Counts handler replies in cases 34 to 37 during a batch; when it equals cameraList.size()
     * every camera is queried once more. It is reset to 0 in onCreate and by the all switch.
     */
    private int firstResponseCount = 0;
    /**
     * Counts batch replies in cases 38 and 39; the list is refreshed only when this equals
     * cameraList.size(), so a reply that never arrives leaves the rows unrefreshed.
     */
    private int secondResponseCount = 0;
    private int singleMode = 0; //0是全部推送按钮，1单台设备的推送开关
    private int allPush = 0;
    private CameraInfo m_Camera;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the activity and its messages run there; singleMode decides whether a reply
     * is handled for one camera or counted toward a batch.
     */
    @SuppressLint("HandlerLeak")
    public Handler m_hGUIUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 34:
                case 35:
                case 36:
                case 37://获取到报警信息
                {

                    // Per-device mode: re-read the alarm state of only the camera that was
                    // switched, with no counting.
                    if (singleMode>0) {
                        sendPushSetting(operatorIndex);
                        return;
                    }
                    firstResponseCount++;
                    // Example with 3 cameras: the third reply brings the count to 3 and all three
                    // are queried again; those replies take the count to 4, 5 and 6, which never
                    // match, so the re-query happens once per reset.
                    if (firstResponseCount == NewMultiViewActivity.cameraList.size()) {

                        for (int i = 0; i < NewMultiViewActivity.cameraList.size(); i++) {
                            sendPushSetting(i);
                        }
                        return;
                    }
                    break;
                }
                case 38:
                case 39://设置报警返回
                {
                    if (singleMode>0) {
                        // operatorIndex must still hold the switched camera's index here; the
                        // per-device listener sets it before the request goes out.
                        CameraInfo mCamera = NewMultiViewActivity.cameraList.get(operatorIndex);
                        String sMsg = "";
                        // Only code 38 shows a toast with the camera uid; 39 just refreshes the
                        // rows.
                        if (msg.what == 38) {
                            sMsg = getString(R.string.Push_set)+mCamera.uid;
                            ToastUtils.show(PushSetActivity.this,sMsg);
                        }
                        // Rebinding the rows re-reads alarmEnabled from each CameraInfo to set the
                        // switches.
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // Batch mode: refresh once every camera has answered rather than once per
                    // reply.
                    secondResponseCount++;
                    if (secondResponseCount == NewMultiViewActivity.cameraList.size()) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    };

    /**
     * Runs whenever a switch is turned on: starts TimeUtils.checkAutoTime with a callback that
     * ignores its result, then calls TimeUtils.showAutoTimeTip for this activity.
     */
    private void makeStatusBarTranslucent() {
        new TimeUtils(this).checkAutoTime(new TimeUtils.ResultCallback() {
            @Override
            public void onResult(boolean isAutoTimeOpen) {

            }
        });
        TimeUtils.showAutoTimeTip(this);
    }

    /**
     * Builds the adapter the first time and refreshes it on later calls; while cameraList is empty
     * it does nothing, so no adapter is set. Rows are told apart only by position and the string
     * items just fix the row count: with 3 cameras the items are "0" to "3", and row 2 shows
     * camera index 1.
     */
    private void enableStatusBarDrawing() {
        if (NewMultiViewActivity.cameraList.size() > 0) {
            System.out.println("--m_CameraListDatas.size:" + NewMultiViewActivity.cameraList.size());
            if(adapter==null)
            {
                // one extra row at the top for the "all devices" switch
                List<String> items = new ArrayList<>();
                for (int i = 0; i < NewMultiViewActivity.cameraList.size()+1; i++) {
                    items.add("" + i);
                }

                adapter = new PushItemAdapter<String>(this, R.layout.item_push_setting, items) {
                    @Override
                    public void onBindViewHolder(PushItemViewHolder holder, final int position1) {
                        super.onBindViewHolder(holder, position1);
                        System.out.println("tf tf CompoundButton position:" + position1);
                        // Row 0 drives every camera at once and returns early, so the per-device
                        // code below never runs for it.
                        if (position1 == 0) {
                            //所有设备推送
                            TextView tvName = holder.findView(R.id.device_name);
                            tvName.setText(R.string.txtAll);
                            boolean enabled = false;
                            Switch pushSwitch = holder.findView(R.id.pushSwitch);
                            int enableTotal=0;
                            for (int i = 0; i < NewMultiViewActivity.cameraList.size(); i++) {
                                CameraInfo c = NewMultiViewActivity.cameraList.get(i);
                                if (c.alarmEnabled == 1) {
                                    enableTotal++;
                                }
                                // The all switch shows on only when every camera has alarmEnabled 1.
                                // An empty list leaves it off.
                                if(enableTotal == NewMultiViewActivity.cameraList.size()) {
                                    enabled = true;
                                    break;
                                }
                            }

                            // The old listener is removed before setChecked, otherwise setting the
                            // state while rebinding would fire it and send alarm requests for
                            // every camera.
                            pushSwitch.setOnCheckedChangeListener(null);
                            if (pushSwitch != null) {
                                pushSwitch.setChecked(enabled);
                            }

                            pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView,
                                                             boolean isChecked) {
                                    System.out.println("tf tf CompoundButton 全部" + " isChecked:" + isChecked);
                                    // Reset the shared state to batch mode so the handler counts
                                    // replies from all cameras before re-querying and refreshing.
                                    tappedIndex = -1;
                                    operatorIndex = 0;
                                    firstResponseCount = 0;
                                    secondResponseCount = 0;
                                    singleMode = 0;
                                    // Checked sends status 0 and unchecked sends 1 to
                                    // setDeviceAlarm; the per-device switch uses the same mapping.
                                    int statusFlag = 1;
                                    if (isChecked)
                                    {
                                        statusFlag = 0;
                                        makeStatusBarTranslucent();
                                    }

                                    // One request per camera, each answering to the same handler.
                                    for (int i = 0; i < NewMultiViewActivity.cameraList.size(); i++) {
                                        CameraInfo cam = NewMultiViewActivity.cameraList.get(i);
                                        AccountHelper.setDeviceAlarm(PushSetActivity.this, cam, 1, statusFlag, PushHelper.lastValue, m_hGUIUpdateHandler);
                                    }

                                }
                            });
                            return;
                        }
                        TextView tvName = holder.findView(R.id.device_name);
                        Switch pushSwitch = holder.findView(R.id.pushSwitch);
                        // Row positions are shifted by one because row 0 is the all switch, so
                        // this index is the cameraList position.
                        int index = (position1 - 1);
                        // The index travels on the view tag and the listener parses it back, so it
                        // acts on the camera this row was last bound to.
                        pushSwitch.setTag("" + index);

                        RelativeLayout rlRight = holder.findView(R.id.rlRight);
                        ImageView ivRight = holder.findView(R.id.ivRight);
                        LinearLayout rlCamera = holder.findView(R.id.rlCamera);
                        CameraInfo cameraInfo = NewMultiViewActivity.cameraList.get(index);
                        if (cameraInfo != null) {
                            tvName.setText(cameraInfo.name);
                        }
                        // Repeater rows are found by comparing productType with the name TimeUtils
                        // gives for the Repeater product type; they get no switch and open a
                        // separate settings screen instead.
                        if (cameraInfo.productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.Repeater))) {
                            //重复器
                              pushSwitch.setVisibility(View.GONE);
                              rlRight.setVisibility(View.VISIBLE);

                            // The same index goes on all three tappable views, so a tap anywhere
                            // on the row opens the same repeater.
                            rlCamera.setTag(""+index);
                            rlRight.setTag(""+index);
                            ivRight.setTag(""+index);
                            rlCamera.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String tag = v.getTag().toString();
                                    int index = Integer.parseInt(tag);
                                    openRepeaterPush(index);
                                }
                            });

                            rlRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String tag = v.getTag().toString();
                                    int index = Integer.parseInt(tag);
                                    openRepeaterPush(index);
                                }
                            });
                            ivRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String tag = v.getTag().toString();
                                    int index = Integer.parseInt(tag);
                                    openRepeaterPush(index);
                                }
                            });

                        }
                        else {
                            //不是重复器
                            pushSwitch.setVisibility(View.VISIBLE);
                            rlRight.setVisibility(View.GONE);
                            // Detached before the state is set so that rebinding does not send a
                            // request.
                            pushSwitch.setOnCheckedChangeListener(null);
                            if (cameraInfo.alarmEnabled == 1) {
                                if (pushSwitch != null) {
                                    pushSwitch.setChecked(true);
                                }
                            } else {
                                if (pushSwitch != null) {
                                    pushSwitch.setChecked(false);
                                }
                            }
                            pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Setting singleMode and operatorIndex before the request
                                    // makes the handler re-query and toast for this camera only.
                                    tappedIndex = Integer.parseInt(buttonView.getTag().toString());
                                    operatorIndex = tappedIndex;
                                    singleMode = 1;

                                    System.out.println("tf tf CompoundButton 列表" + " isChecked:" + isChecked + ",opeartorIndex:" + operatorIndex);
                                    int status = 1;
                                    if (isChecked) {
                                        status = 0;
                                        makeStatusBarTranslucent();

                                    }

                                    CameraInfo cam = NewMultiViewActivity.cameraList.get(operatorIndex);
                                    AccountHelper.setDeviceAlarm(PushSetActivity.this, cam, 1, status, PushHelper.lastValue, m_hGUIUpdateHandler);
                                }
                            });
                        }


                    }
                };
                recyclerView.setAdapter(adapter);
            }

            // Called on every pass, including the one that just created the adapter, so rows
            // rebind against the current alarm state.
            adapter.notifyDataSetChanged();
            System.out.println("----.adapter.getItemCount():" + adapter.getItemCount());

        }
    }

    /**
     * Both the rlBtnLeft layout and the bar_left_imgBtn view close the screen; the loading overlay
     * starts hidden.
     */
    private void initViews() {
        TextView tvTitle = findViewById(R.id.bar_text);
        tvTitle.setText(getString(R.string.push_Setting));

        loadingLayout = (RelativeLayout) this.findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.pushlist_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        findViewById(R.id.rlBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushSetActivity.this.finish();
            }
        });

        View btnLeft = findViewById(R.id.bar_left_imgBtn);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushSetActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before enableStatusBarDrawing because the adapter is attached to the
        // RecyclerView it looks up. The counters are reset and every camera is queried, so the
        // first round of replies is counted as a batch.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_push_setting_lpacm);
        initViews();
        firstResponseCount = 0;
        singleMode = 0;
        for (int i = 0; i < NewMultiViewActivity.cameraList.size(); i++) {
            sendPushSetting(i);
        }

        enableStatusBarDrawing();
        // Registers this activity with the app-wide ActivityStack.
        ActivityStack.getInstance().addActivity(this);

    }


    /**
     * Asks for the alarm state of the camera at index, passing PushHelper.lastValue and the
     * handler that receives the reply; index must lie within cameraList.
     */
    private void sendPushSetting(int index)
    {
        CameraInfo cameraInfo = NewMultiViewActivity.cameraList.get(index);
        AccountHelper.queryDeviceAlarm(PushSetActivity.this, cameraInfo, PushHelper.lastValue, m_hGUIUpdateHandler);
    }
    /**
     * index is a cameraList position taken from a row tag; the repeater's uid, name and nodeId go
     * to RepeaterPushSetActivity, which is started for result with request code 258.
     */
    private void openRepeaterPush(int index) {
        System.out.println("rlRight index: "+index);

         CameraInfo cameraInfo = NewMultiViewActivity.cameraList.get(index);

        Bundle bundle = new Bundle();
        bundle.putString("RepeaterUid", cameraInfo.uid);
        bundle.putString("RepeaterName", cameraInfo.name);
        bundle.putString("NodeId", cameraInfo.nodeId);

        Intent intent = new Intent(this, RepeaterPushSetActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 258);
    }
}
