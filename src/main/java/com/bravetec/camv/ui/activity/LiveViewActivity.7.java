package com.bravetec.camv.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ixrelor.application.MyApplication;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.adapter.PresetAdapter;
import com.bravetec.camv.adapter.bean.PresetItem;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.event.EventDispatcher;
import com.bravetec.camv.model.DownloadItem;
import com.bravetec.camv.tunlview.TunlView;
import com.bravetec.camv.ui.news.NewsActivity;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.view.TimerShaft;
import java.io.File;
import java.io.PrintStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class LiveViewActivity extends BaseActivity_E implements TimerShaft.TimerShaftListener,
        EventDispatcher.DeviceEventListener, View.OnTouchListener {
    public static List<DownloadItem> playData = Collections.synchronizedList(new ArrayList<DownloadItem>());
    public static List<DownloadItem> alarmRecordList = Collections.synchronizedList(new ArrayList<DownloadItem>());
    private static long cutStartTime = 0L;
    private LinearLayout toolbarLayout;
    private TextView recordingTip;
    private ElapsedTimeThread recordThread;
    private int cameraIdType;
    private TunlView timelineView;
    private String devUid;
    private int settingValue;
    private String productType;
    private int settingExtra;
    private int layoutMode;
    private RelativeLayout buttonLayout;
    private RelativeLayout presetLayout;
    private int itemCount;
    private ImageView previewImage;
    private TextView infoText;
    private Button playbackSoundButton;
    private long lastUpdateTime;
    private long endTime;
    private LinearLayout extraLayout;
    private int selectedIndex;
    private int switchLevel;
    private PresetAdapter presetAdapter;
    private LinearLayout recStateLayout;
    private ProgressBar loadingBar;
    private IpCamManager ipCamManager = null;
    private OpenGLCameraView cameraView = null;
    private ProgressBar bufferBar = null;
    private Base_P2P_Api p2pApi = null;
    private boolean speakEnabled = false;
    private int orientation = 0;
    private String devPassword = "";
    private String devNickname = "";
    MyApplication appInstance = new MyApplication();
    private boolean isSpeaking = false;
    private boolean isRecording = false;
    private boolean settingOn = false;
    private boolean switchOn = false;
    private boolean pirEnabled = false;
    private int pirMode = 0;
    private int pirLevel = 1;
    private boolean saveAsThumbnail = false;
    private int playMode = 0;
    private String snapshotFileName = null;
    private String currentDateString = TimeUtils.getCurrentDate();
    private TextView dateLabel = null;
    private boolean recordOn = false;
    private boolean autoReconnect = true;
    private int switchDuration = 15;
    private boolean pendingUpdate = false;
    protected boolean clipDownloadStarted = false;
    private int settingChannel = 0;
    private int settingState = 0;
    private boolean cutting = false;
    List<PresetItem> fileItems = new ArrayList<>();
    private ArrayList<String> fileList = new ArrayList<>();
    private GridView presetGrid = null;
    private boolean paused = false;
    private boolean presetEditMode = false;
    @SuppressLint("HandlerLeak")
    private Handler uiHandler;
    private Handler recordHandler;
    private Runnable recordRunnable;

    /**
     * Handles a click on the mode menu; mode 0 is the live view, any other mode is playback.
     */
    private void onModeItemClick(int position) {
        System.out.println("MyGridOnItemClick mMode:" + playMode);
        int mode = playMode;
        // In live mode position 0 takes a snapshot, 1 toggles talk, 2 toggles local recording, 3
        // runs a product-specific action and 4 is the MiniCam switch. Playback mode (below) uses 0
        // for snapshot, 1 to leave playback, 2 and MiniCam's 4 to cut a clip, and 3 to open
        // NewsActivity.
        if (mode == 0) {
            if (position != 0) {
                if (position != 1) {
                    if (position != 2) {
                        if (position != 3) {
                            if (position == 4) {
                                if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam))) {
                                    // The toggle flips switchOn first, so the command carries the
                                    // new state: 1 when it was off before the click, 0 when it was
                                    // on.
                                    int enable = (switchOn ^= true) ? 1 : 0;
                                    // Layout: byte 0 enable, byte 1 switchLevel, bytes 2-3 left
                                    // zero, bytes 4-7 switchDuration as a little-endian int. With
                                    // the default switchDuration of 15 those four bytes are 0F 00
                                    // 00 00.
                                    ByteBuffer buffer = ByteBuffer.allocate(8);
                                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                                    buffer.put((byte) enable);
                                    ((Buffer) buffer).position(1);
                                    buffer.put((byte) switchLevel);
                                    ((Buffer) buffer).position(4);
                                    buffer.putInt(switchDuration);
                                    ((Buffer) buffer).position(0);
                                    CMD_Head head = new CMD_Head(devUid, new Normal_CMD(57375, buffer));
                                    IpCamManager.getInstance().sendIOCmd(head);
                                    updateModeMenu(playMode);
                                } else {
                                    // Only MiniCam sends anything for position 4 in live mode;
                                    // every other product type changes no state here.
                                    productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam));
                                }
                            }
                        } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam))) {
                            // settingState mirrors the new settingOn value as 1 or 0, and the two
                            // ints go at offsets 4 and 8 of the 12-byte buffer.
                            if (settingOn ^= true) {
                                settingState = 1;
                            } else {
                                settingState = 0;
                            }
                            ByteBuffer buffer = ByteBuffer.allocate(12);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            buffer.putChar((char) settingChannel);
                            ((Buffer) buffer).position(1);
                            buffer.putChar((char) settingState);
                            ((Buffer) buffer).position(4);
                            buffer.putInt(settingValue);
                            ((Buffer) buffer).position(8);
                            buffer.putInt(settingExtra);
                            ((Buffer) buffer).position(0);
                            CMD_Head head = new CMD_Head(devUid, new Normal_CMD(4118, buffer));
                            IpCamManager.getInstance().sendIOCmd(head);
                            updateModeMenu(playMode);
                        } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam))) {
                            // PIR is toggled by computing the opposite of pirEnabled and storing
                            // it back before sending, so the field and the sent byte always agree.
                            int open = !pirEnabled ? 1 : 0;
                            pirEnabled = open != 0;
                            System.out.println("tftf PIR bopen:" + open);
                            // Layout: byte 0 pirMode, byte 1 the new on/off value, byte 2
                            // pirLevel, bytes 3-7 zero.
                            ByteBuffer buffer = ByteBuffer.allocate(8);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            ((Buffer) buffer).position(0);
                            buffer.put((byte) pirMode);
                            ((Buffer) buffer).position(1);
                            buffer.put((byte) open);
                            ((Buffer) buffer).position(2);
                            buffer.put((byte) pirLevel);
                            ((Buffer) buffer).position(0);
                            CMD_Head head = new CMD_Head(devUid, new Normal_CMD(57397, buffer));
                            IpCamManager.getInstance().sendIOCmd(head);
                        } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam))) {
                            // For PtzCam, position 3 swaps the button bar for the preset grid and
                            // reloads the presets before the adapter is attached. A new click
                            // listener replaces the old one on every press.
                            buttonLayout.setVisibility(View.GONE);
                            presetLayout.setVisibility(View.VISIBLE);
                            loadPresets();
                            presetGrid.setAdapter(presetAdapter);
                            presetAdapter.setOnItemClickListener(new PresetAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(PresetItem item, int itemPosition) {
                                    // Outside edit mode a tap moves the camera to the stored
                                    // preset. In edit mode the same tap only toggles the item's
                                    // selection.
                                    if (!LiveViewActivity.this.presetEditMode) {
                                        // the preset file name carries the pan and tilt position: <name>_<x>_<y>.jpg
                                        String presetPath = item.path;
                                        System.out.println("tf presetPath:" + presetPath);
                                        // For "p_120_45.jpg" the parts are p, 120 and 45, so x is
                                        // 120 and y is 45. Fewer than three parts throws
                                        // IndexOutOfBoundsException. A field that is not a number,
                                        // or lies outside the short range, throws
                                        // NumberFormatException.
                                        String[] parts = presetPath.replaceAll(".jpg", "").split("_");
                                        List<String> list = new ArrayList<>();
                                        for (int i = 0; i < parts.length; i++) {
                                            list.add(parts[i]);
                                        }
                                        short x = Short.parseShort(list.get(1));
                                        short y = Short.parseShort(list.get(2));
                                        System.out.println("tf presetPath:" + presetPath + ",X: " + (int) x + ",Y: "
                                                + (int) y);
                                        // Four bytes: x at offsets 0-1 and y at 2-3, both
                                        // little-endian shorts.
                                        ByteBuffer buffer = ByteBuffer.allocate(4);
                                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                                        buffer.putShort(x);
                                        ((Buffer) buffer).position(2);
                                        buffer.putShort(y);
                                        ((Buffer) buffer).position(0);
                                        CMD_Head head = new CMD_Head(LiveViewActivity.this.devUid,
                                                new Normal_CMD(61451, buffer));
                                        IpCamManager.getInstance().sendIOCmd(head);
                                    } else if (item != null && LiveViewActivity.this.fileItems.get(itemPosition).type != 0) {
                                        // Positions are stored as strings, so remove takes the
                                        // object overload and deletes the matching entry rather
                                        // than the element at that index.
                                        if (LiveViewActivity.this.fileList.contains("" + itemPosition)) {
                                            LiveViewActivity.this.fileList.remove("" + itemPosition);
                                        } else {
                                            LiveViewActivity.this.fileList.add("" + itemPosition);
                                        }
                                        LiveViewActivity.this.presetAdapter.toggleSelection("" + itemPosition);
                                    }
                                }
                            });
                        }
                    } else {
                        // recordOn is flipped first, so true here means this click starts a
                        // recording and false means it stops one.
                        if (recordOn ^= true) {
                            String basePath = AppConstants.appDir + "/Sample/Local";
                            File baseDir = new File(basePath);
                            Calendar now = Calendar.getInstance();
                            File deviceDir = new File(baseDir.getAbsolutePath() + "/" + devUid);
                            // Calendar months start at 0, hence the +1. Month and day are
                            // zero-padded to two digits, while %4d pads the year with spaces, not
                            // zeros.
                            String day = String.format("%4d%02d%02d", Integer.valueOf(now.get(Calendar.YEAR)),
                                    Integer.valueOf(now.get(Calendar.MONTH) + 1),
                                    Integer.valueOf(now.get(Calendar.DAY_OF_MONTH)));
                            File dayDir = new File(deviceDir.getAbsolutePath() + "/" + day);
                            // mkdir creates a single level, so base, device and day folders must
                            // be made in this order. Sample must already exist under appDir or
                            // none of them is created. A false return from mkdir is not checked,
                            // and a SecurityException is ignored.
                            if (!baseDir.exists()) {
                                try {
                                    baseDir.mkdir();
                                } catch (SecurityException e) {}
                            }
                            if (!deviceDir.exists()) {
                                try {
                                    deviceDir.mkdir();
                                } catch (SecurityException e) {}
                            }
                            if (!dayDir.exists()) {
                                try {
                                    dayDir.mkdir();
                                } catch (SecurityException e) {}
                            }
                            String recordPath = dayDir.getAbsoluteFile() + "/";
                            System.out.println("gh 22 snapFile:" + recordPath);
                            // isRecording takes startRec's own result, so it stays false if the
                            // start is refused even though recordOn is now true.
                            isRecording = ipCamManager.startRec(devUid, recordPath);
                            recordHandler.sendEmptyMessage(0);
                        } else {
                            isRecording = false;
                            ipCamManager.stopRecNow(devUid);
                            recordingTip.setText(getText(R.string.live_record_end));
                            recordingTip.setVisibility(View.VISIBLE);
                            recStateLayout.setVisibility(View.GONE);
                            toolbarLayout.setVisibility(View.GONE);
                            // Read into a local once, so the null check and halt act on the same
                            // thread object.
                            ElapsedTimeThread thread = recordThread;
                            if (thread != null) {
                                thread.halt();
                            }
                            hideRecordTimer();
                            // recordRunnable runs on uiHandler 2000 ms after the stop, while the
                            // "record end" tip set above stays visible.
                            uiHandler.postDelayed(recordRunnable, 2000L);
                        }
                        updateModeMenu(playMode);
                    }
                } else {
                    // speakEnabled is flipped and the new value is sent. isSpeaking is then read
                    // back from the manager, so it reflects the manager's state, not the request.
                    boolean speakOn = speakEnabled ^= true;
                    ipCamManager.speak(devUid, speakOn);
                    isSpeaking = ipCamManager.IsSpeak(devUid);
                    updateModeMenu(playMode);
                }
            } else {
                paused = false;
                try {
                    // Any failure while releasing the SDK helper is ignored, so the snapshot is
                    // still taken.
                    appInstance.getSdkHelper().release();
                } catch (Exception e) {}
                // saveAsThumbnail only picks the base folder. The device and day folders below it
                // are built the same way in both cases.
                String basePath = !saveAsThumbnail ? AppConstants.appDir + "/Sample/Local"
                        : AppConstants.appDir + "/Sample/Thumbnail";
                File baseDir = new File(basePath);
                Calendar now = Calendar.getInstance();
                File deviceDir = new File(baseDir.getAbsolutePath() + "/" + devUid);
                String day = String.format("%4d%02d%02d", Integer.valueOf(now.get(Calendar.YEAR)),
                        Integer.valueOf(now.get(Calendar.MONTH) + 1), Integer.valueOf(now.get(Calendar.DAY_OF_MONTH)));
                File dayDir = new File(deviceDir.getAbsolutePath() + "/" + day);
                if (!baseDir.exists()) {
                    try {
                        baseDir.mkdir();
                    } catch (SecurityException e) {}
                }
                if (!deviceDir.exists()) {
                    try {
                        deviceDir.mkdir();
                    } catch (SecurityException e) {}
                }
                if (!dayDir.exists()) {
                    try {
                        dayDir.mkdir();
                    } catch (SecurityException e) {}
                }
                // Final name: <day folder>/Loacl_<timestamp>.jpg.
                snapshotFileName = dayDir.getAbsoluteFile() + "/Loacl_" + getTimestampString();
                snapshotFileName = snapshotFileName + ".jpg";
                System.out.println("gh://sanp snapFileName2.0 : " + snapshotFileName);
                cameraView.takeSnapshot(IpCamManager.getInstance().getP2pApi(devUid), snapshotFileName);
            }
        } else if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position != 3) {
                        if (position == 4 && productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam))) {
                            // First press stores the timeline position in cutStartTime. The second
                            // press builds the clip. cutStartTime is static, so a pending cut
                            // start is kept across instances of this activity.
                            cutting ^= true;
                            updateModeMenu(playMode);
                            if (cutting) {
                                cutStartTime = timelineView.getCurrentCalendar().getTimeInMillis();
                            } else {
                                Calendar.getInstance();
                                long timeInMillis = timelineView.getCurrentCalendar().getTimeInMillis();
                                System.out.println("CutloadTime_start: " + cutStartTime + ",time: " + timeInMillis);
                                long start = cutStartTime;
                                DownloadItem clip;
                                // The two marks may be pressed in either order; the clip always
                                // runs from the earlier to the later one. Example: marks at 10,000
                                // ms and 4,500 ms give a clip from 4,500 to 10,000 with duration 5
                                // (whole seconds, truncated).
                                if (start > timeInMillis) {
                                    int duration = (int) ((start - timeInMillis) / 1000L);
                                    clip = new DownloadItem(0, timeInMillis, start, duration);
                                } else {
                                    int duration = (int) ((timeInMillis - start) / 1000L);
                                    clip = new DownloadItem(0, start, timeInMillis, duration);
                                }
                                // alarmRecordList always ends up holding this one clip, even when
                                // both marks are equal and no window opens.
                                alarmRecordList.clear();
                                alarmRecordList.add(clip);
                                if (cutStartTime != timeInMillis) {
                                    openClipDownloadWindow();
                                } else {
                                    Toast.makeText(this, R.string.Unable_to_edit, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("dev_uid", devUid);
                        bundle.putString("dev_pwd", devPassword);
                        bundle.putString("dev_nickname", devNickname);
                        bundle.putString("productType", productType);
                        bundle.putInt("idType", cameraIdType);
                        bundle.putBoolean("alarmBar", false);
                        bundle.putString("alarmTime", "");
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(this, NewsActivity.class);
                        startActivityForResult(intent, 22);
                    }
                } else {
                    cutting ^= true;
                    updateModeMenu(mode);
                    System.out.println("gh://sanp snapFileName2 : " + snapshotFileName);
                    if (cutting) {
                        cutStartTime = timelineView.getCurrentCalendar().getTimeInMillis();
                    } else {
                        Calendar startCalendar = Calendar.getInstance();
                        Calendar.getInstance();
                        Calendar endCalendar = timelineView.getCurrentCalendar();
                        long startTime = endCalendar.getTimeInMillis();
                        alarmRecordList.clear();
                        // After this block startTime <= stopTime, whichever mark came first.
                        long cutStart = cutStartTime;
                        long stopTime;
                        if (cutStart > startTime) {
                            stopTime = cutStart;
                        } else {
                            stopTime = startTime;
                            startTime = cutStart;
                        }
                        startCalendar.setTimeInMillis(startTime);
                        endCalendar.setTimeInMillis(stopTime);
                        System.out.println("setDownloadPos xx adper1 time_s: " + startTime + ",calendar_s: "
                                + startCalendar.getTimeInMillis() + "time_e: " + stopTime + ",calendar_e: "
                                + endCalendar.getTimeInMillis());
                        System.out.println("setDownloadPos xx adper2 time_s: " + startCalendar.get(Calendar.YEAR) + "-"
                                + (startCalendar.get(Calendar.MONTH) + 1) + "-" + startCalendar.get(Calendar.DAY_OF_MONTH)
                                + " " + startCalendar.get(Calendar.HOUR_OF_DAY) + ":"
                                + startCalendar.get(Calendar.MINUTE) + ":" + startCalendar.get(Calendar.SECOND)
                                + "time_e: " + endCalendar.get(Calendar.YEAR) + "-"
                                + (endCalendar.get(Calendar.MONTH) + 1) + "-" + endCalendar.get(Calendar.DAY_OF_MONTH)
                                + " " + endCalendar.get(Calendar.HOUR_OF_DAY) + ":"
                                + endCalendar.get(Calendar.MINUTE) + ":" + endCalendar.get(Calendar.SECOND));
                        // collect the parts of the recorded segments that fall inside the cut range
                        for (int i = 0; i < playData.size(); i++) {
                            long itemStart = playData.get(i).timeInfo.getStartMillis();
                            long itemEnd = playData.get(i).timeInfo.getStartMillis() + playData.get(i).duration * 1000;
                            Calendar itemStartCalendar = Calendar.getInstance();
                            Calendar itemEndCalendar = Calendar.getInstance();
                            itemStartCalendar.setTimeInMillis(itemStart);
                            itemEndCalendar.setTimeInMillis(itemEnd);
                            System.out.println("setDownloadPos xx adper3 calendar_tmp_s: "
                                    + itemStartCalendar.get(Calendar.YEAR) + "-"
                                    + (itemStartCalendar.get(Calendar.MONTH) + 1) + "-"
                                    + itemStartCalendar.get(Calendar.DAY_OF_MONTH) + " "
                                    + itemStartCalendar.get(Calendar.HOUR_OF_DAY) + ":"
                                    + itemStartCalendar.get(Calendar.MINUTE) + ":"
                                    + itemStartCalendar.get(Calendar.SECOND) + "calendar_tmp_e: "
                                    + itemEndCalendar.get(Calendar.YEAR) + "-"
                                    + (itemEndCalendar.get(Calendar.MONTH) + 1) + "-"
                                    + itemEndCalendar.get(Calendar.DAY_OF_MONTH) + " "
                                    + itemEndCalendar.get(Calendar.HOUR_OF_DAY) + ":"
                                    + itemEndCalendar.get(Calendar.MINUTE) + ":"
                                    + itemEndCalendar.get(Calendar.SECOND));
                            System.out.println("setDownloadPos xx adper4 ,mPlayData.size(): " + playData.size()
                                    + ",index: " + i + "time_s: " + startTime + "\uff0ctime_e: " + stopTime
                                    + ",time_tmp_s: " + itemStart + ",time_tmp_e: " + itemEnd + ",dur: "
                                    + playData.get(i).duration * 1000);
                            // Example: a segment from 0 to 100,000 ms and a range of 20,000-50,000
                            // give a clip of 20,000-50,000 with duration 30. A range of one second
                            // or less is dropped.
                            if (itemStart <= startTime && playData.get(i).duration * 1000 + itemStart >= stopTime) {
                                int duration = (int) (stopTime - startTime) / 1000;
                                DownloadItem clip = new DownloadItem(0, startTime, stopTime, duration);
                                System.out.println("setDownloadPos xx adper5 time_s: " + startTime
                                        + "\uff0ctime_e: " + stopTime + ",dur: " + duration);
                                if (duration > 1) {
                                    alarmRecordList.add(clip);
                                }
                            } else if (itemStart >= startTime && itemEnd >= startTime && itemEnd <= stopTime) {
                                // Example: with a range of 0-60,000 and a segment of
                                // 10,000-40,000, the clip is the whole segment with duration 30 -
                                // 1 = 29.
                                DownloadItem clip = new DownloadItem(0, itemStart, itemEnd,
                                        (int) (itemEnd - itemStart) / 1000 - 1);
                                PrintStream out = System.out;
                                long elapsed = itemEnd - startTime;
                                out.println("setDownloadPos xx adper6 time_tmp_s: " + itemStart + "\uff0ctime_tmp_e: "
                                        + itemEnd + ",dur: " + (int) (elapsed - 1000L) / 1000);
                                // The keep test measures from the current startTime to the segment
                                // end, not the clip's own length.
                                if ((int) elapsed / 1000 > 1) {
                                    System.out.println("setDownloadPos xx adper7 time_tmp_s: " + itemStart
                                            + "\uff0ctime_tmp_e: " + itemEnd + ",dur: "
                                            + (int) (itemEnd - itemEnd - 1000L) / 1000);
                                    alarmRecordList.add(clip);
                                }
                                // startTime moves to this segment's end, so later segments count
                                // only if they start at or after it.
                                startTime = itemEnd;
                            }
                        }
                        System.out.println("setDownloadPos openClipDownloadWindow size: " + alarmRecordList.size());
                        // The command is sent and the window opened only when at least one clip
                        // was collected. Layout: byte 0 is 0, byte 4 is 1, byte 8 is 0, and
                        // everything else in the 16 bytes is zero.
                        if (alarmRecordList.size() > 0) {
                            ByteBuffer buffer = ByteBuffer.allocate(16);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            buffer.put((byte) 0);
                            ((Buffer) buffer).position(4);
                            buffer.put((byte) 1);
                            ((Buffer) buffer).position(8);
                            buffer.put((byte) 0);
                            ((Buffer) buffer).position(0);
                            CMD_Head head = new CMD_Head(devUid, new Normal_CMD(4114, buffer));
                            ipCamManager.sendIOCmd(head);
                            openClipDownloadWindow();
                            // Set only after the window has been opened for a non-empty clip list.
                            clipDownloadStarted = true;
                        } else {
                            Toast.makeText(this, R.string.Unable_to_edit, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                exitPlayback();
            }
        } else {
            // The playback-mode snapshot does the same as the live-mode one, including releasing
            // the SDK helper and choosing the folder by saveAsThumbnail.
            paused = false;
            try {
                appInstance.getSdkHelper().release();
            } catch (Exception e) {}
            String basePath = !saveAsThumbnail ? AppConstants.appDir + "/Sample/Local"
                    : AppConstants.appDir + "/Sample/Thumbnail";
            File baseDir = new File(basePath);
            Calendar now = Calendar.getInstance();
            File deviceDir = new File(baseDir.getAbsolutePath() + "/" + devUid);
            String day = String.format("%4d%02d%02d", Integer.valueOf(now.get(Calendar.YEAR)),
                    Integer.valueOf(now.get(Calendar.MONTH) + 1), Integer.valueOf(now.get(Calendar.DAY_OF_MONTH)));
            File dayDir = new File(deviceDir.getAbsolutePath() + "/" + day);
            if (!baseDir.exists()) {
                try {
                    baseDir.mkdir();
                } catch (SecurityException e) {}
            }
            if (!deviceDir.exists()) {
                try {
                    deviceDir.mkdir();
                } catch (SecurityException e) {}
            }
            if (!dayDir.exists()) {
                try {
                    dayDir.mkdir();
                } catch (SecurityException e) {}
            }
            snapshotFileName = dayDir.getAbsoluteFile() + "/Loacl_" + getTimestampString();
            snapshotFileName = snapshotFileName + ".jpg";
            System.out.println("gh://sanp snapFileName2 : " + snapshotFileName);
            cameraView.takeSnapshot(IpCamManager.getInstance().getP2pApi(devUid), snapshotFileName);
        }
    }
}
