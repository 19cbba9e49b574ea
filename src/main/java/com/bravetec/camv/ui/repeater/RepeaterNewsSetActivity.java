/*
 * Shows the sub-devices attached to one repeater and opens the alarm-message screen for a tapped
 * one. The list comes from one of two sources, chosen by the stored login type. For types "0" and
 * "2" it is filtered from NewMultiViewActivity.devItemList by parent node id at creation.
 * Otherwise, on each resume the activity registers as the IpCamManager callback and connects;
 * onConnect sends one request to the repeater, and onCmdIn parses the 0xd006 command. Both paths
 * fill the static repeaterDevices and repeaterChNum, and setStatusBarBackground then rebuilds the
 * adapter from them.
 */
package com.bravetec.camv.ui.repeater;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.Player.web.response.DevItemInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.model.DeviceItem;
import com.bravetec.camv.protocol.ByteUtils;
import com.bravetec.camv.refreshview.HYRefreshBaseView;
import com.bravetec.camv.refreshview.HYRefreshView;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.news.NewsActivity;
import com.bravetec.camv.ui.push.entity.PlayNode;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.TimeUtils;
import app.data.DeviceConfig;
import app.prefs.PreferenceStore;
import app.camera.CameraInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class RepeaterNewsSetActivity extends BaseActivity_E implements IpCamInterFace, View.OnClickListener {

    private ListView alarmDevList;
    private List<DeviceItem> devices = new ArrayList<DeviceItem>();

    /**
     * Static, so shared by every instance of this activity; the click handler indexes it by row
     * position, so it must keep the same order as the devices list built from it.
     */
    public static ArrayList<CameraInfo> repeaterDevices = new ArrayList<CameraInfo>();;
    private String repeaterUid = "";
    private String repeaterPwd = "";
    private String repeaterName = "";
    private String productType = "";
    private String repeaterNote ="";

    private IpCamManager camManager = null;
    private ImageButton barLeftButton;
    private RelativeLayout rlBtnLeft;
    /**
     * Stays -1 until initCamera or parseDeviceInfoResp sets a count; setStatusBarBackground only
     * rebuilds devices when it is zero or more.
     */
    private int repeaterChNum = -1;
    private RepeaterDevAdapter adapter;
    private String loginType;
    private AppHelper appHelper = null;

    /**
     * Cleared on the first matching connect so the device request goes out once per activity
     * instance, although onResume reconnects on every resume.
     */
    private boolean needConnect = true;

    private int repeaterIndex = -1;

    private String repeaterNodeId = "";
    HYRefreshView refreshView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeate_news_set_activity_lpcam);
        camManager = IpCamManager.getInstance();
        Bundle bundle = getIntent().getExtras();
        repeaterUid = bundle.getString("repeater_uid");
        repeaterPwd = bundle.getString("repeater_pwd");
        repeaterName = bundle.getString("repeater_name");
        productType = bundle.getString("productType");

        repeaterNodeId = bundle.getString("repeater_node_id");

        // Must run before the check below, because initViews is where loginType is read from
        // preferences.
        initViews();

        // Other login types get their list later, from the repeater's command handled in onCmdIn.
        if (loginType.equals("0") || loginType.equals("2")) {
            initCamera(NewMultiViewActivity.devItemList);
            setStatusBarBackground();
        }
    }

    private void setStatusBarBackground() {
        System.out.println("drawRepeaterAlarmList mRepeaterChNum :" + repeaterChNum);
        // With repeaterChNum still -1 the devices list is left as it was.
        if (repeaterChNum >= 0) {
            devices.clear();
            for (int i = 0; i < repeaterChNum; i++) {
                // Indexes repeaterDevices directly, so repeaterChNum must not exceed its size;
                // both initCamera and parseDeviceInfoResp set the count and the list together.
                CameraInfo cam = repeaterDevices.get(i);
                DeviceItem deviceItem = new DeviceItem(cam.config.name, cam.status, cam.uid, cam.isAp, cam.idType, cam.sharedFlag,cam.productType);
                devices.add(deviceItem);
            }
        }

        // A fresh adapter replaces the previous one on every call, so the ListView always shows
        // the current devices contents.
        adapter = new RepeaterDevAdapter(RepeaterNewsSetActivity.this, devices,loginType);
        adapter.setOnItemClickListener(new RepeaterDevAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Looks the camera up in repeaterDevices rather than devices, relying on both
                // lists sharing indexes.
                CameraInfo cam = repeaterDevices.get(position);
                System.out.println("tf gridview cam.did :" + repeaterUid + ",Ch_id: " + cam.chId + ",productType: " + cam.config.productType);
                // Rows with an empty uid are hidden by the adapter; this check also keeps them
                // from opening NewsActivity.
                if (!cam.uid.equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("repeater_uid", repeaterUid);
                    bundle.putString("dev_uid", cam.uid);
                    bundle.putString("dev_pwd", repeaterPwd);
                    bundle.putString("dev_nickname", cam.config.name);
                    bundle.putString("productType", "Repeater");
                    bundle.putInt("idType", cam.idType);
                    bundle.putBoolean("alarmBar", false);
                    bundle.putString("alarmTime", "");
                    bundle.putInt("ch_id", cam.chId);
                    bundle.putString("repeater_node_id", repeaterNodeId);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(RepeaterNewsSetActivity.this, NewsActivity.class);
                    startActivityForResult(intent, 22);
                }
            }
        });
        alarmDevList.setAdapter(adapter);
    }

    public void makeStatusBarTranslucent() {
    }

    private void initViews() {
        TextView barTitle = (TextView) findViewById(R.id.bar_text);
        barTitle.setText(R.string.Alarm_equipment);

        appHelper = AppHelper.getInstance(RepeaterNewsSetActivity.this);
        // Falls back to an empty string; in that case onCreate skips initCamera and the list can
        // only come from onCmdIn.
        loginType = PreferenceStore.getInstance().getString("LastLoginType", "");
        alarmDevList = (ListView) findViewById(R.id.AlarmDevList);

        barLeftButton = (ImageButton) findViewById(R.id.bar_left_imgBtn);
        barLeftButton.setOnClickListener(this);

        rlBtnLeft = (RelativeLayout) findViewById(R.id.rlBtnLeft);
        rlBtnLeft.setOnClickListener(this);

        //刷新机制
        refreshView = (HYRefreshView) findViewById(R.id.refreshableViewList);
        refreshView.setRefreshEnabled(true);
        // A pull only ends the refresh animation: after 1000 ms MSG_END is sent and the handler
        // calls finishRefresh(true); no device data is reloaded here.
        refreshView.setRefreshListener(new HYRefreshBaseView.RefreshListener()
        {
            @Override
            public void onRefresh()
            {
                makeStatusBarTranslucent();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        handler.sendEmptyMessage(MSG_END);
                    }
                }, 1000);
            }
        });
    }

    final int MSG_END = 1;
    final int MSG_START = 0;
    /**
     * Maps the message codes onto finishRefresh: MSG_END passes true, MSG_START passes false.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_START:
                    refreshView.finishRefresh(false);
                    break;
                case MSG_END:
                    refreshView.finishRefresh(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends command 0xd005 to the repeater with a 4-byte little-endian payload of zeros; the
     * device table is parsed when a 0xd006 command arrives in onCmdIn.
     */
    public void addDevToRepeater(String repeaterId) {
        ByteBuffer buffer_msgpwd = ByteBuffer.allocate(4);
        buffer_msgpwd.order(ByteOrder.LITTLE_ENDIAN);
        buffer_msgpwd.put((byte) (0x00));
        // Rewinds to the start so the whole buffer is read when sent; after the put the position
        // would be 1.
        buffer_msgpwd.position(0);

        System.out.println("tf AddDevToRepeater uid:" + repeaterId);
        CMD_Head cmd_head = new CMD_Head(repeaterId, new Normal_CMD(0xd005, buffer_msgpwd));
        IpCamManager.getInstance().sendIOCmd(cmd_head);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bar_left_imgBtn:
                finish();
                break;
            case R.id.rlBtnLeft:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the callback so connect and command events after pausing no longer reach this
        // activity; onResume registers it again.
        camManager.setIpCamInterFace(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("RefreshLayout onResume RepeaterDevListFragment mRepeaterUID 1111: " + repeaterUid);
        camManager.setCheckConnectTime(2000);
        camManager.setIpCamInterFace(this);
        // Initialises and connects to the repeater on every resume; the resulting connect event
        // drives onConnect.
        camManager.initP2PApi(repeaterUid,repeaterPwd);
        camManager.connect(repeaterUid,repeaterPwd);
    }

    @Override
    public void onConnect(P2p_Action_Response data) {
        System.out.println("data.did:" + data.did + ",IpCamManager.DEV_CONNECTED:" + IpCamManager.DEV_CONNECTED);
        // All conditions are needed: the global repeater flag, a connect event for this repeater
        // rather than another device, a connected status, and no request sent yet.
        if (NewMultiViewActivity.isRepeaterEnabled && repeaterUid.equals(data.did) && data.ret_Connect == IpCamManager.DEV_CONNECTED && needConnect) {
            needConnect = false;
            addDevToRepeater(data.did);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response data) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response data) {
        try {
            System.out.println("tf ret NewMultiViewActivity data.ret_CmdIn.ioCtrlType[0]:" + data.ret_CmdIn.ioCtrlType[0]);
            // Only the 0xd006 command is handled; any exception while reading or parsing it is
            // caught and ignored, and then the list is not redrawn.
            if (data.ret_CmdIn.ioCtrlType[0] == 0xd006) {
                ByteBuffer userInfo = ByteBuffer.wrap(data.ret_CmdIn.data);
                userInfo.position(0);
                // Login types "0" and "2" already built their list from devItemList in onCreate,
                // so the repeater's data is ignored for them.
                if (!loginType.equals("0") && !loginType.equals("2")) {
                    parseDeviceInfoResp(userInfo);
                    setStatusBarBackground();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response data) {

    }

    @Override
    public void onCheckOnLine(P2p_Action_Response data) {

    }

    @Override
    public void onActionFinish(String taskNo, String repUid, Object bitmap) {

    }

    /**
     * Keeps only nodes whose parent_node_id equals repeaterNodeId and is not "0"; null entries are
     * skipped.
     */
    private void initCamera(List<DevItemInfo> devItemInfo) {
        System.out.println("initCamera devItemInfo.items.size():" + devItemInfo.size());

        try {
            if (devItemInfo.size() >= 0) {
                repeaterDevices.clear();
                for (int i = 0; i < devItemInfo.size(); i++) {
                    DevItemInfo devItemInfoTmp = devItemInfo.get(i);
                    if (devItemInfoTmp == null) continue;
                    CameraInfo deviceTmp = new CameraInfo();
                    new JSONObject();

                    if(!devItemInfoTmp.parent_node_id.equals("0") && devItemInfoTmp.parent_node_id.equals(repeaterNodeId)){
                        System.out.println("m_RepeaterCameraListDatas2 parent_node_id:"+devItemInfoTmp.parent_node_id+",node_id:"+devItemInfoTmp.node_id+",umid:"+devItemInfoTmp.umid + " ,dev_ch_no: " + devItemInfoTmp.dev_ch_no+ " ,name: " + devItemInfoTmp.node_name);
                        String custom_param_tmp = "";
                        // custom_param holds JSON of which only the ProductType value is kept; an
                        // empty string skips parsing and leaves the type empty.
                        if(!devItemInfoTmp.custom_param.equals("")){
                            final JSONObject jsonObject_custom_param = JSON.parseObject(devItemInfoTmp.custom_param);
                            custom_param_tmp = jsonObject_custom_param.getString("ProductType");
                            System.out.println("devItemInfo custom_param_tmp:" + custom_param_tmp);
                        }
                        DeviceConfig deviceConfig_tmp = new DeviceConfig(devItemInfoTmp.umid, devItemInfoTmp.dev_passaword, devItemInfoTmp.node_name, 0, 2, devItemInfoTmp.node_id, devItemInfoTmp.node_type, devItemInfoTmp.id_type, devItemInfoTmp.port, devItemInfoTmp.dev_ch_no, devItemInfoTmp.dev_stream_no, custom_param_tmp, devItemInfoTmp.vendor_id, devItemInfoTmp.dev_user, PlayNode.fromDevItemInfo(devItemInfoTmp), devItemInfoTmp.dev_id, devItemInfoTmp.dev_type, devItemInfoTmp.share_type, devItemInfoTmp.share_sou, devItemInfoTmp.share_to);
                        deviceTmp.uid = devItemInfoTmp.umid;
                        deviceTmp.password = devItemInfoTmp.dev_passaword;
                        deviceTmp.name = devItemInfoTmp.node_name;
                        deviceTmp.chId = devItemInfoTmp.dev_ch_no;
                        deviceTmp.playNode = PlayNode.fromDevItemInfo(devItemInfoTmp);
                        deviceTmp.config = deviceConfig_tmp;
                        repeaterDevices.add(deviceTmp);
                    }
                }
            }
            // Reached only when the loop finishes; if an exception is thrown, repeaterChNum keeps
            // its old value while repeaterDevices may hold a partial list.
            repeaterChNum = repeaterDevices.size();
        } catch (Exception e) {
            System.out.println("obj_tmp error: userdata NULL");
            e.printStackTrace();
        }
    }

    /**
     * Reads the device table: a leading int gives the record count, and from byte 8 come 88-byte
     * records of 23 uid bytes, 1 type byte and 64 name bytes. For example, a 184-byte array fits
     * (184 - 8) / 88 = 2 records, so a header count of 5 is clamped to 2. Record 1 then has its
     * uid at bytes 96 to 118, its type at 119 and its name at 120 to 183.
     */
    public void parseDeviceInfoResp(ByteBuffer userInfo)
    {
        //设备(子设备)总数
        repeaterChNum = ByteUtils.bytesToIntAt(userInfo.array(), 0);
        // Caps the count so no record reads past the array end; arrays under 96 bytes give a cap
        // of 0, and a negative header count means the loop does not run.
        int maxChNum = Math.max(0, (userInfo.array().length - 8) / 88);
        if (repeaterChNum > maxChNum) {
            repeaterChNum = maxChNum;
        }
        // The list is rebuilt from scratch, so entries from an earlier reply or from initCamera
        // are dropped.
        repeaterDevices.clear();
        for(int i=0; i<repeaterChNum; i++)
        {
            String struid = "";
            String strname = "";
            byte[] dst_uid = new byte[23];
            byte[] dst_name = new byte[64];
            ByteBuffer buf = ByteBuffer.allocate(23);
            System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 1 num:" + repeaterChNum + ",index: " + i);
            System.arraycopy(userInfo.array(), 8+i*88, dst_uid, 0, 23);
            byte device_type = userInfo.get(8+23+i*88);
            System.arraycopy(userInfo.array(), 8+23+1+i*88, dst_name, 0, 64);
            // Names end at the first zero byte; a name filling all 64 bytes with no zero stays
            // empty.
            for(int j=0;j<64;j++){
                if(dst_name[j] == 0){
                    strname = new String(dst_name, 0, j);
                    break;
                }
            }
            // The uid follows the same rule: without a zero byte in its 23 bytes, struid ends up
            // empty.
            for(int j=0;j<23;j++){
                if(dst_uid[j] == 0){
                    struid = new String(dst_uid, 0, j);
                    System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP 2 num:" + repeaterChNum + ",index: " + i + ",struid: "+struid+",strname: "+strname+",type: "+device_type);
                    break;
                }else{
                    struid = "";
                }
            }
            // Types 0 to 3 pick a product type name; any other value leaves the static
            // NewMultiViewActivity.productType as it was, for example from the previous record.
            if(device_type == 0)
            {
                NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam);
            }else if(device_type == 1)
            {
                NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam);
            }else if(device_type == 2)
            {
                NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell);
            }
            else if(device_type == 3)
            {
                NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam);
            }

            CameraInfo deviceTmp = new CameraInfo();
            DeviceConfig deviceConfig_tmp = new DeviceConfig(struid, null, strname, 0, 2, "", -1, -1, 0, i, 0, NewMultiViewActivity.productType, 0, "", null, "", 1, 0, "", "");
            // A uid that reads as the literal text "null" is stored as empty, so it takes the
            // empty-uid path in the adapter and the click handler.
            if(struid.equals("null")){
                deviceTmp.uid = "";
                System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP test1:" + deviceTmp.uid);
            }else{
                deviceTmp.uid = struid;
                System.out.println("HY_RELAY_GET_ALL_DEVICE_INFO_RESP test2:" + deviceTmp.uid);
            }

            deviceTmp.password = "";
            deviceTmp.name = strname;
            // The channel id is the record's position in the table.
            deviceTmp.chId = i;
            deviceTmp.productType = NewMultiViewActivity.productType;
            deviceTmp.status = 0;
            deviceTmp.config = deviceConfig_tmp;
            repeaterDevices.add(deviceTmp);
        }
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> searchResultList) {

    }
}
