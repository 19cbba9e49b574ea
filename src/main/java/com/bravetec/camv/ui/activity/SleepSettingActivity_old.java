/*
 * Shows and sets the camera's sleep delay, choosing 15, 30 or 60, or no sleep. onCreate builds the
 * views and then requestSleepState reads dev_uid and sends command 57373. Its 57374 reply,
 * delivered to ipCamListener while the screen is resumed, is decoded into open and delay and shown
 * by applySleepMode. Taps only change the stored sleepOpen and delaySleep, and OK sends them as
 * command 57375; a 57376 reply shows a success toast.
 */
package com.bravetec.camv.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.dialog.ConfigCallbacks;
import com.bravetec.camv.protocol.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class SleepSettingActivity_old extends BaseActivity implements View.OnClickListener, ConfigCallbacks.ConfigCallback {
    private String devUid;
    /**
     * Default delay until a state reply or tap replaces it. The full-time tap keeps it, so OK
     * still sends the last delay along with open 0.
     */
    private int delaySleep = 15;
    private int sleepOpen;

    private ImageButton backButton;
    private Button okButton;
    private ImageView sleep15sIcon;
    private ImageView sleep30sIcon;
    private ImageView sleep60sIcon;
    private ImageView fullTimeIcon;

    private RelativeLayout loadingLayout;

    /**
     * ConfigCallback exit hook; any type closes the screen.
     */
    @Override
    public void onExit(int type) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_settings_activity_lpcam_old);
        setBarTitle(R.string.Sleep_setting);
        initViews();
        requestSleepState();
        ActivityStack.getInstance().addActivity(this);
    }



    /**
     * Also sets devUid, so it must run before OK can send, and a null getExtras() throws here. The
     * 4-byte payload stays zero.
     */
    private void requestSleepState(){
        Bundle bundle = getIntent().getExtras();
        devUid = bundle.getString("dev_uid");
        ByteBuffer byteBuffer = ByteBuffer.allocate(1*4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        CMD_Head cmd_Head = new CMD_Head(devUid, new Normal_CMD(57373, byteBuffer));
        IpCamManager.getInstance().sendIOCmd(cmd_Head);
    }

    private void initViews() {
        loadingLayout = findViewById(R.id.layout_loading);


        // setOnClickListener keeps only the latest listener, so the assignment below replaces this
        // one; either way the tap finishes the screen.
        findViewById(R.id.bar_left_imgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton = findViewById(R.id.bar_left_imgBtn);
        backButton.setOnClickListener(this);

        findViewById(R.id.rlBtnLeft).setOnClickListener(this);

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        findViewById(R.id.rlSleep15s).setOnClickListener(this);
        findViewById(R.id.rlSleep30s).setOnClickListener(this);
        findViewById(R.id.rlSleep60s).setOnClickListener(this);
        findViewById(R.id.rlFulltimework).setOnClickListener(this);

        sleep15sIcon = findViewById(R.id.ivSleep15s);
        sleep30sIcon = findViewById(R.id.ivSleep30s);
        sleep60sIcon = findViewById(R.id.ivSleep60s);
        fullTimeIcon = findViewById(R.id.ivFulltimework);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBtnLeft:
            case R.id.bar_left_imgBtn:
                finish();
                break;

            // Payload is an int open at offset 0 and an int delay at offset 4, little-endian, and
            // putInt already leaves the position at 4. For open 1 and delay 30 that is 01 00 00 00
            // 1E 00 00 00.
            case R.id.btn_ok:
                System.out.println("mbOpen btn_ok:" + sleepOpen + ",mDelaySleep:" + delaySleep);
                ByteBuffer byteBuffer = ByteBuffer.allocate(2 * 4);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                byteBuffer.putInt(sleepOpen);
                byteBuffer.position(1 * 4);
                byteBuffer.putInt(delaySleep);
                byteBuffer.position(0);

                CMD_Head cmd_Head = new CMD_Head(devUid, new Normal_CMD(57375, byteBuffer));
                IpCamManager.getInstance().sendIOCmd(cmd_Head);

                break;
            // No sleep sets open to 0 and keeps the current delay.
            case R.id.rlFulltimework:
                applySleepMode(0,delaySleep);
                break;
            case R.id.rlSleep15s:
                applySleepMode(1,15);
                break;
            case R.id.rlSleep30s:
                applySleepMode(1,30);
                break;
            case R.id.rlSleep60s:
                applySleepMode(1,60);
                break;
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        IpCamManager.getInstance().setIpCamInterFace(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IpCamManager.getInstance().setIpCamInterFace(ipCamListener);
    }

    private IpCamInterFace ipCamListener = new IpCamInterFace() {
        @Override
        public void onActionFinish(String cmd, String devUid, Object obj) {

        }

        @Override
        public void onConnect(P2p_Action_Response data) {

        }

        @Override
        public void onCheckOnLine(P2p_Action_Response data) {

        }

        @Override
        public void onLanSearch(ArrayList<LanSearchData> searchDataList) {

        }

        @Override
        public void onVideo(P2p_Action_Response p2p_action_response) {

        }

        @Override
        public void onCmdIn(P2p_Action_Response data) {
            try {
                System.out.println("cycy data.ret_CmdIn.ioCtrlType[0]:" + data.ret_CmdIn.ioCtrlType[0]);
                // sleep state response
                if (data.ret_CmdIn.ioCtrlType[0] == 57374) {
                    // The overlay is hidden before decoding, so it is gone even if decoding then
                    // throws; exceptions in this method are dropped without a log.
                    loadingLayout.setVisibility(View.GONE);
                    ByteBuffer packet = ByteBuffer.wrap(data.ret_CmdIn.data);
                    packet.order(ByteOrder.LITTLE_ENDIAN);
                    // Read with ByteUtils at offsets 0 and 4, the same layout OK sends.
                    int open = ByteUtils.bytesToIntAt(packet.array(), 0);
                    int delaySleepTmp = ByteUtils.bytesToIntAt(packet.array(), 4);
                    applySleepMode(open, delaySleepTmp);
                } else {
                    if (data.ret_CmdIn.ioCtrlType[0] == 57376) {
                        Toast.makeText(SleepSettingActivity_old.this, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onCmdOut(P2p_Action_Response data) {

        }

    };

    /**
     * Stores both values first, then shows one icon: open 1 with delay 15, 30 or 60 marks that
     * row, and any other open marks full time. Open 1 with another delay, e.g. 45, is stored but
     * leaves the icons unchanged, and OK would then send 45.
     */
    private void applySleepMode(int open, int delaySleepTmp) {
        sleepOpen = open;
        delaySleep = delaySleepTmp;
        System.out.println("mbOpen:" + sleepOpen + ",mDelaySleep:" + delaySleep);
        if (sleepOpen == 1) {
            if (delaySleep == 15) {
                sleep15sIcon.setVisibility(View.VISIBLE);
                sleep30sIcon.setVisibility(View.GONE);
                sleep60sIcon.setVisibility(View.GONE);
                fullTimeIcon.setVisibility(View.GONE);
            } else if (delaySleep == 30) {
                sleep15sIcon.setVisibility(View.GONE);
                sleep30sIcon.setVisibility(View.VISIBLE);
                sleep60sIcon.setVisibility(View.GONE);
                fullTimeIcon.setVisibility(View.GONE);
            } else if (delaySleep == 60) {
                sleep15sIcon.setVisibility(View.GONE);
                sleep30sIcon.setVisibility(View.GONE);
                sleep60sIcon.setVisibility(View.VISIBLE);
                fullTimeIcon.setVisibility(View.GONE);
            }
        } else {
            sleep15sIcon.setVisibility(View.GONE);
            sleep30sIcon.setVisibility(View.GONE);
            sleep60sIcon.setVisibility(View.GONE);
            fullTimeIcon.setVisibility(View.VISIBLE);
        }
    }
}
