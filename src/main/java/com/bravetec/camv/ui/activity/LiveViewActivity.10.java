package com.bravetec.camv.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.model.DownloadItem;
import com.bravetec.camv.download.DownloadWindow;
import com.bravetec.camv.event.DeviceEvents;
import com.bravetec.camv.protocol.ProtocolConstants;
import com.bravetec.camv.tunlview.TunlView;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.view.TimerShaft;
import vendor.camera.sdk.device.info.CameraInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 主页面,视频播放
 */
public class LiveViewActivity extends BaseActivity_E implements TimerShaft.OnTimeChangeListener, DeviceEvents.DeviceEventListener, View.OnTouchListener {
    /**
     * Shared by every instance of this activity and cleared at the start of each record search, so
     * results from different searches never mix.
     */
    public static List<DownloadItem> alarmRecordList = Collections.synchronizedList(new ArrayList<DownloadItem>());
    enum FrameMode{
        PORTRAIT,                         /* 竖屏 */
        LANDSCAPE_ROW_MAJOR,              /* 横屏 Row Major */
        LANDSCAPE_COL_MAJOR               /* 横屏 Col Major */
    }

    private TextView statusText;
    private ImageView powerIcon;
    private ImageView powerStatusIcon;
    private String currentDeviceId;
    private ImageView bottomPowerIcon;
    private ImageView bottomChargeIcon;
    private TextView bottomWifiText;
    private TextView batteryDaysText;
    private TextView batteryPercentText;

    private IpCamManager ipCamManager = null;
    private OpenGLCameraView cameraView = null;
    private Base_P2P_Api p2pApi = null;
    private int year;
    private int month;
    private int day;
    private CameraInfo mCamera;
    private FrameMode frameMode;
    DownloadWindow cutDownPopup;
    private int playMode = 0;
    private int playState = 0;
    private int searchCount = 0;

    private boolean mIsDateSet = false;
    private RelativeLayout toolbarLayout;
    private ImageView fullscreenButton;
    private TunlView timelineView;
    private LinearLayout videoQualityLayout;

    /**
     * -1 means no battery report yet, so neither charge-transition branch in updateBatteryUi fires
     * on the first report. Being static, these values outlive a single activity instance.
     */
    private static int lastPowerAble = -1;
    private static int lastPower = -1;
    private static int lastWifi = -1;

    private boolean timelineScrolling = false;
    private boolean isSeeking = false;
    private boolean calendarVisible = false;
    private boolean controlsVisible = false;
    private boolean playbackStarted = false;
    private int connState;
    private boolean alarmPlay = false;
    private ImageView playStopIcon;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler;

    private Runnable playbackRunnable;

    /**
     * Passing true hides the bar and passing false shows it, so controlsVisible always ends up as
     * !isShow.
     */
    private void toggleBottomBar(boolean isShow){
        this.controlsVisible = isShow;
        if (isShow) {
            this.controlsVisible =false;
            if (this.toolbarLayout != null) {
                Animation animShow = AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide);
                this.toolbarLayout.startAnimation(animShow);
                this.toolbarLayout.setVisibility(View.INVISIBLE);
                // The quality layout is only hidden here; the show branch leaves it as it is.
                videoQualityLayout.setVisibility(View.INVISIBLE);
                // The play/stop icon is only touched in playMode 1 once playback has started.
                if(playMode == 1 && playbackStarted) {
                    playStopIcon.setVisibility(View.INVISIBLE);
                    if(calendarVisible)
                        playStopIcon.setBackgroundResource(R.drawable.list_online_mark);
                    else
                        playStopIcon.setBackgroundResource(R.drawable.btn_playstop);
                }
            }
            // The fullscreen button follows the bar only outside portrait.
            if (this.frameMode != FrameMode.PORTRAIT) {
                fullscreenButton.setVisibility(View.INVISIBLE);
            }

        } else {
            this.controlsVisible = true;
            if (this.toolbarLayout != null) {
                Animation animShow = AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show);
                this.toolbarLayout.startAnimation(animShow);
                this.toolbarLayout.setVisibility(View.VISIBLE);
                if(playMode == 1 && playbackStarted) {
                    playStopIcon.setVisibility(View.VISIBLE);
                    if(calendarVisible)
                        playStopIcon.setBackgroundResource(R.drawable.list_online_mark);
                    else
                        playStopIcon.setBackgroundResource(R.drawable.btn_playstop);
                }
            }
            if (this.frameMode != FrameMode.PORTRAIT) {
                fullscreenButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void connectP2pVideo(String deviceId, String deviceUid) {
        p2pApi = IpCamManager.getInstance().getP2pApi(deviceId);
        // Clears the video counter on the current device's api before the view starts pulling
        // frames.
        ipCamManager.getP2pApi(currentDeviceId).cleanVideoCount();
        cameraView.startVideo(IpCamManager.getInstance().getP2pApi(deviceId), true);
    }

    public boolean isBitmapEmpty(Bitmap bitmap){
        return bitmap == null
                || bitmap.getWidth() == 0
                || bitmap.getHeight() == 0;
    }

    /**
     * Draws onto a mutable copy, so base is left unchanged. Offsets are in base pixels, and any
     * part of layer outside base is clipped.
     */
    public Bitmap overlayBitmap(Bitmap base, Bitmap layer, int offsetX, int offsetY){
        Bitmap bmp = base.copy(base.getConfig(),true);
        Canvas canvas = new Canvas(bmp);

        canvas.drawBitmap(layer, offsetX, offsetY, null);
        return bmp;
    }

    /**
     * Returns false without creating the file when the bitmap is null or has a zero dimension. If
     * opening the file throws, the bitmap is not recycled even when recycle is true.
     */
    public boolean saveBitmap(Bitmap bitmap, File targetFile,Bitmap.CompressFormat format,boolean recycle){
        if (isBitmapEmpty(bitmap)){
            return false;
        }
        boolean result = false;
        BufferedOutputStream bfStream = null;
        try {
            bfStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            // Quality 100 is the highest; PNG ignores this value.
            result = bitmap.compress(format,100,bfStream);
            if(recycle && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bfStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int dpToPx(Context context, float dp) {
        final float densityPixel = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative results to nearest, e.g. 5dp at density
        // 1.5 gives 7.5 + 0.5 = 8px.
        return (int) (dp * densityPixel + 0.5f);
    }

    /**
     * fileSize is in seconds and is split into minutes and seconds for the name, e.g. 125 gives
     * "0205". Type 0x69 returns the date directory with a trailing slash, 0x6a a name without
     * extension, 0x6b an ".mp4" name, and any other value null.
     */
    public String buildRecordFilePath(long fileTime, int fileSize, int filepathType) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fileTime);
        String localRoot = AppConstants.DCIM_PATH + "/Sample/Local";
        File localRootDirectory = new File(localRoot);
        File deviceIdDirectory = new File(localRootDirectory.getAbsolutePath() + "/" + currentDeviceId);
        // Calendar.MONTH is zero-based, hence the +1 here and in the file names.
        String fileTimeName = String.format("%4d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        File dateRecordDirectory = new File(deviceIdDirectory.getAbsolutePath() + "/" + fileTimeName);
        if (!localRootDirectory.exists()) {
            try {
                localRootDirectory.mkdirs();
            } catch (SecurityException e) {
            }
        }
        if (!deviceIdDirectory.exists()) {
            try {
                // mkdir is enough because the parent was created just above. A failed creation is
                // swallowed, and the path is still returned.
                deviceIdDirectory.mkdir();
            } catch (SecurityException e) {
            }
        }
        if (!dateRecordDirectory.exists()) {
            try {
                dateRecordDirectory.mkdirs();
            } catch (SecurityException e) {
            }
        }
        String deviceIdPath = dateRecordDirectory.getAbsoluteFile() + "/";
        int fileSizeMin = fileSize / 60;
        int fileSizeSec = fileSize - 60 * fileSizeMin;
        if (filepathType == 0x69) {
            String localRecordFile = deviceIdPath;
            return localRecordFile;
        } else if (filepathType == 0x6a) {
            String localRecordFile = deviceIdPath + String.format("Record_%4d%02d%02d_%02d%02d_%02d%02d%02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE),
                    fileSizeMin,
                    fileSizeSec,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
            return localRecordFile;
        } else if (filepathType == 0x6b) {
            String localRecordFile = deviceIdPath + String.format("CutDown_%4d%02d%02d_%02d%02d_%02d%02d%02d.mp4",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE),
                    fileSizeMin,
                    fileSizeSec,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
            return localRecordFile;
        } else {
            return null;
        }
    }

    /**
     * Layout: bytes 0-1 year (little-endian), 2 month, 3 day, 4 day of week, 5 hour, 6 minute, 7
     * second.
     */
    public ByteBuffer buildSeekTimeBuffer(Calendar calendar) {
		byte[] sndTime = new byte[8];
		ProtocolConstants.DateTime dtPoint = new ProtocolConstants.DateTime(sndTime);
        dtPoint.year = (short)calendar.get(Calendar.YEAR);
        dtPoint.month = (byte)(calendar.get(Calendar.MONTH) + 1);
        // Calendar gives Sunday=1..Saturday=7, so the value sent ranges from 2 to 8.
        dtPoint.dayOfWeek = (byte)((calendar.get(Calendar.DAY_OF_WEEK)) + 1);    //转换成AM的星期
        dtPoint.day = (byte)(calendar.get(Calendar.DATE));
        dtPoint.hour = (byte)(calendar.get(Calendar.HOUR_OF_DAY));
        dtPoint.minute = (byte)calendar.get(Calendar.MINUTE);
        dtPoint.second = (byte)calendar.get(Calendar.SECOND);

        ByteBuffer btBuf = ByteBuffer.allocate(8);
        btBuf.position(0); //PUT DATA
        // The byte order must be set before putShort, or the year would be written big-endian.
        btBuf.order(ByteOrder.LITTLE_ENDIAN);
        btBuf.putShort((short)dtPoint.year);
        btBuf.position(2);
        btBuf.put((byte)dtPoint.month);
        btBuf.position(3);
        btBuf.put((byte)dtPoint.day);
        btBuf.position(4);
        btBuf.put((byte)dtPoint.dayOfWeek);
        btBuf.position(5);
        btBuf.put((byte)dtPoint.hour);
        btBuf.position(6);
        btBuf.put((byte)dtPoint.minute);
        btBuf.position(7);
        btBuf.put((byte)dtPoint.second);
        // Rewound so a caller's put(btBuf) copies all 8 bytes.
        btBuf.position(0);

        System.out.println("seektime 1:"+dtPoint.year+"-"+dtPoint.month+"-"+dtPoint.day+": "+dtPoint.hour+": "+dtPoint.minute+": "+dtPoint.second);
        System.out.println("seektime 2:"+calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH) + 1)+"-"+(calendar.get(Calendar.DAY_OF_WEEK) + 1)
                +": "+calendar.get(Calendar.HOUR_OF_DAY)+": "+calendar.get(Calendar.MINUTE)+": "+calendar.get(Calendar.SECOND));
        return btBuf;
    }

    private void updateBatteryUi(int msgWhat, int powerAble, int power, int workday, int wifi,  int isCharge) {
        System.out.println("HY_GET_BATTERY_RESP type: " + msgWhat + ",power_able: " + powerAble + " , power:" + power +",workday: " + workday + ",wifi: " + wifi + ",isCharge:" + isCharge);
        // Non-positive wifi values leave the text unchanged, but they are still stored in lastWifi
        // below.
        if(wifi > 0 && wifi !=  lastWifi) {
            this.statusText.setText(wifi + "%");
            this.bottomWifiText.setText(wifi + "%");
        }
        // 是否可以充电
        if(powerAble == 1) {
            // Runs only on the transition from not chargeable to chargeable, not on every report.
            if (lastPowerAble == 0) {
                powerStatusIcon.setVisibility(View.GONE);
                bottomChargeIcon.setVisibility(View.VISIBLE);
                batteryDaysText.setText(getString(R.string.battery_charging));
                batteryPercentText.setText(getString(R.string.battery_charging));
                System.out.println("HY_GET_BATTERY_RESP　SetWifi_Power 充电中: ");
            }
            //正在充电中power为当前充电电量
            if(isCharge == 1) {
                // While charging, the icon bands stop at power_4 for 60..100. Values outside
                // 0..100 leave the icon unchanged.
                if (power != lastPower) {
                    if (power >= 0 && power < 20) {
                        powerIcon.setBackgroundResource(R.drawable.power_1);
                        bottomPowerIcon.setBackgroundResource(R.drawable.power_1);
                    } else if (power >= 20 && power < 40) {
                        powerIcon.setBackgroundResource(R.drawable.power_2);
                        bottomPowerIcon.setBackgroundResource(R.drawable.power_2);
                    } else if (power >= 40 && power < 60) {
                        powerIcon.setBackgroundResource(R.drawable.power_3);
                        bottomPowerIcon.setBackgroundResource(R.drawable.power_3);
                    } else if (power >= 60 && power <= 100) {
                        powerIcon.setBackgroundResource(R.drawable.power_4);
                        bottomPowerIcon.setBackgroundResource(R.drawable.power_4);
                    }
                }
            }else{
                if(power == 100){//不在充电中 power为100代表当前充电已满
                    powerIcon.setBackgroundResource(R.drawable.power_5);
                    bottomPowerIcon.setBackgroundResource(R.drawable.power_5);
                }
            }
        }else{
            // On leaving charge mode, the texts are rewritten here because the power value may
            // equal lastPower, which would skip the block below.
            if (lastPowerAble == 1) {
                powerStatusIcon.setVisibility(View.GONE);
                bottomChargeIcon.setVisibility(View.GONE);
                batteryDaysText.setText(workday + getString(R.string.battery_day));
                batteryPercentText.setText(power + "%");
                if (power >= 80 && power <= 100) {
                    powerIcon.setBackgroundResource(R.drawable.power_5);
                    bottomPowerIcon.setBackgroundResource(R.drawable.power_5);
                }
                System.out.println("HY_GET_BATTERY_RESP　SetWifi_Power 没有充电中　power: " + power +",m_power: " + lastPower);
            }
            if (power != lastPower) {
                if (power >= 0 && power < 20) {
                    powerIcon.setBackgroundResource(R.drawable.power_1);
                    bottomPowerIcon.setBackgroundResource(R.drawable.power_1);
                } else if (power >= 20 && power < 40) {
                    powerIcon.setBackgroundResource(R.drawable.power_2);
                    bottomPowerIcon.setBackgroundResource(R.drawable.power_2);
                } else if (power >= 40 && power < 60) {
                    powerIcon.setBackgroundResource(R.drawable.power_3);
                    bottomPowerIcon.setBackgroundResource(R.drawable.power_3);
                } else if (power >= 60 && power < 80) {
                    powerIcon.setBackgroundResource(R.drawable.power_4);
                    bottomPowerIcon.setBackgroundResource(R.drawable.power_4);
                } else if (power >= 80 && power <= 100) {
                    powerIcon.setBackgroundResource(R.drawable.power_5);
                    bottomPowerIcon.setBackgroundResource(R.drawable.power_5);
                }
                batteryDaysText.setText(workday + getString(R.string.battery_day));
                batteryPercentText.setText(power + "%");
            }
        }
        // Stored last so every comparison above sees the previous report.
        lastPower = power;
        lastPowerAble = powerAble;
        lastWifi = wifi;
    }

    @Override
    public void onTimeSelected(String time) {
        System.out.println("tftf timeChangeOver time: "+time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = year + "-" + month + "-" + day + " " + time;
        Date date = null;
        try {
            date = sdf.parse(format);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Seconds since midnight, e.g. "01:02:03" gives 3723.
        seekToTime(date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds(), false);

        long seekToTime = date.getHours()*60*60+date.getMinutes()*60+date.getSeconds()*1000;
        Message msg=uiHandler.obtainMessage();
        msg.obj = seekToTime;
        msg.what = 0x65;
        uiHandler.sendMessage(msg);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears the flag set by onScrolled two seconds after a selection.
                timelineScrolling = false;
            }
        }, 2000);

    }

    @Override
    public void onScrolled() {
        timelineScrolling = true;
    }

    @Override
    public void onModeChanged(int mode) {
        // The reported mode is ignored; every change sets playMode to 0.
        playMode = 0;
    }

    public void seekPlayback(Calendar calendar) {
        ByteBuffer btBuf = buildSeekTimeBuffer(calendar);

        System.out.println("PlayBackSeekTime1:");

        // Seeks only with a camera present and while no download popup is showing.
        if (mCamera != null &&
                (cutDownPopup == null || (cutDownPopup != null && !cutDownPopup.isShowing()))) {
            System.out.println("PlayBackSeekTime2:");
            playState = 3;
            // Payload of 16 bytes: byte 0 is 0, byte 4 is 6, and bytes 8-15 hold the 8-byte time
            // from buildSeekTimeBuffer.
            ByteBuffer byteBuffer = ByteBuffer.allocate(16);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put((byte) 0);
            byteBuffer.position(4);
            byteBuffer.put((byte) 6);
            byteBuffer.position(8);
            byteBuffer.put(btBuf);
            byteBuffer.position(0);
            CMD_Head cmdHead = new CMD_Head(currentDeviceId, new Normal_CMD(0x1012, byteBuffer));
            ipCamManager.sendIOCmd(cmdHead);
            // The screen is cleared before message 0x67 is posted, so that message is handled
            // after the clear.
            cameraView.ClearScreen(true, playMode);
            Message msg = uiHandler.obtainMessage();
            msg.what = 0x67;
            uiHandler.sendMessage(msg);
            isSeeking = true;

            timelineView.onSeek();
        }
    }

    public void searchRecords(long time1, long time2, char type, int extra) {
        System.out.println("tftf 搜索 startTime: " + time1 + ", stopTime: " + time2 + ",mCamera: " + mCamera);
        if (mCamera != null) {
            if(alarmRecordList != null){
                System.out.println("tftf mPlayData != null");
                alarmRecordList.clear();
            }
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            calendar1.setTimeInMillis(time1);
            calendar2.setTimeInMillis(time2);

            // Seconds are forced to 0, so the search range has minute granularity.
            byte[] dtTime1 = ProtocolConstants.DateTime.build(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH) + 1, calendar1.get(Calendar.DATE), calendar1.get(Calendar.DAY_OF_WEEK), calendar1.get(Calendar.HOUR_OF_DAY), calendar1.get(Calendar.MINUTE), 0);
            byte[] dtTime2 = ProtocolConstants.DateTime.build(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH) + 1, calendar2.get(Calendar.DATE), calendar2.get(Calendar.DAY_OF_WEEK), calendar2.get(Calendar.HOUR_OF_DAY), calendar2.get(Calendar.MINUTE), 0);
            // Payload of 24 bytes: the start time at offset 4 and the end time at offset 12. The
            // type bytes follow wherever the position is left after dtTime2; with an 8-byte time
            // that is offset 20, leaving 4 bytes for them.
            ByteBuffer byteBuffer = ByteBuffer.allocate(24);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.position(4);
            byteBuffer.put(dtTime1);
            byteBuffer.position(12);
            byteBuffer.put(dtTime2);
            byteBuffer.put(charToBytes(type));
            byteBuffer.position(0);
            CMD_Head cmdHead = new CMD_Head(currentDeviceId, new Normal_CMD(0xe013, byteBuffer));
            ipCamManager.sendIOCmd(cmdHead);
            // Counts search requests sent, not responses received.
            searchCount++;
            mIsDateSet = true;
            if(alarmPlay) {
                timelineView.clearRecords();
                timelineView.setRecordList(0.0F);
            }
        }
    }



    private void requestRecordList(String deviceId, String date, char type) {
        String CommandJson = "{\n" +
                "\"schema\": 1,\n" +
                "\"check_sub_file\": 1,\n" +
                "\"file_type\": 1,\n" +
                "\"umid_id\": \"CAMDEV-00000001-AAAAA\",\n" +
                "\"channel\": 0,\n" +
                "\"start_time\": \"2020-08-24 00:00:00\",\n" +
                "\"end_time\": \"2020-08-24 23:59:59\",\n" +
                "}\n";
        AccountHelper.queryOssFileByType(this.getApplicationContext(), 20003, CommandJson, uiHandler);
        mIsDateSet = true;
        if(alarmPlay) {
            timelineView.clearRecords();
            timelineView.setRecordList(0.0F);
        }
    }

    public void searchMonthEvent(int year, int month) {
        System.out.println("searchMonthEvent 1111 int year,int month :" + year + ",month:" + month);
        // Handles only a single step out of range, so callers pass months 0..13, e.g. (Y, 0)
        // becomes (Y-1, 12).
        if (month == 0) {
            month = 12;
            year--;
        } else if (month == 13) {
            month = 1;
            year++;
        }

        System.out.println("searchMonthEvent 2222222 int year,int month :" + year + ",month:" + month);

        // Day and time are zeroed so that only year and month are significant.
        byte[] bArr = ProtocolConstants.DateTime.build(year, month, 0, 0, 0, 0, 0);
        ByteBuffer allocate = ByteBuffer.allocate(16);
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        allocate.put((byte) 0);
        allocate.position(4);
        allocate.put(bArr);
        allocate.position(12);
        // Byte 12 is set to 0xFF.
        allocate.put((byte) -1);
        allocate.position(0);
        ipCamManager.sendIOCmd(new CMD_Head(currentDeviceId, new Normal_CMD(57365, allocate)));
        // Each call posts playbackRunnable again 20 seconds later; earlier posts are not removed
        // here.
        uiHandler.postDelayed(playbackRunnable, 20000L);
    }
}
