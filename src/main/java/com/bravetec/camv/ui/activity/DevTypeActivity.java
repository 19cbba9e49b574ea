/*
 * Shows the device-type list and, for the chosen type, opens either the pairing-method screen or
 * the add-existing-device screen, with the product type in its extras. When
 * NewMultiViewActivity.isRepeaterEnabled is set, onResume connects to the relay named by
 * NewMultiViewActivity.repeaterUid and runs an IO command exchange through IpCamManager. Step 0
 * sends 0xd01b, and a 0xd01c reply supplies channel and code ids and triggers step 1, which sends
 * 0xd019. A 0xd01a reply then supplies the relay's SSID and password, after which the relay is
 * disconnected. openDeviceConfig waits for that SSID before letting the user continue, and results
 * from the launched screen are passed back to this screen's caller.
 */
package com.bravetec.camv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.prefs.PreferenceStore;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.protocol.ByteUtils;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * 选择设备类型界面
 */
public class DevTypeActivity extends BaseActivity implements View.OnClickListener {

    private View placeholderView;

    private String placeholderTextH;
    private String lastLoginType;
    /**
     * Read from the launching extras: 0 opens ConfigurationActivity and any other value opens
     * AddAlreadyDeviceActivity. A missing extra reads as 0, so the -1 start value never decides
     * the branch.
     */
    private int addType = -1;
    private AppHelper dialogHelper = null;
    /**
     * Comes from the repeaterEnable extra and only decides whether the repeater row gets a click
     * listener.
     */
    private boolean repeaterEnabled = false;
    /**
     * Assigned in onResume and used by onPause and the callback. The lifecycle runs onResume
     * before any onPause, so the field is set whenever onPause clears the listener.
     */
    private IpCamManager ipCamManager = null;
    /**
     * Holds 0 while the ids reply is awaited and 1 after it, and is passed to sendIoCommand to
     * pick the command.
     */
    private int connectStep = 0;
    /**
     * Filled by the 0xd01c reply; the values -1 and -2 are error codes that end the exchange.
     */
    private int channelId = 0;
    private int codeId = 0;
    /**
     * Set from the 0xd01a reply. While it is null and the repeater flag is on, openDeviceConfig
     * refuses to continue.
     */
    private String ssid = null;
    private String password = null;

    /**
     * Stores the type in the static NewMultiViewActivity.productType before any check. That value
     * is therefore updated even when the relay credentials are not yet available and the method
     * returns early with a toast.
     */
    private void openDeviceConfig(String type) {
        NewMultiViewActivity.productType = type;
        System.out.println("addDevType m_productType:" + type);
        Bundle bundle = new Bundle();
        bundle.putString("productType", type);
        if (NewMultiViewActivity.isRepeaterEnabled) {
            if (this.ssid == null) {
                Toast.makeText(this.getApplication(), R.string.Relay_connection_please_wait, Toast.LENGTH_SHORT).show();
                return;
            }

            bundle.putInt("ch_id", this.channelId);
            bundle.putInt("code_id", this.codeId);
            bundle.putString("ssid", this.ssid);
            bundle.putString("pwd", this.password);
        }

        // Both targets get the same extras and request code 0, and their results come back through
        // onActivityResult.
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        if (this.addType == 0) {
            mIntent.setClass(this, ConfigurationActivity.class);
            this.startActivityForResult(mIntent, 0);
        } else {
            mIntent.setClass(this, AddAlreadyDeviceActivity.class);
            this.startActivityForResult(mIntent, 0);
        }

    }

    /**
     * Must run before enableStatusBarDrawing, which reads repeaterEnabled; the launching intent
     * must carry an extras bundle.
     */
    private void makeStatusBarTranslucent() {
        Bundle bundle = this.getIntent().getExtras();
        this.addType = bundle.getInt("addType");
        this.repeaterEnabled = bundle.getBoolean("repeaterEnable");
    }

    private void enableStatusBarDrawing() {
        TextView textView = findViewById(R.id.bar_text);
        textView.setText(R.string.Equipment_type);

        View backImageButton = findViewById(R.id.rlBtnLeft);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DevTypeActivity.this.finish();
            }
        });
        View imageButton = findViewById(R.id.bar_left_imgBtn);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DevTypeActivity.this.finish();
            }
        });

        View batteryCamRL = findViewById(R.id.rlBatteryCamera);
        View miniCamRL = findViewById(R.id.rlMiniCamera);
        View movingCamRL = findViewById(R.id.rlMovingCamera);
        View doorBellRL = findViewById(R.id.rlSmartdoorbell);
        View repeaterRL = findViewById(R.id.rlRepeater);

        miniCamRL.setOnClickListener(this);
        batteryCamRL.setOnClickListener(this);
        doorBellRL.setOnClickListener(this);
        movingCamRL.setOnClickListener(this);

        // lastLoginType defaults to an empty string, so without a stored value the else branch
        // runs. Both branches hide the miniView and repeater rows, and only the first also
        // attaches the repeater click listener, so the repeater row is hidden in every case.
        if ((this.lastLoginType.equals("0") || this.lastLoginType.equals("2")) && !this.repeaterEnabled) {
            findViewById(R.id.miniView).setVisibility(View.GONE);
            findViewById(R.id.rlRepeater).setVisibility(View.GONE);
            repeaterRL.setOnClickListener(this);
        } else {
            findViewById(R.id.miniView).setVisibility(View.GONE);
            findViewById(R.id.rlRepeater).setVisibility(View.GONE);
        }


    }

    /**
     * Any returned intent is forwarded as RESULT_OK (-1) with its extras and this screen finishes,
     * so a completed add unwinds through each screen of the flow. A null intent leaves this list
     * open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            Intent resultIntent = new Intent();
            if (bundle != null) {
                resultIntent.putExtras(bundle);
            }

            this.setResult(-1, resultIntent);
            this.finish();
        }

    }

    /**
     * Each row maps to a product type name from TimeUtils; ids with no case are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rlMiniCamera:
                this.openDeviceConfig(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam));
                break;
            case R.id.rlBatteryCamera:
                this.openDeviceConfig(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam));
                break;
            case R.id.rlMovingCamera:
                this.openDeviceConfig(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam));
                break;
            case R.id.rlSmartdoorbell:
                this.openDeviceConfig(TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell));
                break;
            case R.id.rlRepeater:
                this.openDeviceConfig(TimeUtils.getProductTypeName(HYConstants.ProductType.Repeater));
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.device_type_activity_bk_lpcam);

        this.dialogHelper = AppHelper.getInstance(this);
        // Must be read before enableStatusBarDrawing, which compares it with "0" and "2".
        this.lastLoginType = PreferenceStore.getInstance().getString("LastLoginType", "");
        this.makeStatusBarTranslucent();
        this.enableStatusBarDrawing();
        ActivityStack.getInstance().addActivity(this);
    }

    /**
     * Acts as the IpCamManager listener only between onResume and onPause. Only onCmdIn acts on
     * replies; the other callbacks do nothing beyond reading or logging a field.
     */
    private IpCamInterFace ipCamCallback = new IpCamInterFace() {
        @Override
        public void onLanSearch(ArrayList<LanSearchData> arrayList) {

        }

        @Override
        public void onCheckOnLine(P2p_Action_Response response) {

        }

        @Override
        public void onConnect(P2p_Action_Response response) {
            int status = response.ret_Connect;
        }

        @Override
        public void onVideo(P2p_Action_Response response) {
            System.out.println("tf ret_Video : " + response.ret_Video);
        }

        @Override
        public void onCmdIn(P2p_Action_Response response) {
            Ret_Cmd ret_CmdIn = response.ret_CmdIn;
            // Only the first entry of ioCtrlType is tested, and replies of any other type are
            // ignored.
            if (ret_CmdIn.ioCtrlType[0] == 0xd01c) {
                ByteBuffer buffer = ByteBuffer.wrap(ret_CmdIn.data).order(ByteOrder.LITTLE_ENDIAN);
                // The reply payload holds two 4-byte integers, the channel id at offset 0 and the
                // code id at offset 4, both decoded by ByteUtils.
                channelId = ByteUtils.bytesToIntAt(response.ret_CmdIn.data, 0);
                codeId = ByteUtils.bytesToIntAt(response.ret_CmdIn.data, 4);
                System.out.println("tf tvPromptStr DevTypeActivity uid : " + response.did + ",Ch_id: " + channelId + ",Code_id: " + codeId);
                // -1 means the relay has no free connection and -2 that the device is already
                // added. Both disconnect and show a message, leaving ssid unset so the user cannot
                // continue. Any other id moves the exchange to step 1.
                if (channelId == -1) {
                    ipCamManager.disConnect(response.did);
                    Toast.makeText(getApplication(), R.string.Relay_exceeded_the_number_of_connections, Toast.LENGTH_SHORT).show();
                } else if (channelId == -2) {
                    ipCamManager.disConnect(response.did);
                    Toast.makeText(getApplication(), R.string.The_device_has_been_added, Toast.LENGTH_SHORT).show();
                } else {
                    connectStep = 1;
                    sendIoCommand(connectStep, response.did);
                }
            } else if (ret_CmdIn.ioCtrlType[0] == 0xd01a) {
                // The payload is read as a 32-byte SSID field followed by a 32-byte password
                // field, so at least 64 bytes must be present or arraycopy throws.
                byte[] ssidbuf = new byte[32];
                byte[] pwdbuf = new byte[32];
                ByteBuffer buffer = ByteBuffer.wrap(ret_CmdIn.data);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                System.arraycopy(buffer.array(), 0, ssidbuf, 0, 32);
                System.arraycopy(buffer.array(), 32, pwdbuf, 0, 32);
                boolean get = true;
                // Takes the bytes before the first zero as the SSID, and the get flag stops later
                // zeros from overwriting it. Example: 'H','o','m','e',0 gives "Home". With no zero
                // in all 32 bytes, ssid keeps its previous value.
                for (int i = 0; i < 32; i++) {
                    if (ssidbuf[i] == 0 && get) {
                        ssid = new String(ssidbuf, 0, i);
                        get = false;
                    }
                }

                get = true;
                // The same scan for the password covers only indexes 0 to 22, so the terminating
                // zero must fall within the first 23 bytes. A zero at index 0 gives an empty
                // password, and a password of 23 bytes or more leaves the field at its previous
                // value.
                for (int i = 0; i < 32 - 9; i++) {
                    if (pwdbuf[i] == 0 && get) {
                        password = new String(pwdbuf, 0, i);
                        get = false;
                    }
                }
                // The password is masked so it never reaches the log
                System.out.println("tf tvPromptStr DevTypeActivity ssid: " + ssid + ",pwd: " + (password == null ? null : "***"));


                // Prints the first 64 payload bytes one per line, showing values only for the SSID
                // half.
                byte[] data = new byte[64];
                System.arraycopy(buffer.array(), 0, data, 0, 64);
                for (int i = 0; i < 64; i++) {
                    // Bytes 32..63 hold the password and are masked
                    System.out.println("tf tvPromptStr DevTypeActivity index: " + i + ",data: " + (i < 32 ? String.valueOf(data[i]) : "*"));
                }
                // Once the credentials are stored the relay connection is closed; it is opened
                // again on the next onResume.
                ipCamManager.disConnect(response.did);

            }
        }

        @Override
        public void onCmdOut(P2p_Action_Response response) {
            System.out.println("tf ret_CmdOut : " + response.ret_CmdOut);
        }

        @Override
        public void onActionFinish(String action, String did, Object object) {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener stops relay replies from reaching this screen while another screen
        // is in front.
        this.ipCamManager.setIpCamInterFace(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.ipCamManager = IpCamManager.getInstance();
        this.ipCamManager.setIpCamInterFace(this.ipCamCallback);
        // Each resume restarts the exchange from step 0 with the relay's uid, so the credentials
        // are fetched again. The relay list disconnected the relay when it paused, so it is
        // connected again first; the command goes out once it is.
        if (NewMultiViewActivity.isRepeaterEnabled) {
            this.connectStep = 0;
            this.ipCamManager.connect(NewMultiViewActivity.repeaterUid, NewMultiViewActivity.repeaterPassword);
            this.sendIoCommand(connectStep, NewMultiViewActivity.repeaterUid);
        }
    }

    /**
     * Sends a command whose payload is a 4-byte zero-filled little-endian buffer. Step 0 sends
     * 0xd01b and step 1 sends 0xd019, and any other step sends nothing.
     */
    private void sendIoCommand(int step, String did) {
        System.out.println("tf tvPromptStr DevTypeActivity type:" + step);
        if (step == 0) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.position(0);

            Normal_CMD normal_cmd = new Normal_CMD(0xd01b, buffer);
            CMD_Head cmd_head = new CMD_Head(did, normal_cmd);
            IpCamManager.getInstance().sendIOCmd(cmd_head);
        } else if (step == 1) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.position(0);

            Normal_CMD normal_cmd = new Normal_CMD(0xd019, buffer);
            CMD_Head cmd_head = new CMD_Head(did, normal_cmd);
            IpCamManager.getInstance().sendIOCmd(cmd_head);
        }
    }
}
