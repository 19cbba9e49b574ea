package com.bravetec.camv.ui.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.bean.DownloadItem;
import com.bravetec.camv.bean.RecordFile;
import com.bravetec.camv.callback.ConfigCallbacks;
import com.bravetec.camv.preset.model.PresetItem;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.view.TimerShaft;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class LiveViewActivity extends BaseActivity_E implements TimerShaft.OnTimeChangeListener, ConfigCallbacks.DeviceEventListener, View.OnTouchListener {
    public static final int DEFAULT_SPAN = 5;
    protected boolean isDownloading = false;
    private ImageView secondaryIcon;
    private IpCamManager ipCamManager = null;
    private OpenGLCameraView cameraView = null;
    private String deviceUid;
    private int connState;
    private Button snapshotButton;
    private String devAddress = "";
    private int channelId;
    private boolean isRecording = false;
    private int playMode = 0;
    private ImageView primaryIcon;
    private TextView recordingText;
    private Button recordButton;
    private LinearLayout bottomLayout;
    private int currentFileIndex = 0;
    private boolean fileChanged = false;
    private int mediaState = 0;
    private String currentDateString = TimeUtils.getCurrentDate();
    private String currentTimeText = "00:00:00";
    private TextView deviceNameText;
    private int seekHour, seekMinute, seekSecond;
    private long lastReadBytes = 0L;
    private boolean isSeeking = false;
    private long lastSeekTime = 0L;
    int selectedYear = -1;
    int selectedMonth = -1;
    private boolean liveStatusEnabled = true;
    private boolean recordStatusEnabled = true;
    private boolean controlsVisible = true;
    private int selectedIndex;
    private long downloadTimestamp = 0L;
    private long lastUpdateTime;
    private Calendar calendarInstance = Calendar.getInstance();
    private LinearLayout controlBar;

    private int day;
    /**
     * These are static, so they are shared by every instance of this activity. alarmRecordList is
     * a synchronized wrapper.
     */
    public static List<RecordFile> playList = new ArrayList<RecordFile>();
    public static List<DownloadItem> alarmRecordList = Collections.synchronizedList(new ArrayList<DownloadItem>());

    List<PresetItem> fileItems = new ArrayList<PresetItem>();
    private ArrayList<String> fileList = new ArrayList<String>();

    private void seekToTime(int currentTime, boolean isUser) {
        System.out.println("tangfang tfsk currentTime: " +currentTime/3600+":"+currentTime/60%60+":"+currentTime%60);
        String msg = "tfsk 当前正在播放的文件是第:" + currentFileIndex + "个";
        if (alarmRecordList != null) {
            setBufferLoading(true);
            cameraView.ClearScreen(true, playMode);

            // This loop only logs. Matching happens in the next loop.
            for (int i = 0; i < alarmRecordList.size(); i++) {
                DownloadItem item = alarmRecordList.get(i);
                System.out.println("tfsk " + i + " , " + item.recordTime.minute+":"+item.recordTime.second+":"+item.recordTime.weekday);
            }
            // The first matching item wins, so the list must be in start order. A time in a gap
            // jumps to the next item's start. A time after every item matches nothing and sends no
            // command, although loading and screen clearing have already started.
            for (int i = 0; i < alarmRecordList.size(); i++) {
                DownloadItem item = alarmRecordList.get(i);
                // Converts the item's start to seconds of the day, weighting the fields minute,
                // second and weekday by 3600, 60 and 1. For example, 1, 2 and 3 give 3723.
                int startTime = item.recordTime.minute * 3600 + item.recordTime.second * 60 + item.recordTime.weekday;
                // The end is exclusive, so a time equal to endTime belongs to the next item, not
                // this one.
                int endTime = startTime + item.duration;
                // playList is read with the same index as alarmRecordList, so it must hold at
                // least as many entries or this throws.
                String tm = "tangfang zg mMediaState: " + mediaState + ", 前一个:" + TimeUtils.formatTime(playList.get(i).getTime());
                if (currentTime >= startTime && currentTime < endTime) {
                    int duration = currentTime - startTime;
                    String msg1 = "tangfang zg 最终选择的文件下标是:" + i + "---偏移量是:" + duration;
                    if (currentFileIndex == i) {
                        //播放的项目没有变化
                        currentFileIndex = i;
                        if (isUser) {
                            fileChanged = true;
                            // Splits seconds of the day into the seek fields. For example, 3723
                            // gives 1, 2 and 3.
                            seekHour = currentTime / 3600;
                            seekMinute = currentTime / 60 % 60;
                            seekSecond = currentTime % 60;
                            if (mediaState != 0) {
                                System.out.println("tangfang zg 3333333333333333333");
                                // The 16-byte little-endian payload has 0 at byte 0, 6 at byte 4
                                // and the raw record time from byte 8. getRaw() must fit the
                                // remaining 8 bytes, or put throws BufferOverflowException. The
                                // position is reset to 0 so the whole buffer is sent.
                                ByteBuffer param = ByteBuffer.allocate(16);
                                param.order(ByteOrder.LITTLE_ENDIAN);
                                param.put((byte) 0);
                                param.position(4);
                                param.put((byte) 6);
                                param.position(8);
                                param.put(item.recordTime.getRaw());
                                param.position(0);
                                CMD_Head cmd = new CMD_Head(deviceUid, new Normal_CMD(4114, param));
                                ipCamManager.sendIOCmd(cmd);
                            } else {
                                System.out.println("tangfang zg 111111111111111111111");
                            }
                        } else {
                            fileChanged = true;
                            seekHour = currentTime / 3600;
                            seekMinute = currentTime / 60 % 60;
                            seekSecond = currentTime % 60;
                            if (mediaState != 0) {
                                ByteBuffer param = ByteBuffer.allocate(16);
                                param.order(ByteOrder.LITTLE_ENDIAN);
                                param.put((byte) 0);
                                param.position(4);
                                param.put((byte) 6);
                                param.position(8);
                                param.put(item.recordTime.getRaw());
                                param.position(0);
                                CMD_Head cmd = new CMD_Head(deviceUid, new Normal_CMD(4114, param));
                                ipCamManager.sendIOCmd(cmd);
                            }
                        }
                        tm = "tangfang zg 发送给嵌入式端命令:偏移量:" + duration + "======选择文件第:" + i + "个, mMediaState: " + mediaState;
                    } else {
                        currentFileIndex = i;
                        fileChanged = true;
                        seekHour = currentTime / 3600;
                        seekMinute = currentTime / 60 % 60;
                        seekSecond = currentTime % 60;
                        // Only a changed file with mediaState 0 sends anything while mediaState is
                        // 0. Then byte 4 carries 7 instead of 6.
                        if (mediaState != 0) {
                            System.out.println("tangfang zg 111111111111111111111");
                            ByteBuffer param = ByteBuffer.allocate(16);
                            param.order(ByteOrder.LITTLE_ENDIAN);
                            param.put((byte) 0);
                            param.position(4);
                            param.put((byte) 6);
                            param.position(8);
                            param.put(item.recordTime.getRaw());
                            param.position(0);
                            CMD_Head cmd = new CMD_Head(deviceUid, new Normal_CMD(4114, param));
                            ipCamManager.sendIOCmd(cmd);
                        } else {
                            System.out.println("tangfang zg 222222222222222");
                            ByteBuffer param = ByteBuffer.allocate(16);
                            param.order(ByteOrder.LITTLE_ENDIAN);
                            param.put((byte) 0);
                            param.position(4);
                            param.put((byte) 7);
                            param.position(8);
                            param.put(item.recordTime.getRaw());
                            param.position(0);
                            CMD_Head cmd = new CMD_Head(deviceUid, new Normal_CMD(4114, param));
                            ipCamManager.sendIOCmd(cmd);
                        }
                        tm = "tangfang zg 发送给嵌入式端命令:偏移量:" + duration + "======选择文件第:" + i + "个";
                    }
                    break;
                } else if (startTime > currentTime) {
                    String msg1 = "tangfang 最终选择的文件下标是:" + i + "---偏移量是:" + 0;
                    fileChanged = true;
                    // In a gap the seek target is the item's own start fields, at offset 0.
                    seekHour = item.recordTime.minute;
                    seekMinute = item.recordTime.second;
                    seekSecond = item.recordTime.weekday;
                    currentFileIndex = i;
                    if (mediaState != 0) {
                        ByteBuffer param = ByteBuffer.allocate(16);
                        param.order(ByteOrder.LITTLE_ENDIAN);
                        param.put((byte) 0);
                        param.position(4);
                        param.put((byte) 6);
                        param.position(8);
                        param.put(item.recordTime.getRaw());
                        param.position(0);
                        CMD_Head cmd = new CMD_Head(deviceUid, new Normal_CMD(4114, param));
                        ipCamManager.sendIOCmd(cmd);
                    }
                    tm = "tangfang 发送给嵌入式端命令:偏移量:" + 0 +"======选择文件第:"+i+"个";
                    break;
                }
            }
        }
    }
    /**
     * When true, fileList holds one index string per fileItems entry ("0", "1", ...). Otherwise it
     * is emptied. setPresetData runs in both cases.
     */
    private void notifyDataChanged(boolean hasRadioAll) {
        System.out.println("tangfang notifyData hasRadioAll = " + hasRadioAll);
        if (hasRadioAll) {
            fileList.clear();
            for (int i = 0; i < fileItems.size(); i++) {
                fileList.add("" + i);
            }
        } else {
            fileList.clear();
        }
        setPresetData();
    }

    /**
     * Expects names laid out as YYYYMMDD, one skipped character, then HHMMSS. A null file returns
     * -1. A shorter or non-numeric name throws.
     */
    private long parseFileStartTime(File file) {
        long startTime = -1;
        if (file != null) {
            System.out.println("files.f.getName():" + file.getName());
            int y = Integer.parseInt(file.getName().substring(0, 4));
            short m = Short.parseShort(file.getName().substring(4, 6));
            short d = Short.parseShort(file.getName().substring(6, 8));
            short h = Short.parseShort(file.getName().substring(9, 11));
            short mm = Short.parseShort(file.getName().substring(11, 13));
            short s = Short.parseShort(file.getName().substring(13, 15));
            // The calendar is not cleared, so the result keeps the milliseconds of the current
            // instant.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, y);
            calendar.set(Calendar.MONTH, m - 1);
            calendar.set(Calendar.DAY_OF_MONTH, d);
            calendar.set(Calendar.HOUR_OF_DAY, h);
            calendar.set(Calendar.MINUTE, mm);
            calendar.set(Calendar.SECOND, s);
            startTime = calendar.getTimeInMillis();
            System.out.println("files.length y:" + y + ",m:" + m + ",d:" + d + ",h:" + h + ",mm:" + mm + ",s:" + s);
        }
        return startTime;
    }

    private boolean isPlaybackActive() {
        return false;
    }

    class LiveStatusThread extends Thread {
        private boolean running = true;
        private int tickCount = 0;

        public LiveStatusThread() {
            // 5 equals Thread.NORM_PRIORITY.
            setPriority(5);
        }

        /**
         * Clears the flag and interrupts, so a thread blocked in sleep wakes at once. The catch
         * then lets the loop see running as false and exit.
         */
        public void cancel() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            System.out.println("+++ Thread_LiveStatus:  id:" + Thread.currentThread().getId());
            while (running) {
                try {
                    // Every third tick, about every 3 s, this sends code 61443 with 4 zero bytes,
                    // and only while recordStatusEnabled is set.
                    if (tickCount % 3 == 0) {
                        ByteBuffer param = ByteBuffer.allocate(4);
                        if (recordStatusEnabled) {
                            param.order(ByteOrder.LITTLE_ENDIAN);
                            CMD_Head cmd = new CMD_Head(deviceUid, new Normal_CMD(61443, param));
                            IpCamManager.getInstance().sendIOCmd(cmd);
                        }
                        if (liveStatusEnabled) {
                        }
                    }
                    tickCount++;
                    DecimalFormat df = new DecimalFormat("0.00");
                    if (playMode == 0) {
                        long readByte = ipCamManager.getP2pApi(deviceUid).getReadVideoByte();
                        if (readByte > lastReadBytes) {
                            Message msg = uiHandler.obtainMessage();
                            // The loop sleeps 1 s, so the byte delta divided by 1024 is roughly KB
                            // per second. For example, 5120 bytes become "5.00".
                            msg.obj = df.format(((readByte - lastReadBytes) / 1024.0f));
                            msg.what = 102;
                            uiHandler.sendMessage(msg);
                        }

                        // This is updated even when the counter did not grow, so a counter that
                        // restarts lower resyncs on the next tick.
                        lastReadBytes = readByte;
                        if (liveStatusEnabled) {
                            Message msg = uiHandler.obtainMessage();
                            ByteBuffer param = ByteBuffer.allocate(24);
                            // The buffer is replaced by a wrapper around the returned array, so
                            // the allocate(24) result is discarded.
                            param = ByteBuffer.wrap(cameraView.GetLiveStatus());
                            param.order(ByteOrder.LITTLE_ENDIAN);
                            msg.obj = param;
                            msg.what = 104;
                            uiHandler.sendMessage(msg);
                        }
                    } else if (isDownloading) {
                        // While downloading, only the timestamp is polled and no UI message is
                        // sent.
                        downloadTimestamp = ipCamManager.GetDownLoadTimestamp(deviceUid);
                        System.out.println("gh mDownloadTimestamp:  " + downloadTimestamp);
                    } else {
                        // Six fields sit 4 bytes apart, and only the low byte of each is read
                        // (little-endian). Bytes are signed, so values above 127 come out
                        // negative.
                        ByteBuffer param = ByteBuffer.allocate(24);
                        param = ByteBuffer.wrap(cameraView.GetPlayBackTimeClock());
                        param.order(ByteOrder.LITTLE_ENDIAN);
                        param.position(0);
                        // The year is stored as an offset from 2000.
                        int year = param.get() + 2000;
                        param.position(4 * 1);
                        // Calendar months are zero-based, so the month is reduced by 1 here and
                        // passed unchanged below.
                        int mouth = param.get() - 1;
                        param.position(4 * 2);
                        int day = param.get();
                        param.position(4 * 3);
                        int hour = param.get();
                        param.position(4 * 4);
                        int minute = param.get();
                        param.position(4 * 5);
                        int second = param.get();
                        // only report when the selected year or month matches the playback clock
                        if ((selectedYear == year && selectedYear > 0) || (selectedMonth == mouth && selectedMonth > 0)) {
                            Message msg = uiHandler.obtainMessage();
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, mouth);
                            calendar.set(Calendar.DAY_OF_MONTH, day);
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minute);
                            calendar.set(Calendar.SECOND, second);

                            Calendar lastCalendar = Calendar.getInstance();
                            lastCalendar.setTimeInMillis(lastSeekTime);

                            System.out.println("gh playback xxSeekScale new: " + isSeeking + ",year:  " + year + ",mouth: " + mouth + ",day: " + day + ",hour: " + hour + ",minute" + minute + ",secnod" + second);
                            System.out.println("gh playback xxSeekScale old: " + isSeeking + ",year:  " + lastCalendar.get(Calendar.YEAR) + ",mouth: " + lastCalendar.get(Calendar.MONTH) + ",day: " + lastCalendar.get(Calendar.DAY_OF_MONTH) + ",hour: " + lastCalendar.get(Calendar.HOUR_OF_DAY) + ",minute" + lastCalendar.get(Calendar.MINUTE) + ",secnod" + lastCalendar.get(Calendar.SECOND));

                            // lastSeekTime is overwritten on every tick, so this compares two
                            // consecutive clock readings: a jump of 5000 ms or more in either
                            // direction ends the seeking state. Until then the timeline is not
                            // updated.
                            if ((isSeeking && (calendar.getTimeInMillis() >= lastSeekTime + 5000L)) || (isSeeking && (lastSeekTime >= calendar.getTimeInMillis() + 5000L))) {
                                isSeeking = false;
                            }

                            if (!isSeeking) {
                                msg.obj = calendar.getTimeInMillis();
                                msg.what = 101;
                                // Keeps the last playback time that was shown on the timeline.
                                calendarInstance = calendar;
                                System.out.println("gh playback xxSeekScale show: " + isSeeking + ",year:  " + calendar.get(Calendar.YEAR) + ",mouth: " + calendar.get(Calendar.MONTH) + ",day: " + calendar.get(Calendar.DAY_OF_MONTH) + ",hour: " + calendar.get(Calendar.HOUR_OF_DAY) + ",minute" + calendar.get(Calendar.MINUTE) + ",secnod" + calendar.get(Calendar.SECOND));
                                uiHandler.sendMessage(msg);
                            }
                            lastSeekTime = calendar.getTimeInMillis();
                        }
                    }
                    sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("--- Thread_LiveStatus:  id:" + Thread.currentThread().getId());
        }
    }

    enum FrameMode {
        PORTRAIT,
        LANDSCAPE_ROW_MAJOR,
        LANDSCAPE_COL_MAJOR
    }


    /**
     * Little-endian, low byte first. For example, 0x1234 gives {0x34, 0x12}.
     */
    public static byte[] charToBytes(char data) {
        byte[] ret = new byte[2];
        ret[0] = (byte) (data & 0xff);
        ret[1] = (byte) ((data & 0xff00) >> 8);
        return ret;
    }

    @Override
    public void onTimeChanging(String time) {
    }

    private class ElapsedTimeThread extends Thread {
        String elapsedText;
        long currentTime = 0;
        long lastTime = 0;
        long elapsedMillis = 0;
        public boolean running = false;
        Time time = new Time();

        public void halt() {
            running = false;
        }

        @Override
        public void run() {
            running = true;
            while (running) {
                currentTime = System.currentTimeMillis();
                // Time advances only in whole steps of at least 1 s. A gap of 2 s or more adds
                // nothing, so the first pass, with lastTime 0, just sets the baseline.
                if (currentTime - lastTime >= 1000) {
                    if (currentTime - lastTime >= 1000 * 2) {
                        elapsedMillis += 0;
                    } else {
                        elapsedMillis += (currentTime - lastTime);
                    }
                    time.set(elapsedMillis);
                    elapsedText = time.format("%M:%S");
                    LiveViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LiveViewActivity.this.recordingText.setText(elapsedText);
                            // This runs on the UI thread and stops recording once 60 s have been
                            // counted.
                            if(elapsedMillis >= 1000 * 60 && isRecording){
                                stopRecording();
                            }
                        }
                    });
                    // lastTime moves only after a step, so sub-second remainders are carried into
                    // the next check.
                    lastTime = currentTime;
                }
            }
        }

        public void release() {

        }
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler ;
}
