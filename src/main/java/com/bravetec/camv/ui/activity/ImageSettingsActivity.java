/*
 * Lets the user read and change a camera's flip and mirror setting through the IpCamManager
 * command channel, using two switches and a save button. onCreate inflates the layout, binds
 * views, shows a loading overlay with a timeout, and then reads the device uid and other extras.
 * The camera callback is registered in onResume and cleared in onPause. It sends command 57383 on
 * the first connect event with ret_Connect 2, fills the switches from a 57384 reply and reports a
 * 57386 reply as a toast. Saving encodes the two switches into a mode byte and sends it as command
 * 57385; if the timer fires first, later 57384 replies are ignored until the next onPause.
 */
package com.bravetec.camv.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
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

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ImageSettingsActivity extends BaseActivity_E implements OnClickListener{
    private String devUid;
    private String devPwd;
    private String devName;
    private Switch flipSwitch;
    private Switch mirrorSwitch;
    private Button saveButton;
    /**
     * Holds the last mode computed in onClick; it stays -1 until the first save.
     */
    private int mode = -1;
    /**
     * Lets the query go out only on the first qualifying connect event. It is never set back to
     * true, so one instance queries at most once.
     */
    private boolean needsInitialQuery = true;
    private TimeoutThread loadingThread = null;
    private RelativeLayout loadingLayout = null;
    /**
     * Set by the timeout handler; while it is true, 57384 replies no longer touch the switches or
     * the overlay. onPause clears it.
     */
    private boolean timedOut = false;
    /**
     * Created with no looper argument on the thread that builds the activity, so handleMessage
     * runs on that thread. It only acts on what 61441: it hides the overlay, sets timedOut and
     * shows a short toast.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 61441) {
                loadingLayout.setVisibility(8);
                timedOut = true;
                Toast.makeText(ImageSettingsActivity.this, getText(R.string.Server_response_timed_out).toString(), 0).show();
            }
        }
    };

    // Asks the camera for its current flip/mirror mode
    private void queryImageMode() {
        // The 8-byte payload comes zero-filled from allocate, and byte 4 is written as 0, so every
        // byte sent is 0.
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) byteBuffer).position(4);
        byteBuffer.put((byte) 0);
        IpCamManager.getInstance().sendIOCmd(
                new CMD_Head(devUid, new Normal_CMD(57383, byteBuffer)));
    }

    /**
     * This runs after initViews has started the timer. devUid is still set before any command is
     * sent, because the callback that sends commands is registered in onResume, which follows
     * onCreate.
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        devUid = extras.getString("dev_uid");
        devPwd = extras.getString("dev_pwd");
        devName = extras.getString("dev_name");
    }

    private void initViews() {
        setBarText(R.string.txtShowSet);
        findViewById(R.id.rlBtnLeft).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        findViewById(R.id.bar_left_imgBtn).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });

        flipSwitch = (Switch) findViewById(R.id.sw_Flip);
        flipSwitch.setOnClickListener(this);
        mirrorSwitch = ((Switch) findViewById(R.id.sw_Mirror));
        mirrorSwitch.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.rl_save);
        saveButton.setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        // The overlay stays up until a 57384 reply arrives or the timer fires. The 10 passed to
        // startLoadingTimer is in whatever unit TimeoutThread uses.
        loadingLayout.setVisibility(0);
        startLoadingTimer(10);
    }

    /**
     * Cancels and drops the timer so that a later startLoadingTimer can create a fresh one; when
     * no timer exists, it only hides the overlay.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(8);
        if (loadingThread != null) {
            loadingThread.cancel();
            loadingThread = null;
        }
    }


    private IpCamInterFace camCallback = new IpCamInterFace() {
        @Override
        public void onConnect(P2p_Action_Response data) {
            System.out.println("p2p_action_response.ret_Connect:" + data.ret_Connect);
            // Any other ret_Connect value is only logged.
            if (data.ret_Connect == 2 && ImageSettingsActivity.this.needsInitialQuery) {
                ImageSettingsActivity.this.needsInitialQuery = false;
                ImageSettingsActivity.this.queryImageMode();
            }
        }

        @Override
        public void onCmdIn(P2p_Action_Response data) {
            // Any exception raised while reading a reply, for example from data too short for the
            // bytes read, ends in the empty catch below, so that reply has no further effect.
            try {
                System.out.println("tftf data.ret_CmdIn.ioCtrlType[0]:" + data.ret_CmdIn.ioCtrlType[0]);
                if (data.ret_CmdIn.ioCtrlType[0] == 57384) {
                    if (!ImageSettingsActivity.this.timedOut) {
                        ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        // Byte 0 is read as the channel and byte 1 as the mode. Only modes 0 to 3
                        // change the switches, but any value still hides the overlay and cancels
                        // the timer.
                        int chnl = byteBuffer.get(0);
                        int mode = byteBuffer.get(1);
                        System.out.println("tftf chnl:" + chnl + " ,mode:" + mode);
                        // Mode: bit 0 = flip, bit 1 = mirror
                        if (mode == 0) {
                            flipSwitch.setChecked(false);
                            mirrorSwitch.setChecked(false);
                        } else if (mode == 1) {
                            flipSwitch.setChecked(true);
                            mirrorSwitch.setChecked(false);
                        } else if (mode == 2) {
                            flipSwitch.setChecked(false);
                            mirrorSwitch.setChecked(true);
                        } else if (mode == 3) {
                            flipSwitch.setChecked(true);
                            mirrorSwitch.setChecked(true);
                        }
                        hideLoading();
                    }
                } else if (data.ret_CmdIn.ioCtrlType[0] == 57386) {
                    ByteBuffer buffer = ByteBuffer.wrap(data.ret_CmdIn.data);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    // Success means ByteUtils.bytesToIntAt returns 0 at offset 0; any other value
                    // gives the failure toast.
                    if (ByteUtils.bytesToIntAt(buffer.array(), 0) == 0) {
                        Toast.makeText(ImageSettingsActivity.this, getString(R.string.Set_successfully), 0).show();
                    } else {
                        Toast.makeText(ImageSettingsActivity.this, getString(R.string.Set_fail), 0).show();
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onCmdOut(P2p_Action_Response data) {
        }

        @Override
        public void onVideo(P2p_Action_Response data) {
        }

        @Override
        public void onCheckOnLine(P2p_Action_Response data) {
        }

        @Override
        public void onLanSearch(ArrayList<LanSearchData> datas) {
        }

        @Override
        public void onActionFinish(String type,String data1,Object data2){

        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_save) {
            // The four branches cover the four switch combinations, so mode always ends in the
            // range 0 to 3. For example, flip on and mirror off gives mode 1, and the payload sent
            // is the bytes 0, 1, 0, 0.
            if (!flipSwitch.isChecked() && !mirrorSwitch.isChecked()) {
                mode = 0;
            } else if (flipSwitch.isChecked() && !mirrorSwitch.isChecked()) {
                mode = 1;
            } else if (!flipSwitch.isChecked() && mirrorSwitch.isChecked()) {
                mode = 2;
            } else if (flipSwitch.isChecked() && mirrorSwitch.isChecked()) {
                mode = 3;
            }
            ByteBuffer param = ByteBuffer.allocate(4);
            param.order(ByteOrder.LITTLE_ENDIAN);
            // Byte 0 is written as 0 and byte 1 as the mode. The position is then set back to 0
            // before the buffer is handed to Normal_CMD.
            param.put((byte) 0);
            ((Buffer) param).position(1);
            param.put((byte) mode);
            ((Buffer) param).position(0);
            IpCamManager.getInstance().sendIOCmd(new CMD_Head(devUid, new Normal_CMD(57385, param)));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_settings_activity_lpcam);
        initViews();
        readExtras();
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the shared callback stops replies from reaching this screen while it is paused.
        // The overlay and timer are also cleared and timedOut is reset, so a timeout does not
        // carry over into the next resume.
        IpCamManager.getInstance().setIpCamInterFace(null);
        hideLoading();
        timedOut = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here rather than in onCreate means replies are delivered only while the
        // activity is in the foreground. A connect event after resuming can still trigger the
        // first query if none was sent yet.
        IpCamManager.getInstance().setIpCamInterFace(camCallback);
    }

    private void startLoadingTimer(int time) {
        // A new TimeoutThread is made only when none exists or the old one has ended, so repeated
        // calls never run two timers at once.
        if (loadingThread == null || !loadingThread.isAlive()) {
            loadingThread = new TimeoutThread(this,61441,time);
            loadingThread.setMessageListener(new TimeoutThread.MessageListener() {
                @Override
                public void onMessage(Message message) {
                    // The listener forwards messages with what 61441 to timeoutHandler, which does
                    // the UI work on its own thread.
                    if(message.what == 61441){
                        System.out.println();
                        Message message1 = new Message();
                        timeoutHandler.sendMessage(message);
                    }
                }
            });
            loadingThread.start();
        }
    }
}
