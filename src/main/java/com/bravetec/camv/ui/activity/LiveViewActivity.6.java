package com.bravetec.camv.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.ixrelor.application.MyApplication;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.events.ConfigCallbacks;
import com.bravetec.camv.model.DownloadItem;
import com.bravetec.camv.protocol.DateTime;
import com.bravetec.camv.utils.AccessChecker;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.view.TimerShaft;
import app.device.CameraInfo;
import app.permissions.PermissionRequester;
import app.permissions.PermissionResult;
import app.prefs.DisplayUtils;
import app.prefs.PreferenceStore;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class LiveViewActivity extends BaseActivity_E implements TimerShaft.TimerShaftListener,
        ConfigCallbacks.DeviceEventListener, View.OnTouchListener {

    private String devUid, devPassword = "", devAddress = "";
    private boolean alarmPlay = false; //正在告警录像回放
    MyApplication appInstance = new MyApplication();
    private ImageView previewImage;
    private ProgressBar loadingBar;
    private IpCamManager ipCamManager = null;

    private OpenGLCameraView cameraView = null;

    private int connState;
    private int channelIndex = 0;
    private boolean speakEnabled = false;
    private boolean audioEnabled = true;

    private boolean isSpeaking = false;//true, 打开说话; false ,关闭说话
    private boolean recordingAudio = false;
    private boolean recordTimerRunning = false;

    private int orientation = 0;//0: 竖屏; 1: 横屏

    /**
     * This static list is shared across instances, so alarm playback clears it on entry.
     */
    public static List<DownloadItem> alarmRecordList = Collections.synchronizedList(new ArrayList<DownloadItem>());

    private TextView recordingTip;
    private LinearLayout recordingLayout;

    private ElapsedTimeThread recordThread;

    private int currentYear, currentMonth, currentDay;

    private int cameraIdType;
    private String productType;
    private CameraInfo deviceInfo;
    private LinearLayout controlLayout;
    private int eventType;
    private int monthDate = 0;

    private ArrayList<CameraInfo> deviceList;
    private AppHelper sharedHelper;

    private String lastDate;

    private Runnable recordRunnable;
    @SuppressLint("HandlerLeak")
    private Handler uiHandler;
    private DateTime itemAdapterA;
    private int pendingCount;
    private String alarmDate;
    private Button playbackSoundButton;
    private ImageView playStopIcon;
    private DateTime itemAdapterB;
    private long lastUpdateTime;
    private char playbackType = 0x0F;
    private AccessChecker storageUtil;
    private int playMode = 0;
    private int channelId;
    private boolean isRecording = false;
    private boolean calendarVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedHelper = AppHelper.getInstance(this);
        lastDate = PreferenceStore.getInstance().getString("LastLoginType", "");

        Calendar localCalendar = Calendar.getInstance();
        currentYear = localCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        currentMonth = 1 + localCalendar.get(Calendar.MONTH);
        currentDay = localCalendar.get(Calendar.DAY_OF_MONTH);

        try {
            String pckName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Bundle bundle = getIntent().getExtras();
        devUid = bundle.getString("dev_uid");
        devPassword = bundle.getString("dev_pwd");
        // Only whether the password is null is logged, never its value.
        System.out.println("liveview11 pwdpwd 2:" + (devPassword == null ? "null" : "***"));
        devAddress = bundle.getString("dev_nickname");
        alarmPlay = bundle.getBoolean("openAlarmPlay");

        productType = bundle.getString(("productType"));
        cameraIdType = bundle.getInt("idType");
        channelId = bundle.getInt("ch_id");
        System.out.println("LiveViewActivity 00 m_productType:" + productType + ",mDevUID: " + devUid + ",NewMultiViewActivity.m_TORepeaterEnable:" + NewMultiViewActivity.isRepeaterEnabled);

        storageUtil = new AccessChecker();

        if (NewMultiViewActivity.isRepeaterEnabled) {
            String repeaterNodeId = bundle.getString("repeater_node_id");
            buildRepeaterCameraList(NewMultiViewActivity.devItemList, repeaterNodeId);
        } else {
            deviceList = NewMultiViewActivity.cameraList;
        }

        // deviceList and devUid must be non-null here. If no entry matches, deviceInfo stays null
        // and no repeater credentials are taken.
        for (CameraInfo info : deviceList) {
            if (devUid.equalsIgnoreCase(info.uid)) {
                this.deviceInfo = info;
                if (NewMultiViewActivity.isRepeaterEnabled) {
                    productType = info.productType;
                    // In repeater mode the camera is matched by its own uid first, and only then
                    // are uid, password and nickname replaced with the repeater's. The P2P session
                    // opened below therefore goes to the repeater, and the break stops later
                    // entries being compared against the repeater uid.
                    devUid=NewMultiViewActivity.repeaterUid;
                    devPassword=NewMultiViewActivity.repeaterPassword;
                    devAddress=NewMultiViewActivity.repeaterNickname;
                }

                break;
            }
        }
        if (alarmPlay) {
            playbackType = 0x06;
            if (alarmRecordList != null) {
                alarmRecordList.clear();
            }


            monthDate = bundle.getInt("monthDate");

            eventType = bundle.getInt("eventType");
            String str = bundle.getString("alarmTime");
            pendingCount = bundle.getInt("timeLen");

            // alarmTime must be at least 19 characters, laid out as stated below, or the
            // substrings throw. The first 10 characters are the date part.
            alarmDate = str.substring(0, 10);
            System.out.println("mOpenAlarmPlay: " + alarmPlay + " ,dateStr: " + alarmDate);


            // alarmTime is laid out as "yyyy-MM-dd HH:mm:ss"
            int y = Integer.parseInt(str.substring(0, 4));
            short m = Short.parseShort(str.substring(5, 7));
            short d = Short.parseShort(str.substring(8, 10));
            // For a time part of 08:30:15 this gives h = 8, mm = 30 and s = 15.
            short h = Short.parseShort(str.substring(11, 13));
            short mm = Short.parseShort(str.substring(14, 16));
            short s = Short.parseShort(str.substring(17, 19));

            // These replace today's date taken in onCreate, so alarm playback starts on the
            // alarm's day.
            currentYear = y;
            currentMonth = m;
            currentDay = d;

            System.out.println("mOpenAlarmPlay: " + alarmPlay + " ,y: " + y + " ,m: " + m + " ，d: " + d + " ,h: " + h + " ,mm: " + mm + " ,s: " + s);

            // The fourth argument is always 0 here; the others come straight from alarmTime.
            byte[] timeBytes = DateTime.build(y, m, d, 0, h, mm, s);
            itemAdapterA = new DateTime(timeBytes);


        }

        // This must run after the repeater swap above so the session uses the final uid and
        // password. The audio and speak flags below are also read for that final uid.
        ipCamManager = IpCamManager.getInstance();
        ipCamManager.initP2PApi(devUid, devPassword);

        audioEnabled = appInstance.getSdkManager().isAudioEnabled(devUid);
        speakEnabled = appInstance.getSdkManager().isSpeakEnabled(devUid);
        DisplayMetrics localDisplayMetrics = DisplayUtils.getDisplayMetrics((Context) this);


        // A square screen counts as portrait.
        if (localDisplayMetrics.widthPixels > localDisplayMetrics.heightPixels)
            this.orientation = 1;
        else
            this.orientation = 0;
        setFrameOrientation(this.orientation);


        ActivityStack.getInstance().addActivity(this);
    }


    /**
     * This blocks the calling thread for one second, then sends the status command before the
     * product command. An interrupt during the sleep skips both sends. Other product types send
     * nothing, and a null productType throws.
     */
    private void sendProductInitCmd() {
        if (productType.equals(TimeUtils.getProductTypeValue(HYConstants.ProductType.MiniCam))) {
            try {
                Thread.sleep(1000);
                this.sendStatusCommand();
                this.sendMiniCamCommand();
            } catch (InterruptedException localInterruptedException) {
                localInterruptedException.printStackTrace();
            }
        } else if (productType.equals(TimeUtils.getProductTypeValue(HYConstants.ProductType.BatteryCam))) {
            try {
                Thread.sleep(1000);
                this.sendStatusCommand();
                this.sendBatteryCamCommand();
            } catch (InterruptedException localInterruptedException) {
                localInterruptedException.printStackTrace();
            }
        }
    }


    // Current time as yyyyMMdd_HHmmss_SSS
    public static String getTimestampString() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);

        // Every field except the year is zero-padded to a fixed width; hour 9 gives "09" and
        // millisecond 7 gives "007".
        return String.format("%4d%02d%02d_%02d%02d%02d_%03d", year, month, day, hour, minute, second, millisecond);
    }


    private void sendMiniCamCommand() {
        ByteBuffer payload = ByteBuffer.allocate(4);
        payload.order(ByteOrder.LITTLE_ENDIAN);
        CMD_Head cmd = new CMD_Head(devUid, new Normal_CMD(4116, payload));
        IpCamManager.getInstance().sendIOCmd(cmd);
    }

    /**
     * ByteBuffer.allocate zero-fills, so the put at offset 4 leaves all 8 bytes zero.
     */
    private void sendBatteryCamCommand() {

        ByteBuffer payload = ByteBuffer.allocate(8);
        payload.order(ByteOrder.LITTLE_ENDIAN);

        payload.position(4);
        payload.put((byte) 0);

        CMD_Head cmd = new CMD_Head(devUid, new Normal_CMD(57395, payload));
        IpCamManager.getInstance().sendIOCmd(cmd);
    }

    /**
     * This only acts in playMode 1. Each call flips calendarVisible and sends a 16-byte 4114
     * command: byte 0 is 0, byte 4 is 0 or 0x07 by the new state, and itemAdapterB's raw bytes
     * start at offset 8.
     */
    private void togglePlayState() {
        if (this.playMode == 1) {
            boolean paused = !this.calendarVisible;
            if (paused) {
                this.calendarVisible = true;

                this.playStopIcon.setBackgroundResource(com.bravetec.camv.R.drawable.list_online_mark);

                ByteBuffer payload = ByteBuffer.allocate(16);
                payload.order(ByteOrder.LITTLE_ENDIAN);
                payload.put((byte) 0);
                payload.position(4);
                payload.put((byte) (0));
                payload.position(8);
                // itemAdapterB must be non-null and its raw form at most 8 bytes, or this put
                // throws.
                payload.put(this.itemAdapterB.getRaw());
                // This rewinds to offset 0; the limit stays at 16.
                payload.position(0);

                CMD_Head cmd = new CMD_Head(devUid, new Normal_CMD(4114, payload));
                ipCamManager.sendIOCmd(cmd);
            } else {
                this.calendarVisible = false;

                this.playStopIcon.setBackgroundResource(com.bravetec.camv.R.drawable.btn_playstop);

                ByteBuffer payload2 = ByteBuffer.allocate(16);
                payload2.order(ByteOrder.LITTLE_ENDIAN);
                payload2.put((byte) 0);
                payload2.position(4);
                payload2.put((byte) (0x07));
                payload2.position(8);
                payload2.put(this.itemAdapterB.getRaw());
                payload2.position(0);

                CMD_Head cmd2 = new CMD_Head(devUid, new Normal_CMD(4114, payload2));
                ipCamManager.sendIOCmd(cmd2);
            }
        }
    }

    private void toggleSpeak() {
        boolean permissionGranted = TimeUtils.hasPermission(this, "android.permission.RECORD_AUDIO");
        // Without the permission, this call only requests it and does not toggle. The user must
        // tap again after granting.
        if (!permissionGranted) {
            PermissionRequester rxPermissions = new PermissionRequester(this);
            rxPermissions.requestEach("android.permission.RECORD_AUDIO").i(new io.reactivex.l0.g<PermissionResult>() {
                @Override
                public void b(PermissionResult permission) throws Exception {
                    if (!permission.granted) {
                        boolean havePromissionInSetting = permission.shouldShowRationale;
                    }
                }
            });
        } else {
            if (this.speakEnabled) {
                this.speakEnabled = false;
            } else {
                if (!this.speakEnabled) {
                    this.speakEnabled = true;
                }
            }
            ipCamManager.speak(this.devUid, this.speakEnabled);
            // The real speaking state is read back from the manager rather than assumed from the
            // request.
            this.isSpeaking = ipCamManager.IsSpeak(this.devUid);
            this.updateModeButtons(this.playMode);
        }
    }

    private void stopRecording() {
        // This does nothing unless a recording is active.
        if (this.isRecording) {
            // 8 is View.GONE.
            this.loadingBar.setVisibility(8);
            this.recordingLayout.setVisibility(8);
            this.controlLayout.setVisibility(View.GONE);
            // stopRecNow runs off the calling thread and its errors are only logged. The UI state
            // below is reset at once, without waiting for it.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LiveViewActivity.this.ipCamManager.stopRecNow(LiveViewActivity.this.devUid);
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
            }).start();
            if (this.recordThread != null) {
                this.recordThread.halt();
            }
            this.recordTimerRunning = false;
            this.isRecording = false;
            this.isSpeaking = false;
            this.recordingAudio = false;
            this.recordingTip.setText(getText(com.bravetec.camv.R.string.live_record_end));
            recordingTip.setVisibility(View.VISIBLE);
            cancelRecordCallback();
            // The end-of-recording text stays visible until recordRunnable runs 2 seconds later.
            uiHandler.postDelayed(recordRunnable, 2000);
            this.updateModeButtons(this.playMode);
        }
    }


}
