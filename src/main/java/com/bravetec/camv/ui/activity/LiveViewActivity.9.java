package com.bravetec.camv.ui.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.web.response.DevItemInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.adapter.PresetAdapter;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.callback.ConfigCallbacks;
import com.bravetec.camv.model.DownloadItem;
import com.bravetec.camv.model.RecordFile;
import com.bravetec.camv.playback.HlsPlayer;
import com.bravetec.camv.protocol.DeviceStructs.DateTime;
import com.bravetec.camv.tunlview.MySeekBar;
import com.bravetec.camv.tunlview.TunlView;
import com.bravetec.camv.ui.push.entity.PlayNode;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.view.RecordSegment;
import com.bravetec.camv.view.TimerShaft;
import device.camera.CameraInfo;
import app.data.DeviceConfig;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Live and playback screen for one device. It drives the timeline, the mode-dependent buttons and
 * device commands through IpCamManager.
 */
public class LiveViewActivity extends BaseActivity_E implements TimerShaft.OnTimeChangeListener, ConfigCallbacks.ConfigCallback, View.OnTouchListener {
    /**
     * Static, so the record list is shared by every instance and outlives the activity.
     */
    public static List<RecordFile> playList = new ArrayList<>();
    /**
     * Collections.synchronizedList locks each single call. A size() followed by get(i), as in the
     * loops below, is not locked as one step.
     */
    public static List<DownloadItem> alarmRecordList = Collections.synchronizedList(new ArrayList<>());
    private DateTime itemAdapterA;
    private CameraInfo deviceInfo;
    private int cameraIdType;
    private TunlView timelineView;
    private String deviceId;
    private String productType;
    private LinearLayout functionButtonLayout;
    private int seekHour;
    private LinearLayout sleepButtonLayout;
    private int seekMinute;
    private LinearLayout extraButtonLayout;
    private int seekSecond;
    private ImageView talkButtonImage;
    private int playPosition;
    private ImageView recordButtonImage;
    private int playDuration;
    private ImageView functionButtonImage;
    private ImageView sleepButtonImage;
    private DateTime itemAdapterB;
    private int connState;
    private TextView screenshotLabel;
    private int lastRecordType;
    private TextView talkButtonLabel;
    private int lastRecordNumber;
    private TextView recordButtonLabel;
    private LinearLayout topBarLayout;
    private RelativeLayout videoContainer;
    private TextView functionButtonLabel;
    private LinearLayout bottomBarLayout;
    private ImageView snapshotPreview;
    private TextView sleepButtonLabel;
    private LinearLayout controlLayout;
    private long lastClickTime;
    private LinearLayout presetLayout;
    private RelativeLayout presetListLayout;
    private PresetAdapter presetAdapter;
    private ImageView playStopIcon;
    private RelativeLayout bufferLayout;
    private TextView bufferPercentText;
    private IpCamManager ipCamManager = null;
    private OpenGLCameraView cameraView = null;
    private boolean isSpeaking = false;
    private boolean audioEnabled = true;
    private boolean isRecording = false;
    private boolean isListening = false;
    private boolean isInfraredOn = false;
    private boolean isSleepOn = false;
    private boolean isHumanDetectionOn = false;
    private int playMode = 0;
    private int lastRecordIndex = 0;
    private int runCount = 0;
    private String TMPbuf = TimeUtils.getCurrentDate();
    private String bufferTime = "00:00:00";
    private boolean mIsDateSet = false;
    private boolean isSeekPending = false;
    private int mQualityLevel = 1;
    private MySeekBar mSeekBar = null;
    int recordYear = -1;
    int recordMonth = -1;
    private boolean isFirstPlay = true;
    private boolean isBufferShowing = true;
    private boolean alarmPlay = false;
    private boolean isClipping = false;
    private int alarmMode;
    private ArrayList<CameraInfo> deviceList;
    private int secondPlaybackChannel;
    private int playbackChannel;
    private HlsPlayer mPlayerTask;//播放
    @SuppressLint("HandlerLeak")
    private Handler mHandler;
    private int mBufferCount;
    private int mBufferTime;
    Handler bufferHandler;
    Runnable bufferRunnable;
    int mFirstIndex;
    int mFirstPosition;

    public void disconnectDevice() {

        System.out.println("NewMultiViewActivity.quality_send_level  222:" + mQualityLevel);
        System.out.println("tff disConnect stop");
        // Same 16-byte layout as the playback request in refreshTimeTable: one value at offset 0,
        // one at offset 4, and a date field from offset 8. Here offset 4 holds 1 and the date
        // field stays zero.
        ByteBuffer buff = ByteBuffer.allocate(16);
        buff.order(ByteOrder.LITTLE_ENDIAN);

        buff.put((byte) 0);
        buff.position(4);
        buff.put((byte) 1);
        buff.position(8);
        buff.put((byte) 0);
        // Rewind so the whole 16 bytes, limit unchanged, are read from the start.
        buff.position(0);

        Normal_CMD cmd = new Normal_CMD(4114, buff);
        CMD_Head t = new CMD_Head(deviceId, cmd);
        ipCamManager.sendIOCmd(t);

        // Video rendering, both playback channels, the live stream and the HLS parser are stopped
        // before any disconnect, so nothing keeps reading from the closed session.
        cameraView.startVideo(IpCamManager.getInstance().getP2pApi(deviceId), false);
        ipCamManager.readPlayBack(deviceId, false, playbackChannel);
        ipCamManager.readPlayBack(deviceId, false, secondPlaybackChannel);
        ipCamManager.readVideo(deviceId, false, mQualityLevel);
        if (mPlayerTask != null) {
            mPlayerTask.stopParse();
            mPlayerTask = null;
        }
        // The connection is kept open only when alarm playback runs with alarmMode 2. In every
        // other case it is closed after the streams are stopped.
        if (!alarmPlay || alarmMode != 2) {
            ipCamManager.disConnect(deviceId);
        }
    }

    /**
     * Showing resets the counters and schedules bufferRunnable after 1 s. Hiding also hides the
     * play/stop icon. It returns after the text reset when bufferLayout is null.
     */
    public void setBufferLoading(boolean z) {
        System.out.println("onValueChange setBuffterLoading isShow: " + z);

        bufferPercentText.setText("0%");
        if (bufferLayout == null) {
            return;
        }
        if (z) {
            mBufferCount = 0;
            mBufferTime = 0;
            bufferLayout.setVisibility(View.VISIBLE);
            isBufferShowing = true;
            bufferHandler.postDelayed(bufferRunnable, 1000L);
        } else {
            if (playStopIcon.getVisibility() == View.VISIBLE) {
                playStopIcon.setVisibility(View.GONE);
            }
            bufferLayout.setVisibility(View.GONE);
            isBufferShowing = false;
            mBufferCount = 0;
            mBufferTime = 0;
        }
    }

    public void setSpeakEnabled(boolean z) {
        isSpeaking = z;
        ipCamManager.speak(deviceId, z);
    }

    /**
     * audioEnabled and isListening always follow the same value.
     */
    public void setListenEnabled(boolean z) {
        audioEnabled = z;
        isListening = z;
        ipCamManager.listen(deviceId, z);
    }


    /**
     * Sends command 61449 with mode in byte 0 and flag in byte 1, and bytes 2 and 3 left zero.
     * Each value keeps only its low 8 bits, so 256 is sent as 0.
     */
    private void sendSettingCmd(int mode, int flag) {

        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.order(ByteOrder.LITTLE_ENDIAN);

        buff.put((byte) mode);
        buff.position(1);
        buff.put((byte) flag);
        buff.position(0);

        Normal_CMD cmd = new Normal_CMD(61449, buff);
        CMD_Head t = new CMD_Head(deviceId, cmd);
        ipCamManager.sendIOCmd(t);
    }


    /**
     * Rebuilds playList and the timeline segments from alarmRecordList. When z is true it then
     * starts playback: at a pending seek time, otherwise by playMode.
     */
    void refreshTimeTable(boolean z) {

        System.out.println("tftf hh refreshTimeTable mPlayData.size(): " + alarmRecordList.size());

        // Cleared first, so an empty alarmRecordList leaves an empty list, a blank timeline and
        // the seek bar at 0.
        playList.clear();
        timelineView.clear();
        mSeekBar.setProgress(0);

        if (alarmRecordList.size() > 0) {
            for (int i1 = 0; i1 < alarmRecordList.size(); i1++) {
                RecordFile RecordName = new RecordFile();
                RecordName.setStartTime(alarmRecordList.get(i1).startTime.getTime());
                RecordName.setType(alarmRecordList.get(i1).type);
                RecordName.setDuration(alarmRecordList.get(i1).duration);
                playList.add(RecordName);
            }

            // The first record is marked with status 1 and becomes the starting index and
            // position.
            DownloadItem tmp = alarmRecordList.get(0);

            // A first record with status 2 stops the refresh here. playList is already rebuilt,
            // but the timeline was cleared above and gets no segments.
            if (tmp.status == 2) {
                return;
            }
            tmp.status = 1;
            mFirstIndex = 0;
            mFirstPosition = 0;
            // The last record sets number, duration (kept in connState) and type for later use.
            lastRecordIndex = alarmRecordList.size() - 1;
            DownloadItem refreshTmp = alarmRecordList.get(lastRecordIndex);

            lastRecordNumber = refreshTmp.number;
            connState = refreshTmp.duration;
            lastRecordType = refreshTmp.type;

            DateTime endDate = itemAdapterB;
            // In alarm playback the date in itemAdapterA is kept when it falls on the same day as
            // the last record. Otherwise the last record's start time is used.
            if (alarmPlay) {
                if (itemAdapterA.year == refreshTmp.startTime.year && itemAdapterA.month == refreshTmp.startTime.month && itemAdapterA.day == refreshTmp.startTime.day) {
                    itemAdapterB = itemAdapterA;
                } else
                    itemAdapterB = refreshTmp.startTime;

            } else {
                itemAdapterB = refreshTmp.startTime;
            }

            List<RecordSegment> tmplist = new ArrayList<>();
            for (int i = 0; i < alarmRecordList.size(); i++) {
                long len;
                tmp = alarmRecordList.get(i);
                long t = tmp.getStartMillis();
                len = tmp.duration * 1000;

                // Round an end time just before a ten-minute boundary up to the next full minute
                if ((t + len) / 1000 / 60 % 10 == 9) {
                    // Example: an end at 10:29:58 is in a minute ending in 9 with second 58, so 60
                    // - 58 = 2 s are added and the segment ends at 10:30:00. An end at 10:29:57
                    // stays as it is.
                    if ((t + len) / 1000 % 60 >= 58) {
                        len += 60 - (t + len) / 1000 % 60;
                    }
                }

                // recordYear and recordMonth are overwritten on every pass, so after the loop they
                // hold the last record's values. MONTH is zero-based, hence the +1.
                Calendar startRecordTime = Calendar.getInstance();
                startRecordTime.setTimeInMillis(tmp.getStartMillis());
                recordYear = startRecordTime.get(Calendar.YEAR);
                recordMonth = startRecordTime.get(Calendar.MONTH) + 1;

                Calendar endRecordTime = Calendar.getInstance();
                endRecordTime.setTimeInMillis(tmp.getStartMillis() + len);

                int day = endRecordTime.get(Calendar.DAY_OF_MONTH);
                int hour = endRecordTime.get(Calendar.HOUR_OF_DAY);
                int minute = endRecordTime.get(Calendar.MINUTE);
                int second = endRecordTime.get(Calendar.SECOND);
                recordMonth = startRecordTime.get(Calendar.MONTH) + 1;
                System.out.println("tftf hh refreshTimeTable mPlayData.size(): " + i + ",day:" + day + ",hour: " + hour + ",minute: " + minute + ",second: " + second);

                tmplist.add(new RecordSegment(startRecordTime, endRecordTime, tmp.type));
            }

            timelineView.setSegments(tmplist);

            // With z false only the list and the timeline are rebuilt, and playback is not
            // started.
            if (!z) {
                return;
            }

            if (isSeekPending) {
                isSeekPending = false;
                System.out.println("zg hour: " + seekHour + ":" + seekMinute + ":" + seekSecond);
                int n = seekHour;
                int n2 = seekMinute;
                int n3 = seekSecond;
                // Example: 01:02:03 gives 1*3600 + 2*60 + 3 = 3723 seconds into the day.
                seekToTime(n * 3600 + n2 * 60 + n3, true);
                runCount = 3;
            } else {

                // playMode 2 plays through HlsPlayer, and playMode 1 asks the device directly with
                // command 4114.
                if (playMode == 2) {
                    if (mPlayerTask == null) {
                        // Only the last record is read here, and only for logging. Playback is
                        // requested on playbackChannel, and a new player is created only when none
                        // is running.
                        int i = alarmRecordList.size() - 1;
                        DownloadItem rd = alarmRecordList.get(i);
                        System.out.println("tftf hh refreshTimeTable Url_video: " + rd.videoUrl);
                        ipCamManager.readPlayBack(deviceId, true, playbackChannel);
                        mPlayerTask = new HlsPlayer(getApplicationContext(), deviceId, false, mHandler);
                    }

                } else if (playMode == 1) {
                    long n = TimeUtils.parseDateTime((int) itemAdapterB.year + "-" + (int) itemAdapterB.month + "-" + (int) itemAdapterB.day + " " + (int) itemAdapterB.hour + ":" + (int) itemAdapterB.minute + ":" + (int) itemAdapterB.second);
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTimeInMillis(n);
                    if (deviceInfo != null) {
                        runCount = 3;
                        // Playback by time is sent only when deviceInfo is set. Offset 4 holds 6
                        // and offset 8 holds the raw itemAdapterB date.
                        ByteBuffer buff = ByteBuffer.allocate(16);
                        buff.order(ByteOrder.LITTLE_ENDIAN);
                        buff.put((byte) 0);
                        buff.position(4);
                        buff.put((byte) 6);
                        buff.position(8);
                        // The raw date must be at most 8 bytes, because it starts at offset 8 of a
                        // 16-byte buffer. A longer array makes put throw BufferOverflowException
                        // before anything is sent.
                        buff.put(itemAdapterB.getRaw());
                        buff.position(0);
                        Normal_CMD cmd = new Normal_CMD(4114, buff);
                        CMD_Head t = new CMD_Head(deviceId, cmd);
                        ipCamManager.sendIOCmd(t);

                    }
                }
            }
        }

    }

    private void updateModeButtons(int mode) {

        System.out.println("RadioButtonResponse LoadRadioButton mMode: " + playMode + ",m_isSpeak: " + isSpeaking + ",mIsClip:" + isClipping);

        // Reads this.playMode, not the mode argument. 0 shows the live controls, and any other
        // value shows the playback controls.
        if (this.playMode == 0) {
            screenshotLabel.setText(R.string.gyh_Screenshot);
            talkButtonLabel.setText(R.string.gyh_Intercom);

            if (isSpeaking) {
                talkButtonImage.setBackgroundResource(R.drawable.talk_h);
            } else {
                talkButtonImage.setBackgroundResource(R.drawable.talk_n);
            }
            recordButtonLabel.setText(R.string.gyh_Video);
            if (isRecording) {
                recordButtonImage.setBackgroundResource(R.drawable.video_h);
            } else {
                recordButtonImage.setBackgroundResource(R.drawable.video_n);
            }

            // productType must not be null, since equals is called on it. A product type matching
            // no branch leaves these views as they were.
            if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam))) {
                functionButtonLabel.setText(R.string.gyh_Infrared);
                sleepButtonLabel.setText(R.string.Sleep);
                // Cameras with id type 2 get no infrared or sleep buttons.
                if (this.cameraIdType == 2) {
                    functionButtonLayout.setVisibility(View.GONE);
                    sleepButtonLayout.setVisibility(View.GONE);
                } else {
                    functionButtonLayout.setVisibility(View.VISIBLE);
                    sleepButtonLayout.setVisibility(View.VISIBLE);
                    if (isInfraredOn) {
                        functionButtonImage.setBackgroundResource(R.drawable.infrared_h);

                    } else {
                        functionButtonImage.setBackgroundResource(R.drawable.infrared_n);
                    }

                    if (isSleepOn) {
                        sleepButtonImage.setBackgroundResource(R.drawable.sleep_h);
                    } else {
                        sleepButtonImage.setBackgroundResource(R.drawable.sleep_n);
                    }
                }
                extraButtonLayout.setVisibility(View.GONE);
            } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam))) {
                functionButtonImage.setBackgroundResource(R.drawable.grid_selector_preset);
                functionButtonLabel.setText(R.string.txt_Preset_point);
                functionButtonLayout.setVisibility(View.VISIBLE);
                sleepButtonLayout.setVisibility(View.GONE);
                extraButtonLayout.setVisibility(View.GONE);
            } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam))) {
                functionButtonLabel.setText(R.string.gyh_Human_detection);

                if (isHumanDetectionOn) {
                    functionButtonImage.setBackgroundResource(R.drawable.lv_hum_h);
                } else {
                    functionButtonImage.setBackgroundResource(R.drawable.lv_hum_n);
                }
                functionButtonLayout.setVisibility(View.VISIBLE);
                sleepButtonLayout.setVisibility(View.GONE);
                extraButtonLayout.setVisibility(View.GONE);
            } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell))) {
                functionButtonLayout.setVisibility(View.GONE);
                sleepButtonLayout.setVisibility(View.GONE);
                extraButtonLayout.setVisibility(View.GONE);
            }
        } else {
            talkButtonImage.setBackgroundResource(R.drawable.grid_selector_date);
            talkButtonLabel.setText(R.string.gyh_calendar);
            recordButtonImage.setBackgroundResource(R.drawable.radio_clip_selector);
            recordButtonLabel.setText(R.string.Liveview_Edit);
            functionButtonImage.setBackgroundResource(R.drawable.grid_selector_event);
            functionButtonLabel.setText(R.string.playback_event);

            // The event button is hidden while an alarm recording is played.
            if (alarmPlay) {
                functionButtonLayout.setVisibility(View.GONE);
            } else {
                functionButtonLayout.setVisibility(View.VISIBLE);
            }

            if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam))) {

                if (isClipping) {
                    recordButtonImage.setBackgroundResource(R.drawable.clip_h);
                } else {
                    recordButtonImage.setBackgroundResource(R.drawable.clip_n);
                }


                sleepButtonLayout.setVisibility(View.GONE);
                extraButtonLayout.setVisibility(View.GONE);
            } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam))) {
                if (isClipping) {
                    recordButtonImage.setBackgroundResource(R.drawable.clip_h);
                } else {
                    recordButtonImage.setBackgroundResource(R.drawable.clip_n);
                }
                sleepButtonLayout.setVisibility(View.GONE);
                extraButtonLayout.setVisibility(View.GONE);
            } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam))) {
                if (isClipping) {
                    recordButtonImage.setBackgroundResource(R.drawable.clip_h);
                } else {
                    recordButtonImage.setBackgroundResource(R.drawable.clip_n);
                }
                sleepButtonLayout.setVisibility(View.GONE);
                extraButtonLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Rebuilds deviceList from the entries whose parent_node_id is not "0" and equals the given
     * node id. Null entries are skipped.
     */
    private void buildRepeaterCameraList(List<DevItemInfo> mRepeaterCameraListDatasTmp, String mZigbeeCameraNodeId) {
        System.out.println("initCamera devItemInfo.items.size():" + mRepeaterCameraListDatasTmp.size());
        String productType_tmp = "";

        try {
            if (mRepeaterCameraListDatasTmp.size() >= 0) {
                // Cleared before the loop. Any exception, such as a null field or invalid
                // custom_param JSON, ends the loop and leaves only the cameras added so far.
                deviceList.clear();
                for (int i = 0; i < mRepeaterCameraListDatasTmp.size(); i++) {
                    DevItemInfo devItemInfo = mRepeaterCameraListDatasTmp.get(i);

                    productType_tmp = "";
                    if (devItemInfo != null) {
                        CameraInfo mCameraInfo = new CameraInfo();
                        JSONObject obj_tmp = new JSONObject();
                        System.out.println("m_RepeaterCameraListDatas2 parent_node_id:" + devItemInfo.parent_node_id + ",nodeid:" + mZigbeeCameraNodeId);
                        if (!devItemInfo.parent_node_id.equals("0")) {
                            if (devItemInfo.parent_node_id.equals(mZigbeeCameraNodeId)) {
                                System.out.println("m_RepeaterCameraListDatas2 custom_param:" + devItemInfo.custom_param + ",parent_node_id:" + devItemInfo.parent_node_id + ",node_id:" + devItemInfo.node_id + ",umid:" + devItemInfo.umid + " ,dev_ch_no: " + devItemInfo.dev_ch_no
                                        + " ,name: " + devItemInfo.node_name);

                                // An empty custom_param leaves the product type as an empty
                                // string.
                                if (!devItemInfo.custom_param.equals("")) {
                                    obj_tmp = JSON.parseObject(devItemInfo.custom_param);
                                    productType_tmp = obj_tmp.getString("ProductType");
                                    System.out.println("devItemInfo custom_param_tmp:" + productType_tmp);
                                }
                                DeviceConfig info = new DeviceConfig(devItemInfo.umid, devItemInfo.dev_passaword, devItemInfo.node_name, 0, 2, devItemInfo.node_id, devItemInfo.node_type, devItemInfo.id_type, devItemInfo.port, devItemInfo.dev_ch_no, devItemInfo.dev_stream_no, productType_tmp, devItemInfo.vendor_id, devItemInfo.dev_user,
                                        PlayNode.fromDevItemInfo(devItemInfo), devItemInfo.dev_id, devItemInfo.dev_type, devItemInfo.share_type, devItemInfo.share_sou, devItemInfo.share_to);

                                mCameraInfo.uid = devItemInfo.umid;
                                mCameraInfo.password = devItemInfo.dev_passaword;
                                mCameraInfo.name = devItemInfo.node_name;
                                mCameraInfo.productType = productType_tmp;
                                mCameraInfo.playNode = PlayNode.fromDevItemInfo(devItemInfo);
                                mCameraInfo.config = info;
                                System.out.println("m_RepeaterCameraListDatas2 111111devItemInfo.custom_param:" + devItemInfo.custom_param +
                                        ",devItemInfo.parent_node_id:" + devItemInfo.parent_node_id +
                                        ",devItemInfo.node_id:" + devItemInfo.node_id +
                                        ",devItemInfo.umid:" + devItemInfo.umid + " ,devItemInfo.dev_ch_no: " + devItemInfo.dev_ch_no
                                        + " ,devItemInfo.node_type: " + devItemInfo.node_type + " ,devItemInfo.name: " + devItemInfo.node_name);

                                deviceList.add(mCameraInfo);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("obj_tmp error: userdata NULL");
            e.printStackTrace();
        }
    }


    /**
     * The adapter's preset mode follows z. True shows the preset panel and list in place of the
     * control layout, and false does the reverse.
     */
    private void setControlPanelVisible(boolean z) {
        if (z) {
            presetAdapter.setPresetMode(z);
            controlLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
            presetListLayout.setVisibility(View.VISIBLE);
        } else {
            presetAdapter.setPresetMode(z);
            controlLayout.setVisibility(View.VISIBLE);
            presetLayout.setVisibility(View.GONE);
            presetListLayout.setVisibility(View.GONE);
        }
    }


}
