/*
 * Lets the user choose among three camera power modes and sends the choice to the device named by
 * the dev_uid extra. Loading starts in initViews with a guarded timer. After the first connect
 * result of 2, sendSleepReset sends command 57395. The 57396 reply to it fills the PIR fields and
 * calls getSleepState, and the 57374 reply to that sets selectType and the icons and ends loading.
 * Replies arrive through ipCamListener, which is registered only between onResume and onPause; if
 * the timer fires first, loadTimeout makes later replies be ignored until the next pause. OK sends
 * the stored open and mode through sendSleepCommand and sendPirLevel.
 */
package com.bravetec.camv.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.thread.TimeoutThread;
import com.bravetec.camv.protocol.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class SleepSettingActivity extends BaseActivity_E implements View.OnClickListener{
    private String devUid;
    /**
     * Sent unchanged as the delay in every sleep command from this screen; the state reply does
     * not overwrite it.
     */
    private int delaySleep = 25;
    private ImageButton backButton;
    private Button okButton;
    /**
     * Cleared by the first onConnect with a result of 2 and never set again, so the request chain
     * starts at most once per activity instance.
     */
    private boolean connectPending = true;
    private boolean loadEnable = false;
    /**
     * Set when the loading timer fires; while true, the 57374 and 57396 replies are ignored.
     * onPause clears it.
     */
    private boolean loadTimeout = false;
    /**
     * PIR fields copied from bytes 0, 1 and 2 of the 57396 reply and written back by sendPirLevel,
     * except the enable byte, which OK picks from selectType. A pirEnabled of 0 together with an
     * open state is read as standalone mode.
     */
    private int pirEnabled = 0;
    private int pirChannel = 0;
    private int pirLevel = 0;

    private ImageView sleepIcon;
    private ImageView fullTimeIcon;
    private ImageView manualIcon;

    // 0 = sleep mode, 1 = no-sleep mode, 2 = standalone mode
    private int selectType;
    /**
     * Last values passed to applySleepMode; mode is stored as 0 when standalone (open 1, mode 1)
     * is applied, so OK then sends mode 0.
     */
    private int open;
    private int mode;


    private RelativeLayout loadingLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_settings_activity_lpcam);
        setBarText(R.string.Sleep_setting);
        initViews();
        ActivityStack.getInstance().addActivity(this);
    }

    /**
     * Sends command 57373 with a 4-byte zero payload, and onCmdIn handles the reply as 57374. It
     * is called only after the PIR reply has been parsed, so pirEnabled is already set when the
     * state is decoded.
     */
    private void getSleepState() {
        System.out.println("getSleepState devUID:"+devUid);
        ByteBuffer pkt = ByteBuffer.allocate(4);
        pkt.order(ByteOrder.LITTLE_ENDIAN);
        CMD_Head cmd_Head = new CMD_Head(devUid, new Normal_CMD(57373, pkt));
        IpCamManager.getInstance().sendIOCmd(cmd_Head);
    }

    /**
     * Requires a dev_uid extra, and a null getExtras() throws here. The loading overlay and timer
     * start before any request goes out, so the timeout covers the whole connect, PIR and state
     * sequence.
     */
    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        devUid = bundle.getString("dev_uid");
        loadingLayout = findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        startLoadingTimer();
        backButton = findViewById(R.id.bar_left_imgBtn);
        backButton.setOnClickListener(this);

        findViewById(R.id.rlBtnLeft).setOnClickListener(this);

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        findViewById(R.id.rlSleepMode).setOnClickListener(this);
        findViewById(R.id.rlNoSleepMode).setOnClickListener(this);
        findViewById(R.id.rlStandaloneMode).setOnClickListener(this);

        sleepIcon = findViewById(R.id.ivSleepMode);
        fullTimeIcon = findViewById(R.id.ivNoSleepMode);
        manualIcon = findViewById(R.id.ivStandaloneMode);

    }

    /**
     * Sends command 57395 with an 8-byte payload that stays zero, since allocate zero-fills and
     * the put writes a zero at offset 4. The device answers with 57396, which onCmdIn parses as
     * PIR channel, enable and level.
     */
    private void sendSleepReset(){
        ByteBuffer byteBuffer = ByteBuffer.allocate(2*4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.position(1*4);
        byteBuffer.put((byte) 0x00);

        CMD_Head cmd_Head = new CMD_Head(devUid, new Normal_CMD(57395, byteBuffer));
        IpCamManager.getInstance().sendIOCmd(cmd_Head);
    }

private TimeoutThread timeoutThread=null;
    /**
     * Built during activity construction, so it is bound to the main looper and can touch views.
     * The 61441 case hides loading, sets loadTimeout and shows a timeout toast.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // loading timed out
                case 61441:
                    loadingLayout.setVisibility(View.GONE);
                    loadTimeout = true;
                    Toast.makeText(SleepSettingActivity.this,getText(R.string.Server_response_timed_out).toString(),Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private boolean responseReceived = false;
    /**
     * Starts a TimeoutThread with message code 61441 and value 10, but only when no live one
     * exists, so repeated calls don't stack timers. Its listener passes the 61441 message on to
     * mHandler, where the view changes are made.
     */
    private void startLoadingTimer() {
        if (timeoutThread== null || ! timeoutThread.isAlive()) {
            responseReceived = false;
            timeoutThread = new TimeoutThread(this,61441,10);
            timeoutThread.setMessageListener(new TimeoutThread.MessageListener() {
                @Override
                public void onMessage(Message message) {
                    if (message.what == 61441) {
                        responseReceived = true;
                        System.out.println();
                        new Message();
                        mHandler.sendMessage(message);
                    }
                }
            });
            timeoutThread.start();
        }
    }
    /**
     * 停止加载
     */
    private void stopLoading() {

        // Nulling the thread after cancel lets a later startLoadingTimer build a new one; when no
        // timer exists only the overlay is hidden.
        loadingLayout.setVisibility(View.GONE);
        if (timeoutThread != null) {
            timeoutThread.cancel();
            timeoutThread = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBtnLeft:
            case R.id.bar_left_imgBtn:
                finish();
                break;

            case R.id.btn_ok:
                // selectType is set from the sleep state reply and then by taps, so pressing OK
                // without a tap keeps the mode the device reported.
                if (selectType==2){
                    // For standalone, the PIR level goes out with enable 0 before the sleep
                    // command. After tapping standalone, open is 1 and mode is 0 (as stored by
                    // applySleepMode), so the calls are sendPirLevel(chnl, 0, level) and then
                    // sendSleepCommand(1, 0, 25).
                    sendPirLevel(pirChannel,0,pirLevel);
                    sendSleepCommand(open, mode, delaySleep);
                }else {
                    if (selectType==1){
                        // No-sleep asks for confirmation first, and the commands go out only from
                        // onNegative, with PIR enable 1.
                        showTwoButtonDialogWithMessage(R.string.Important_reminders,
                                getText(R.string.Please_choose_carefully_the_battery_will_run_out_soon).toString(),
                                R.string.dia_cancel,
                                R.string.Continue,
                                new BaseActivity_E.TwoButtonCallback() {
                            @Override
                            public void onPositive() {
                            }

                            @Override
                            public void onNegative() {
                                System.out.println("mbOpen 2222 btn_ok:"+open+",mDelaySleep:"+delaySleep+",mbMode: "+mode+
                                        ",devUID: "+ devUid);
                                sendSleepCommand(open, mode, delaySleep);
                                sendPirLevel(pirChannel,1,pirLevel);

                            }
                        });
                    }else {
                        // Sleep mode sends the same sleep command as standalone, e.g. (1, 0, 25),
                        // but the PIR level follows with enable 1, so the enable byte is what
                        // tells the two modes apart.
                        System.out.println("mbOpen 1111 btn_ok:"+open+",mDelaySleep:"+delaySleep+",mbMode: "+mode+
                                ",devUID: "+ devUid);
                        sendSleepCommand(open, mode, delaySleep);
                        sendPirLevel(pirChannel,1,pirLevel);
                    }
                }
                break;
            case R.id.rlSleepMode:
                selectType = 0;
                applySleepMode(1,0);
                break;
            case R.id.rlNoSleepMode:
                selectType = 1;
                // Keeps the current mode field, so only open changes, to 0.
                applySleepMode(0,mode);
                break;
            case R.id.rlStandaloneMode:
                selectType = 2;
                applySleepMode(1,1);
                break;
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering stops replies from reaching this screen while paused. Clearing loadTimeout
        // lets replies be parsed again after resume, though the overlay and timer are not
        // restarted there.
        IpCamManager.getInstance().setIpCamInterFace(null);
        stopLoading();
        loadTimeout = false;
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
            System.out.println("p2p_action_response.ret_Connect:" + data.ret_Connect);
            // Only a connect result of 2 triggers the request, and connectPending limits it to the
            // first such event.
            if (data.ret_Connect == 2 && connectPending) {
                connectPending = false;
                if (!loadEnable) {
                    sendSleepReset();
                }
            }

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
            // Any exception, including a payload shorter than the offsets read, is logged here.
            // Loading then stays up until the timer fires.
            try {
                System.out.println("cycy data.ret_CmdIn.ioCtrlType[0]:" + data.ret_CmdIn.ioCtrlType[0]);
                // sleep state response
                if (data.ret_CmdIn.ioCtrlType[0] == 57374) {
                    if (!loadTimeout) {
                        ByteBuffer packet = ByteBuffer.wrap(data.ret_CmdIn.data);
                        packet.order(ByteOrder.LITTLE_ENDIAN);
                        byte bOpen = packet.get(0);
                        byte bMode = packet.get(1);
                        int delaySleepTmp = ByteUtils.bytesToIntAt(packet.array(), 4);
                        System.out.println("zhoumin  bOpen: " + bOpen + ",mDelaySleep: " + delaySleep + ",mMode: " + bMode);
                        // A device that reports open while PIR is disabled is shown as standalone
                        // whatever bMode is. Otherwise bOpen other than 1 gives 1, bMode 1 gives
                        // 2, and anything else gives 0. For example, bOpen 1, bMode 0 and
                        // pirEnabled 1 give selectType 0 and the sleep icon.
                        if (pirEnabled == 0 && bOpen == 1) {
                            selectType = 2;
                            applySleepMode(bOpen, 1);
                        } else {
                            selectType = bOpen != 1 ? 1 : (bMode == 1 ? 2 : 0);
                            applySleepMode(bOpen, bMode);
                        }
                        // Loading ends only here, on a parsed state reply; the PIR reply alone
                        // leaves it visible.
                        stopLoading();

                    }
                } else {
                    if (data.ret_CmdIn.ioCtrlType[0] == 57376) {
                        Toast.makeText(SleepSettingActivity.this, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                    }else if(data.ret_CmdIn.ioCtrlType[0] == 57396){
                        if (!loadTimeout) {
                            ByteBuffer packet = ByteBuffer.wrap(data.ret_CmdIn.data);
                            packet.order(ByteOrder.LITTLE_ENDIAN);
                            // Each byte is sign-extended to int, so stored values 128 to 255
                            // become negative until sendPirLevel casts them back to the same byte.
                            pirChannel = packet.get(0);
                            pirEnabled = packet.get(1);
                            pirLevel = packet.get(2);
                            getSleepState();
                            System.out.println("cycy HY_GET_PIR_LEVEL_RESP chnl:" + pirChannel + " ,enable:" + pirEnabled + ",level:" + pirLevel);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCmdOut(P2p_Action_Response data) {

        }

    };

    /**
     * Payload layout: byte 0 is open, byte 1 is mode, bytes 2-3 are zero and bytes 4-7 hold the
     * delay as a little-endian int. For (1, 0, 25) that is 01 00 00 00 19 00 00 00. Position is
     * reset to 0 before the buffer goes to Normal_CMD.
     */
    private void sendSleepCommand(int open, int mode, int time) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(2 * 4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put((byte) open);
        byteBuffer.position(1);
        byteBuffer.put((byte) mode);
        byteBuffer.position(1 * 4);
        byteBuffer.putInt(time);
        byteBuffer.position(0);

        System.out.println("setSleepCommand setPirLevelCommand open:" + open + ",mode:" + mode + ",delay:" + time);

        CMD_Head cmd_Head = new CMD_Head(devUid, new Normal_CMD(57375, byteBuffer));
        IpCamManager.getInstance().sendIOCmd(cmd_Head);
    }


    /**
     * Stores open and mode and shows one of three icons: open 1 with mode 0 is sleep, open 1 with
     * mode 1 is standalone (mode then stored as 0), and any other open is no-sleep. Open 1 with a
     * mode other than 0 or 1 stores the values but leaves the icons as they were.
     */
    private void applySleepMode(int open, int mode) {
        this.open = open;
        this.mode = mode;
        System.out.println("setSleepState mbOpen:" + open + ",mDelaySleep:" + delaySleep + ",mbMode: " + mode +",mLoadEnable"+loadEnable);
        if (open == 1) {
            if (mode == 0) {
                sleepIcon.setVisibility(View.VISIBLE);
                fullTimeIcon.setVisibility(View.GONE);
                manualIcon.setVisibility(View.GONE);
            } else if (mode == 1) {
                this.mode = 0;
                sleepIcon.setVisibility(View.GONE);
                fullTimeIcon.setVisibility(View.GONE);
                manualIcon.setVisibility(View.VISIBLE);

            }
        } else {
            sleepIcon.setVisibility(View.GONE);
            fullTimeIcon.setVisibility(View.VISIBLE);
            manualIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Bytes 0, 1 and 2 carry channel, enable and level, each cut to its low 8 bits, and bytes 3-7
     * stay zero; the buffer is sent as command 57397.
     */
    private void sendPirLevel(int chnl,int enable,int level){
        System.out.println("HY_GET_PIR_LEVEL_RESP setPirLevelCommand chnl:"+chnl+",enable:"+enable+",level:"+level);
        ByteBuffer byteBuffer = ByteBuffer.allocate(2 * 4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.position(0);
        byteBuffer.put((byte) chnl);
        byteBuffer.position(1);
        byteBuffer.put((byte) enable);
        byteBuffer.position(2);
        byteBuffer.put((byte) level);
        byteBuffer.position(0);

        CMD_Head cmd_Head = new CMD_Head(devUid, new Normal_CMD(57397, byteBuffer));
        IpCamManager.getInstance().sendIOCmd(cmd_Head);
    }
}
