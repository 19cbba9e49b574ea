/*
 * Shows and edits a camera's infrared setting: a mode (manual or timed) with a start and end time
 * of day. On create the views are wired, the device id is read from the intent, and a loading
 * overlay starts with a timeout thread. While resumed, camCallback is registered with
 * IpCamManager, and the first connect report with status 2 sends command 4116, whose 4117 reply
 * fills ctrlMode, openFlag and the time strings, redraws the view and ends the loading unless
 * timeoutHandler already set timedOut. OK packs the mode, the flag and both times in seconds into
 * a 12-byte command 4118, and a 4119 reply shows a success toast.
 */
package com.bravetec.camv.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.dialog.ConfigCallbacks;
import com.bravetec.camv.thread.TimeoutThread;
import com.bravetec.camv.pickerview.TimePickerPopup;
import com.bravetec.camv.protocol.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class InfraredActivity extends BaseActivity_E implements OnClickListener, ConfigCallbacks.ConfigCallback {
    private RelativeLayout manualLayout = null;
    private RelativeLayout timeOnLayout = null;
    private RelativeLayout startTimeLayout = null;
    private RelativeLayout endTimeLayout = null;
    private ImageView manualIcon = null;
    private ImageView timeOnIcon = null;
    private TextView startTimeText = null;
    private TextView endTimeText = null;
    private TextView startTimeTitle = null;
    private TextView endTimeTitle = null;
    /**
     * Passed to the picker builder's setHour and setMinute respectively; nothing else reads them.
     */
    private int pickerVisibleItems = 11;
    private int pickerLineSpacing = 2;

    private Button okButton;
    private Button cancelButton;
    /**
     * Last picked hour and minute, narrowed to bytes; they are used only to format the text of the
     * row being edited.
     */
    private byte hour;
    private byte minute;
    private byte reservedByte;
    /**
     * Byte 1 of the 4117 reply, sent back unchanged as byte 1 of the save command; no control on
     * this screen edits it.
     */
    private int openFlag;
    private int reservedInt = 0;
    /**
     * A nonzero value other than 1 read from the device is drawn as timed by updateModeView but
     * sent back as it is.
     */
    private int ctrlMode = 0;//模式,0：手动 1：随定时
    /**
     * Last times read from the device, as HH:MM; updateModeView writes these into the rows, so
     * they show 00:00 and 00:59 until a 4117 reply arrives.
     */
    private String startTimeString = "00:00";
    private String endTimeString = "00:59";
    /**
     * Cleared on the first connect report with status 2, so the settings request goes out once per
     * activity instance even if the connection reports again.
     */
    private boolean firstConnect = true;
    private RelativeLayout loadingLayout;
    private String devUid;
    private String devPassword;
    private String devName;

    /**
     * Pads to two digits: 5 gives "05" and 12 gives "12".
     */
    public static String twoDigits(int n) {
        return (n < 10) ? ("0" + n) : String.valueOf(n);
    }

    // Asks the device for its current infrared settings (answered with 4117)
    private void makeStatusBarTranslucent() {
        // The four-byte payload is sent as allocated, with nothing written into it.
        ByteBuffer bbuf = ByteBuffer.allocate(4);
        bbuf.order(ByteOrder.LITTLE_ENDIAN);
        CMD_Head cmd_head = new CMD_Head(devUid, new Normal_CMD(4116, bbuf));
        IpCamManager.getInstance().sendIOCmd(cmd_head);
    }

    /**
     * Reads the device id that every command is addressed to, then draws the default manual mode;
     * it must run after initViews because updateModeView uses the views found there.
     */
    private void setStatusBarBackground() {
        Intent intent = this.getIntent();
        devUid = intent.getStringExtra("dev_uid");
        devPassword = intent.getStringExtra("dev_pwd");
        devName = intent.getStringExtra("dev_name");
        updateModeView(ctrlMode);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.bar_text)).setText(R.string.Infrared_setting);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        // Starts the timer with 10; if no 4117 reply dismisses the overlay first, timeoutHandler
        // hides it and shows a timeout toast.
        startLoading(1 * 10);

        findViewById(R.id.bar_left_imgBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InfraredActivity.this.finish();
            }
        });

        findViewById(R.id.rlBtnLeft).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InfraredActivity.this.finish();

            }
        });

        manualLayout = (RelativeLayout) findViewById(R.id.rlManual);
        timeOnLayout = (RelativeLayout) findViewById(R.id.rlTimeon);
        startTimeLayout = (RelativeLayout) findViewById(R.id.rlStartTime);
        endTimeLayout = (RelativeLayout) findViewById(R.id.rlEndTime);

        // The four rows and both buttons all share onClick, which dispatches on the view id.
        manualLayout.setOnClickListener(this);
        timeOnLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);

        manualIcon = (ImageView) findViewById(R.id.ivIcon1);
        timeOnIcon = (ImageView) findViewById(R.id.ivIcon2);

        startTimeText = (TextView) findViewById(R.id.tvStartTime);
        endTimeText = (TextView) findViewById(R.id.tvEndTime);

        startTimeTitle = (TextView) findViewById(R.id.tvStartTime_title);
        endTimeTitle = (TextView) findViewById(R.id.tvEndTime_title);

        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        findViewById(R.id.bar_right_imgBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InfraredActivity.this.finish();
            }
        });
    }

    /**
     * Cancelling the timer stops a timeout toast from following a reply; because the reference is
     * cleared, a second call only hides the view again.
     */
    private void dismissLoading() {
        loadingLayout.setVisibility(View.GONE);
        if (loadingThread != null) {
            loadingThread.cancel();
            loadingThread = null;
        }
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.rlManual:
                // The mode changes only locally until OK is pressed; updateModeView also rewrites
                // both time rows from the stored strings, replacing any unsaved picks.
                ctrlMode = 0;
                updateModeView(ctrlMode);
                break;

            case R.id.rlTimeon:
                ctrlMode = 1;
                updateModeView(ctrlMode);
                break;

            case R.id.rlStartTime:
                // 0 edits the start row and 1 the end row; the same value is passed to the
                // picker's setMode.
                showTimePicker(0);
                break;

            case R.id.rlEndTime:
                showTimePicker(1);
                break;

            case R.id.btn_ok:

                // Times come from the displayed text, so they are whatever the picker or the last
                // reply put there; for example 01:15 becomes 4500 seconds.
                String newStartTime = startTimeText.getText().toString();
                String newEndTime = endTimeText.getText().toString();
                int nStartTime = toSeconds(newStartTime);
                int nEndTime = toSeconds(newEndTime);

                // Layout: mode at byte 0, open flag at byte 1, start seconds at 4, end seconds at 8
                ByteBuffer byteBuffer = ByteBuffer.allocate(12);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // putChar writes two bytes little-endian: the mode's low byte at byte 0 and a zero
                // at byte 1.
                byteBuffer.putChar((char) ctrlMode);

                byteBuffer.position(1);
                // This overwrites that zero: the flag's low byte lands at byte 1 and its zero high
                // byte at byte 2, while byte 3 stays zero.
                byteBuffer.putChar((char) openFlag);

                byteBuffer.position(4);
                byteBuffer.putInt(nStartTime);

                byteBuffer.position(8);
                byteBuffer.putInt(nEndTime);
                // Rewinds to the start before the buffer is handed to the command.
                byteBuffer.position(0);
                System.out.println("camlog newStartTime:" + newStartTime +
                        " ,newEndTime: " + newEndTime
                        + ",nStartTime:" + nStartTime + " ,nEndTime:" + nEndTime);
                CMD_Head cmd_head = new CMD_Head(devUid, new Normal_CMD(4118, byteBuffer));
                // No loading view or timeout covers the save; the only feedback is the 4119 toast
                // in camCallback.
                IpCamManager.getInstance().sendIOCmd(cmd_head);

                break;

            case R.id.btn_cancel:
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_infrared_activity_lpcam);
        // The views must exist before setStatusBarBackground calls updateModeView.
        initViews();
        setStatusBarBackground();
        ActivityStack.getInstance().addActivity(InfraredActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering stops replies from reaching this screen while it is hidden; timedOut is
        // cleared, so after a resume a 4117 reply is accepted again.
        IpCamManager.getInstance().setIpCamInterFace(null);
        dismissLoading();
        timedOut = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replies are handled only between here and onPause.
        IpCamManager.getInstance().setIpCamInterFace(camCallback);
    }

    private TimeoutThread loadingThread = null;
    private boolean timedOut = false;

    private void startLoading(final int timeout) {
        // Only one timer runs at a time; if one is still alive, it is kept and no new one starts.
        if (loadingThread != null && loadingThread.isAlive()) {
            return;
        }
        // 61441 is the loading timeout message
        loadingThread = new TimeoutThread(InfraredActivity.this, 61441, timeout);
        loadingThread.setMessageListener(new TimeoutThread.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The thread's message is forwarded to timeoutHandler, so the view change happens
                // in handleMessage.
                if (msg.what == 61441) {
                    System.out.println();
                    new Message();
                    timeoutHandler.sendMessage(msg);
                }
            }
        });
        loadingThread.start();
    }

    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 61441) {
                loadingLayout.setVisibility(View.GONE);
                // Marks the wait as over, so a 4117 reply arriving later is ignored until onPause
                // clears the flag.
                timedOut = true;
                Toast.makeText(InfraredActivity.this, getText(R.string.Server_response_timed_out).toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Only onCmdIn and onConnect act; the other callbacks are empty.
     */
    private IpCamInterFace camCallback = new IpCamInterFace() {
        @Override
        public void onLanSearch(ArrayList<LanSearchData> arrayList) {

        }

        @Override
        public void onVideo(P2p_Action_Response action_response) {

        }

        @Override
        public void onCmdIn(P2p_Action_Response action_response) {
            // Any exception here, such as a reply shorter than 12 bytes, is logged, and the
            // loading view then stays until the timeout.
            try {
                System.out.println("cmdlog data.ret_CmdIn.ioCtrlType[0]:" + action_response.ret_CmdIn.ioCtrlType[0]);
                // 4117: infrared settings reply
                if (action_response.ret_CmdIn.ioCtrlType[0] == 4117) {
                    if (!timedOut) {
                        // The reply layout mirrors the save command: mode at byte 0, flag at byte
                        // 1, and start and end seconds at offsets 4 and 8.
                        ByteBuffer buf = ByteBuffer.wrap(action_response.ret_CmdIn.data);
                        buf.order(ByteOrder.LITTLE_ENDIAN);
                        byte m_ctrlmode = buf.get(0);
                        ctrlMode = m_ctrlmode;
                        byte m_bOpen = buf.get(1);
                        openFlag = m_bOpen;
                        int startTime = ByteUtils.bytesToIntAt(buf.array(),4);
                        int stopTime = ByteUtils.bytesToIntAt(buf.array(),8);
                        // Stored so that later updateModeView calls redraw these times; for
                        // example 27000 seconds becomes 07:30.
                        startTimeString = toTimeString(startTime);
                        endTimeString = toTimeString(stopTime);

                        System.out.println("camlog  m_ctrlmode:" + m_ctrlmode + ",m_bOpen:" + m_bOpen + ",m_startTime:" + startTimeString + ",m_stopTime:" + endTimeString);
                        System.out.println("camlog  startTime:" + startTime + ",stopTime:" + stopTime );
                        updateModeView(m_ctrlmode);

                        dismissLoading();
                    }
                }

                // 4119: reply to saving the settings
                if (action_response.ret_CmdIn.ioCtrlType[0] == 4119) {
                    Toast.makeText(InfraredActivity.this, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCmdOut(P2p_Action_Response action_response) {

        }

        @Override
        public void onConnect(P2p_Action_Response p2p_action_response) {
            System.out.println("p2p_action_response.ret_Connect:" + p2p_action_response.ret_Connect);
            // Only status 2 sends the request; other values are just logged.
            if (p2p_action_response.ret_Connect == 2) {
                if (firstConnect) {
                    firstConnect = false;
                    makeStatusBarTranslucent();

                }
            }
        }

        @Override
        public void onCheckOnLine(P2p_Action_Response action_response) {

        }

        @Override
        public void onActionFinish(String s, String s1, Object o) {

        }

    };

    private void showTimePicker(final int which) {
        new TimePickerPopup.TimeBuilder(this, new TimePickerPopup.TimeSelectListener() {
            @Override
            public void onTimeSelected(int hour, int minute, int meridiem, String time) {
                // Only the chosen row's text changes; startTimeString and endTimeString keep the
                // device's values.
                InfraredActivity.this.hour = (byte) hour;
                InfraredActivity.this.minute = (byte) minute;
                System.out.println("camlog mHour:" + InfraredActivity.this.hour + "  ,mMinute:" + InfraredActivity.this.minute);
                if (which == 0) {
                    startTimeText.setText(twoDigits(InfraredActivity.this.hour) + ":" + twoDigits(InfraredActivity.this.minute));
                } else {
                    endTimeText.setText(twoDigits(InfraredActivity.this.hour) + ":" + twoDigits(InfraredActivity.this.minute));
                }
            }
        }).setConfirmText(getString(R.string.dia_ok))
                .setCancelText(getString(R.string.dia_cancel))
                .setTextSize(16)
                .setSecondaryTextSize(25)
                .setCancelColor(Color.parseColor("#ffffff"))
                .setConfirmColor(Color.parseColor("#ffffff"))
                .setHour(pickerVisibleItems)
                .setMinute(pickerLineSpacing)
                .setMode(which)
                .build().showAtActivity(this);

    }

    /**
     * Mode 0 hides the timed check, disables the time rows and grays them; any other value shows
     * the timed check and enables the rows in black.
     */
    private void updateModeView(int ctrlMode) {
        if (ctrlMode == 0) {
            manualIcon.setVisibility(View.VISIBLE);
            timeOnIcon.setVisibility(View.GONE);

            startTimeLayout.setEnabled(false);
            endTimeLayout.setEnabled(false);

            startTimeText.setTextColor(getResources().getColor(R.color.color_gray));
            startTimeTitle.setTextColor(getResources().getColor(R.color.color_gray));

            endTimeText.setTextColor(getResources().getColor(R.color.color_gray));
            endTimeTitle.setTextColor(getResources().getColor(R.color.color_gray));

        } else {
            manualIcon.setVisibility(View.GONE);
            timeOnIcon.setVisibility(View.VISIBLE);

            startTimeLayout.setEnabled(true);
            endTimeLayout.setEnabled(true);

            startTimeText.setTextColor(getResources().getColor(R.color.black));
            startTimeTitle.setTextColor(getResources().getColor(R.color.black));

            endTimeText.setTextColor(getResources().getColor(R.color.black));
            endTimeTitle.setTextColor(getResources().getColor(R.color.black));

        }
        startTimeText.setText(startTimeString);
        endTimeText.setText(endTimeString);
    }

    /**
     * Parses H:MM or HH:MM into seconds since midnight, so 07:30 gives 27000; text without a colon
     * or with non-digits throws.
     */
    public int toSeconds(String date) {
        String[] dates = date.split(":");
        int hour = Integer.parseInt(dates[0]);
        int min = Integer.parseInt(dates[1]);
        return hour * 60 * 60 + min * 60 ;
    }

    /**
     * Converts seconds to HH:MM by way of milliseconds and drops leftover seconds: 27000 gives
     * hours 7 and minutes 30, which takes the third branch and yields 07:30. Hours are not
     * wrapped, so 90000 gives 25:00.
     */
    private String toTimeString(int mss) {
        long ms = mss * 1000;
        long hours = ms / (1000 * 60 * 60);
        long minutes = (ms - hours * (1000 * 60 * 60)) / (1000 * 60);
        String string = "";
        if (hours < 10 && minutes < 10) {
            string = "0" + hours + ":0" + minutes;
        } else if (minutes < 10) {
            string = hours + ":0" + minutes;
        } else if (hours < 10) {
            string = "0" + hours + ":" + minutes;
        } else {
            string = hours + ":" + minutes;
        }


        return string;
    }

    /**
     * Any close request from the config dialog just finishes the screen, whatever the value of
     * back.
     */
    @Override
    public void onCloseRequested(int back) {
        this.finish();
    }

}
