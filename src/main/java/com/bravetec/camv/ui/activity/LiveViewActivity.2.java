package com.bravetec.camv.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import app.data.DeviceConfig;
import data.db.model.camera.entity.CameraInfo;
import app.database.CameraTable;
import com.ixrelor.application.MyApplication;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.R;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.calendar.CalendarPopup;
import com.bravetec.camv.config.ConfigCallbacks;
import com.bravetec.camv.download.DownloadWindow;
import com.bravetec.camv.model.DownloadItem;
import com.bravetec.camv.panel.Panels;
import com.bravetec.camv.tunlview.TunlView;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.view.RecordSegment;
import com.bravetec.camv.view.TimerShaft;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LiveViewActivity extends BaseActivity_E implements
		TimerShaft.OnTimeChangeListener,
		ConfigCallbacks.ConfigCallback,
		View.OnTouchListener {

	public static List<DownloadItem> alarmRecordList = Collections
			.synchronizedList(new ArrayList<DownloadItem>());

	enum FrameMode {
		PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR
	};

	// 相机
	private IpCamManager ipCamManager = null;
	private OpenGLCameraView cameraView = null;

	private int frameWidth = 0;
	private int frameHeight = 0;

	private int selectedIndex;
	private int resultTag;
	private int currentIndex;

	private int currentYear,currentMonth,currentDay;
	private int monthDate = 0;


	private TextView deviceNameText;
	private TextView qualityText;
	private TextView timeText;
	private ImageView stateImage;
	private ImageView playStopIcon;
	private Button playButton;
	private Button recordButton;
	private Button captureButton;
	private ProgressBar loadingBar;
	private LinearLayout bottomLayout;
	private RelativeLayout toolbarLayout;
	private RelativeLayout cameraContainer = null;
	private ProgressBar bufferBar = null;

	private TunlView timelineView;

	private LinearLayout recStateLayout, recordingLayout;

	private ElapsedTimeThread recordThread;
	private long lastUpdateTime;
	private long endTime;

	private boolean speakEnabled = false;

	private boolean audioEnabled = true; // 是否监听

	private int orientation = 0;
	private boolean repeaterMode; // 是否中继
	private String deviceUid;

	private String devPassword = "";

	MyApplication appInstance = new MyApplication();
	private FrameMode frameMode; // 画面方向

	private boolean isRecording = false; // 正在录像标记
	private int playMode = 0;

	private String currentDateString = TimeUtils.getCurrentDate();
	private String currentTimeText = "00:00:00";
	private String endClock = "23:59:59";
	private char playbackType = '\u000f';

	private TextView dateLabel = null;

	private boolean recordFlag = false;
	private boolean calendarVisible = false;

	private boolean isHighQuality = false;

	private boolean dayHasData = false;

	private boolean stopLiveView = false;

	private boolean snapshotEnabled = true; //抓图标记位
	private boolean sdStatusPolling = true; //SD状态轮询标记位

	private boolean handshakePending = true; //P2P握手重复标记位
	private boolean videoDataState = false; //视频数据状态
	private boolean paramPolling = true;

	private boolean alarmPlay = false;//是否是报警
	private CameraTable configStore = null;
	private DeviceConfig deviceCache = null;
	private IpCamInterFace camInterface;

	private CalendarPopup calendarPopup;
	private LiveStatusThread connectThread = null;
	private CameraInfo deviceInfo;
	private Panels.LivePanel livePanel;

	DownloadWindow cutDownPopup;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {

		super.onCreate(savedInstanceState, persistentState);

	}

	@Override
	protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
		System.out.println("onActivityResult liveview mVideoDataState:" + this.videoDataState);
		if ((paramInt2 == -1) && (paramIntent != null)) {
			boolean bool = paramIntent.getBooleanExtra("modified", false);
			String pwd = paramIntent.getStringExtra("pwd");
			System.out.println("onActivityResult liveview mNewPwd pwdpwd 4 :" + pwd + ",mModified:" + bool);
			this.devPassword = pwd;
			this.resultTag = paramIntent.getIntExtra("mTag", 0);

			if (bool) { // 重新连接
				this.ipCamManager.connect(this.deviceUid, pwd);
				this.handshakePending = true;
				this.videoDataState = false; // 视频数据状态设置为默认
				this.setBufferLoading(true);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = 0;
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = 1;
		}
		this.setFrameOrientation(orientation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		System.out.println("tf tf keyCode mFrameMode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.frameMode != FrameMode.PORTRAIT) {
				this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							frameMode = FrameMode.PORTRAIT;

							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

							System.out
									.println("tf tf mFrameMode != FrameMode.PORTRAIT   mMode :"
											+ playMode);
							setBufferLoading(true);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				return false;

			}
			else if (this.frameMode == FrameMode.PORTRAIT) {

				System.out
						.println("tf tfmFrameMode == FrameMode.PORTRAIT: " + this.playMode);
				if (this.playMode == 0
						&& this.deviceInfo != null) {
					System.out
							.println("tf tf mFrameMode myCamera == FrameMode.PORTRAIT");
					takeThumbnail();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		if (cutDownPopup == null) {
			System.out.println("mStopLiveView CutDownPopWin null:");
			if (alarmPlay) {
				ipCamManager.setIpCamInterFace(null);
				ipCamManager.stopRecNow(deviceUid); // ip 停止录像的命令
				ipCamManager.listen(deviceUid, false); // 本地关闭监听
				ipCamManager.speak(deviceUid, false); // 本地关闭说话
				disconnectDevice();
			} else {
				System.out.println("mStopLiveView:" + this.stopLiveView
						+ " ,mIsRecording: " + this.isRecording);
				if (this.stopLiveView == false) {
					ipCamManager.setIpCamInterFace(null);
					ipCamManager.stopRecNow(deviceUid); // ip 停止录像的命令
					ipCamManager.listen(deviceUid, false); // 本地关闭监听
					ipCamManager.speak(deviceUid, false); // 本地关闭说话
					this.speakEnabled = false;
					disconnectDevice();
					appInstance.getSdkManager().saveListenState(deviceUid,
							this.audioEnabled); // 监听
					appInstance.getSdkManager().saveSpeakState(deviceUid, this.speakEnabled); // 说话

					this.snapshotEnabled = false;
					this.paramPolling = false;

				} else if (isRecording) // 停止录像
				{
					ipCamManager.stopRecNow(deviceUid); // ip 停止录像的命令
					this.isRecording = false;
					recordFlag = false;
					updateModeButtons(playMode);
					this.recStateLayout.setVisibility(View.GONE);
					this.recordingLayout.setVisibility(View.GONE);
					if (this.recordThread != null)
						this.recordThread.halt();
					this.paramPolling = false;
				}
			}

			if (connectThread != null) {
				connectThread.cancel();
				connectThread = null;
			}
		}
		else {
			System.out.println("mStopLiveView CutDownPopWin not null:");
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		homeKeyEnabled = true;
		screenOffEnabled = true;
		this.handshakePending = true;

		this.ipCamManager = IpCamManager.getInstance();
		this.ipCamManager.initP2PApi(deviceUid, devPassword);
		cameraView.ClearScreen(true, playMode);

		System.out.println("tfConnect onResume pwdpwd 3："
				+ this.devPassword + ",mOpenAlarmPlay: " + alarmPlay
				+ ",mDevUID:" + this.deviceUid);

		try {
			configStore = getMyApplication().getRepository();
			deviceCache = configStore.getCamera(deviceUid);
		} catch (Exception e) {
		}

		if (connectThread == null || !connectThread.isAlive()) {
			connectThread = new LiveStatusThread();
			connectThread.start();
		}

		if (alarmPlay) {
			this.stopLiveView = false;
            ipCamManager.setIpCamInterFace(camInterface);
		} else {
			this.deviceNameText.setText(deviceInfo.name); // 标题
			this.stopLiveView = false;


			ipCamManager.setIpCamInterFace(camInterface);


			if (NewMultiViewActivity.isRepeaterEnabled) {
				repeaterMode = true;

				deviceUid = NewMultiViewActivity.repeaterUid;
				devPassword = NewMultiViewActivity.repeaterPassword;
			}
			System.out
					.println("tfhhhhhhhhhhhh start mDevUID: " + deviceUid
							+ ",mDevPWD: " + devPassword
							+ ",NewMultiViewActivity.m_TORepeaterEnable: "
							+ NewMultiViewActivity.isRepeaterEnabled);
			ipCamManager.connect(deviceUid, devPassword);
			connectP2pVideo(deviceUid, devPassword);
		}

		if (isHighQuality) {
			qualityText.setText(getText(R.string.txt_hq));
		} else {
			qualityText.setText(getText(R.string.txt_hd));
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		event.getAction();
		MotionEventCompat.getActionMasked(event);
		// 多点触控时打印前两个触点的坐标
		if (MotionEventCompat.getPointerCount(event) > 1) {
			float x1 = MotionEventCompat.getX(event, 0);
			float y1 = MotionEventCompat.getY(event, 0);
			float x2 = MotionEventCompat.getX(event, 1);
			float y2 = MotionEventCompat.getY(event, 1);
			System.out.println(String.format("touchX_1:%f,touchY_1:%f,touchX_2:%f,touchY_2:%f\n",
					Float.valueOf(x1), Float.valueOf(y1), Float.valueOf(x2), Float.valueOf(y2)));
		}
		return super.onTouchEvent(event);
	}

	/** 每3秒发送IO指令,查询SD卡状态 **/
	private void startSdStatusLoop() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (sdStatusPolling) {
						System.out.println("mSdStatus: " + sdStatusPolling);
						ByteBuffer buffer = ByteBuffer.allocate(4);
						buffer.order(ByteOrder.LITTLE_ENDIAN);

						CMD_Head cmdHead = new CMD_Head(deviceUid,
								new Normal_CMD(0xF003, buffer));

						IpCamManager.getInstance().sendIOCmd(cmdHead);
						Thread.sleep(3000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 向设备发送一次IO指令 **/
	private void sendStatusCommand() {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		CMD_Head cmdHead = new CMD_Head(deviceUid, new Normal_CMD(
				0xE01D, buffer));

		IpCamManager.getInstance().sendIOCmd(cmdHead);
	}

	private void buildRecordList() {
		this.timelineView.setRecordList(0.0F);//默认是0
		this.timelineView.resetRecords();

		List<RecordSegment> segmentList = new ArrayList<RecordSegment>();

		for (int i = 0; i < alarmRecordList.size(); i++) {
			DownloadItem entity = alarmRecordList.get(i);

			long recordMillis = entity.duration * 1000;
			long endMillis = entity.getStartTime() + recordMillis;
			long endSecond = endMillis / 1000;
			long second = endSecond / 60;
			long millisecond = endSecond % 60;

			if (second % 10 == 9 && millisecond >= 58) {
				recordMillis = recordMillis + (60 - millisecond);

			}
			Calendar startCal = Calendar.getInstance();
			startCal.setTimeInMillis(entity.getStartTime());
			Calendar endCal = Calendar.getInstance();
			endCal.setTimeInMillis(entity.getStartTime() + recordMillis);

			RecordSegment segment = new RecordSegment(startCal, endCal,
					entity.type);
			segmentList.add(segment);
		}
	}

	private void openCalendarPopup() {

		if (toolbarLayout.getVisibility() == View.VISIBLE) {
			toolbarLayout.setVisibility(View.GONE);
			playStopIcon.setBackgroundResource(R.drawable.btn_playstop);
			playStopIcon.setVisibility(View.GONE);
			calendarVisible = false;
		}

		System.out.println("openCalendarPoPwin monthDate："
				+ this.monthDate);

		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();

		int type = 0;
		if (this.frameMode == FrameMode.LANDSCAPE_COL_MAJOR) {
			type = 1;
		} else {
			type = 0;
		}
		this.calendarPopup = new CalendarPopup.PopupBuilder(this,
				new CalendarPopup.DatePickListener() {

					@Override
					public void onDateSelected(String dayString) {

						System.out.println("onDateCompleted dayString： "
								+ dayString);
						videoDataState = false; //置默认 连接未成功
						cameraView.ClearScreen(true, playMode);
						setBufferLoading(true);

						if (dayString == null) {
							dayString = currentYear + "-"
									+ currentMonth + "-" + currentDay;
						} else {
							System.out.println("onDateCompleted  dayString:"
									+ dayString);
							currentYear = Integer.parseInt(dayString
									.substring(0, 4));
							currentMonth = Short.parseShort(dayString
									.substring(5, 7));
							currentDay = Short.parseShort(dayString
									.substring(8, 10));

							System.out.println("onDateCompleted  dayString:"
									+ dayString + ",mYear:"
									+ currentYear + ",mMonth:"
									+ currentMonth + ",mDay:"
									+  currentDay);
						}

						ByteBuffer buffer = ByteBuffer.allocate(16);

						buffer.order(ByteOrder.LITTLE_ENDIAN);
						buffer.put((byte) 0);
						buffer.position(4);
						buffer.put((byte) 0);
						buffer.position(8);
						buffer.put((byte) 0);
						buffer.position(0);

						CMD_Head cmdHead = new CMD_Head(deviceUid,
								new Normal_CMD(0x1012, buffer));

						ipCamManager.sendIOCmd(cmdHead);

						currentDateString = dayString;
						lastUpdateTime = TimeUtils
								.parseDateTime(dayString
										+ " "
										+ currentTimeText);
						endTime = TimeUtils.parseDateTime(dayString
								+ " " + endClock);

						/** 搜索录像 **/
						searchRecords(lastUpdateTime, endTime, playbackType,
								0);

					}

					@Override
					public void onDateLoad(String month, boolean hasData,
							int mode) {
						dayHasData = hasData;
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM");
						try {
							Date date = sdf.parse(month);
							Calendar cl = Calendar.getInstance();
							cl.setTime(date);
							int year = cl.get(Calendar.YEAR);
							int month2 = cl.get(Calendar.MONTH);
							if (mode == 2) {

								month2 = month2 + 2;
							}
							searchMonthEvent(year, month2);

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

				}).setYear(this.currentYear)
				.setMonth(this.currentMonth).setMonthDate(this.monthDate)
				.setStartDay(this.currentDay)
				.setType(type).setScreenWidth(width).setExtra(height)
				.build();

		this.calendarPopup.showAtBottom(this);

	}


}
