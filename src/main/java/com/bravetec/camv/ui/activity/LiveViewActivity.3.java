package com.bravetec.camv.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.view.DebugView.DebugView;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.config.ConfigCallbacks;
import com.bravetec.camv.model.DownloadItem;
import com.bravetec.camv.download.DownloadPopup;
import com.bravetec.camv.download.DownloadWindow;
import com.bravetec.camv.download.PasswordPopup;
import com.bravetec.camv.preset.PresetAdapter;
import com.bravetec.camv.preset.item.PresetItem;
import com.bravetec.camv.protocol.ProtocolConstants;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.view.TimerShaft;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import sdk.core.device.data.camera.CameraInfo;
import app.database.CameraTable;

/**
 * Shows one device's live and recorded video and drives clip download, record download and
 * password restore popups for it. The record lists are static and shared by every instance.
 */
public class LiveViewActivity extends BaseActivity_E implements TimerShaft.OnTimeChangeListener, ConfigCallbacks.ConfigCallback, View.OnTouchListener {
    /**
     * Collections.synchronizedList guards single calls only. Iterating over these lists still
     * needs a lock on the list itself.
     */
    public static List<DownloadItem> alarmRecordList = Collections.synchronizedList(new ArrayList<>());
    public static List<DownloadItem> clipRecordList = Collections.synchronizedList(new ArrayList<>());
    public static List<DownloadItem> downloadRecordList = Collections.synchronizedList(new ArrayList<>());
    private PasswordPopup passwordRestorePopup;
    View overlayView;
    private CameraInfo deviceInfo;
    private String lastDate;
    String hostAddress;
    EditText inputField;
    private String deviceId;
    private int currentYear;
    private int currentMonth;
    private ProtocolConstants.DateTime endTime;
    private int connState;
    private int recordIndex;
    private int recordType;
    private ImageView selectAllImage;
    private long lastUpdateTime;
    private long dayEndTime;
    private PresetAdapter fileListView;
    private int clipDownloadIndex;
    private int recordDownloadIndex;
    DownloadPopup controlPanel;
    private ProgressBar loadingBar;
    private IpCamManager ipCamManager = null;
    private RelativeLayout videoLayout = null;
    private Base_P2P_Api p2pApi = null;
    private DebugView debugView = null;
    private boolean isStopped = false;
    private boolean isFirstLoad = true;
    private int selectedIndex = 0;
    private String devPassword = "";
    private String devName = "";
    private int playMode = 0;
    private int lastRecordIndex = 0;
    private int channelCount = 0;
    private String currentDateString = TimeUtils.currentDate();
    private String currentTimeText = "00:00:00";
    private String endClock = "23:59:59";
    private TextView titleView = null;
    private int mQualityLevel = 1;
    private boolean clipPopupShown = false;
    private CameraTable configStore = null;
    protected boolean isDownloading = false;
    private long downloadLength = 0L;
    private int downloadStatus = 0;
    private long downloadTimestamp = 0L;
    private Calendar calendarInstance = Calendar.getInstance();
    protected boolean isClipDownloading = false;
    List<PresetItem> fileItems = new ArrayList<>();
    private ArrayList<String> fileList = new ArrayList<>();
    private boolean allPresetsSelected = false;
    private int playbackType;
    DownloadWindow cutDownPopup;
    @SuppressLint("HandlerLeak")
    private Handler uiHandler;
    private Runnable playbackRunnable;
    PopupWindow popupWindow;
    boolean passwordConfirmed;
    private Runnable recordRunnable;

    private void showPlaybackDownloadPopup() {

        // Download mode is switched on here and switched off again only in the dismiss handler
        // below, so the two calls must stay paired.
        ipCamManager.setDownloadRec(deviceId, true);

        cutDownPopup = new DownloadWindow.ClipDownloadBuilder(this,
                new DownloadWindow.DownloadCallback() {
                    @Override
                    public void setTaskEnabled(int count, long paramLong, boolean enabled) {
                        System.out.println("devtrace下载第 : " + count);
                        if (clipRecordList == null) {
                            return;
                        }
                        // Any running transfer is stopped before a new one starts. When the chosen
                        // index differs from the previous one, the partial file of the previous
                        // item is deleted first, and the 500 ms pause on the calling thread gives
                        // the stop time to take effect before the next request is sent.
                        ipCamManager.stopDownload(deviceId);
                        if (recordDownloadIndex != count) {
                            cutDownPopup.deletePartialFile(recordDownloadIndex, downloadTimestamp);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The timestamp is reset so the next transfer starts a new file. The
                        // dismiss handler passes this value on when it stops the popup.
                        downloadTimestamp = 0;
                        clipDownloadIndex = count;
                        if (!enabled) {
                            ipCamManager.stopDownload(deviceId);
                            ByteBuffer buffer;
                            // The stop command is 16 little-endian bytes with 0 written at offsets
                            // 0, 4 and 8. ByteBuffer.allocate zero-fills, so every byte not
                            // written here is sent as 0.
                            buffer = ByteBuffer.allocate(16);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            buffer.put((byte) 0);
                            buffer.position(4);
                            buffer.put((byte) 0);
                            buffer.position(8);
                            buffer.put((byte) 0);
                            // Rewind to offset 0 so the command is read from the first byte.
                            // Without it the buffer would be read from the last write position.
                            buffer.position(0);
                            CMD_Head head = new CMD_Head(deviceId,
                                    new Normal_CMD(0x1012, buffer));
                            ipCamManager.sendIOCmd(head);
                        } else {
                            Calendar beginTime = Calendar.getInstance();
                            Calendar endTime = Calendar.getInstance();
                            beginTime.setTimeInMillis(clipRecordList.get(count).startTime);
                            endTime.setTimeInMillis(clipRecordList.get(count).endTime);
                            // The start command is 24 bytes: a zero byte at offset 0, the start
                            // time from offset 4 and the end time from offset 12. The start block
                            // must fit in 8 bytes or the end block overwrites its tail, and the
                            // end block must fit in 12 bytes or the put throws
                            // BufferOverflowException.
                            ByteBuffer buffer = ByteBuffer.allocate(24);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            buffer.put((byte) 0);
                            buffer.position(4);
                            buffer.put(buildSeekTimeBuffer(beginTime));
                            buffer.position(12);
                            buffer.put(buildSeekTimeBuffer(endTime));
                            buffer.position(0);
                            CMD_Head head = new CMD_Head(deviceId,
                                    new Normal_CMD(57379, buffer));
                            ipCamManager.sendIOCmd(head);
                        }
                        // The total length and status of the chosen item are kept after the
                        // command is sent. Stopping at an index past the end of the list throws
                        // here.
                        downloadLength = paramLong;
                        downloadStatus = clipRecordList.get(count).status;
                    }

                    @Override
                    public void refreshProgress() {
                        System.out.println("dt currentLine devtrace下载第: ");
                        makeStatusBarTranslucent();
                    }

                    @Override
                    public void cancelTask() {

                    }
                }).build();

        cutDownPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                isDownloading = false;
                ipCamManager.stopDownload(deviceId);
                cutDownPopup.stopDownload(downloadTimestamp);
                seekPlayback(calendarInstance);
                clipPopupShown = false;
                isClipDownloading = false;
                cutDownPopup = null;

                ipCamManager.setDownloadRec(deviceId, false);

                System.out.println("dt currentLine onDismiss close:");
            }
        });
        // The popup is shown only when at least one clip exists. The save path is built from the
        // first clip's start time.
        if (clipRecordList.size() > 0) {
            System.out.println("downloadPopWin mDownData size: " + clipRecordList.size());
            String str = buildRecordFilePath(clipRecordList.get(0).startTime, 0, 105);
            cutDownPopup.setSaveDir(str);
            cutDownPopup.updateRecords(clipRecordList, false, 0, deviceId, playMode);
            cutDownPopup.showAtActivity(this);
        } else {
            System.out.println("downloadPopWin mDownData null");
        }
    }

    /**
     * 录像下载弹窗
     */
    private void showRecordDownloadPopup() {

        controlPanel = new DownloadPopup.DownloadPopupBuilder(this,
                new DownloadPopup.DownloadListener() {
                    @Override
                    public void setDownloadEnabled(int count, long paramLong, boolean enabled) {
                        System.out.println("devtrace下载第 : " + count);
                        if (downloadRecordList == null) {
                            return;
                        }
                        ipCamManager.stopDownload(deviceId);
                        if (recordDownloadIndex != count) {
                            controlPanel.deleteIncompleteFile(recordDownloadIndex, downloadTimestamp);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        downloadTimestamp = 0;
                        // The clip list is pushed again with the reset timestamp before the new
                        // record transfer starts.
                        cutDownPopup.updateRecords(clipRecordList, true, downloadTimestamp, deviceId, playMode);

                        recordDownloadIndex = count;

                        // Unlike the clip stop command above, the record stop command carries 1 at
                        // offset 4, and the start command carries 9 at offset 4 with the record's
                        // raw time from offset 8. Both use command 0x1012.
                        if (!enabled) {
                            ByteBuffer buffer;
                            buffer = ByteBuffer.allocate(16);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            buffer.put((byte) 0);
                            buffer.position(4);
                            buffer.put((byte) 1);
                            buffer.position(8);
                            buffer.put((byte) 0);
                            buffer.position(0);
                            CMD_Head head = new CMD_Head(deviceId,
                                    new Normal_CMD(0x1012, buffer));
                            ipCamManager.sendIOCmd(head);
                        } else {

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(downloadRecordList.get(count).time
                                    .toMillis());
                            // Calendar.MONTH is zero-based, hence the +1; for example March gives
                            // get(2) = 2 and becomes 3. Fields 1, 5, 7, 11 and 12 are YEAR,
                            // DAY_OF_MONTH, DAY_OF_WEEK, HOUR_OF_DAY and MINUTE, and the seconds
                            // are fixed at 0.
                            ProtocolConstants.DateTime.build(
                                    calendar.get(1), calendar.get(2) + 1,
                                    calendar.get(5), calendar.get(7),
                                    calendar.get(11), calendar.get(12), 0);
                            ByteBuffer buffer = ByteBuffer.allocate(16);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            buffer.put((byte) 0);
                            buffer.position(4);
                            buffer.put((byte) 9);
                            buffer.position(8);
                            buffer.put(downloadRecordList.get(count).time.getRaw());
                            buffer.position(0);
                            CMD_Head head = new CMD_Head(deviceId,
                                    new Normal_CMD(0x1012, buffer));
                            ipCamManager.sendIOCmd(head);
                        }
                        downloadLength = paramLong;
                        downloadStatus = downloadRecordList.get(count).status;
                    }

                    @Override
                    public void pollProgress() {
                        System.out.println("dt currentLine devtrace下载第: ");
                        makeStatusBarTranslucent();
                    }
                }).build();

        // Closing this popup stops the transfer and resumes playback at calendarInstance. Unlike
        // the clip popup, it leaves controlPanel and the download mode unchanged.
        controlPanel.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                isDownloading = false;
                ipCamManager.stopDownload(deviceId);
                controlPanel.stopDownload(downloadTimestamp);
                seekPlayback(calendarInstance);
                System.out.println("dt currentLine onDismiss close:");
            }
        });
        if (downloadRecordList.size() > 0) {
            System.out.println("downloadPopWin mDownData size: " + downloadRecordList.size());
            String str = buildRecordFilePath(downloadRecordList.get(0).time.toMillis(), 0, 105);
            controlPanel.setSavePath(str);
            controlPanel.updateRecords(downloadRecordList, false, 0);
            controlPanel.showAtActivity(this);
        } else {
            System.out.println("downloadPopWin mDownData null");
        }
    }


    private void showRestorePasswordPopup() {

        passwordRestorePopup = new PasswordPopup.PasswordPopupBuilder(this,
                new PasswordPopup.OnPasswordListener() {
                    @Override
                    public void onPasswordEntered(String inputPassword) {
                        // The flag is set before the popup closes so the dismiss handler keeps the
                        // activity open. The new password is copied into deviceInfo, its config
                        // and devPassword before either branch runs, so both paths use the new
                        // value.
                        passwordConfirmed = true;
                        setBufferLoading(true);
                        hostAddress = inputPassword;
                        deviceInfo.password = hostAddress;
                        devPassword = deviceInfo.config.password = hostAddress;
                        System.out.println("devtrace mRestoreNewPwd: "
                                + hostAddress + ",LoginType:" + lastDate);
                        if (lastDate.equals("0")
                                || lastDate.equals("2")) {
                            // 登录类型为 0 或 2 时经账号服务器重置设备密码
                            AccountHelper.restoreDevicePassword(
                                    LiveViewActivity.this, NewMultiViewActivity.currentUsername,
                                    deviceInfo, uiHandler);

                        } else {
                            // 其他登录类型直接向设备发送新密码
                            configStore.updatePassword(deviceId,
                                    hostAddress);
                            // The device is reconnected with the new password, so this call has to
                            // come after changePW and the stored update.
                            ipCamManager.changePW(deviceId, hostAddress);
                            ipCamManager.connect(deviceId, hostAddress);
                        }
                    }
                }).setPrimaryColor(Color.parseColor("#1da6b2"))
                .setSecondaryColor(Color.parseColor("#1da6b2")).build();

        passwordRestorePopup
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                        System.out.println("onRestoreClose mRestoreNewPwd mIsOK:" + passwordConfirmed);
                        // Any dismissal without a confirmed password finishes the activity. The
                        // flag is cleared so a later dismissal without confirmation still closes
                        // it.
                        if (passwordConfirmed) {
                            passwordConfirmed = false;
                        } else {
                            finish();
                        }
                    }
                });

        passwordRestorePopup.show(this);
    }

    /**
     * The popup window is built once and then reused. Later calls only clear the input, set the
     * window flags again and dim the background again.
     */
    private void showRestorePopupWindow() {
        if (popupWindow == null) {
            overlayView = getLayoutInflater().inflate(
                    R.layout.restore_popup_window_lpcam, null);
            View button = overlayView.findViewById(R.id.calBtn);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel finishes the activity. Dismissing the popup also runs the dismiss
                    // listener, and with no confirmed password that listener calls finish as well.
                    finish();
                    popupWindow.dismiss();
                }
            });
            button = overlayView.findViewById(R.id.okBtn);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordConfirmed = true;
                    setBufferLoading(true);
                    hostAddress = inputField.getText().toString();
                    deviceInfo.password = hostAddress;
                    devPassword = deviceInfo.config.password = hostAddress;
                    System.out.println("mRestoreNewPwd: " + hostAddress + ",LoginType:" + lastDate);
                    if (lastDate.equals("0")
                            || lastDate.equals("2")) {
                        // 登录类型为 0 或 2 时经账号服务器重置设备密码
                        AccountHelper.restoreDevicePassword(
                                LiveViewActivity.this, NewMultiViewActivity.currentUsername, deviceInfo,
                                uiHandler);
                        popupWindow.dismiss();
                    } else {
                        // 其他登录类型直接向设备发送新密码
                        configStore.updatePassword(deviceId, hostAddress);
                        ipCamManager.changePW(deviceId, hostAddress);
                        ipCamManager.connect(deviceId, hostAddress);
                        popupWindow.dismiss();
                    }
                }
            });
            TextView tvName = (TextView) overlayView.findViewById(R.id.tvRestoreName);
            tvName.setText(R.string.connstus_wrong_password);
            inputField = (EditText) overlayView.findViewById(R.id.etRestoreNewPwd);
            inputField.setText("");

            popupWindow = new PopupWindow(overlayView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
            // 设置背景颜色变暗
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The activity window is dimmed to 30% alpha while the popup shows. Every dismissal
            // path restores it to 1 in the dismiss listener.
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            popupWindow.setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);
            popupWindow.setClippingEnabled(true);
            popupWindow.setTouchable(true);
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    System.out.println("mIsOK :" + passwordConfirmed);
                    if (passwordConfirmed) {
                        passwordConfirmed = false;
                    } else {
                        finish();
                    }
                }
            });
        } else {
            inputField.setText(null);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(false);
            popupWindow.setClippingEnabled(true);
            popupWindow.setTouchable(true);
            // 设置背景颜色变暗
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
        }

        // 在中间弹出
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
                0, 0);
    }

    /**
     * Removes a pending record task from uiHandler. Calling it with no task pending does nothing.
     */
    private void cancelRecordCallback() {
        if (recordRunnable != null) {
            uiHandler.removeCallbacks(recordRunnable);
        }
    }

    /**
     * Removes a pending playback task from uiHandler. Calling it with no task pending does
     * nothing.
     */
    private void cancelPlaybackCallback() {
        if (playbackRunnable != null) {
            uiHandler.removeCallbacks(playbackRunnable);
        }
    }

    private void reloadPlaybackList() {
        System.out.println("NewMultiViewActivity.quality_send_level  444444:" + mQualityLevel);
        alarmRecordList.clear();
        ipCamManager.readPlayBack(deviceId, false, playbackType);
        ipCamManager.readVideo(deviceId, false, mQualityLevel);
        // The last entry in the list becomes the current record, and its type, status, index and
        // time are copied out. With no entries, the day's bounds are computed instead and the
        // month is searched for events.
        if (alarmRecordList != null && alarmRecordList.size() > 0) {
            lastRecordIndex = alarmRecordList.size() - 1;
            DownloadItem loadFile = alarmRecordList
                    .get(alarmRecordList.size() - 1);
            recordType = loadFile.type;
            connState = loadFile.status;
            recordIndex = loadFile.index;
            endTime = loadFile.time;

        } else {
            alarmRecordList = new ArrayList<DownloadItem>();
            // 当天起止时间（毫秒）
            lastUpdateTime = TimeUtils.parseDateTime(currentDateString
                    + " " + currentTimeText);
            dayEndTime = TimeUtils.parseDateTime(currentDateString + " " + endClock);
            searchMonthEvent(currentYear, currentMonth);
        }
        buildRecordList();
    }

    private void setPresetData() {
        System.out.println("预置点 setPresetData LiveViewActivity");
        fileListView.setItems(fileItems);
        fileListView.setSelected(fileList);

        // All presets count as selected only when both lists have the same nonzero size. An empty
        // preset list always shows the unselected icon. The sizes are compared, not the contents.
        if (fileItems.size() == fileList.size() && fileItems.size() > 0) {
            allPresetsSelected = true;
            selectAllImage.setImageResource(R.drawable.news_selected_h);
        } else {
            allPresetsSelected = false;
            selectAllImage.setImageResource(R.drawable.news_selected_n);
        }
    }
}
