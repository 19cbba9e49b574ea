package com.bravetec.camv.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.data.device.camera.model.CameraInfo;
import app.database.CameraTable;
import com.Player.web.response.ResponseBaseDictionary;
import com.Player.web.response.ResponseQueryAlarm;
import com.ixrelor.application.MyApplication;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OnOpenGLCameraViewClickListener;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.calendar.CalendarPopup;
import com.bravetec.camv.download.DownloadPopup;
import com.bravetec.camv.download.DownloadWindow;
import com.bravetec.camv.event.ConfigCallbacks;
import com.bravetec.camv.model.DownloadItem;
import com.bravetec.camv.playback.HlsPlayer;
import com.bravetec.camv.preset.model.PresetItem;
import com.bravetec.camv.protocol.ByteUtils;
import com.bravetec.camv.protocol.RecordStructs;
import com.bravetec.camv.tunlview.TunlView;
import com.bravetec.camv.utils.AccessChecker;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.view.TimerShaft;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Live view and playback screen for one device. playMode is 0 for live, 1 for SD-card playback and
 * 2 for cloud playback; the live, playback and cloud buttons set these values.
 */
public class LiveViewActivity extends BaseActivity_E implements TimerShaft.TimerShaftListener,
		ConfigCallbacks.DeviceEventListener, View.OnTouchListener {
	public static final int DEFAULT_COUNT = 5;
	/**
	 * Static, so every instance shares them. playDataList is filled from record-search pages, and
	 * downDataList is its reversed copy.
	 */
	public static List<DownloadItem> playDataList = Collections.synchronizedList(new ArrayList<DownloadItem>());
	public static List<DownloadItem> downDataList = Collections.synchronizedList(new ArrayList<DownloadItem>());
	/**
	 * Static and written by SD status messages. A value of 1 lets playback start regardless of the
	 * SD state response.
	 */
	private static int sdStatus = 0;

	private LinearLayout recStateLayout;
	private LinearLayout videoQualityLayout;
	private TextView recordingTip;
	private String alarmDate;
	private ElapsedTimeThread recordThread;
	private CameraInfo deviceInfo;
	String hostAddress;
	private Button liveButton;
	private Button playbackButton;
	private Button cloudButton;
	private TextView bottomWifiText;
	private RelativeLayout normalLoadingLayout;
	private ImageView bottomPowerIcon;
	private ImageView bottomChargeIcon;
	private long startTime;
	private TextView speedText;
	private TextView batteryPercentText;
	private TextView infoText;
	private TextView batteryDaysText;
	private TunlView timelineView;
	private String devUid;
	CalendarPopup calendarPopup;
	private int recordStartDelay;
	private String productType;
	private int recordEndDelay;
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private Button soundButton;
	private Button talkButton;
	private int videoWidth;
	private int videoHeight;
	private RelativeLayout buttonLayout;
	private ImageView normalPlayStopIcon;
	private RelativeLayout presetLayout;
	private TextView statusText;
	private int recordIndex;
	private Button recordButton;
	private int recordTotal;
	private Button infraredButton;
	private LinearLayout controlBar;
	private ImageView selectAllIcon;
	private TextView recordTimeText;
	private Button calendarButton;
	private long lastUpdateTime;
	private Button playbackRecordButton;
	private long endTime;
	private int channelId;
	private RelativeLayout timelineLayout;
	private int sleepMode;
	private ImageView playStopIcon;
	private RelativeLayout bufferLayout;
	private TextView bufferProgressText;
	private int downloadSize;
	private int currentDownloadSize;
	private LinearLayout recordingLayout;
	DownloadPopup controlPanel;
	private ProgressBar loadingBar;
	private IpCamManager ipCamManager = null;
	private OpenGLCameraView cameraView = null;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private ProgressBar bufferBar = null;
	private boolean speaking = false;
	private int orientation = 0;
	private String devPassword = "";
	private String devAddress = "";
	MyApplication appInstance = new MyApplication();
	private boolean talkEnabled = false;
	private boolean isRecording = false;
	private boolean infraredOn = false;
	private boolean isSleep = false;
	private boolean pirEnabled = false;
	private int pirChannel = 0;
	private int pirEnable = 0;
	private int zoomLevel = 1;
	private boolean thumbnailMode = false;
	/**
	 * 0 live, 1 SD playback, 2 cloud.
	 */
	private int playMode = 0;
	private String snapshotFileName = null;
	private int sdRetValue = 0;
	private int startIndex = 0;
	private String currentDateString = TimeUtils.getCurrentDate();
	private String currentTimeText = "00:00:00";
	private String endClock = "23:59:59";
	private char playbackType = (char) 0x0F;
	private int searchCount = 0;
	private boolean isThumbnailPending = false;
	private boolean searchDone = false;
	private TextView sdTextView = null;
	private boolean recordRequested = false;
	private boolean calendarVisible = false;
	private TextView dateLabel = null;
	private int mQualityLevel = 1;
	private boolean isHighQuality = false;
	private int recordDays = 0;
	private boolean dayHasData = false;
	private boolean liveMode = true;
	private boolean sdError = true;
	private boolean liveRequested = false;
	private int connectFailCount = 0;
	private int lastConnectType = -1;
	private boolean connectEnable = true;
	/**
	 * Overwritten by the sleep-delay value from the sleep settings response.
	 */
	private int maxRetry = 15;
	private boolean controlsVisible = false;
	private boolean isSeeking = false;
	private boolean openedSettings = false;
	private boolean isBuffering = true;
	private boolean alarmPlay = false;
	private boolean alarmSearch = true;
	private boolean wrongPassword = false;
	private CameraTable configStore = null;
	protected boolean isDownloading = false;
	private long downloadTime = 0L;
	private int downloadIndex = 0;
	private long downloadTimestamp = 0L;
	protected boolean downloadPending = false;
	private int presetX = 0;
	private int presetY = 0;
	List<PresetItem> fileItems = new ArrayList<PresetItem>();
	private ArrayList<String> fileList = new ArrayList<String>();
	private boolean snapping = false;
	private boolean selectMode = false;
	private boolean allSelected = false;
	/**
	 * -2 idle, 0 after touch down; clickType becomes 2 once a move is seen. Only ACTION_UP acts on
	 * them.
	 */
	private int clickTypeTmp = -2;
	private int clickType = -2;
	private int touchDownX = 0;
	private int touchDownY = 0;
	private final int dragThreshold = 10;
	private AppHelper sharedHelper = null;
	private AccessChecker accessChecker = null;
	private RelativeLayout listLoadingLayout = null;
	private int batteryLevel = 0;
	private int batteryDays = 0;
	private boolean resumed = false;
	private int connectStatus = 0;
	private int selectedIndex = -1;
	private boolean repeaterMode = true;
	private ArrayList<CameraInfo> deviceInfos = new ArrayList<CameraInfo>();
	private int liveStreamIndex = 0;
	private int playbackStreamIndex = 1;
	private HlsPlayer mPlayerTask = null;

	/**
	 * Full screen sets LANDSCAPE_COL_MAJOR, and the landscape back button restores PORTRAIT.
	 */
	enum FrameMode {
		PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR
	}

	private FrameMode frameMode = FrameMode.PORTRAIT;

	/**
	 * MiniCam and BatteryCam toggle the controls on release. PtzCam turns a long enough drag into
	 * a pan/tilt command and treats a short touch as a tap.
	 */
	private OnOpenGLCameraViewClickListener cameraClickListener = new OnOpenGLCameraViewClickListener() {

		@Override
		public void onClick(View v, MotionEvent position) {

			// productType must be set before any touch arrives, because equals is called on it.
			if (LiveViewActivity.this.productType.equals(TimeUtils
					.productTypeName(HYConstants.ProductType.MiniCam))) {
				// Masking with 0xFF drops the pointer-index bits, so multi-touch events still
				// match ACTION_UP.
				if ((position.getAction() & 0xFF) == MotionEvent.ACTION_UP) {
					LiveViewActivity.this.toggleControls(controlsVisible);
				}
			} else if (LiveViewActivity.this.productType.equals(TimeUtils
					.productTypeName(HYConstants.ProductType.PtzCam))) {

				int postion_x = (int) position.getX();
				float fe_x = position.getX();
				int postion_y = (int) position.getY();
				float fe_y = position.getY();

				switch (position.getAction() & 0xFF) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = (int) position.getX();
					touchDownY = (int) position.getY();
					clickTypeTmp = 0;
					clickType = -2;
					break;

				case MotionEvent.ACTION_MOVE:
					clickType = 2;
					if (clickTypeTmp == 0) {
						int ab_x = Math.abs(touchDownX - postion_x);
						int ab_y = Math.abs(touchDownY - postion_y);
					}
					break;

				case MotionEvent.ACTION_UP:

					System.out.println("tf tf " + "\u7b2c" + 0 + "\u8c61\u9650"
							+ " \u53f3 ClickType_Tmp: " + clickTypeTmp
							+ ",ClickType: " + clickType);
					// The camera is steered only in live mode.
					if (playMode == 0) {
						if (LiveViewActivity.this.productType.equals(TimeUtils
								.productTypeName(HYConstants.ProductType.PtzCam))) {

							if (clickTypeTmp == 0) {
								int ab_x = Math.abs(touchDownX - postion_x);
								int ab_y = Math.abs(touchDownY - postion_y);

								// a drag of at least 10 pixels turns the camera, a shorter touch toggles the controls
								if ((clickType == 2) && (ab_x >= 10 || ab_y >= 10)) {
									clickTypeTmp = -2;
									double lengthXY = Math.sqrt(Math.pow(ab_x,
											2) + Math.pow(ab_y, 2));

									// Speed scales with drag length relative to the view. A width
									// of 1080 gives a divisor of 10, so a 250-pixel drag gives
									// speed 25. viewWidth must be at least 100, or the integer
									// divisor is 0 and the division throws.
									int speed_x = ab_x / (viewWidth / 100);

									// A height of 600 gives a divisor of 20, so a 100-pixel drag
									// gives speed 5. viewHeight must be at least 30 for the same
									// reason.
									int speed_y = ab_y / (viewHeight / 30);

									int tmp_x = touchDownX / 2;

									float temp_fe_x = Math.abs(fe_x - touchDownX);
									float temp_fe_y = Math.abs(fe_y - touchDownY);

									// Angle of the drag above the horizontal, 0 to 90 degrees.
									// With dx 30 and dy 40, asin(0.8) is about 53, so the move
									// counts as vertical. 45 or more selects up/down; less selects
									// left/right.
									int angle = Math.round((float) (Math
											.asin(temp_fe_y
													/ (float) Math.sqrt(Math.pow(
															temp_fe_x, 2)
															+ Math.pow(temp_fe_y,
																	2))) / Math.PI
											* 180));
									// Screen y grows downward, so fe_y < touchDownY is an upward
									// drag. Direction codes sent are 1 up, 2 down, 3 left, 6
									// right. Vertical moves use speed_y and horizontal moves use
									// speed_x.
									if (fe_x > touchDownX && fe_y < touchDownY) {// 第一象限

										if (angle >= 45) {
											sendSettingCmd(1, speed_y); // up
											System.out.println("tf tf "
													+ "\u7b2c"
													+ (0 + 1)
													+ "\u8c61\u9650"
													+ " \u4e0a angle: " + angle
													+ ",speed_y: " + speed_y);
										} else {
											sendSettingCmd(6, speed_x); // right
											System.out.println("tf tf "
													+ "\u7b2c"
													+ (0 + 1)
													+ "\u8c61\u9650"
													+ " \u53f3 angle: " + angle
													+ ",speed_x: " + speed_x);
										}
									} else if (fe_x < touchDownX && fe_y < touchDownY) {// 第二象限

										if (angle >= 45) {
											sendSettingCmd(1, speed_y); // up
											System.out.println("tf tf "
													+ "\u7b2c"
													+ (0 + 2)
													+ "\u8c61\u9650"
													+ " \u4e0a angle: " + angle
													+ ",speed_y: " + speed_y);
										} else {
											sendSettingCmd(3, speed_x); // left
											System.out.println("tf tf "
													+ "\u7b2c"
													+ (0 + 2)
													+ "\u8c61\u9650"
													+ " \u5de6 angle: " + angle
													+ ",speed_x: " + speed_x);
										}
									} else if (fe_x < touchDownX && fe_y > touchDownY) {// 第三象限

										if (angle >= 45) {
											sendSettingCmd(2, speed_y); // down
											System.out.println("tf tf "
													+ "\u7b2c"
													+ (0 + 3)
													+ "\u8c61\u9650"
													+ " \u4e0b angle: " + angle
													+ ",speed_y: " + speed_y);
										} else {
											sendSettingCmd(3, speed_x); // left
											System.out.println("tf tf "
													+ "\u7b2c"
													+ (0 + 3)
													+ "\u8c61\u9650"
													+ " \u5de6 angle: " + angle
													+ ",speed_x: " + speed_x);
										}

									} else if (fe_x > touchDownX && fe_y > touchDownY) {// 第四象限

										if (angle >= 45) {
											sendSettingCmd(2, speed_y); // down
											System.out.println("tf tf "
													+ "\u7b2c"
													+ (0 + 4)
													+ "\u8c61\u9650"
													+ " \u4e0b angle: " + angle
													+ ",speed_y: " + speed_y);
										} else {
											sendSettingCmd(6, speed_x); // right
											System.out.println("tf tf "
													+ "\u7b2c"
													+ (0 + 4)
													+ "\u8c61\u9650"
													+ " \u53f3 angle: " + angle
													+ ",speed_x: " + speed_x);
										}
									}

								} else {
									LiveViewActivity.this
											.toggleControls(controlsVisible);

								}

								// Reset so a later ACTION_UP without a fresh ACTION_DOWN does
								// nothing.
								clickTypeTmp = -2;
							}

						}
					}
					break;
				}
			} else if (LiveViewActivity.this.productType.equals(TimeUtils
					.productTypeName(HYConstants.ProductType.BatteryCam))) {
				if ((position.getAction() & 0xFF) == MotionEvent.ACTION_UP) {
					LiveViewActivity.this.toggleControls(controlsVisible);
				}
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("tf LiveViewActivity onClick");

			switch (v.getId()) {
			case R.id.HDTV:

				isHighQuality = true;
				setStatusBarBackground();

				videoQualityLayout.setVisibility(View.GONE);
				break;
			case R.id.SDTV:

				isHighQuality = false;
				setStatusBarBackground();

				videoQualityLayout.setVisibility(View.GONE);
				break;
			case R.id.bar_left_imgBtn:
			case R.id.rlBtnLeft:

				takeThumbnail();

				finish();

				break;
			case R.id.bar_right_imgBtn:
			case R.id.rlBtnRight:

				// Before opening settings, the playback and live video streams are closed and
				// openedSettings is set; the result comes back with request code 4.
				if (accessChecker.isAllowed()) {

					isHighQuality = false;
					ipCamManager.readPlayBack(devUid, false, 0);

					ipCamManager.readVideo(devUid, false, mQualityLevel);
					openedSettings = true;
					Bundle extras = new Bundle();
					// In repeater mode, credentials come from deviceInfo and the channel id is
					// passed along. Otherwise the fields are used, with devAddress sent as the
					// nickname.
					if (NewMultiViewActivity.isRepeaterEnabled) {
						NewMultiViewActivity.pendingFlag = false;
						extras.putString("dev_uid", deviceInfo.uid);
						extras.putString("dev_pwd", deviceInfo.password);
						extras.putString("dev_nickname", deviceInfo.nickname);
						extras.putInt("ch_id", channelId);
					} else {
						extras.putString("dev_uid", devUid);
						extras.putString("dev_pwd", devPassword);
						extras.putString("dev_nickname", devAddress);
					}
					extras.putString("productType", productType);

					Intent intent = new Intent();
					intent.putExtras(extras);
					intent.setClass(LiveViewActivity.this, DevSetActivity.class);
					LiveViewActivity.this.startActivityForResult(intent, 4);
				}

				break;
			case R.id.llBtn1:
			case R.id.btnImageView1:
				handleRadioSelection(0);
				break;
			case R.id.llBtn2:
			case R.id.btnImageView2:
				handleRadioSelection(1);
				break;
			case R.id.llBtn3:
			case R.id.btnImageView3:
				handleRadioSelection(2);
				break;
			case R.id.llBtn4:
			case R.id.btnImageView4:
				handleRadioSelection(3);
				break;
			case R.id.llBtn5:
			case R.id.btnImageView5:
				handleRadioSelection(4);
				break;
			case R.id.llBtn6:
			case R.id.btnImageView6:
				handleRadioSelection(5);
				break;
			case R.id.btnPresetDel:

				// fileList holds indices into fileItems, stored as strings. Files are deleted
				// first; the list entries are removed afterwards.
				for (int i = fileList.size() - 1; i >= 0; i--) {
					PresetItem presetItem = fileItems.get(Integer.valueOf(fileList.get(i)).intValue());
					File file = new File(presetItem.filePath);
					if (file.isFile() && file.exists()) {
						file.delete();
					}
				}
				// remove from the highest index down so earlier removals do not shift later ones
				Collections.sort(fileList, new Comparator<String>() {

					@Override
					public int compare(String lhs, String rhs) {
						// String comparison matches numeric order here only because indices stay
						// single-digit. The snapshot button stops adding presets at six, so
						// indices run 0 to 5.
						int isGreater = lhs.compareTo(rhs);
						if (isGreater < 0) {
							return 1;
						} else {
							return -1;
						}
					}
				});

				for (int i = 0; i < fileList.size(); i++) {
					// Lookup is by index, removal is by object. The descending order keeps each
					// remaining index pointing at the intended item.
					fileItems.remove(fileItems.get(Integer.valueOf(fileList.get(i))
							.intValue()));

				}

				fileList.clear();

				setPresetData();
				break;
			case R.id.btn_FullScreen_Hard:
				isSeeking = false;

				setLoadingVisible(true);
				cameraView.ClearScreen(true, playMode);
				frameMode = FrameMode.LANDSCAPE_COL_MAJOR;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Landscape is requested only when not already landscape.
						if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							try {
								LiveViewActivity.this
										.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				break;
			case R.id.btn_sound: {

				if (playMode == 0) {
					// isVideoEnabled reports the listen state before the toggle. The button shows
					// the _n drawable when listening was on and is now off.
					boolean flag = isVideoEnabled();
					setListenEnabled(!flag);
					if (flag) {
						soundButton.setBackgroundResource(R.drawable.btn_tb_sound_n);
					} else {
						soundButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
					}
				} else {
					toggleSound(0);
				}

				break;
			}
			case R.id.cloudBtn:
				playMode = 2;

				isSeeking = false;
				if (recordingTip.getVisibility() == View.VISIBLE) {
					recordingTip.setVisibility(View.GONE);
				}

				if (LiveViewActivity.this.productType.equals(TimeUtils
						.productTypeName(HYConstants.ProductType.PtzCam))) {
					buttonLayout.setVisibility(View.VISIBLE);
					presetLayout.setVisibility(View.GONE);
					timelineLayout.setVisibility(View.GONE);
				}
				cameraView.ClearScreen(true, playMode);

				setLoadingVisible(true);
				playbackButton.setEnabled(true);
				liveButton.setEnabled(true);
				cloudButton.setEnabled(false);

				reloadPlaybackList();

				if (playStopIcon.getVisibility() == View.VISIBLE) {
					playStopIcon.setVisibility(View.GONE);
				}
				System.out.println("mIsRecording: " + isRecording);
				// A running local recording is stopped whenever the mode changes, so recording
				// state never carries into another mode.
				if (isRecording) {
					ipCamManager.stopRecNow(devUid);
					isRecording = false;
					recordRequested = false;
					recStateLayout.setVisibility(View.GONE);
					recordingLayout.setVisibility(View.GONE);
					if (recordThread != null) {
						recordThread.halt();
					}
				}
				setPlayModeButtons(playMode);
				switchMode(playMode);

				liveMode = false;

				// Searches the selected day from currentTimeText (initially 00:00:00) to 23:59:59.
				searchCloudRecords(currentDateString + " " + currentTimeText, currentDateString + " " + endClock, playbackType);

				break;
			case R.id.glCameraView:
				LiveViewActivity.this.toggleControls(controlsVisible);

				break;
			case R.id.ivPlayStop:

				if (playMode == 0) {

					ipCamManager.connect(devUid, devPassword);

					// Closing and then reopening the video stream forces a restart after
					// reconnecting.
					ipCamManager.readVideo(devUid, false, mQualityLevel);
					ipCamManager.readVideo(devUid, true, mQualityLevel);

					playStopIcon.setVisibility(View.GONE);
					setLoadingVisible(true);
				} else {
					togglePlayState();
				}

				break;
			case R.id.rlAllSelIconn:
			case R.id.iv_allSelIconn:
				if (fileItems.size() == 0) {
					return;
				}

				if (allSelected) {
					allSelected = false;
					selectAllIcon.setImageResource(R.drawable.news_selected_n);
				} else {
					allSelected = true;
					selectAllIcon.setImageResource(R.drawable.news_selected_h);
				}
				LiveViewActivity.this.notifyDataChanged(allSelected);
				break;
			case R.id.lvBtn: {
				// The cloud player is stopped before leaving cloud mode, so its parser does not
				// keep running behind live video.
				if (mPlayerTask != null) {
					mPlayerTask.stopParse();
					mPlayerTask = null;
				}
				if (LiveViewActivity.this.productType.equals(TimeUtils
						.productTypeName(HYConstants.ProductType.PtzCam))) {
					buttonLayout.setVisibility(View.VISIBLE);
					presetLayout.setVisibility(View.GONE);
					timelineLayout.setVisibility(View.VISIBLE);
				}

				Calendar c = Calendar.getInstance();
				currentYear = c.get(Calendar.YEAR);
				// Calendar.MONTH starts at 0.
				currentMonth = c.get(Calendar.MONTH) + 1;
				currentDay = c.get(Calendar.DAY_OF_MONTH);

				liveButton.setEnabled(false);
				playbackButton.setEnabled(true);
				cloudButton.setEnabled(true);
				currentDateString = TimeUtils.getCurrentDate();
				setLoadingVisible(true);
				if (isRecording) {
					ipCamManager.stopRecNow(devUid);
					isRecording = false;
					recordRequested = false;
					setPlayModeButtons(playMode);
					recStateLayout.setVisibility(View.GONE);
					recordingLayout.setVisibility(View.GONE);
					if (recordThread != null) {
						recordThread.halt();
					}
				}

				playStopIcon.setBackgroundResource(R.drawable.btn_playstop);

				playStopIcon.setVisibility(View.GONE);

				calendarVisible = false;

				liveMode = true;

				playMode = 0;

				// 16-byte little-endian command 4114 with 0 at offset 0, 1 at offset 4 and 0 at
				// offset 8; the other bytes stay zero from allocate. Position is reset to 0 so the
				// whole buffer is sent from the start.
				ByteBuffer btBuf = ByteBuffer.allocate(16);
				btBuf.order(ByteOrder.LITTLE_ENDIAN);
				btBuf.put((byte) 0);
				btBuf.position(4);
				btBuf.put((byte) 1);
				btBuf.position(8);
				btBuf.put((byte) 0);
				btBuf.position(0);
				CMD_Head head = new CMD_Head(devUid, new Normal_CMD(4114, btBuf));
				ipCamManager.sendIOCmd(head);

				// Order matters: close the playback stream, clear the screen, switch the layout,
				// then open the live stream. The video counter is reset before live video is
				// requested again.
				ipCamManager.readPlayBack(devUid, false, playbackStreamIndex);

				cameraView.ClearScreen(true, playMode);

				switchMode(playMode);

				ipCamManager.readPlayBack(devUid, true, liveStreamIndex);

				ipCamManager.getP2pApi(devUid).cleanVideoCount();
				ipCamManager.readVideo(devUid, true, mQualityLevel);

				liveRequested = true;

				toggleSound(0);

				break;
			}
			case R.id.plBtn:
				System.out.println("plBtn TYPE_DORRBELL mSdRetVale: "
						+ sdRetValue + ",m_SdStatus: " + sdStatus);
				if (mPlayerTask != null) {
					mPlayerTask.stopParse();
					mPlayerTask = null;
				}
				// Playback needs sdRetValue 0 or sdStatus 1. sdRetValue starts at 0, so playback
				// is allowed before any SD response arrives. Otherwise -2 shows the not-found
				// toast and every other value shows the fault toast.
				if (sdRetValue == 0 || sdStatus == 1) {

					playMode = 1;
					isSeeking = false;
					if (recordingTip.getVisibility() == View.VISIBLE) {
						recordingTip.setVisibility(View.GONE);
					}
					if (LiveViewActivity.this.productType.equals(TimeUtils
							.productTypeName(HYConstants.ProductType.PtzCam))) {
						buttonLayout.setVisibility(View.VISIBLE);
						presetLayout.setVisibility(View.GONE);
						timelineLayout.setVisibility(View.GONE);
					}

					cameraView.ClearScreen(true, playMode);

					setLoadingVisible(true);
					playbackButton.setEnabled(false);
					liveButton.setEnabled(true);
					cloudButton.setEnabled(true);

					reloadPlaybackList();

					if (playStopIcon.getVisibility() == View.VISIBLE) {
						playStopIcon.setVisibility(View.GONE);
					}
					System.out.println("mIsRecording: " + isRecording);
					if (isRecording) {
						ipCamManager.stopRecNow(devUid);
						isRecording = false;
						recordRequested = false;
						recStateLayout.setVisibility(View.GONE);
						recordingLayout.setVisibility(View.GONE);
						if (recordThread != null) {
							recordThread.halt();
						}
					}
					setPlayModeButtons(playMode);
					switchMode(playMode);
					liveMode = false;
					// Millisecond range from currentTimeText to the end of the selected day.
					lastUpdateTime = TimeUtils.parseToMillis(currentDateString
							+ " " + currentTimeText);
					endTime = TimeUtils.parseToMillis(currentDateString + " "
							+ endClock);
					searchRecords(lastUpdateTime, endTime, playbackType, 0);
				} else {
					if (sdRetValue == -2) {
						Toast.makeText(LiveViewActivity.this,
								R.string.SD_Not_Find, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(LiveViewActivity.this,
								R.string.evttype_sd_fault, Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case R.id.rlPresetCancle:
			case R.id.presetCancelTV:
				selectMode = false;
				LiveViewActivity.this.setControlPanelVisible(selectMode);
				break;
			case R.id.rlPresetClose:
			case R.id.presetCloseIV:
				buttonLayout.setVisibility(View.VISIBLE);
				presetLayout.setVisibility(View.GONE);
				break;
			case R.id.presetEditTV:

				selectMode = true;
				LiveViewActivity.this.setControlPanelVisible(selectMode);

				break;
			case R.id.rlPresetSnapshot:

				// At most six presets, matching the six radio slots 0 to 5.
				if (fileItems.size() < 6) {
					snapping = true;

					String rootPath = AppConstants.DCIM_PATH + "/Sample/Preset";

					File mPath = new File(rootPath);

					File mCamera = new File(
							mPath.getAbsolutePath() + "/" + devUid);

					File mFile = new File(mCamera.getAbsolutePath() + "/"
							+ NewMultiViewActivity.currentUsername);

					// mkdir creates only one level, so parents are created before children; a
					// SecurityException is ignored.
					if (!mPath.exists()) {
						try {
							mPath.mkdir();
						} catch (SecurityException se) {

						}
					}

					if (!mCamera.exists()) {
						try {
							mCamera.mkdir();
						} catch (SecurityException se) {

						}
					}

					if (!mFile.exists()) {
						try {
							mFile.mkdir();
						} catch (SecurityException se) {

						}
					}
					// The status bytes are read little-endian, with width at offset 4 and height
					// at offset 8. The file is named Preset_<width>_<height>_<timestamp>.jpg, e.g.
					// Preset_1280_720_<timestamp>.jpg.
					ByteBuffer buf = ByteBuffer.allocate(24);
					buf = ByteBuffer.wrap(cameraView.GetLiveStatus());
					buf.order(ByteOrder.LITTLE_ENDIAN);
					buf.position(4);
					int frameWidth = buf.getInt();
					buf.position(8);
					int frameHeight = buf.getInt();
					snapshotFileName = mFile.getAbsoluteFile()
							+ "/Preset_"
							+ frameWidth
							+ "_"
							+ frameHeight
							+ "_"
							+ getTimestampString();
					snapshotFileName = snapshotFileName + ".jpg";

					System.out
							.println("gh://sanp snapFileName2.0 : "
									+ snapshotFileName);
					cameraView.takeSnapshot(IpCamManager.getInstance()
							.getP2pApi(devUid), snapshotFileName);
				}

				break;
			case R.id.rlResolution:
				// Resolution cannot change while recording.
				if (!LiveViewActivity.this.isRecording) {
					if (videoQualityLayout.getVisibility() == View.VISIBLE) {
						videoQualityLayout.setVisibility(View.GONE);
					} else {
						videoQualityLayout.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(
							getApplicationContext(),
							getText(R.string.Recording_cannot_switch_resolution)
									.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener landClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.HDTV:

				isHighQuality = true;
				setStatusBarBackground();

				videoQualityLayout.setVisibility(View.GONE);
				break;
			case R.id.SDTV:

				isHighQuality = false;
				setStatusBarBackground();

				videoQualityLayout.setVisibility(View.GONE);
				break;
			case R.id.btn_calendar_pl:
				openCalendarPopup();

				break;
			case R.id.btn_sound:
			case R.id.btn_sound_pl: {

				if (playMode == 0) {

					boolean flag = isVideoEnabled();
					setListenEnabled(!flag);
					if (flag) {
						soundButton
								.setBackgroundResource(R.drawable.btn_tb_sound_n);
					} else {
						soundButton
								.setBackgroundResource(R.drawable.btn_tb_sound_h);
					}
				} else {
					toggleSound(1);
				}

				break;
			}
			case R.id.button_speaker:
				// talkEnabled is read back from the manager, so the button shows the manager's
				// state rather than the local toggle.
				speaking = !speaking;
				ipCamManager.speak(devUid, speaking);
				talkEnabled = ipCamManager.IsSpeak(devUid);
				if (talkEnabled) {
					talkButton.setBackgroundResource(R.drawable.land_talk_h);
				} else {
					talkButton.setBackgroundResource(R.drawable.land_talk_n);
				}

				break;
			case R.id.button_infrared: {

				infraredOn = !infraredOn;

				if (infraredOn) {
					presetY = 1;

					infraredButton
							.setBackgroundResource(R.drawable.land_infrared_h);
				} else {
					presetY = 0;
					infraredButton
							.setBackgroundResource(R.drawable.land_infrared_n);
				}
				// Byte layout of the infrared command: presetX is written as a little-endian char
				// at bytes 0-1, then presetY is written at position 1, over bytes 1-2. With
				// presetX 0 and infrared on, the bytes are 00 01 00, so byte 1 carries the flag.
				// That is the same byte the 4117 response reads the infrared state from. Bytes 4
				// and 8 echo back the delays last received in that response.
				ByteBuffer byteBuf = ByteBuffer.allocate(12);
				byteBuf.order(ByteOrder.LITTLE_ENDIAN);
				byteBuf.putChar((char) presetX);
				byteBuf.position(1);

				byteBuf.putChar((char) presetY);

				byteBuf.position(4);

				byteBuf.putInt(recordStartDelay);
				byteBuf.position(8);

				byteBuf.putInt(recordEndDelay);
				byteBuf.position(0);
				CMD_Head mCMD_Head = new CMD_Head(devUid,
						new Normal_CMD(4118, byteBuf));
				IpCamManager.getInstance().sendIOCmd(mCMD_Head);
				break;
			}
			case R.id.button_recording:
			case R.id.button_recording_pl: {
				recordRequested = !recordRequested;
				if (recordRequested) {
					String rootPath = AppConstants.DCIM_PATH + "/Sample/Local";

					File mPath = new File(rootPath);
					Calendar c = Calendar.getInstance();

					File mCamera = new File(
							mPath.getAbsolutePath() + "/" + devUid);
					// Folder name in yyyyMMdd form, with MONTH + 1 because Calendar months start
					// at 0.
					String time = String.format("%4d%02d%02d",
							c.get(Calendar.YEAR),
							c.get(Calendar.MONTH) + 1,
							c.get(Calendar.DAY_OF_MONTH));
					File myPath = new File(mCamera.getAbsolutePath() + "/"
							+ time);

					if (!mPath.exists()) {
						try {
							mPath.mkdir();
						} catch (SecurityException se) {

						}
					}
					if (!mCamera.exists()) {
						try {
							mCamera.mkdir();
						} catch (SecurityException se) {

						}
					}
					if (!myPath.exists()) {
						try {
							myPath.mkdir();
						} catch (SecurityException se) {

						}
					}
					if (playMode == 0) {
						recordButton.setBackgroundResource(R.drawable.land_record_h);
					} else {
						playbackRecordButton.setBackgroundResource(R.drawable.land_record_h);
					}
					String snapFile = myPath.getAbsoluteFile()
							+ "/";
					System.out.println("gh 22 snapFile:" + snapFile);
					// isRecording takes startRec's result; the recording UI and timer start
					// through the handler.
					isRecording = ipCamManager.startRec(devUid, snapFile);
					recordStartHandler.sendEmptyMessage(0);
				} else {
					isRecording = false;
					ipCamManager.stopRecNow(devUid);
					recordButton.setBackgroundResource(R.drawable.land_record_n);
					recordingTip.setText(getText(R.string.live_record_end));
					recordingTip.setVisibility(View.VISIBLE);
					recordingLayout.setVisibility(View.GONE);
					recStateLayout.setVisibility(View.GONE);
					if (recordThread != null) {
						recordThread.halt();
					}
					cancelRecordCallback();
					// The end-of-recording tip is hidden 2000 ms later.
					uiHandler.postDelayed(recordRunnable, 2000);
				}
				break;
			}
			case R.id.button_snapshot:
			case R.id.button_snapshot_pl: {
				// A failure to prepare the snapshot is ignored, and the snapshot is still taken.
				try {
					appInstance.getSdkHelper().prepareSnapshot();
				} catch (Exception e) {

				}

				String rootPath = null;
				// thumbnailMode switches the target folder from Local to Thumbnail.
				if (!thumbnailMode) {
					rootPath = AppConstants.DCIM_PATH + "/Sample/Local";
				} else {
					rootPath = AppConstants.DCIM_PATH + "/Sample/Thumbnail";
				}

				File mPath = new File(rootPath);
				Calendar c = Calendar.getInstance();
				File mCamera = new File(
						mPath.getAbsolutePath() + "/" + devUid);

				String time = String.format("%4d%02d%02d", c.get(Calendar.YEAR),
						c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
				File myPath = new File(mCamera.getAbsolutePath() + "/" + time);

				if (!mPath.exists()) {
					try {
						mPath.mkdir();
					} catch (SecurityException se) {

					}
				}
				if (!mCamera.exists()) {
					try {
						mCamera.mkdir();
					} catch (SecurityException se) {

					}
				}
				if (!myPath.exists()) {
					try {
						myPath.mkdir();
					} catch (SecurityException se) {

					}
				}
				snapshotFileName = myPath.getAbsoluteFile() + "/Loacl_"
						+ getTimestampString();

				snapshotFileName = snapshotFileName + ".jpg";
				System.out.println("gh://sanp snapFileName1 : "
						+ snapshotFileName);
				cameraView.takeSnapshot(IpCamManager.getInstance()
						.getP2pApi(devUid), snapshotFileName);

				break;
			}
			case R.id.glCameraView:
				LiveViewActivity.this.toggleControls(controlsVisible);

				break;
			case R.id.ivLandBack:

				setLoadingVisible(true);
				// Orientation changes only when the screen is not already portrait.
				if (frameMode != FrameMode.PORTRAIT) {
					System.out.println("tf tf mFrameMode != FrameMode.PORTRAIT");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								frameMode = FrameMode.PORTRAIT;
								LiveViewActivity.this
										.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				break;
			case R.id.ivPlayStop:
				togglePlayState();
				break;
			case R.id.tvQVGA:
				if (!LiveViewActivity.this.isRecording) {
					if (videoQualityLayout.getVisibility() == View.VISIBLE) {
						videoQualityLayout.setVisibility(View.GONE);
					} else {
						videoQualityLayout.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(
							getApplicationContext(),
							getText(R.string.Recording_cannot_switch_resolution)
									.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	DownloadWindow downloadWindow = null;

	/**
	 * Message codes: 101 timeline position, 102 transfer speed, 103 show loading, 104 SD status,
	 * 22 password change, 58 alarm query, 59 cloud record list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				// current position of the playback timeline
				long tmp = (Long) msg.obj;
				System.out.println("tftf  time:" + tmp);
				// The timeline is redrawn only when the time actually changes.
				if (startTime != tmp) {
					startTime = tmp;
					timelineView.setCurrentTime(startTime);
				}
			} else if (msg.what == 102) {
				String sss = (String) msg.obj;
				infoText.setText(sss + "KB/s");
				speedText.setText(sss + "KB/s");

			} else if (msg.what == 103) {

				setLoadingVisible(true);
			} else if (msg.what == 104) {
				// doorbell / SD card status; the field layout depends on the status type
				ByteBuffer byteBuffer = (ByteBuffer) msg.obj;
				byteBuffer.position(0);
				// Status 0-2 carry six ints at offsets 4 to 24. Status 3 carries only the free
				// size at 12 and sdStatus at 16. Any other status leaves every field 0. sdStatus
				// is static and gates the playback button.
				int status = byteBuffer.getInt();
				int sdState = 0;
				int sdTotal = 0;
				int sdUsed = 0;
				int sdFree = 0;
				int recordState = 0;

				if (status == 0 || status == 1 || status == 2) {

					byteBuffer.position(4);
					sdState = byteBuffer.getInt();
					byteBuffer.position(8);
					sdTotal = byteBuffer.getInt();
					byteBuffer.position(12);
					sdUsed = byteBuffer.getInt();
					byteBuffer.position(16);
					sdFree = byteBuffer.getInt();
					byteBuffer.position(20);
					sdStatus = byteBuffer.getInt();
					byteBuffer.position(24);
					recordState = byteBuffer.getInt();
				} else if (status == 3) {
					byteBuffer.position(12);
					sdFree = byteBuffer.getInt();
					byteBuffer.position(16);
					sdStatus = byteBuffer.getInt();
				}
				System.out.println("TYPE_DORRBELL " + "m_SdStatus:"
						+ sdStatus);
				updateDoorbellStatus(status, sdUsed, sdTotal, recordState, sdFree,
						sdState);
			} else if (msg.what == 22) {

				// hostAddress holds the new password here. It is stored locally, sent to the
				// device, then used to reconnect, in that order.
				configStore.updatePassword(devUid, hostAddress);
				ipCamManager.changePW(devUid, hostAddress);
				ipCamManager.connect(devUid, hostAddress);

			} else if (msg.what == 58) {

				ResponseQueryAlarm responseQueryAlarm = (ResponseQueryAlarm) msg.obj;
				for (int i = 0; i < responseQueryAlarm.b.alarms.length; i++) {
					System.out.println("responseQueryAlarm alarm_id: " + responseQueryAlarm.b.alarms[i].alarm_id + "," +
							"dev_alarm_id: " + responseQueryAlarm.b.alarms[i].dev_alarm_id + "," +
							"user_id: " + responseQueryAlarm.b.alarms[i].user_id + "," +
							"dev_id: " + responseQueryAlarm.b.alarms[i].dev_id + "," +
							"link_video_id: " + responseQueryAlarm.b.alarms[i].link_video_id + "," +
							"responseQueryAlarm.toJsonString:" + responseQueryAlarm.toJsonString());
				}

			} else if (msg.what == 59) {
				// The cloud list is rebuilt from scratch. An empty result clears the timeline and
				// hides the loading view; the first index and position always reset to 0.
				playDataList.clear();
				try {
					ResponseBaseDictionary responseBaseDictionary = (ResponseBaseDictionary) msg.obj;
					updatePlaybackState();
					System.out.println("HY_ACCOUNT_CLOUD_JSON_S " +
							"mPlayData.size():" + playDataList.size());
					if (playDataList.size() == 0) {
						Toast.makeText(getApplication(), getText(R.string.txtNoResultFound), Toast.LENGTH_LONG).show();
						refreshTimeTable(false);
						setLoadingVisible(false);

					} else {

						refreshTimeTable(true);

					}
					mFirstIndex = 0;
					mFirstPosition = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};

	private Runnable playbackRunnable = new Runnable() {

		@Override
		public void run() {

		}
	};

	PopupWindow popupWindow = null;
	boolean popupShown = false;

	private int mBufferCount = 0;
	private int bufferStep = 50;
	private int mBufferTime = 0;

	Handler delayHandler = new Handler();
	// advances the fake buffering percentage once a second until the connection settles
	Runnable delayRunnable = new Runnable() {

		@Override
		public void run() {

			// Reposts itself every 1000 ms while isBuffering is set. A lastConnectType of 4 or
			// more ends buffering and resets the counters to 0.
			if (!isBuffering) {
				return;
			}
			mBufferCount += 1;
			delayHandler.postDelayed(delayRunnable, 1000);
			if (lastConnectType < 4) {

				// Math.random() is in [0,1), so the cast yields 1 to 5.
				int randomV = (int) (Math.random() * 5 + 1);

				// bufferStep is 50, so 100 % bufferStep is 0 and each tick adds only randomV,
				// between 1 and 5. The percentage therefore climbs 1-5 points per second, and the
				// label stops changing once it passes 99.
				mBufferTime += 100 % bufferStep + randomV;
				System.out.println("randomV: " + randomV + ",pro: " + mBufferTime
						+ " ,count:" + mBufferCount);

				if (mBufferTime <= 99) {
					bufferProgressText.setText(mBufferTime + "%");
				}
			} else {
				isBuffering = false;
				lastConnectType = 0;
				mBufferCount = 0;
				mBufferTime = 0;
				bufferLayout.setVisibility(View.GONE);
				if (playMode == 0) {
					System.out.println("mWrongPassword: " + wrongPassword);
					// The play icon stays hidden after a wrong-password result.
					if (!wrongPassword) {
						playStopIcon.setBackgroundResource(R.drawable.list_online_mark);
						playStopIcon.setVisibility(View.VISIBLE);
					}
				} else {
					playStopIcon.setBackgroundResource(R.drawable.btn_playstop);
					calendarVisible = false;
				}
			}
		}
	};

	private Handler recordStartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadingBar.setVisibility(View.GONE);
			recordingLayout.setVisibility(View.VISIBLE);
			recStateLayout.setVisibility(View.VISIBLE);
			// A new timer thread is created and started for each recording.
			recordThread = new ElapsedTimeThread();
			recordThread.start();
		}
	};
	private Runnable recordRunnable = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recordingTip.setVisibility(View.GONE);
				}
			});
		}
	};

	int mFirstIndex = 0;
	int recordCount = 0;
	int mFirstPosition = 0;

	/**
	 * Device callbacks. Any exception while handling one response is caught and dropped, so later
	 * responses are still handled.
	 */
	private IpCamInterFace camInterface = new IpCamInterFace() {

		@Override
		public void onCmdIn(P2p_Action_Response data) {
			try {
				System.out
						.println("cocotf data.ret_CmdIn.ioCtrlType[0]:"
								+ data.ret_CmdIn.ioCtrlType[0]
								+ ",mmdoe:" + playMode);

				if (data.ret_CmdIn.ioCtrlType[0] == 57368) {
					// Wi-Fi signal strength
					ByteBuffer.wrap(data.ret_CmdIn.data).order(ByteOrder.LITTLE_ENDIAN);
					// Signal strength is an int at offset 0, shown as a percentage.
					int result = ByteUtils.bytesToIntAt(data.ret_CmdIn.data, 0);
					System.out.println("HY_GET_WIFIRSSI_RESP "
							+ "ret:" + result);

					statusText.setText(result + "%");

					bottomWifiText.setText(result + "%");

				} else if (data.ret_CmdIn.ioCtrlType[0] == 57370) {
					// battery: charging flag, level and remaining days
					System.out.println("Newddd  start");

					ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					// Byte 0 is the charging flag (1 = charging), byte 1 the level, and a short at
					// offset 2 the remaining days. The level byte is signed, so a value outside
					// 0-100 leaves the power icon unchanged.
					byte state = byteBuffer.get(0);

					batteryLevel = byteBuffer.get(1);

					batteryDays = ByteUtils.bytesToShortAt(
							byteBuffer.array(), 2);

					if (state == 1) {

						bottomChargeIcon.setVisibility(View.VISIBLE);

					} else {

						bottomChargeIcon.setVisibility(View.GONE);

					}

					batteryPercentText.setText(batteryLevel + "%");

					batteryDaysText.setText(batteryDays + getString(R.string.battery_day));

					if (batteryLevel >= 0 && batteryLevel < 20) {
						bottomPowerIcon.setBackgroundResource(R.drawable.power_1);

					} else if (batteryLevel >= 20 && batteryLevel < 40) {
						bottomPowerIcon.setBackgroundResource(R.drawable.power_2);
					} else if (batteryLevel >= 40 && batteryLevel < 60) {
						bottomPowerIcon.setBackgroundResource(R.drawable.power_3);
					} else if (batteryLevel >= 60 && batteryLevel < 80) {
						bottomPowerIcon.setBackgroundResource(R.drawable.power_4);
					} else if (batteryLevel >= 80 && batteryLevel <= 100) {
						bottomPowerIcon.setBackgroundResource(R.drawable.power_5);
					}
				} else if (data.ret_CmdIn.ioCtrlType[0] == 61444) {
					// SD card state
					ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					byte sd_state = byteBuffer.get(0);
					System.out.println("tfsd_state:" + (int) sd_state + ",m_SdStatus: " + sdStatus);
					// When sdStatus is 1, the card is treated as OK whatever state the device
					// reports. States -1 to -4 are kept as they are, 0 clears sdError, and
					// anything else becomes -5.
					if (sdStatus == 1) {
						sd_state = 0;
					}
					switch (sd_state) {
					case -4:
						sdRetValue = -4;

						break;
					case -3:
						sdRetValue = -3;

						break;
					case -2:
						sdRetValue = -2;

						break;
					case -1:
						sdRetValue = -1;

						break;

					case 0:
						sdError = false;
						sdRetValue = 0;

						break;

					default:
						sdRetValue = -5;
						break;
					}
				} else if (data.ret_CmdIn.ioCtrlType[0] == 57366) {
					// days of the month that have recordings
					ByteBuffer.wrap(data.ret_CmdIn.data).order(ByteOrder.LITTLE_ENDIAN);
					int result = ByteUtils.bytesToIntAt(
							data.ret_CmdIn.data, 0);
					recordDays = result;
					System.out
							.println("HY_GET_LISTDAY_RESP ret:" + result);
					if (dayHasData) {

						calendarPopup.updateDays(recordDays);

					}
				}

				// This chain is separate from the one above, so a type handled there is also
				// checked here.
				if (data.ret_CmdIn.ioCtrlType[0] == 57374) {
					// sleep settings
					ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					byte state = byteBuffer.get(0);
					sleepMode = byteBuffer.get(1);
					if (state == 1) {
						isSleep = true;
					} else {
						isSleep = false;
					}

					// The sleep delay at offset 4 also replaces maxRetry.
					int delaySleep = ByteUtils.bytesToIntAt(
							byteBuffer.array(), 4);
					maxRetry = delaySleep;
					System.out.println("mIsSleep: " + isSleep + " \uff0cbOpen: " + (int) state
							+ " \uff0cdelaySleep: " + delaySleep + ",mbMode: " + sleepMode);
					setPlayModeButtons(playMode);
				} else if (data.ret_CmdIn.ioCtrlType[0] != 57376) {
					if (data.ret_CmdIn.ioCtrlType[0] == 57364) {
						// one page of the record list search
						cancelRecordCallback();
						updatePlaybackState();

						// A record-list page is parsed only while a search is pending and the
						// payload has at least the 12-byte header. Byte 9 is the end flag and byte
						// 10 is the entry count. count is a signed byte, so a value above 127
						// reads as negative and no entries are added.
						if (isThumbnailPending && data.ret_CmdIn.data != null
								&& data.ret_CmdIn.data.length >= 12) {
							ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
							byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

							byte endflay = byteBuffer.get(9);
							byte count = byteBuffer.get(10);

							System.out.println("tftf endflay: " + (int) endflay
									+ ",count: " + (int) count);
							if (count > 0) {

								final int recordEntrySize = RecordStructs.ChannelSlot
										.size();

								for (int i = 0; i < count; i++) {
									byte[] dateTime = new byte[8];
									// Entries start after the 12-byte header, each
									// ChannelSlot.size() bytes long. With entry size S, entry i
									// starts at 12 + i*S. Inside an entry: 8-byte date/time at +0,
									// channel at +8, record type at +9, duration int at +12, file
									// size int at +16.
									int offset = i * recordEntrySize + 12;

									System.arraycopy(
											data.ret_CmdIn.data,
											offset, dateTime,
											0, 8);

									RecordStructs.DateTime time = new RecordStructs.DateTime(
											dateTime);

									byte channel = data.ret_CmdIn.data[offset + 8];
									byte recType = data.ret_CmdIn.data[offset + 9];

									int timeLen = ByteUtils
											.bytesToIntAt(
													data.ret_CmdIn.data,
													offset + 12);
									int fileLen = ByteUtils
											.bytesToIntAt(
													data.ret_CmdIn.data,
													offset + 16);

									System.out.println("tangfang tftf time: " + (int) time.year
											+ "-" + (int) time.month + "-"
											+ (int) time.day + " " + (int) time.hour
											+ ":" + (int) time.minute + ":"
											+ (int) time.second + ", timeLen: "
											+ timeLen + "fileLen: " + fileLen
											+ " iCount: "
											+ recordCount++);
									// The stored length is timeLen + 1, and the reversed copy
									// below subtracts 1 again. For a timeLen of 59, playDataList
									// holds 60 and downDataList holds 59. Keep the two adjustments
									// paired.
									DownloadItem item = new DownloadItem(0,
											channel, time, recType, timeLen + 1,
											fileLen, false, false, i);
									playDataList.add(item);
								}
							}

							// searchCount drops by one on every parsed page. The pending flag
							// clears only when it reaches 0 on a page whose end flag is 1.
							if ((--searchCount == 0) && (endflay == 1)) {
								isThumbnailPending = false;

							}

							updatePlaybackState();
							if (playDataList.size() == 0) {
								Toast.makeText(
										getApplication(),
										getText(R.string.txtNoResultFound),
										Toast.LENGTH_LONG).show();
								refreshTimeTable(false);
								setLoadingVisible(false);
							} else if (endflay == 1) {

								refreshTimeTable(true);
								if (downDataList != null) {
									downDataList.clear();
									// downDataList is playDataList in reverse order, renumbered
									// from 0. With three entries, j = 0 takes playDataList[2].
									for (int i = playDataList.size() - 1, j = 0; i >= 0; i--, j++) {
										DownloadItem item = new DownloadItem(
												0, playDataList.get(i).channel,
												playDataList.get(i).time,
												playDataList.get(i).type,
												playDataList.get(i).length - 1,
												playDataList.get(i).size, false,
												false, j);
										downDataList.add(item);
									}
								}

								System.out
										.println("tangfang tftf mPlayData.size(): " + playDataList
												.size()
												+ "mDownData.size(): "
												+ downDataList.size());
							}
							mFirstIndex = 0;
							mFirstPosition = 0;
						}
					} else if (data.ret_CmdIn.ioCtrlType[0] == 4115) {
						// record playback control response
						bufferLayout.setVisibility(View.GONE);

						System.out
								.println("tangfang " + "\u56de\u653e\u76f8\u5173\u56de\u5e94");
						ByteBuffer.wrap(data.ret_CmdIn.data).order(ByteOrder.LITTLE_ENDIAN);
						int respType = ByteUtils.bytesToIntAt(
								data.ret_CmdIn.data, 0);

						// 1 is playback stopped: in SD playback it ends recording and any
						// download, and shows the end toast only when no download window is open.
						// 9 starts a download. 6 (seek) and 7 (start) reopen the playback stream.
						switch (respType) {
						case 1:

							if (playMode == 1) {
								isSeeking = false;
								if (isRecording) {
									isRecording = false;
									recordRequested = false;
									ipCamManager.stopRecNow(devUid);
									setPlayModeButtons(playMode);
									recStateLayout.setVisibility(View.GONE);
									recordingLayout.setVisibility(View.GONE);
									if (recordThread != null) {
										recordThread.halt();
									}
									isBuffering = false;
								}

								if (isDownloading) {
									isDownloading = false;
									downloadTimestamp = -1;
									hideDownloadPopup();
									if (downloadPending) {
										ipCamManager.stopDownload(devUid);
									} else {
										ipCamManager.stopDownload(devUid);

									}
								} else if (!downloadWindow.isShowing()) {
									Toast.makeText(
											LiveViewActivity.this,
											getText(R.string.tips_play_record_end),
											Toast.LENGTH_LONG).show();

								}
							}
							System.out.println("tf " + "AVIOCTRL_RECORD_PLAY_STOP mMode: " + playMode);
							break;
						case 9: {
							String filePath = buildRecordFilePath(downloadTime,
									downloadIndex, 106);
							ipCamManager.startDownload(devUid, filePath);
							System.out.println("tf " + "currentLine " + "tangfang" + "\u4e0b\u8f7d\u7b2c" + "file: " + filePath);
							isDownloading = true;
							controlPanel.setDownloadPosition(0, currentDownloadSize);
							break;
						}
						case 6:

							System.out.println("ttt 111 " + "AVIOCTRL_RECORD_PLAY_SEEKTIME:");
							ipCamManager.readPlayBack(devUid, true, playbackStreamIndex);
							liveRequested = false;
							toggleSound(0);
							break;
						case 7:
							System.out.println("ttt 222 " + "AVIOCTRL_RECORD_PLAY_START:");
							ipCamManager.readPlayBack(devUid, true, playbackStreamIndex);
							break;
						default:
							break;
						}

					} else if (data.ret_CmdIn.ioCtrlType[0] == 57380) {
						String filePath = buildRecordFilePath(downloadTime, downloadIndex, 106);
						ipCamManager.startDownload(devUid, filePath);
						System.out.println("tf " + "currentLine " + "tangfang" + "\u4e0b\u8f7d\u7b2c" + "file: " + filePath);
						isDownloading = true;
						// currentDownloadSize is taken from downloadSize before the window shows
						// progress from 0.
						currentDownloadSize = downloadSize;
						downloadWindow.setDownloadPosition(0, currentDownloadSize);
					}
				}

				if (data.ret_CmdIn.ioCtrlType[0] == 4117) {
					// record settings
					ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					// Byte 0 is read but unused; byte 1 is the infrared flag, and delays sit at
					// offsets 4 and 8.
					byteBuffer.get(0);
					if (byteBuffer.get(1) == 1) {
						infraredOn = true;
					} else {
						infraredOn = false;
					}
					int startDelay = ByteUtils.bytesToIntAt(
							byteBuffer.array(), 4);
					int endDelay = ByteUtils.bytesToIntAt(
							byteBuffer.array(), 8);
					recordStartDelay = startDelay;
					recordEndDelay = endDelay;

					setPlayModeButtons(playMode);

				} else if (data.ret_CmdIn.ioCtrlType[0] != 4119 && data.ret_CmdIn.ioCtrlType[0] != 61450
						&& data.ret_CmdIn.ioCtrlType[0] != 61452) {
					if (data.ret_CmdIn.ioCtrlType[0] == 57392) {

						normalLoadingLayout.setVisibility(View.GONE);

						ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
						byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
						byte chnl = byteBuffer.get(0);
						byte enable = byteBuffer.get(1);

						System.out.println("tftf PIR chnl:" + (int) chnl + " ,enable:"
								+ (int) enable);
						if (enable == 1) {
							pirEnabled = true;
						} else {
							pirEnabled = false;
						}

						setPlayModeButtons(playMode);
					} else if (data.ret_CmdIn.ioCtrlType[0] == 57394) {

						ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
						byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
						if (ByteUtils.bytesToIntAt(byteBuffer.array(), 0) == 0) {

							setPlayModeButtons(playMode);
						}
					} else if (data.ret_CmdIn.ioCtrlType[0] == 57396) {
						// PIR settings
						normalLoadingLayout.setVisibility(View.GONE);

						ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
						byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
						byte chnl = byteBuffer.get(0);
						pirChannel = chnl;
						byte enable = byteBuffer.get(1);
						pirEnable = enable;
						byte sensitivity = byteBuffer.get(2);
						// The PIR sensitivity from byte 2 is kept in zoomLevel.
						zoomLevel = sensitivity;
						System.out.println("tftf PIR chnl:" + (int) chnl + " ,enable:"
								+ (int) enable);
						if (enable == 1) {
							pirEnabled = true;
						} else {
							pirEnabled = false;
						}

						setPlayModeButtons(playMode);
					} else if (data.ret_CmdIn.ioCtrlType[0] == 57398) {

						ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
						byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
						if (ByteUtils.bytesToIntAt(byteBuffer.array(), 0) == 0) {

							setPlayModeButtons(playMode);
						}
					} else if (data.ret_CmdIn.ioCtrlType[0] == 53260) {
						// repeater switched to the requested channel
						ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
						byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
						int result = ByteUtils.bytesToIntAt(
								byteBuffer.array(), 0);
						System.out.println("HY_RELAY_CHANGE_CHANNEL_RESP " + "222222 ret:" + result);
						sendProductInitCmd();
						ipCamManager.readVideo(devUid, true, mQualityLevel);
						ipCamManager.readPlayBack(devUid, true, liveStreamIndex);
					}
				}
			} catch (Exception e) {
			}

		}

		@Override
		public void onCmdOut(P2p_Action_Response data) {
			System.out.println("tf ret_CmdOut : " + data.ret_CmdOut);
		}

		@Override
		public void onConnect(P2p_Action_Response data) {
			System.out
					.println("m_IpCamInterFace " + "LiveViewActivity " + "ret_Connect: "
							+ data.ret_Connect + ",data.did: " + data.did + ",mDevUID:" + devUid + ",mOpenAlarmPlay:" + alarmPlay +
							",alarmSearch:" + alarmSearch + "data.cmd_type: " + data.cmd_type + ",mMode: " + playMode);
			// ret_Connect 2 is online and 3 is wrong password. Any other value counts as a
			// failure.
			connectStatus = data.ret_Connect;
			// In alarm mode, the first online event for this device runs a single record search
			// over alarmDate. Clearing alarmSearch prevents repeats.
			if (alarmPlay) {

				// 2: device online
				if ((data.did.equals(devUid))
						&& (data.ret_Connect == 2) && alarmSearch) {
					alarmSearch = false;
					lastUpdateTime = TimeUtils.parseToMillis(alarmDate + " " + currentTimeText);
					endTime = TimeUtils.parseToMillis(alarmDate + " "
							+ endClock);
					searchRecords(lastUpdateTime, endTime, playbackType, 0);
				}
			} else if (data.did.equals(devUid)) {
				if (data.ret_Connect == 2) {

					wrongPassword = false;
					if (playMode == 0) {
						System.out.println("ConnetEnable: " + connectEnable + ",SEND_RELAY_CHANGE_CHANNEL_ENABLE: " + repeaterMode);
						// Start-up commands are sent once per successful connection; connectEnable
						// is cleared right after.
						if (connectEnable) {

							if (NewMultiViewActivity.isRepeaterEnabled) {

								// The channel-change request goes to the repeater, not the camera,
								// with channelId in byte 0. It is sent at most once per activity.
								// The 53260 response then sends the product start-up commands and
								// opens the streams.
								if (repeaterMode) {
									repeaterMode = false;
									ByteBuffer btBuf = ByteBuffer.allocate(4);
									btBuf.order(ByteOrder.LITTLE_ENDIAN);
									btBuf.put((byte) channelId);
									btBuf.position(0);
									System.out.println("tf HY_RELAY_CHANGE_CHANNEL_RESP mRepeaterUID:" + NewMultiViewActivity.repeaterUid + ",Ch_id:" + channelId);
									CMD_Head head = new CMD_Head(NewMultiViewActivity.repeaterUid, new Normal_CMD(53259, btBuf));
									IpCamManager.getInstance().sendIOCmd(head);
								}
							} else {
								sendProductInitCmd();
								ipCamManager.readVideo(devUid, true, mQualityLevel);
								ipCamManager.readPlayBack(devUid, true, liveStreamIndex);
							}
							connectFailCount = 0;

							connectEnable = false;
						}
					}
				} else if (data.ret_Connect == 3) {
					// 3: wrong password
					wrongPassword = true;

					setLoadingVisible(false);
					showRestorePasswordPopup();

				} else {
					connectFailCount += 1;
					lastConnectType = data.cmd_type;
					// Every second consecutive failure closes the video and playback streams and
					// re-arms connectEnable, so the next online event sends the start-up commands
					// again. Failure 1 leaves the count at 1; failure 2 closes the streams and
					// resets it to 0.
					if (connectFailCount % 2 == 0) {

						ipCamManager.readVideo(devUid, false, mQualityLevel);
						ipCamManager.readPlayBack(devUid, false, liveStreamIndex);

						connectEnable = true;
						connectFailCount = 0;
					}
				}
			}
		}

		@Override
		public void onVideo(P2p_Action_Response data) {
			System.out.println("tf ret_Video : " + data.ret_Video);
		}

		@Override
		public void onActionFinish(String type, String did, Object obj) {

		}

		@Override
		public void onCheckOnLine(P2p_Action_Response data) {

		}

		@Override
		public void onLanSearch(ArrayList<LanSearchData> list) {

		}
	};

	public LiveViewActivity() {

	}
}
