/*
 * Shows one camera's live video and its recordings, and drives the device with IpCamManager
 * commands packed into little-endian ByteBuffers. onCreate reads the intent, picks the CameraInfo
 * and builds the layout through changeOrientation. onResume connects, attaches camInterface and
 * starts LiveStatusThread; onPause detaches and disconnects unless a clip download window is open.
 * Device replies arrive in camInterface, which updates shared fields such as playDataList,
 * sdRetValue and the battery, sleep and PIR flags, then redraws the buttons through
 * setPlayModeButtons. playMode (0 live, 1 device playback, 2 cloud) is read by the click
 * listeners, the status thread and the timeline code to decide which commands and views apply. A
 * record search fills the static playDataList page by page; refreshTimeTable turns it into
 * timeline segments and starts playback, and seekToTime or seekPlayback then move within it.
 */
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

import app.camera.CameraInfo;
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
import com.bravetec.camv.dialog.ConfigCallbacks;
import com.bravetec.camv.model.DownloadItem;
import com.bravetec.camv.playback.HlsPlayer;
import com.bravetec.camv.preset.model.PresetItem;
import com.bravetec.camv.protocol.ByteUtils;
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
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.PopupWindow.OnDismissListener;
import androidx.core.view.MotionEventCompat;
import app.data.DeviceConfig;
import app.prefs.AppStorage;
import app.prefs.DisplayUtils;
import app.prefs.PreferenceStore;
import com.Player.web.response.DevItemInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.IsSnapshotInterface;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.adapter.PresetAdapter;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.download.PasswordPopup;
import com.bravetec.camv.gifview.GifView;
import com.bravetec.camv.model.RecordFile;
import com.bravetec.camv.protocol.ProtocolConstants;
import com.bravetec.camv.protocol.ProtocolConstants.DateTime;
import com.bravetec.camv.tunlview.MySeekBar;
import com.bravetec.camv.tunlview.TunlViewListener;
import com.bravetec.camv.ui.news.NewsActivity;
import com.bravetec.camv.ui.push.entity.PlayNode;
import com.bravetec.camv.view.RecordSegment;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.Buffer;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveViewActivity extends BaseActivity_E implements TimerShaft.OnTimeChangeListener,
		ConfigCallbacks.ConfigCallback, View.OnTouchListener {
	public static final int DEFAULT_COUNT = 5;
	/**
	 * Static and synchronized, so it outlives this activity and is shared by every instance.
	 * searchRecords and the cloud reply clear it, and each 57364 page appends DownloadItems whose
	 * duration is stored as the device's timeLen + 1. refreshTimeTable, seekToTime, the clip
	 * cutter and handleRadioSelection all read it.
	 */
	public static List<DownloadItem> playDataList = Collections.synchronizedList(new ArrayList<DownloadItem>());
	/**
	 * Rebuilt from playDataList in reverse order when a search's last page arrives. The durations
	 * are reduced by 1 back to the device's timeLen and the indexes are renumbered from 0.
	 * showRecordDownloadPopup lists it and sends each entry's raw time.
	 */
	public static List<DownloadItem> downDataList = Collections.synchronizedList(new ArrayList<DownloadItem>());
	/**
	 * Static copy of the int at offset 20 (status 0 to 2) or offset 16 (status 3) of the live
	 * status posted as msg 104. A value of 1 makes a 61444 reply count as state 0 and lets the
	 * playback button through even when sdRetValue is not 0.
	 */
	private static int sdStatus = 0;

	private LinearLayout recStateLayout;
	private LinearLayout videoQualityLayout;
	private TextView recordingTip;
	private String alarmDate;
	/**
	 * Timer thread made by recordStartHandler for each recording; every stop path calls halt() on
	 * it.
	 */
	private ElapsedTimeThread recordThread;
	/**
	 * Set in onCreate from the matching list entry or, when none matches, built from the intent's
	 * values, so it is non-null once onCreate has run.
	 */
	private CameraInfo deviceInfo;
	/**
	 * Holds the password typed into the restore popup; msg 22 stores it in the camera table, sends
	 * it with changePW and reconnects with it.
	 */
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
	/**
	 * recordStartDelay and recordEndDelay come from the ints at offsets 4 and 8 of a 4117 reply
	 * and are sent back unchanged at the same offsets of every 4118 infrared command.
	 */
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
	/**
	 * Byte 1 of a 57374 reply; the MiniCam sleep toggle sends it back as byte 1 of 57375.
	 */
	private int sleepMode;
	private ImageView playStopIcon;
	private RelativeLayout bufferLayout;
	private TextView bufferProgressText;
	private int downloadSize;
	private int currentDownloadSize;
	private LinearLayout recordingLayout;
	DownloadPopup controlPanel;
	private ProgressBar loadingBar;
	/**
	 * Reassigned from IpCamManager.getInstance() in both onCreate and onResume.
	 */
	private IpCamManager ipCamManager = null;
	private OpenGLCameraView cameraView = null;
	/**
	 * viewWidth and viewHeight are set by the delayed sizing runnables of both layouts. The PTZ
	 * drag divides by viewWidth / 100 and viewHeight / 30, so they must be at least 100 and 30
	 * before a drag ends or the integer division throws.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	private ProgressBar bufferBar = null;
	/**
	 * Loaded from the per-device speak preference in onCreate, flipped by the talk buttons and
	 * saved back in onPause.
	 */
	private boolean speaking = false;
	/**
	 * 0 for portrait and 1 for landscape, the values changeOrientation accepts.
	 */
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
	/**
	 * Byte 2 of a 57396 PIR reply, sent back unchanged as byte 2 of the 57397 command.
	 */
	private int zoomLevel = 1;
	private boolean thumbnailMode = false;
	/**
	 * 0 is live view, 1 playback from the device (set by the playback button after the SD check)
	 * and 2 cloud playback. Most handlers branch on it, and switchMode and setPlayModeButtons
	 * redraw the views for it.
	 */
	private int playMode = 0;
	private String snapshotFileName = null;
	/**
	 * Result of the last 61444 reply: 0 when usable, -1 to -4 copied from the reply and -5 for any
	 * other value. The playback button shows "not found" for -2 and a fault toast for any other
	 * non-zero value.
	 */
	private int sdRetValue = 0;
	private int startIndex = 0;
	private String currentDateString = TimeUtils.getCurrentDate();
	private String currentTimeText = "00:00:00";
	private String endClock = "23:59:59";
	/**
	 * Starts at 0x0F and is set to 0x06 for alarm playback; searchRecords sends it as two
	 * little-endian bytes and searchCloudRecords sends it as file_type.
	 */
	private char playbackType = (char) 0x0F;
	/**
	 * Incremented by each searchRecords call and decremented by each 57364 page; mIsDateSet is
	 * cleared only when it reaches 0 on a page whose end flag is 1.
	 */
	private int searchCount = 0;
	private boolean isThumbnailPending = false;
	private boolean searchDone = false;
	private TextView sdTextView = null;
	private boolean recordRequested = false;
	private boolean playbackPaused = false;
	private TextView dateLabel = null;
	/**
	 * 0 when isHighQuality is set and 1 otherwise, as changeQuality sets it; every readVideo call
	 * passes it.
	 */
	private int mQualityLevel = 1;
	private boolean isHighQuality = false;
	/**
	 * Set by the calendar popup's onDateLoad; a 57366 reply updates the popup's days only while it
	 * is true.
	 */
	private boolean dayHasData = false;
	private boolean liveMode = true;
	private boolean sdError = true;
	private boolean liveRequested = false;
	/**
	 * Counts failed connection reports in onConnect; every second failure stops the streams,
	 * re-arms connectEnable and resets this to 0.
	 */
	private int connectFailCount = 0;
	/**
	 * Set to the failing report's cmd_type. delayRunnable keeps animating while it is below 4 and
	 * ends the buffering display once it is 4 or more, resetting it to 0.
	 */
	private int lastConnectType = -1;
	/**
	 * Gate so the post-connect setup in onConnect runs once per connection; onResume,
	 * onActivityResult and every second failure set it back to true.
	 */
	private boolean connectEnable = true;
	/**
	 * Defaults to 15 and is replaced by the int at offset 4 of each 57374 reply; the MiniCam sleep
	 * toggle sends it back at offset 4 of 57375.
	 */
	private int maxRetry = 15;
	/**
	 * Whether the toolbar is showing; every caller of toggleControls passes it, and toggleControls
	 * flips it.
	 */
	private boolean controlsVisible = false;
	/**
	 * Set by seekPlayback. While true, LiveStatusThread withholds timeline updates until the
	 * reported clock moves 5 s from its previous report; the mode buttons clear it.
	 */
	private boolean isSeeking = false;
	private boolean openedSettings = false;
	/**
	 * True while the buffering overlay counts up; delayRunnable stops rescheduling itself once it
	 * is false.
	 */
	private boolean isBuffering = true;
	/**
	 * From the "openAlarmPlay" extra. In alarm playback the activity opens straight into mode 1,
	 * searches once on connect and hides the mode buttons.
	 */
	private boolean alarmPlay = false;
	/**
	 * One-shot flag so only the first online report starts the alarm search.
	 */
	private boolean alarmSearch = true;
	/**
	 * Set when onConnect reports 3 and cleared by the next online report; while set, delayRunnable
	 * does not show the live play icon.
	 */
	private boolean wrongPassword = false;
	private CameraTable configStore = null;
	protected boolean isDownloading = false;
	private long downloadTime = 0L;
	private int downloadIndex = 0;
	private long downloadTimestamp = 0L;
	protected boolean downloadPending = false;
	/**
	 * presetX and presetY fill bytes 0 to 2 of the 12-byte 4118 command; presetY mirrors
	 * infraredOn as 1 or 0.
	 */
	private int presetX = 0;
	private int presetY = 0;
	/**
	 * Preset thumbnails shown in the grid; loadPresetImages refills it from disk and a preset
	 * snapshot appends to it.
	 */
	List<PresetItem> fileItems = new ArrayList<PresetItem>();
	/**
	 * Selected grid positions stored as decimal strings. The delete button removes those files and
	 * items, and select-all fills it with every index.
	 */
	private ArrayList<String> fileList = new ArrayList<String>();
	private boolean snapping = false;
	private boolean selectMode = false;
	private boolean allSelected = false;
	/**
	 * clickTypeTmp is 0 after ACTION_DOWN and -2 once the gesture is handled; clickType becomes 2
	 * on any ACTION_MOVE. Together they tell a drag from a tap at ACTION_UP.
	 */
	private int clickTypeTmp = -2;
	private int clickType = -2;
	/**
	 * Where the current touch went down, in view pixels; the drag length and angle are measured
	 * from here.
	 */
	private int touchDownX = 0;
	private int touchDownY = 0;
	/**
	 * The drag test in cameraClickListener writes the same 10 inline rather than reading this
	 * field.
	 */
	private final int dragThreshold = 10;
	private AppHelper sharedHelper = null;
	private AccessChecker accessChecker = null;
	private RelativeLayout listLoadingLayout = null;
	/**
	 * batteryLevel and batteryDays come from a 57370 reply; addWaterMark picks its overlay by
	 * batteryLevel.
	 */
	private int batteryLevel = 0;
	private int batteryDays = 0;
	private boolean resumed = false;
	/**
	 * Last ret_Connect value seen by onConnect for any device.
	 */
	private int connectStatus = 0;
	private int selectedIndex = -1;
	private boolean repeaterMode = true;
	private ArrayList<CameraInfo> deviceInfos = new ArrayList<CameraInfo>();
	/**
	 * Stream indexes given to readPlayBack: 0 for live and 1 for playback.
	 */
	private int liveStreamIndex = 0;
	private int playbackStreamIndex = 1;
	/**
	 * Cloud playback player; only refreshTimeTable in mode 2 creates it, and the live and playback
	 * buttons and disconnectDevice stop it and drop the reference.
	 */
	private HlsPlayer mPlayerTask = null;

	// Members moved in from the other parts of this class.
	public static List<DownloadItem> clipRecordList = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Static list rebuilt by refreshTimeTable with one RecordFile per playDataList entry, so
	 * seekToTime can read it at the same indexes.
	 */
	public static List<RecordFile> playList = new ArrayList<>();
	/**
	 * First clip mark in playback, taken from the timeline's current time; the next press of the
	 * clip button compares against it.
	 */
	private static long cutStartTime = 0L;
	/**
	 * Values from the previous updateDoorbellStatus call; starting at -1 makes the first report
	 * count as a change.
	 */
	private int lastPowerAble = -1;
	private int lastPower = -1;
	private int lastWifi = -1;
	private Handler handler = new Handler();
	/**
	 * The "mTag" extra from the settings screen's result.
	 */
	private int resultTag;
	/**
	 * The int from a 57366 reply, or the "monthDate" extra in alarm mode; passed to each new
	 * calendar popup.
	 */
	private int monthDate = 0;
	private int cameraIdType;
	private int eventType;
	/**
	 * The "timeLen" extra read in alarm mode.
	 */
	private int pendingCount;
	/**
	 * Holds the "LastLoginType" preference; the restore popup goes through the account server for
	 * "0" or "2" and straight to the device otherwise.
	 */
	private String lastDate;
	private TextView deviceNameText;
	private TextView qualityText;
	private RelativeLayout toolbarLayout;
	private RelativeLayout cameraContainer = null;
	private boolean audioEnabled = true;
	/**
	 * Cleared in onResume; only when it is true does onPause take the branch that stops a
	 * recording but keeps the connection.
	 */
	private boolean stopLiveView = false;
	private boolean snapshotEnabled = true;
	/**
	 * Set from the camera view's 4096 message as frames arrive. It gates the event buttons and
	 * takeThumbnail and is reset when a new date is picked or a changed password reconnects.
	 */
	private boolean videoDataState = false;
	/**
	 * Sound state for playback; toggleSound flips it, and outside live mode the layouts draw the
	 * sound button from it.
	 */
	private boolean playbackSoundOpen = false;
	private DeviceConfig deviceCache = null;
	/**
	 * The running LiveStatusThread; onResume starts one if none is alive and onPause cancels it
	 * and clears this reference.
	 */
	private LiveStatusThread connectThread = null;
	private PasswordPopup passwordRestorePopup;
	/**
	 * Set when a password is entered, so the popup's dismiss resets it instead of finishing the
	 * activity.
	 */
	boolean passwordConfirmed;
	private int connState;
	private int lastRecordType;
	private int lastRecordNumber;
	/**
	 * Index of the last record in playDataList after refreshTimeTable.
	 */
	private int lastRecordIndex = 0;
	/**
	 * clipDownloadIndex and recordDownloadIndex remember which entry is downloading, so switching
	 * entries deletes the previous partial file first.
	 */
	private int clipDownloadIndex;
	private int recordDownloadIndex;
	private boolean clipPopupShown = false;
	protected boolean isClipDownloading = false;
	protected boolean clipDownloadStarted = false;
	protected boolean showDownloadProgress = false;
	/**
	 * The latest playback position reported by LiveStatusThread; both download windows seek back
	 * to it when dismissed.
	 */
	private Calendar calendarInstance = Calendar.getInstance();
	private PresetAdapter presetAdapter;
	/**
	 * alarmDateTime is the alarm time from the intent; playbackDateTime is the time sent in pause,
	 * resume and playback-by-time commands.
	 */
	private DateTime alarmDateTime;
	private DateTime playbackDateTime;
	private Base_P2P_Api p2pApi = null;
	private GifView bufferGif;
	private LinearLayout playbackControlBar;
	private Button snapshotButton;
	private RelativeLayout infraredLayout;
	private Button playbackSoundButton;
	private Button playbackSnapshotButton;
	private TextView hdTextView = null;
	private ImageView fullscreenButton;
	private String recordFolder;
	private RelativeLayout  focusLayout;     //焦点按钮布局
	private RelativeLayout   leftBtnLayout;      //向左按钮布局
	private RelativeLayout   rightBtnLayout;      //向右按钮布局
	private RelativeLayout   rlPresetCancle; //预置点取消actionbar
	private RelativeLayout rlPresetClose;      //预置点删除actionbar
	private RelativeLayout   rlAllSelIconn;    //全选actionbar
	private android.widget.LinearLayout presetLayout1;
	private android.widget.LinearLayout presetLayout2;
	private android.widget.RelativeLayout presetSnapshotLayout;      //预置点拍照按钮布局
	private android.widget.RelativeLayout rlresolution;    //右上角视频清晰度切换按钮布局
	private ImageButton leftImageButton; /*actionbar左按钮*/
	private ImageButton rightImageButton;
	/**
	 * While true, taps on the timeline do not seek.
	 */
	protected boolean timelineLocked = false;
	private ImageView powerIcon;
	private ImageView powerStatusIcon;
	private RelativeLayout bottomLayout;
	private ImageButton fullScreenButton;
	private android.widget.RelativeLayout  bottomRL_s;
	private  TextView presetCancelText;
	private ImageView presetCloseIV;
	private Button presetDelButton;
	private ImageView eventImage1;   //事件btnImageView1
	private ImageView talkButtonImage;
	private ImageView recordButtonImage;
	private ImageView functionButtonImage;
	private ImageView sleepButtonImage;
	private ImageView eventImage6;   //事件btnImageView6
	private TextView screenshotLabel;
	private TextView talkButtonLabel;
	private TextView recordButtonLabel;
	private TextView functionButtonLabel;
	private TextView sleepButtonLabel;
	private TextView eventTimeText6;   //事件时间btnImageView6
	private TextView presetEditText;
	private   android.widget.LinearLayout btnLayout1;        //btn1里面的事件截图布局
	private   android.widget.LinearLayout btnLayout2;        //btn2里面的事件截图布局
	private    android.widget.LinearLayout btnLayout3;         //btn3里面的事件截图布局
	private LinearLayout functionButtonLayout;
	private LinearLayout sleepButtonLayout;
	private LinearLayout extraButtonLayout;
	private   android.widget.RelativeLayout presetDelLayout;
	private MySeekBar mSeekBar = null;
	private  android.widget.GridView presetGrid = null;
	/**
	 * True by default, so each portrait setup restarts the buffering ticker.
	 */
	private  boolean startDelayTask = true;
	private String scannedPath;
	/**
	 * Snapshot callbacks skip their UI work once this is true.
	 */
	private boolean hasExited = false;
	private boolean recordingAudio = false;
	private boolean recordTimerRunning = false;
	private boolean cutting = false;
	private boolean paused = false;
	private boolean snapshotRequested = false;
	private long lastReadBytes = 0L;
	/**
	 * Playback time from LiveStatusThread's previous tick, in milliseconds; the 5-second seek test
	 * compares against it.
	 */
	private long lastSeekTime = 0L;
	/**
	 * Year and month of the last record after refreshTimeTable, -1 until then; LiveStatusThread
	 * reports the playback clock only when one of them matches.
	 */
	int playbackYear = -1;
	int playbackMonth = -1;
	private boolean isListening = false;
	/**
	 * Time of day of the last seek target, filled by seekToTime and read by refreshTimeTable for a
	 * pending seek.
	 */
	private int seekHour, seekMinute, seekSecond;
	/**
	 * True from a searchRecords call until the last page of the last pending search arrives; 57364
	 * pages are ignored while it is false.
	 */
	private boolean mIsDateSet = false;
	private boolean isSeekPending = false;
	private int alarmMode;
	private boolean timelineScrolling = false;
	private boolean playbackStarted = false;
	/**
	 * 0 until playback has been asked for; refreshTimeTable and seekPlayback set it to 3.
	 * seekToTime sends subtype 6 when it is non-zero, and subtype 7 when it is 0 and the file
	 * changes.
	 */
	private int mediaState = 0;
	/**
	 * Index in playDataList of the record seekToTime last chose.
	 */
	private int currentFileIndex = 0;
	private boolean fileChanged = false;
	/**
	 * liveStatusEnabled lets LiveStatusThread post the live status as msg 104; recordStatusEnabled
	 * lets it send 61443 every third tick. onPause clears liveStatusEnabled.
	 */
	private boolean liveStatusEnabled = true;
	private boolean recordStatusEnabled = true;

	/**
	 * Screen layout state. The code here sets PORTRAIT and LANDSCAPE_COL_MAJOR, and anything but
	 * PORTRAIT makes back and the landscape back button return to portrait.
	 */
	enum FrameMode {
		PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR
	}

	private FrameMode frameMode = FrameMode.PORTRAIT;

	/**
	 * Touch handler given to the OpenGL view. MiniCam and BatteryCam toggle the controls on
	 * finger-up, while PtzCam turns a live-view drag of 10 pixels or more into a 61449 pan or tilt
	 * command and a shorter touch into a toggle.
	 */
	private OnOpenGLCameraViewClickListener cameraClickListener = new OnOpenGLCameraViewClickListener() {

		@Override
		public void onClick(View v, MotionEvent position) {

			if (LiveViewActivity.this.productType.equals(TimeUtils
					.getProductTypeName(HYConstants.ProductType.MiniCam))) {
				// Masking with 0xFF keeps the action code and drops the pointer-index bits, so the
				// finger-up of any pointer matches.
				if ((position.getAction() & 0xFF) == MotionEvent.ACTION_UP) {
					LiveViewActivity.this.toggleControls(controlsVisible);
				}
			} else if (LiveViewActivity.this.productType.equals(TimeUtils
					.getProductTypeName(HYConstants.ProductType.PtzCam))) {

				int postion_x = (int) position.getX();
				float fe_x = position.getX();
				int postion_y = (int) position.getY();
				float fe_y = position.getY();

				switch (position.getAction() & 0xFF) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = (int) position.getX();
					touchDownY = (int) position.getY();
					// The down event arms the gesture, and clickType goes back to -2 so a touch
					// without movement is not taken for a drag.
					clickTypeTmp = 0;
					clickType = -2;
					break;

				case MotionEvent.ACTION_MOVE:
					// Any move marks the gesture as a drag; the distance is only tested at
					// ACTION_UP.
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
					// Only live view turns the camera; in playback the PTZ finger-up does nothing,
					// not even toggle the controls.
					if (playMode == 0) {
						if (LiveViewActivity.this.productType.equals(TimeUtils
								.getProductTypeName(HYConstants.ProductType.PtzCam))) {

							if (clickTypeTmp == 0) {
								int ab_x = Math.abs(touchDownX - postion_x);
								int ab_y = Math.abs(touchDownY - postion_y);

								// a drag of at least 10 pixels turns the camera, a shorter touch toggles the controls
								if ((clickType == 2) && (ab_x >= 10 || ab_y >= 10)) {
									clickTypeTmp = -2;
									double lengthXY = Math.sqrt(Math.pow(ab_x,
											2) + Math.pow(ab_y, 2));

									// Speed scales the distance to the view size. With viewWidth
									// 1080 every 10 pixels count 1, so a 250-pixel horizontal drag
									// sends 25; with viewHeight 600 every 20 pixels count 1, so
									// 120 pixels give 6.
									int speed_x = ab_x / (viewWidth / 100);

									int speed_y = ab_y / (viewHeight / 30);

									int tmp_x = touchDownX / 2;

									float temp_fe_x = Math.abs(fe_x - touchDownX);
									float temp_fe_y = Math.abs(fe_y - touchDownY);

									// Angle from the horizontal in whole degrees, from asin of dy
									// over the drag length. A drag 30 across and 40 up gives
									// asin(0.8), about 53 degrees, so it counts as vertical and
									// sends direction 1 with speed_y; 45 degrees or more is
									// vertical.
									int angle = Math.round((float) (Math
											.asin(temp_fe_y
													/ (float) Math.sqrt(Math.pow(
															temp_fe_x, 2)
															+ Math.pow(temp_fe_y,
																	2))) / Math.PI
											* 180));
									// Screen y grows downwards, so fe_y below touchDownY means the
									// finger moved up. A drag exactly along a row or column, with
									// equal x or equal y, matches none of the four branches and
									// sends nothing.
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
									// A touch that moved less than 10 pixels both ways, or never
									// moved, toggles the toolbar instead of turning the camera.
									LiveViewActivity.this
											.toggleControls(controlsVisible);

								}

								clickTypeTmp = -2;
							}

						}
					}
					break;
				}
			} else if (LiveViewActivity.this.productType.equals(TimeUtils
					.getProductTypeName(HYConstants.ProductType.BatteryCam))) {
				if ((position.getAction() & 0xFF) == MotionEvent.ACTION_UP) {
					LiveViewActivity.this.toggleControls(controlsVisible);
				}
			}
		}
	};

	/**
	 * Click handler for the portrait layout's buttons, bound in setupViewInPortraitLayout;
	 * landClickListener handles the landscape layout.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("tf LiveViewActivity onClick");

			switch (v.getId()) {
			// Both quality entries go through changeQuality, which restarts the video at the new
			// level, and then close the quality menu.
			case R.id.HDTV:

				isHighQuality = true;
				changeQuality();

				videoQualityLayout.setVisibility(View.GONE);
				break;
			case R.id.SDTV:

				isHighQuality = false;
				changeQuality();

				videoQualityLayout.setVisibility(View.GONE);
				break;
			// takeThumbnail only acts in live view with video showing; it holds the thread 500 ms
			// so the snapshot request goes out before finish().
			case R.id.bar_left_imgBtn:
			case R.id.rlBtnLeft:

				takeThumbnail();

				finish();

				break;
			case R.id.bar_right_imgBtn:
			case R.id.rlBtnRight:

				// The live and playback streams are stopped before opening settings.
				// DevSetActivity answers in onActivityResult with request code 4, where a changed
				// password reconnects.
				if (accessChecker.isAllowed()) {

					isHighQuality = false;
					ipCamManager.readPlayBack(devUid, false, 0);

					ipCamManager.readVideo(devUid, false, mQualityLevel);
					openedSettings = true;
					Bundle extras = new Bundle();
					// Through a repeater, devUid and devPassword hold the repeater's values, so
					// the settings screen gets the camera's own credentials and channel from
					// deviceInfo.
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

				// Files are deleted first, while the stored positions still point at the right
				// items in fileItems.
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
						int isGreater = lhs.compareTo(rhs);
						if (isGreater < 0) {
							return 1;
						} else {
							return -1;
						}
					}
				});

				for (int i = 0; i < fileList.size(); i++) {
					fileItems.remove(fileItems.get(Integer.valueOf(fileList.get(i))
							.intValue()));

				}

				fileList.clear();

				// setPresetData pushes the shortened list and the now empty selection to the
				// adapter and resets the select-all icon.
				setPresetData();
				break;
			case R.id.btn_FullScreen_Hard:
				isSeeking = false;

				// Only the requested orientation changes here; onConfigurationChanged then
				// rebuilds the views for landscape through changeOrientation.
				setLoadingVisible(true);
				cameraView.ClearScreen(true, playMode);
				frameMode = FrameMode.LANDSCAPE_COL_MAJOR;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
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

				// In live view the listen state lives in audioEnabled and the icon is drawn from
				// the state before the click; in playback toggleSound sends the device's playback
				// sound command instead.
				if (playMode == 0) {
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
			// Cloud playback stops any recording, empties the record list, redraws the views for
			// mode 2 and asks the cloud for today's files from currentTimeText to endClock; the
			// reply arrives as msg 59.
			case R.id.cloudBtn:
				playMode = 2;

				isSeeking = false;
				if (recordingTip.getVisibility() == View.VISIBLE) {
					recordingTip.setVisibility(View.GONE);
				}

				if (LiveViewActivity.this.productType.equals(TimeUtils
						.getProductTypeName(HYConstants.ProductType.PtzCam))) {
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

				searchCloudRecords(currentDateString + " " + currentTimeText, currentDateString + " " + endClock, playbackType);

				break;
			case R.id.glCameraView:
				LiveViewActivity.this.toggleControls(controlsVisible);

				break;
			// In live view the play icon reconnects and restarts the video stream, stopping it
			// first; in playback it pauses or resumes through togglePlayState.
			case R.id.ivPlayStop:

				if (playMode == 0) {

					ipCamManager.connect(devUid, devPassword);

					ipCamManager.readVideo(devUid, false, mQualityLevel);
					ipCamManager.readVideo(devUid, true, mQualityLevel);

					playStopIcon.setVisibility(View.GONE);
					setLoadingVisible(true);
				} else {
					togglePlayState();
				}

				break;
			// With no presets nothing happens; otherwise select-all flips and notifyDataChanged
			// fills or empties fileList.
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
			// Returning to live view stops the cloud player, resets the stored date to today and
			// ends any recording before the streams are switched.
			case R.id.lvBtn: {
				if (mPlayerTask != null) {
					mPlayerTask.stopParse();
					mPlayerTask = null;
				}
				if (LiveViewActivity.this.productType.equals(TimeUtils
						.getProductTypeName(HYConstants.ProductType.PtzCam))) {
					buttonLayout.setVisibility(View.VISIBLE);
					presetLayout.setVisibility(View.GONE);
					timelineLayout.setVisibility(View.VISIBLE);
				}

				Calendar c = Calendar.getInstance();
				currentYear = c.get(Calendar.YEAR);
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

				playbackPaused = false;

				liveMode = true;

				playMode = 0;

				// Sends 4114 with 1 at offset 4 and zeros elsewhere, the same payload
				// disconnectDevice sends, then stops playback stream 1 and starts live stream 0
				// and the video.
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

				ipCamManager.readPlayBack(devUid, false, playbackStreamIndex);

				cameraView.ClearScreen(true, playMode);

				switchMode(playMode);

				ipCamManager.readPlayBack(devUid, true, liveStreamIndex);

				ipCamManager.getP2pApi(devUid).cleanVideoCount();
				ipCamManager.readVideo(devUid, true, mQualityLevel);

				liveRequested = true;

				// toggleSound flips playbackSoundOpen, so each return to live view alternates the
				// playback sound state it sends.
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
				// Playback is allowed when the last 61444 reply gave 0 or the live status reports
				// 1; otherwise a toast tells which case blocked it.
				if (sdRetValue == 0 || sdStatus == 1) {

					playMode = 1;
					isSeeking = false;
					if (recordingTip.getVisibility() == View.VISIBLE) {
						recordingTip.setVisibility(View.GONE);
					}
					if (LiveViewActivity.this.productType.equals(TimeUtils
							.getProductTypeName(HYConstants.ProductType.PtzCam))) {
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
					// The search covers the chosen day from currentTimeText (midnight unless
					// changed) to endClock; the pages arrive as 57364 in onCmdIn.
					lastUpdateTime = TimeUtils.parseDateTime(currentDateString
							+ " " + currentTimeText);
					endTime = TimeUtils.parseDateTime(currentDateString + " "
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
				// The edit and cancel entries switch the preset panel into and out of selection
				// mode.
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

				// At most six presets are kept; with six already, the snapshot request is ignored.
				if (fileItems.size() < 6) {
					snapping = true;

					String rootPath = AppConstants.DCIM_PATH + "/Sample/Preset";

					File mPath = new File(rootPath);

					File mCamera = new File(
							mPath.getAbsolutePath() + "/" + devUid);

					File mFile = new File(mCamera.getAbsolutePath() + "/"
							+ NewMultiViewActivity.currentUsername);

					// The first folder is made with its parents (Sample on a fresh install), then
					// the children; a SecurityException is ignored.
					if (!mPath.exists()) {
						try {
							mPath.mkdirs();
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
					// The frame width and height come from offsets 4 and 8 of the camera view's
					// live status and go into the name, so a 1280 by 720 frame gives
					// Preset_1280_720_<timestamp>.jpg. The preset grid later reads the second and
					// third "_" pieces of the path back as the position.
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
					// The portrait snapshot listener sees snapping and adds the saved file to
					// fileItems after the media scan.
					cameraView.takeSnapshot(IpCamManager.getInstance()
							.getP2pApi(devUid), snapshotFileName);
				}

				break;
			case R.id.rlResolution:
				// The quality menu cannot open while recording; a toast explains instead.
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

	/**
	 * Click handler for the landscape layout's buttons, bound in setupLandscapeLayout.
	 */
	private View.OnClickListener landClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.HDTV:

				isHighQuality = true;
				changeQuality();

				videoQualityLayout.setVisibility(View.GONE);
				break;
			case R.id.SDTV:

				isHighQuality = false;
				changeQuality();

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
			// The requested talk state is sent, then talkEnabled is read back from the manager, so
			// the icon shows what the manager reports rather than the request.
			case R.id.btn_speaker:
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

				// 4118 layout: putChar writes presetX as two bytes at 0, then position 1 and
				// presetY's putChar overwrite byte 1 and fill byte 2. With presetX 0 and presetY 1
				// the first four bytes are 00 01 00 00, then the two delays as ints at 4 and 8.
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
				// recordRequested is flipped first, so true means this click starts a recording
				// into Sample/Local/<uid>/<yyyyMMdd>/; the steps match the portrait version in
				// applyRadioSelection.
				recordRequested = !recordRequested;
				if (recordRequested) {
					String rootPath = AppConstants.DCIM_PATH + "/Sample/Local";

					File mPath = new File(rootPath);
					Calendar c = Calendar.getInstance();

					File mCamera = new File(
							mPath.getAbsolutePath() + "/" + devUid);
					// The day folder name is the year then zero-padded month and day, so month 3
					// and day 5 end in 0305.
					String time = String.format("%4d%02d%02d",
							c.get(Calendar.YEAR),
							c.get(Calendar.MONTH) + 1,
							c.get(Calendar.DAY_OF_MONTH));
					File myPath = new File(mCamera.getAbsolutePath() + "/"
							+ time);

					if (!mPath.exists()) {
						try {
							mPath.mkdirs();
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
					// isRecording takes startRec's own result, but the indicator and timer are
					// started through recordStartHandler in either case.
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
					// A pending hide is cancelled first, so the "record end" tip stays a full 2 s
					// after this stop.
					cancelRecordCallback();
					uiHandler.postDelayed(recordRunnable, 2000);
				}
				break;
			}
			case R.id.button_snapshot:
			case R.id.button_snapshot_pl: {
				// Any failure while playing the shutter sound is ignored so the snapshot is still
				// taken.
				try {
					appInstance.getSoundPlayer().playShutterSound();
				} catch (Exception e) {

				}

				String rootPath = null;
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
						mPath.mkdirs();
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
				// The name is Loacl_ plus getTimestampString and .jpg, in Sample/Local or
				// Sample/Thumbnail by thumbnailMode, then a folder per device and per day.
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

				// The overlay is shown because turning to portrait rebuilds the views and restarts
				// the video.
				setLoadingVisible(true);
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

	/**
	 * Non-null only while the clip download window exists; onPause, the 4115 handler and
	 * seekPlayback check it.
	 */
	DownloadWindow downloadWindow = null;

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Main-thread handler. 101 to 104 come from LiveStatusThread, seekPlayback and
			// onTimeSelected; 22, 58 and 59 come from calls that are given uiHandler, such as the
			// account helpers.
			if (msg.what == 101) {
				// current position of the playback timeline
				long tmp = (Long) msg.obj;
				System.out.println("tftf  time:" + tmp);
				// Only a changed position moves the timeline.
				if (startTime != tmp) {
					startTime = tmp;
					timelineView.setCurrentTime(startTime);
				}
			} else if (msg.what == 102) {
				// 102 carries the speed already formatted by LiveStatusThread; it goes to both the
				// toolbar and the bottom strip.
				String sss = (String) msg.obj;
				infoText.setText(sss + "KB/s");
				speedText.setText(sss + "KB/s");

			} else if (msg.what == 103) {

				// 103 (0x67) is posted by seekPlayback.
				setLoadingVisible(true);
			} else if (msg.what == 104) {
				// doorbell / SD card status; the field layout depends on the status type
				ByteBuffer byteBuffer = (ByteBuffer) msg.obj;
				byteBuffer.position(0);
				int status = byteBuffer.getInt();
				int sdState = 0;
				int sdTotal = 0;
				int sdUsed = 0;
				int sdFree = 0;
				int recordState = 0;

				// Status 0 to 2 carry seven ints at offsets 0 to 24; status 3 only fills offsets
				// 12 and 16 and the rest stay 0, as does any other status.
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
				// The values go by position into (msgWhat, powerAble, power, workday, wifi,
				// isCharge): offset 12 becomes powerAble, 8 power, 24 workday, 16 wifi and 4
				// isCharge.
				updateDoorbellStatus(status, sdUsed, sdTotal, recordState, sdFree,
						sdState);
			} else if (msg.what == 22) {

				// The restore popup's account path is given uiHandler; this message stores the new
				// password, sends it to the device and reconnects with it.
				configStore.updatePassword(devUid, hostAddress);
				ipCamManager.changePW(devUid, hostAddress);
				ipCamManager.connect(devUid, hostAddress);

			} else if (msg.what == 58) {

				ResponseQueryAlarm responseQueryAlarm = (ResponseQueryAlarm) msg.obj;
				// Alarm query replies are only logged.
				for (int i = 0; i < responseQueryAlarm.b.alarms.length; i++) {
					System.out.println("responseQueryAlarm alarm_id: " + responseQueryAlarm.b.alarms[i].alarm_id + "," +
							"dev_alarm_id: " + responseQueryAlarm.b.alarms[i].dev_alarm_id + "," +
							"user_id: " + responseQueryAlarm.b.alarms[i].user_id + "," +
							"dev_id: " + responseQueryAlarm.b.alarms[i].dev_id + "," +
							"link_video_id: " + responseQueryAlarm.b.alarms[i].link_video_id + "," +
							"responseQueryAlarm.toJsonString:" + responseQueryAlarm.toJsonString());
				}

			} else if (msg.what == 59) {
				// Cloud list reply: playDataList is cleared and the pending 20-second runnable
				// removed; the timeline is then refreshed empty, with a toast and the overlay
				// hidden, or for playback, by whether playDataList has entries.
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

	/**
	 * mBufferCount counts ticks, mBufferTime is the percentage shown and bufferStep enters the
	 * step size.
	 */
	private int mBufferCount = 0;
	private int bufferStep = 50;
	private int mBufferTime = 0;

	/**
	 * Created on the main thread, so delayRunnable's view updates run there.
	 */
	Handler delayHandler = new Handler();
	// advances the fake buffering percentage once a second until the connection settles
	Runnable delayRunnable = new Runnable() {

		@Override
		public void run() {

			// Once buffering has ended the chain stops here, because the next post only happens
			// below.
			if (!isBuffering) {
				return;
			}
			mBufferCount += 1;
			delayHandler.postDelayed(delayRunnable, 1000);
			if (lastConnectType < 4) {

				// 100 % bufferStep is 0 with bufferStep 50, so each tick adds 1 to 5; ticks
				// drawing 2, 5 and 1 show 2%, 7% and 8%. Above 99 the text stops changing while
				// the count goes on.
				int randomV = (int) (Math.random() * 5 + 1);

				mBufferTime += 100 % bufferStep + randomV;
				System.out.println("randomV: " + randomV + ",pro: " + mBufferTime
						+ " ,count:" + mBufferCount);

				if (mBufferTime <= 99) {
					bufferProgressText.setText(mBufferTime + "%");
				}
			} else {
				// A failure report with cmd_type 4 or more ends the overlay. In live view the play
				// icon then appears so the user can reconnect, unless the password was wrong.
				isBuffering = false;
				lastConnectType = 0;
				mBufferCount = 0;
				mBufferTime = 0;
				bufferLayout.setVisibility(View.GONE);
				if (playMode == 0) {
					System.out.println("mWrongPassword: " + wrongPassword);
					if (!wrongPassword) {
						playStopIcon.setBackgroundResource(R.drawable.list_online_mark);
						playStopIcon.setVisibility(View.VISIBLE);
					}
				} else {
					playStopIcon.setBackgroundResource(R.drawable.btn_playstop);
					playbackPaused = false;
				}
			}
		}
	};

	/**
	 * Runs on the main thread after a recording starts. A new ElapsedTimeThread is made each time
	 * because a Java thread cannot be started twice.
	 */
	private Handler recordStartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadingBar.setVisibility(View.GONE);
			recordingLayout.setVisibility(View.VISIBLE);
			recStateLayout.setVisibility(View.VISIBLE);
			recordThread = new ElapsedTimeThread();
			recordThread.start();
		}
	};
	/**
	 * Posted 2 s after a recording stops to hide the "record end" tip; cancelRecordCallback
	 * removes a pending one first.
	 */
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

	/**
	 * recordCount only numbers the log lines of received records.
	 */
	int mFirstIndex = 0;
	int recordCount = 0;
	int mFirstPosition = 0;

	/**
	 * Device callbacks from IpCamManager, attached in onResume and removed in onPause.
	 */
	private IpCamInterFace camInterface = new IpCamInterFace() {

		@Override
		public void onCmdIn(P2p_Action_Response data) {
			// The whole dispatch sits in one try block whose catch is empty, so a short payload or
			// a missing view ends the handling of that reply silently.
			try {
				System.out
						.println("cocotf data.ret_CmdIn.ioCtrlType[0]:"
								+ data.ret_CmdIn.ioCtrlType[0]
								+ ",mmdoe:" + playMode);

				// The int at offset 0 goes to both the toolbar and the bottom Wi-Fi labels as a
				// percentage.
				if (data.ret_CmdIn.ioCtrlType[0] == 57368) {
					// Wi-Fi signal strength
					ByteBuffer.wrap(data.ret_CmdIn.data).order(ByteOrder.LITTLE_ENDIAN);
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
					// Byte 0 is the charging flag, byte 1 the level and bytes 2 and 3 a short of
					// days. Levels bucket in steps of 20: 45 gives power_3, 100 gives power_5, and
					// a level outside 0 to 100 leaves the icon as it was.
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
					// sd_state is a signed byte; 0 and -1 to -4 are kept, anything else becomes
					// -5.
					byte sd_state = byteBuffer.get(0);
					System.out.println("tfsd_state:" + (int) sd_state + ",m_SdStatus: " + sdStatus);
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
					// monthDate keeps the value for the next calendar popup even when none is
					// open.
					monthDate = result;
					System.out
							.println("HY_GET_LISTDAY_RESP ret:" + result);
					if (dayHasData) {

						calendarPopup.updateDays(monthDate);

					}
				}

				if (data.ret_CmdIn.ioCtrlType[0] == 57374) {
					// sleep settings
					ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					// Byte 0 is 1 when sleep is on; the int at offset 4 is stored in maxRetry.
					byte state = byteBuffer.get(0);
					sleepMode = byteBuffer.get(1);
					if (state == 1) {
						isSleep = true;
					} else {
						isSleep = false;
					}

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

						// Pages are read only while a search is active and the payload has at
						// least its 12-byte header; byte 9 is the end flag and byte 10 the entry
						// count.
						if (mIsDateSet && data.ret_CmdIn.data != null
								&& data.ret_CmdIn.data.length >= 12) {
							ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
							byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

							byte endflay = byteBuffer.get(9);
							byte count = byteBuffer.get(10);

							System.out.println("tftf endflay: " + (int) endflay
									+ ",count: " + (int) count);
							if (count > 0) {

								// Entry i starts at i times the slot size plus 12: an 8-byte
								// DateTime, the channel at +8, the type at +9, the length int at
								// +12 and the file size at +16. With a 24-byte slot, entry 2
								// starts at 60.
								final int recordEntrySize = ProtocolConstants.ChannelSlot
										.size();

								for (int i = 0; i < count; i++) {
									byte[] dateTime = new byte[8];
									int offset = i * recordEntrySize + 12;

									System.arraycopy(
											data.ret_CmdIn.data,
											offset, dateTime,
											0, 8);

									DateTime time = new DateTime(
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
									// The stored duration is timeLen + 1; downDataList subtracts
									// the 1 again.
									DownloadItem item = new DownloadItem(0,
											channel, time, recType, timeLen + 1,
											fileLen, false, false, i);
									playDataList.add(item);
								}
							}

							// Every page counts one search down, and the search ends only when no
							// other search is pending and this page is the last.
							if ((--searchCount == 0) && (endflay == 1)) {
								mIsDateSet = false;

							}

							updatePlaybackState();
							// An empty list after any page shows the toast and an empty timeline;
							// otherwise only the last page starts playback and rebuilds
							// downDataList.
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
									// Reverse copy: playDataList A, B, C becomes downDataList C,
									// B, A with indexes 0, 1 and 2.
									for (int i = playDataList.size() - 1, j = 0; i >= 0; i--, j++) {
										DownloadItem item = new DownloadItem(
												0, playDataList.get(i).channel,
												playDataList.get(i).time,
												playDataList.get(i).type,
												playDataList.get(i).duration - 1,
												playDataList.get(i).fileSize, false,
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
						// The int at offset 0 tells which playback event the reply is about.
						int respType = ByteUtils.bytesToIntAt(
								data.ret_CmdIn.data, 0);

						switch (respType) {
						case 1:

							// Type 1 in device playback ends any recording and an active download;
							// with no download and no clip window showing, the end-of-record toast
							// appears.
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
								} else if (downloadWindow == null || !downloadWindow.isShowing()) {
									Toast.makeText(
											LiveViewActivity.this,
											getText(R.string.tips_play_record_end),
											Toast.LENGTH_LONG).show();

								}
							}
							System.out.println("tf " + "AVIOCTRL_RECORD_PLAY_STOP mMode: " + playMode);
							break;
						case 9: {
							// Type 9 starts the download asked for by showRecordDownloadPopup,
							// into a Record_ path built from downloadTime and the entry's length.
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
							// Types 6 and 7 start reading playback stream 1; type 6 also flips the
							// playback sound through toggleSound.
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
						// Clip download reply: the file is named like a record and the clip
						// window's progress starts again from 0. downloadWindow must be non-null
						// here.
						String filePath = buildRecordFilePath(downloadTime, downloadIndex, 106);
						ipCamManager.startDownload(devUid, filePath);
						System.out.println("tf " + "currentLine " + "tangfang" + "\u4e0b\u8f7d\u7b2c" + "file: " + filePath);
						isDownloading = showDownloadProgress = true;
						currentDownloadSize = downloadSize;
						downloadWindow.updateProgress(0, currentDownloadSize);
					}
				}

				if (data.ret_CmdIn.ioCtrlType[0] == 4117) {
					// record settings
					ByteBuffer byteBuffer = ByteBuffer.wrap(data.ret_CmdIn.data);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					byteBuffer.get(0);
					// Byte 1 is 1 when infrared is on.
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

						// Both PIR replies hide the loading layout and take byte 1 as the on or
						// off state.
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
						// Only a 0 result redraws the buttons.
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
						// After the repeater switches channel the setup continues as for a direct
						// connection: init commands, video and live stream 0.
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
			connectStatus = data.ret_Connect;
			// In alarm playback the first online report for this camera searches the alarm's day
			// from currentTimeText to endClock; later reports start no further search.
			if (alarmPlay) {

				// 2: device online
				if ((data.did.equals(devUid))
						&& (data.ret_Connect == 2) && alarmSearch) {
					alarmSearch = false;
					lastUpdateTime = TimeUtils.parseDateTime(alarmDate + " " + currentTimeText);
					endTime = TimeUtils.parseDateTime(alarmDate + " "
							+ endClock);
					searchRecords(lastUpdateTime, endTime, playbackType, 0);
				}
			} else if (data.did.equals(devUid)) {
				if (data.ret_Connect == 2) {

					wrongPassword = false;
					if (playMode == 0) {
						System.out.println("ConnetEnable: " + connectEnable + ",SEND_RELAY_CHANGE_CHANNEL_ENABLE: " + repeaterMode);
						// Through a repeater, 53259 with channelId in byte 0 is sent once per
						// resume to the repeater's uid, and its 53260 reply finishes the setup in
						// onCmdIn. A direct camera gets the init commands and streams here.
						if (connectEnable) {

							if (NewMultiViewActivity.isRepeaterEnabled) {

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

							// Cleared so repeated online reports do not repeat the setup.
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
					// Only every second failure acts: failure 1 does nothing, failure 2 stops the
					// video and live stream, re-arms the setup and resets the count to 0.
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

	@Override
	protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
		System.out.println("onActivityResult liveview mVideoDataState:" + this.videoDataState);
		// -1 is RESULT_OK. The "pwd" extra replaces devPassword on any OK result, but only a set
		// "modified" flag reconnects and shows the overlay again.
		if ((paramInt2 == -1) && (paramIntent != null)) {
			boolean bool = paramIntent.getBooleanExtra("modified", false);
			String pwd = paramIntent.getStringExtra("pwd");
			System.out.println("onActivityResult liveview mNewPwd pwdpwd 4 :" + (pwd == null ? "null" : "***") + ",mModified:" + bool);
			this.devPassword = pwd;
			this.resultTag = paramIntent.getIntExtra("mTag", 0);

			if (bool) { // 重新连接
				this.ipCamManager.connect(this.devUid, pwd);
				this.connectEnable = true;
				this.videoDataState = false; // 视频数据状态设置为默认
				this.setLoadingVisible(true);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Orientations other than portrait and landscape keep the previous value, and the layout
		// is still rebuilt.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = 0;
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = 1;
		}
		this.changeOrientation(orientation);
	}

	@Override
	protected void onDestroy() {
		// The buffering ticker reschedules itself every second, so it is removed before the
		// activity goes.
		delayHandler.removeCallbacks(delayRunnable);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		System.out.println("tf tf keyCode mFrameMode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// super.onKeyDown is not reached on this path, so back only returns to portrait
			// instead of leaving.
			if (this.frameMode != FrameMode.PORTRAIT) {
				this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							frameMode = FrameMode.PORTRAIT;

							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

							System.out
									.println("tf tf mFrameMode != FrameMode.PORTRAIT   mMode :"
											+ playMode);
							setLoadingVisible(true);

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
				// In portrait live view a thumbnail is taken before super handles the back key.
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
		// While the clip download window exists nothing is stopped, so the download and the
		// connection go on.
		if (downloadWindow == null) {
			System.out.println("mStopLiveView CutDownPopWin null:");
			if (alarmPlay) {
				ipCamManager.setIpCamInterFace(null);
				ipCamManager.stopRecNow(devUid); // ip 停止录像的命令
				ipCamManager.listen(devUid, false); // 本地关闭监听
				ipCamManager.speak(devUid, false); // 本地关闭说话
				disconnectDevice();
			} else {
				System.out.println("mStopLiveView:" + this.stopLiveView
						+ " ,mIsRecording: " + this.isRecording);
				// stopLiveView is cleared in onResume, so a normal pause takes this branch: the
				// listener is detached, recording, listening and talking stop, the device is
				// disconnected and the listen and speak settings are saved.
				if (this.stopLiveView == false) {
					ipCamManager.setIpCamInterFace(null);
					ipCamManager.stopRecNow(devUid); // ip 停止录像的命令
					ipCamManager.listen(devUid, false); // 本地关闭监听
					ipCamManager.speak(devUid, false); // 本地关闭说话
					this.speaking = false;
					disconnectDevice();
					appInstance.getPreferenceStore().setVoice(devUid,
							this.audioEnabled); // 监听
					appInstance.getPreferenceStore().setSpeak(devUid, this.speaking); // 说话

					this.snapshotEnabled = false;
					this.liveStatusEnabled = false;

				} else if (isRecording) // 停止录像
				{
					// Reached only when stopLiveView is true: the recording stops but the
					// connection stays.
					ipCamManager.stopRecNow(devUid); // ip 停止录像的命令
					this.isRecording = false;
					recordRequested = false;
					setPlayModeButtons(playMode);
					this.recStateLayout.setVisibility(View.GONE);
					this.recordingLayout.setVisibility(View.GONE);
					if (this.recordThread != null)
						this.recordThread.halt();
					this.liveStatusEnabled = false;
				}
			}

			// The status thread is stopped in both branches; onResume starts a new one.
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
		this.connectEnable = true;

		// The P2P API is set up again with the stored credentials before the repeater swap below.
		this.ipCamManager = IpCamManager.getInstance();
		this.ipCamManager.initP2PApi(devUid, devPassword);
		cameraView.ClearScreen(true, playMode);

		System.out.println("tfConnect onResume pwdpwd 3："
				+ (this.devPassword == null ? "null" : "***") + ",mOpenAlarmPlay: " + alarmPlay
				+ ",mDevUID:" + this.devUid);

		try {
			// A failed camera-table lookup is ignored; configStore is used later by the password
			// restore.
			configStore = getMyApplication().getCameraTable();
			deviceCache = configStore.getCamera(devUid);
		} catch (Exception e) {
		}

		// A new status thread starts only when none is running; onPause drops the old reference.
		if (connectThread == null || !connectThread.isAlive()) {
			connectThread = new LiveStatusThread();
			connectThread.start();
		}

		// In alarm playback only the listener is attached here, and the search waits for
		// onConnect's first online report.
		if (alarmPlay) {
			this.stopLiveView = false;
            ipCamManager.setIpCamInterFace(camInterface);
		} else {
			this.deviceNameText.setText(deviceInfo.name); // 标题
			this.stopLiveView = false;


			ipCamManager.setIpCamInterFace(camInterface);


			// Through a repeater the connection goes to the repeater's uid and password, and
			// onConnect then asks it to switch to channelId.
			if (NewMultiViewActivity.isRepeaterEnabled) {
				repeaterMode = true;

				devUid = NewMultiViewActivity.repeaterUid;
				devPassword = NewMultiViewActivity.repeaterPassword;
			}
			System.out
					.println("tfhhhhhhhhhhhh start mDevUID: " + devUid
							+ ",mDevPWD: " + (devPassword == null ? "null" : "***")
							+ ",NewMultiViewActivity.m_TORepeaterEnable: "
							+ NewMultiViewActivity.isRepeaterEnabled);
			ipCamManager.connect(devUid, devPassword);
			connectP2pVideo(devUid, devPassword);
		}

		if (isHighQuality) {
			qualityText.setText(getText(R.string.txt_hq));
		} else {
			qualityText.setText(getText(R.string.txt_hd));
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only multi-touch events are logged; every event goes on to the activity's onTouchEvent.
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

	/** 向设备发送一次IO指令 **/
	private void sendStatusCommand() {
		// 0xE01D is 57373; the four payload bytes stay zero.
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		CMD_Head cmdHead = new CMD_Head(devUid, new Normal_CMD(
				0xE01D, buffer));

		IpCamManager.getInstance().sendIOCmd(cmdHead);
	}

	/**
	 * Clears the timeline's records and sets its scale value to 0, the same setter the seek bar
	 * feeds.
	 */
	private void buildRecordList() {
		this.timelineView.setRecordList(0.0F);//默认是0
		this.timelineView.resetRecords();

		List<RecordSegment> segmentList = new ArrayList<RecordSegment>();

		for (int i = 0; i < playDataList.size(); i++) {
			DownloadItem entity = playDataList.get(i);

			long recordMillis = entity.duration * 1000;
			long endMillis = entity.startTime + recordMillis;
			long endSecond = endMillis / 1000;
			long second = endSecond / 60;
			long millisecond = endSecond % 60;

			if (second % 10 == 9 && millisecond >= 58) {
				recordMillis = recordMillis + (60 - millisecond);

			}
			Calendar startCal = Calendar.getInstance();
			startCal.setTimeInMillis(entity.startTime);
			Calendar endCal = Calendar.getInstance();
			endCal.setTimeInMillis(entity.startTime + recordMillis);

			RecordSegment segment = new RecordSegment(startCal, endCal,
					entity.type);
			segmentList.add(segment);
		}
	}

	/**
	 * Builds a fresh CalendarPopup each time, closing the toolbar and resetting the play icon
	 * first.
	 */
	private void openCalendarPopup() {

		if (toolbarLayout.getVisibility() == View.VISIBLE) {
			toolbarLayout.setVisibility(View.GONE);
			playStopIcon.setBackgroundResource(R.drawable.btn_playstop);
			playStopIcon.setVisibility(View.GONE);
			playbackPaused = false;
		}

		System.out.println("openCalendarPoPwin monthDate："
				+ this.monthDate);

		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();

		// Type 1 is passed only in LANDSCAPE_COL_MAJOR.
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
						// Picking a day clears the screen, shows the overlay and sends a stop
						// before searching the new day.
						videoDataState = false; //置默认 连接未成功
						cameraView.ClearScreen(true, playMode);
						setLoadingVisible(true);

						// A null day falls back to the stored date without zero padding, so month
						// 3 and day 5 give year-3-5; a given day must be "yyyy-MM-dd" for the
						// substrings below.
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

						// 0x1012 is 4114; the payload here is all zero.
						ByteBuffer buffer = ByteBuffer.allocate(16);

						buffer.order(ByteOrder.LITTLE_ENDIAN);
						buffer.put((byte) 0);
						buffer.position(4);
						buffer.put((byte) 0);
						buffer.position(8);
						buffer.put((byte) 0);
						buffer.position(0);

						CMD_Head cmdHead = new CMD_Head(devUid,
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
						// Calendar.MONTH is zero-based, so for "yyyy-05" month2 is 4 and
						// searchMonthEvent asks for April; mode 2 adds 2 and asks for June.
						// searchMonthEvent wraps 0 and 13 into the neighbouring years.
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

    /**
     * Download window for the clips in clipRecordList. Selecting an entry stops the current
     * download and asks the device for that clip's range, and the 57380 reply then starts writing
     * the file.
     */
    private void showPlaybackDownloadPopup() {

        ipCamManager.setDownloadRec(devUid, true);

        downloadWindow = new DownloadWindow.ClipDownloadBuilder(this,
                new DownloadWindow.DownloadCallback() {
                    @Override
                    public void setTaskEnabled(int count, long paramLong, boolean enabled) {
                        System.out.println("devtrace下载第 : " + count);
                        if (clipRecordList == null) {
                            return;
                        }
                        // A change of entry deletes the previous entry's partial file and waits
                        // 500 ms on the calling thread before asking for the next.
                        ipCamManager.stopDownload(devUid);
                        if (clipDownloadIndex != count) {
                            downloadWindow.deletePartialFile(clipDownloadIndex, downloadTimestamp);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        downloadTimestamp = 0;
                        clipDownloadIndex = count;
                        // A disabled entry only stops: 0x1012 (4114) with an all-zero payload is
                        // sent.
                        if (!enabled) {
                            ipCamManager.stopDownload(devUid);
                            ByteBuffer buffer;
                            buffer = ByteBuffer.allocate(16);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            buffer.put((byte) 0);
                            buffer.position(4);
                            buffer.put((byte) 0);
                            buffer.position(8);
                            buffer.put((byte) 0);
                            buffer.position(0);
                            CMD_Head head = new CMD_Head(devUid,
                                    new Normal_CMD(0x1012, buffer));
                            ipCamManager.sendIOCmd(head);
                        } else {
                            Calendar beginTime = Calendar.getInstance();
                            Calendar endTime = Calendar.getInstance();
                            beginTime.setTimeInMillis(clipRecordList.get(count).startTime);
                            endTime.setTimeInMillis(clipRecordList.get(count).endTime);
                            // 57379 payload: byte 0 zero, the start time as the 8 bytes from
                            // buildSeekTimeBuffer at offset 4 and the end time at offset 12.
                            ByteBuffer buffer = ByteBuffer.allocate(24);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            buffer.put((byte) 0);
                            buffer.position(4);
                            buffer.put(buildSeekTimeBuffer(beginTime));
                            buffer.position(12);
                            buffer.put(buildSeekTimeBuffer(endTime));
                            buffer.position(0);
                            CMD_Head head = new CMD_Head(devUid,
                                    new Normal_CMD(57379, buffer));
                            ipCamManager.sendIOCmd(head);
                        }
                        // downloadIndex holds the clip length in seconds, which
                        // buildRecordFilePath splits into minutes and seconds for the file name.
                        downloadTime = paramLong;
                        downloadIndex = clipRecordList.get(count).duration;
                    }

                    @Override
                    public void refreshProgress() {
                        System.out.println("dt currentLine devtrace下载第: ");
                        refreshDownloadWindow();
                    }

                    @Override
                    public void cancelTask() {

                    }
                }).build();

        // Closing stops the download, seeks playback back to the last reported position and clears
        // the clip flags and the window reference.
        downloadWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                isDownloading = false;
                ipCamManager.stopDownload(devUid);
                downloadWindow.stopDownload(downloadTimestamp);
                seekPlayback(calendarInstance);
                clipPopupShown = false;
                isClipDownloading = false;
                downloadWindow = null;

                ipCamManager.setDownloadRec(devUid, false);

                System.out.println("dt currentLine onDismiss close:");
            }
        });
        // The save folder is type 105 (0x69), the day folder of the first clip's start.
        if (clipRecordList.size() > 0) {
            System.out.println("downloadPopWin mDownData size: " + clipRecordList.size());
            String str = buildRecordFilePath(clipRecordList.get(0).startTime, 0, 105);
            downloadWindow.setSaveDir(str);
            downloadWindow.updateRecords(clipRecordList, false, 0, devUid, playMode);
            downloadWindow.showAtActivity(this);
        } else {
            System.out.println("downloadPopWin mDownData null");
        }
    }

    /**
     * 录像下载弹窗
     */
    private void showRecordDownloadPopup() {

        // Same flow as the clip window but over downDataList: selecting an entry asks for playback
        // subtype 9 at the entry's raw time, and the 4115 reply with type 9 starts the download.
        controlPanel = new DownloadPopup.DownloadPopupBuilder(this,
                new DownloadPopup.DownloadListener() {
                    @Override
                    public void setDownloadEnabled(int count, long paramLong, boolean enabled) {
                        System.out.println("devtrace下载第 : " + count);
                        if (downDataList == null) {
                            return;
                        }
                        ipCamManager.stopDownload(devUid);
                        if (recordDownloadIndex != count) {
                            controlPanel.deleteIncompleteFile(recordDownloadIndex, downloadTimestamp);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        downloadTimestamp = 0;
                        downloadWindow.updateRecords(clipRecordList, true, downloadTimestamp, devUid, playMode);

                        recordDownloadIndex = count;

                        // A disabled entry sends subtype 1 at offset 4; an enabled one sends 9
                        // with the entry's raw time at offset 8.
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
                            CMD_Head head = new CMD_Head(devUid,
                                    new Normal_CMD(0x1012, buffer));
                            ipCamManager.sendIOCmd(head);
                        } else {

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(downDataList.get(count).time
                                    .toMillis());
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
                            buffer.put(downDataList.get(count).time.getRaw());
                            buffer.position(0);
                            CMD_Head head = new CMD_Head(devUid,
                                    new Normal_CMD(0x1012, buffer));
                            ipCamManager.sendIOCmd(head);
                        }
                        downloadTime = paramLong;
                        downloadIndex = downDataList.get(count).duration;
                    }

                    @Override
                    public void pollProgress() {
                        System.out.println("dt currentLine devtrace下载第: ");
                        refreshDownloadWindow();
                    }
                }).build();

        // Dismissing stops the download and seeks back to the last playback position.
        controlPanel.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                isDownloading = false;
                ipCamManager.stopDownload(devUid);
                controlPanel.StopDownload(downloadTimestamp);
                seekPlayback(calendarInstance);
                System.out.println("dt currentLine onDismiss close:");
            }
        });
        if (downDataList.size() > 0) {
            System.out.println("downloadPopWin mDownData size: " + downDataList.size());
            String str = buildRecordFilePath(downDataList.get(0).time.toMillis(), 0, 105);
            controlPanel.setSavePath(str);
            controlPanel.updateRecords(downDataList, false, 0);
            controlPanel.showAtActivity(this);
        } else {
            System.out.println("downloadPopWin mDownData null");
        }
    }

    /**
     * Shown when onConnect reports a wrong password; dismissing it without entering one closes the
     * activity.
     */
    private void showRestorePasswordPopup() {

        passwordRestorePopup = new PasswordPopup.PasswordPopupBuilder(this,
                new PasswordPopup.OnPasswordListener() {
                    @Override
                    public void onPasswordEntered(String inputPassword) {
                        passwordConfirmed = true;
                        setLoadingVisible(true);
                        hostAddress = inputPassword;
                        deviceInfo.password = hostAddress;
                        // The new password goes into deviceInfo, its config and devPassword, so
                        // later connects use it.
                        devPassword = deviceInfo.config.password = hostAddress;
                        System.out.println("devtrace mRestoreNewPwd: "
                                + (hostAddress == null ? "null" : "***") + ",LoginType:" + lastDate);
                        if (lastDate.equals("0")
                                || lastDate.equals("2")) {
                            // 登录类型为 0 或 2 时经账号服务器重置设备密码
                            AccountHelper.restoreDevicePassword(
                                    LiveViewActivity.this, NewMultiViewActivity.currentUsername,
                                    deviceInfo, uiHandler);

                        } else {
                            // 其他登录类型直接向设备发送新密码
                            configStore.updatePassword(devUid,
                                    hostAddress);
                            ipCamManager.changePW(devUid, hostAddress);
                            ipCamManager.connect(devUid, hostAddress);
                        }
                    }
                }).setBgColor(Color.parseColor("#1da6b2"))
                .setTextColor(Color.parseColor("#1da6b2")).build();

        passwordRestorePopup
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The window's opacity is set back to full on dismiss.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                        System.out.println("onRestoreClose mRestoreNewPwd mIsOK:" + passwordConfirmed);
                        if (passwordConfirmed) {
                            passwordConfirmed = false;
                        } else {
                            finish();
                        }
                    }
                });

        passwordRestorePopup.show(this);
    }

    private void cancelRecordCallback() {
        if (recordRunnable != null) {
            uiHandler.removeCallbacks(recordRunnable);
        }
    }

    /**
     * Removes the pending 20-second runnable that searchMonthEvent posts.
     */
    private void updatePlaybackState() {
        if (playbackRunnable != null) {
            uiHandler.removeCallbacks(playbackRunnable);
        }
    }

    /**
     * Stops the playback and video streams and empties playDataList; with the list emptied, the
     * day range is recomputed, the month's record days are requested and the timeline is reset.
     */
    private void reloadPlaybackList() {
        System.out.println("NewMultiViewActivity.quality_send_level  444444:" + mQualityLevel);
        playDataList.clear();
        ipCamManager.readPlayBack(devUid, false, playbackStreamIndex);
        ipCamManager.readVideo(devUid, false, mQualityLevel);
        if (playDataList != null && playDataList.size() > 0) {
            lastRecordIndex = playDataList.size() - 1;
            DownloadItem loadFile = playDataList
                    .get(playDataList.size() - 1);
            lastRecordType = loadFile.type;
            connState = loadFile.status;
            recordIndex = loadFile.index;
            playbackDateTime = loadFile.time;

        } else {
            playDataList = new ArrayList<DownloadItem>();
            // 当天起止时间（毫秒）
            lastUpdateTime = TimeUtils.parseDateTime(currentDateString
                    + " " + currentTimeText);
            endTime = TimeUtils.parseDateTime(currentDateString + " " + endClock);
            searchMonthEvent(currentYear, currentMonth);
        }
        buildRecordList();
    }

    /**
     * The select-all icon is on only when every item is selected and there is at least one item.
     */
    private void setPresetData() {
        System.out.println("预置点 setPresetData LiveViewActivity");
        presetAdapter.setItems(fileItems);
        presetAdapter.setSelected(fileList);

        if (fileItems.size() == fileList.size() && fileItems.size() > 0) {
            allSelected = true;
            selectAllIcon.setImageResource(R.drawable.news_selected_h);
        } else {
            allSelected = false;
            selectAllIcon.setImageResource(R.drawable.news_selected_n);
        }
    }

    /**
     * Inflates the landscape layout and rebinds every view field, so references from any earlier
     * layout are dropped. The new views start with their default backgrounds, so the saved flags
     * are applied again below. productType must be non-null before this runs. cameraClickListener
     * and landClickListener must already be assigned, or the views get null listeners.
     */
    private void setupLandscapeLayout() {
        System.out
                .println("tf 22 setupViewInLandscapeLayout");
        setContentView(R.layout.live_view_landscape_lpcam);
        cameraContainer = findViewById(R.id.relativeLayout_camera);
        cameraView = findViewById(R.id.glCameraView);
        cameraView.setOpenGLCameraViewClickListener(cameraClickListener);
        cameraView.setontouchType(0);
        toolbarLayout = findViewById(R.id.toolbar_layout);
        bufferGif = findViewById(R.id.ivBufferGif);
        bufferGif.setMovieResource(R.drawable.buffer_gif);
        bufferLayout = findViewById(R.id.rlBufferLayout);
        bufferLayout.setVisibility(View.VISIBLE);
        bufferProgressText = findViewById(R.id.tvBufferPro);
        playbackControlBar = findViewById(R.id.ll_plLand);
        controlBar = findViewById(R.id.ll_lvLand);
        soundButton = findViewById(R.id.btn_sound);
        soundButton.setOnClickListener(landClickListener);
        talkButton = findViewById(R.id.btn_speaker);
        talkButton.setOnClickListener(landClickListener);
        recordButton = findViewById(R.id.button_recording);
        recordButton.setOnClickListener(landClickListener);
        snapshotButton = findViewById(R.id.button_snapshot);
        snapshotButton.setOnClickListener(landClickListener);
        infraredButton = findViewById(R.id.button_infrared);
        infraredButton.setOnClickListener(landClickListener);
        infraredLayout = findViewById(R.id.rlbutton_infrared);
        qualityText = findViewById(R.id.tvQVGA);
        qualityText.setOnClickListener(landClickListener);
        playbackSoundButton = findViewById(R.id.btn_sound_pl);
        playbackSoundButton.setOnClickListener(landClickListener);
        playbackRecordButton = findViewById(R.id.button_recording_pl);
        playbackRecordButton.setOnClickListener(landClickListener);
        playbackSnapshotButton = findViewById(R.id.button_snapshot_pl);
        playbackSnapshotButton.setOnClickListener(landClickListener);
        calendarButton = findViewById(R.id.btn_calendar_pl);
        calendarButton.setOnClickListener(landClickListener);
        recStateLayout = findViewById(R.id.llRecState);
        recordingTip = findViewById(R.id.recording_tip);
        recordingLayout = findViewById(R.id.layoutRecording);
        videoQualityLayout = findViewById(R.id.video_quality_Layout);
        videoQualityLayout.setVisibility(View.INVISIBLE);
        hdTextView = findViewById(R.id.HDTV);
        sdTextView = findViewById(R.id.SDTV);
        hdTextView.setOnClickListener(landClickListener);
        sdTextView.setOnClickListener(landClickListener);
        playStopIcon = findViewById(R.id.ivPlayStop);
        playStopIcon.setOnClickListener(landClickListener);
        recordTimeText = findViewById(R.id.tvRecording);
        fullscreenButton = findViewById(R.id.ivLandBack);
        fullscreenButton.setOnClickListener(landClickListener);
        System.out
                .println("llvview mIsRecording："
                        + isRecording);
        // Only the talking state is shown here; the speaker button keeps its default look when
        // talkEnabled is false.
        if (talkEnabled) {
            talkButton
                    .setBackgroundResource(R.drawable.land_talk_h);
        }
        if (playMode == 0) {
            if (audioEnabled) {
                soundButton
                        .setBackgroundResource(R.drawable.btn_tb_sound_h);
            }
        } else {
            System.out
                    .println("mPlaybackSoundOpen setupViewInLandscapeLayout:"
                            + playbackSoundOpen);
            if (playbackSoundOpen) {
                playbackSoundButton
                        .setBackgroundResource(R.drawable.btn_tb_sound_h);
            }
        }
        // Only MiniCam shows the infrared button in landscape, drawn on when infraredOn is set.
        if (productType.equals(TimeUtils
                .getProductTypeName(HYConstants.ProductType.MiniCam))) {
            infraredLayout.setVisibility(View.VISIBLE);
            if (infraredOn) {
                infraredButton
                        .setBackgroundResource(R.drawable.land_infrared_h);
            }
        } else if (productType.equals(TimeUtils
                .getProductTypeName(HYConstants.ProductType.PtzCam))) {
            infraredLayout.setVisibility(View.GONE);
        } else if (productType
                .equals(TimeUtils
                        .getProductTypeName(HYConstants.ProductType.BatteryCam))) {
            infraredLayout.setVisibility(View.GONE);
        }
        if (isHighQuality) {
            qualityText.setText(getText(R.string.txt_hq));
        } else {
            qualityText.setText(getText(R.string.txt_hd));
        }
        // Stretch the camera view to the full screen size once the layout is in place
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    viewWidth = AppStorage.getScreenWidth();
                    viewHeight = AppStorage.getScreenHeight();
                } catch (Exception e) {
                }
                ViewGroup.LayoutParams containerLayoutParams = cameraContainer
                        .getLayoutParams();
                containerLayoutParams.width = viewWidth;
                containerLayoutParams.height = viewHeight;
                cameraContainer.setLayoutParams(containerLayoutParams);
                cameraView.setAutoSize(viewWidth, viewHeight, true, 2);
            }
        }, 200);
        // Replaces the portrait snapshot handler: it builds a path under Sample/Local, asks the
        // media scanner for it and toasts success from the scan callback on the main thread.
        cameraView.setSnapshotListener(new IsSnapshotInterface() {
            @Override
            public void snapshotReady(Bitmap bmp) {
                try {
                    System.out
                            .println("tf LiveViewActivity snapshotReady");
                    // The photo path is DCIM_PATH + "/Sample/Local/" + recordFolder + "/" +
                    // timestamp + ".jpg". The parent is made, with its own parents, before the
                    // recordFolder directory.
                    String folderPath = AppConstants.DCIM_PATH
                            + "/Sample/Local";
                    File dirFile = new File(folderPath);
                    File cameraFolder = new File(
                            dirFile.getAbsolutePath() + "/" + recordFolder);
                    if (!dirFile.exists()) {
                        try {
                            dirFile.mkdirs();
                        } catch (SecurityException e) {

                        }
                    }
                    if (!cameraFolder.exists()) {
                        try {
                            cameraFolder.mkdir();
                        } catch (SecurityException e) {

                        }
                    }
                    String temp = cameraFolder
                            .getAbsoluteFile()
                            + "/"
                            + getTimestampString();
                    String filePath = temp + ".jpg";
                    String[] filePaths = {filePath};
                    MediaScannerConnection.scanFile(LiveViewActivity.this,
                            filePaths, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), getString(R.string.toast_takepic_finish), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getApplication() != null) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.toast_takepic_err),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void Clear(Message msg) {
            }
        });
        // playMode chooses the live or playback bar, and a recording that is still running gets
        // its indicator back.
        if (playMode == 0) {
            if (isRecording) {
                recordingLayout.setVisibility(View.VISIBLE);
                recStateLayout.setVisibility(View.VISIBLE);
                recordButton
                        .setBackgroundResource(R.drawable.land_record_h);
            }
            controlBar.setVisibility(View.VISIBLE);
            playbackControlBar.setVisibility(View.GONE);
        } else {
            if (isRecording) {
                recordingLayout.setVisibility(View.VISIBLE);
                recStateLayout.setVisibility(View.VISIBLE);
                playbackRecordButton
                        .setBackgroundResource(R.drawable.land_record_h);
            }
            controlBar.setVisibility(View.GONE);
            playbackControlBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the portrait layout and rebinds its views; changeOrientation also runs this before
     * landscape when needed, because the mode and status code reads these fields.
     * cameraClickListener and clickListener must already be assigned.
     */
    private void setupViewInPortraitLayout() {
        System.out.println("tf 22 setupViewInPortraitLayout");
        this.setContentView(R.layout.live_view_portrait_lpcam);
        this.deviceNameText = (TextView) findViewById(R.id.bar_text);
        this.deviceNameText.setText(this.deviceInfo.name);
        this.leftImageButton = (ImageButton) findViewById(R.id.bar_left_imgBtn);
        this.rightImageButton = (ImageButton) findViewById(R.id.bar_right_imgBtn);
        leftImageButton.setOnClickListener(clickListener);
        rightImageButton.setOnClickListener(clickListener);
        leftBtnLayout = (RelativeLayout) findViewById(R.id.rlBtnLeft); //左按钮布局
        rightBtnLayout = (RelativeLayout) findViewById(R.id.rlBtnRight);
        leftBtnLayout.setOnClickListener(clickListener);
        rightBtnLayout.setOnClickListener(clickListener);

        normalLoadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);//加载视频

        cameraContainer = (RelativeLayout) findViewById(R.id.relativeLayout_camera);

        bufferGif = (GifView) this.findViewById(R.id.ivBufferGif);
        bufferGif.setMovieResource(R.drawable.buffer_gif);
        bufferLayout = (RelativeLayout) this.findViewById(R.id.rlBufferLayout);
        bufferLayout.setVisibility(View.VISIBLE);
        bufferProgressText = (TextView) this.findViewById(R.id.tvBufferPro);

        cameraView = (OpenGLCameraView) findViewById(R.id.glCameraView);

        // cameraClickListener is also read here and must already be set. The view's own touch
        // handling passes taps and drags on to it.
        cameraView.setOpenGLCameraViewClickListener(cameraClickListener);
        cameraView.setontouchType(0);

        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar_layout);
        // The toolbar starts hidden, matching controlsVisible false, so the first tap shows it.
        toolbarLayout.setVisibility(View.INVISIBLE);

        recordingLayout = (LinearLayout) findViewById(R.id.layoutRecording);
        loadingBar = (ProgressBar) this.findViewById(R.id.recodingprogressBar);
        recStateLayout = (LinearLayout) findViewById(R.id.llRecState);

        videoQualityLayout = (LinearLayout) findViewById(R.id.video_quality_Layout);
        videoQualityLayout.setVisibility(View.INVISIBLE);
        hdTextView = ((TextView) this.findViewById(R.id.HDTV));
        sdTextView = ((TextView) this.findViewById(R.id.SDTV));
        hdTextView.setOnClickListener(clickListener);
        sdTextView.setOnClickListener(clickListener);

        playStopIcon = (ImageView) this.findViewById(R.id.ivPlayStop);
        playStopIcon.setOnClickListener(clickListener);
        recordingTip = (TextView) findViewById(R.id.recording_tip);
        recordTimeText = (TextView) findViewById(R.id.tvRecording);

        //actionbar右上角实景录像分辨率切换
        rlresolution = (RelativeLayout) findViewById(R.id.rlResolution);
        rlresolution.setOnClickListener(clickListener);
        qualityText = (TextView) findViewById(R.id.tvQVGA);

        soundButton = (Button) findViewById(R.id.btn_sound);
        soundButton.setOnClickListener(clickListener);

        fullScreenButton = (ImageButton)findViewById(R.id.btn_FullScreen_Hard);
        fullScreenButton.setOnClickListener(clickListener);

        //工具条左右三个按钮
        liveButton = (Button) this.findViewById(R.id.lvBtn);
        liveButton.setOnClickListener(clickListener);
        playbackButton = (Button) this.findViewById(R.id.plBtn);
        playbackButton.setOnClickListener(clickListener);
        cloudButton = (Button) this.findViewById(R.id.cloudBtn);
        cloudButton.setOnClickListener(clickListener);

        infoText = (TextView) findViewById(R.id.tvKB);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomRL);
        timelineLayout = (RelativeLayout) findViewById(R.id.timelineRL);
        //actionbar右侧wifi,电量
        statusText = (TextView) findViewById(R.id.tv_WIFIStrength);
        powerIcon=(ImageView)this.findViewById(R.id.ivPower);
        powerStatusIcon = (ImageView) findViewById(R.id.ivPower_in);
        powerStatusIcon.setVisibility(View.GONE);
        timelineView = (TunlView) findViewById(R.id.tunlview);
        buttonLayout = (RelativeLayout) findViewById(R.id.buttonRL);
        presetLayout = (RelativeLayout) findViewById(R.id.presetRL);

        //操作栏下面编辑 取消
        presetEditText = (TextView) findViewById(R.id.presetEditTV);
        presetEditText.setOnClickListener(clickListener);
        rlPresetCancle = (RelativeLayout) findViewById(R.id.rlPresetCancle);
        rlPresetCancle.setOnClickListener(clickListener);
        presetCancelText = (TextView) this.findViewById(R.id.presetCancelTV);
        presetCancelText.setOnClickListener(clickListener);
        rlPresetClose = (RelativeLayout) findViewById(R.id.rlPresetClose);
        rlPresetClose.setOnClickListener(clickListener);
        presetCloseIV = (ImageView) findViewById(R.id.presetCloseIV);
        presetCloseIV.setOnClickListener(clickListener);

        rlAllSelIconn = (RelativeLayout) findViewById(R.id.rlAllSelIconn);
        rlAllSelIconn.setOnClickListener(clickListener);
        selectAllIcon = (ImageView) findViewById(R.id.iv_allSelIconn);
        selectAllIcon.setOnClickListener(clickListener);
        presetLayout1 = (LinearLayout) findViewById(R.id.PLayoutLL1);
        presetLayout2 = (LinearLayout) findViewById(R.id.PLayoutLL2);

        presetDelLayout = (RelativeLayout) findViewById(R.id.rlPresetDel);
        presetDelButton = (Button) this.findViewById(R.id.btnPresetDel);
        presetDelButton.setOnClickListener(clickListener);
        focusLayout = (RelativeLayout) findViewById(R.id.rlFocus); //焦点按钮
        focusLayout.setOnClickListener(clickListener);

        //操作栏编辑下面 拍照
        presetSnapshotLayout = (RelativeLayout) findViewById(R.id.rlPresetSnapshot);
        presetSnapshotLayout.setOnClickListener(clickListener);

        presetGrid = (GridView) findViewById(R.id.presetGrid);
        // isPlaybackActive returns false, so the adapter is always built with false here.
        presetAdapter = new PresetAdapter(this, isPlaybackActive(), 3);

        btnLayout1 = (LinearLayout) findViewById(R.id.llBtn1);
        btnLayout2 = (LinearLayout) findViewById(R.id.llBtn2);
        btnLayout3 = (LinearLayout) findViewById(R.id.llBtn3);
        functionButtonLayout = (LinearLayout) findViewById(R.id.llBtn4);
        sleepButtonLayout = (LinearLayout) findViewById(R.id.llBtn5);
        extraButtonLayout = (LinearLayout) findViewById(R.id.llBtn6);
        btnLayout1.setOnClickListener(clickListener);
        btnLayout2.setOnClickListener(clickListener);
        btnLayout3.setOnClickListener(clickListener);
        functionButtonLayout.setOnClickListener(clickListener);
        sleepButtonLayout.setOnClickListener(clickListener);
        extraButtonLayout.setOnClickListener(clickListener);

        eventImage1 = (ImageView) findViewById(R.id.btnImageView1);
        talkButtonImage = (ImageView) findViewById(R.id.btnImageView2);
        recordButtonImage = (ImageView) findViewById(R.id.btnImageView3);
        functionButtonImage = (ImageView) findViewById(R.id.btnImageView4);
        sleepButtonImage = (ImageView) findViewById(R.id.btnImageView5);
        eventImage6 = (ImageView) findViewById(R.id.btnImageView6);
        eventImage1.setOnClickListener(clickListener);
        talkButtonImage.setOnClickListener(clickListener);
        recordButtonImage.setOnClickListener(clickListener);
        functionButtonImage.setOnClickListener(clickListener);
        sleepButtonImage.setOnClickListener(clickListener);
        eventImage6.setOnClickListener(clickListener);

        screenshotLabel = (TextView) findViewById(R.id.tv_btnImageView1);
        talkButtonLabel = (TextView) findViewById(R.id.tv_btnImageView2);
        recordButtonLabel = (TextView) findViewById(R.id.tv_btnImageView3);
        functionButtonLabel = (TextView) findViewById(R.id.tv_btnImageView4);
        sleepButtonLabel = (TextView) findViewById(R.id.tv_btnImageView5);
        eventTimeText6 = (TextView) findViewById(R.id.tv_btnImageView6);


        //预置点cameraView位置下面页面（WiFi、电池）
        bottomRL_s = (RelativeLayout) findViewById(R.id.bottomRL_s);
        bottomWifiText = (TextView) findViewById(R.id.tv_WIFIStrength_s);
        bottomPowerIcon = (ImageView) findViewById(R.id.ivPower_s);
        bottomChargeIcon = (ImageView) findViewById(R.id.ivPower_in_s);
        speedText = (TextView) findViewById(R.id.tvKB_s);
        batteryPercentText = (TextView) findViewById(R.id.tv_UsePercentage_s);
        batteryDaysText = (TextView) findViewById(R.id.tv_BatteryRemaining_s);

        System.out.println("myCamera.id_type: " + cameraIdType);
        // The settings button is hidden in alarm playback and for id type 2.
        if (alarmPlay || cameraIdType == 2)
        {
            rightBtnLayout.setVisibility(View.GONE);
        }
        else
        {
            rightBtnLayout.setVisibility(View.VISIBLE);
        }



        System.out.println("haaaaamProductType:" + productType);

        if (productType.equals(TimeUtils.getProductTypeName((HYConstants.ProductType.MiniCam)))) {
            focusLayout.setVisibility(View.GONE);
            presetSnapshotLayout.setVisibility(View.GONE);
        } else if (productType.equals(TimeUtils.getProductTypeName((HYConstants.ProductType.PtzCam)))) {
            presetSnapshotLayout.setVisibility(View.VISIBLE);
        } else if (productType.equals(TimeUtils.getProductTypeName((HYConstants.ProductType.BatteryCam)))) {
            presetSnapshotLayout.setVisibility(View.GONE);
        }

        // In the playback modes the timeline is redrawn from playDataList without starting
        // playback.
        if (this.playMode == 0) {
            this.liveButton.setEnabled(false);
            this.playbackButton.setEnabled(true);
            this.cloudButton.setEnabled(true);
        } else if (this.playMode == 1) {
            this.liveButton.setEnabled(true);
            this.playbackButton.setEnabled(false);
            this.cloudButton.setEnabled(true);
            refreshTimeTable(false);
        } else if (this.playMode == 2) {
            this.liveButton.setEnabled(true);
            this.playbackButton.setEnabled(true);
            this.cloudButton.setEnabled(false);
            refreshTimeTable(false);
        }

        //底部时间轴点击返回点击的时间
        timelineView.setmListener(new TunlViewListener() {

            @Override
            public void onTimeChanged(Calendar c) {
                if (!timelineLocked) {
                    seekPlayback(c);
                }
            }
        });

        if (isRecording) {
            recordingLayout.setVisibility(View.VISIBLE);
            recStateLayout.setVisibility(View.VISIBLE);
            recordButton.setBackgroundResource(R.drawable.video_h);
        }

        if (talkEnabled) {
            talkButton.setBackgroundResource(R.drawable.land_talk_h);
        }

        if(playMode == 0){
            if (audioEnabled) {
                soundButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
            }
        }else{
            System.out.println("mPlaybackSoundOpen setupViewInPortraitLayout:" + playbackSoundOpen);
            if(playbackSoundOpen){
                soundButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
            }
        }
        if (infraredOn) {
            infraredButton.setBackgroundResource(R.drawable.land_infrared_h);
        }

        if (this.isHighQuality) {
            //高清
            this.qualityText.setText(getText(R.string.txt_hq));
        } else {
            //标清
            this.qualityText.setText(getText(R.string.txt_hd));
        }

        // The seek bar's value is passed to the timeline through setRecordList.
        mSeekBar = (MySeekBar) findViewById(R.id.seekBarPL);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                timelineView.setRecordList(progress);
            }
        });

        // size the camera view to the space left above the bottom panel
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    viewWidth = AppStorage.getScreenWidth();
                    int statusBarHeight = DisplayUtils.getStatusBarHeight(LiveViewActivity.this);
                    int navigationBarHeight = DisplayUtils.getNavigationBarHeight(LiveViewActivity.this);
                    int height = (int) (AppStorage.getDensity() * 340.0F);
                    viewHeight = AppStorage.getScreenHeight() - statusBarHeight - navigationBarHeight - height;
                } catch (Exception e) {
                    viewWidth = AppStorage.getScreenWidth();
                    viewHeight = viewWidth;
                }
                ViewGroup.LayoutParams layoutParams = cameraContainer.getLayoutParams();
                layoutParams.width = viewWidth;
                layoutParams.height = viewHeight;
                cameraContainer.setLayoutParams(layoutParams);
                cameraView.setAutoSize(viewWidth, viewHeight, true, 2);
            }
        }, 200L);


        // Portrait snapshot handler: after the media scan, a preset snapshot adds the file to the
        // grid and any other shows a toast; a pending thumbnail instead gets the battery
        // watermark.
        cameraView.setSnapshotListener(new IsSnapshotInterface() {
            @Override
            public void snapshotReady(Bitmap bitmap) {

                try {
                    System.out.println("预置点 ：抓图11111: "+hasExited);
                    MediaScannerConnection.scanFile(LiveViewActivity.this,
                            new String[]{snapshotFileName}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                /**
                                 * path 是图片路径，uri 是图片在媒体库中的 uri
                                 */
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    scannedPath = path;
                                     runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            System.out.println("预置点 ：抓图22222:"+hasExited+",mIsPrestSnapshot:" + snapping +",mPath:"+ scannedPath+",snapFileName:"+snapshotFileName);
                                            if (!hasExited) {
                                                if(!isThumbnailPending){
                                                    // Only a preset snapshot adds an item to fileItems
                                                    // and refreshes the grid. Other snapshots only show
                                                    // the "picture taken" toast.
                                                    if (snapping) {//预置点拍照
                                                        PresetItem presetItem = new PresetItem(scannedPath, snapshotFileName, 0L, 0, 0L, 1);
                                                        fileItems.add(presetItem);
                                                        setPresetData();
                                                        Toast
                                                                .makeText(getApplicationContext(), getString(R.string.set_preset_succ_str), Toast.LENGTH_SHORT)
                                                                .show();
                                                    } else {
                                                        Toast
                                                                .makeText(getApplicationContext(), getString(R.string.toast_takepic_finish), Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                }

                                            }

                                        }
                                    });
                                }
                            });

                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ((getApplication() != null) && !hasExited) {
                                Toast
                                        .makeText(getApplicationContext(), getString(R.string.toast_takepic_err), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });

                }

                if(isThumbnailPending){
                    isThumbnailPending = false;
                    addWaterMark();
                }
            }

            @Override
            public void Clear(Message msg) {

                // Message 4096 carries whether video frames are arriving; a true value hides the
                // buffering overlay.
                if (msg.what == 4096) {
                    boolean videoStats = (Boolean) msg.obj;
                    videoDataState = videoStats;
                    System.out.println("竖屏 frameData mVideoDataState: " + videoDataState);
                    if (videoDataState) {
                        setLoadingVisible(false);
                    }
                }
            }
        });
        setPlayModeButtons(this.playMode);

        // The ticker is removed first so only one chain runs after a rebuild.
        if (startDelayTask) {
            delayHandler.removeCallbacks(delayRunnable);
            delayHandler.postDelayed(delayRunnable, 1000L);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedHelper = AppHelper.getInstance(this);
        lastDate = PreferenceStore.getInstance().getString("LastLoginType", "");

        Calendar localCalendar = Calendar.getInstance();
        currentYear = localCalendar.get(Calendar.YEAR);
        currentMonth = 1 + localCalendar.get(Calendar.MONTH);
        currentDay = localCalendar.get(Calendar.DAY_OF_MONTH);

        try {
            String pckName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The extras must be present; dev_uid must be non-null for the camera lookup below.
        Bundle bundle = getIntent().getExtras();
        devUid = bundle.getString("dev_uid");
        devPassword = bundle.getString("dev_pwd");
        System.out.println("liveview11 pwdpwd 2:" + (devPassword == null ? "null" : "***"));
        devAddress = bundle.getString("dev_nickname");
        alarmPlay = bundle.getBoolean("openAlarmPlay");

        productType = bundle.getString(("productType"));
        cameraIdType = bundle.getInt("idType");
        channelId = bundle.getInt("ch_id");
        System.out.println("LiveViewActivity 00 m_productType:" + productType + ",mDevUID: " + devUid + ",NewMultiViewActivity.m_TORepeaterEnable:" + NewMultiViewActivity.isRepeaterEnabled);

        accessChecker = new AccessChecker();

        // Through a repeater the camera list is rebuilt from the repeater's child nodes; otherwise
        // NewMultiViewActivity's list is used as it is.
        if (NewMultiViewActivity.isRepeaterEnabled) {
            String repeaterNodeId = bundle.getString("repeater_node_id");
            buildRepeaterCameraList(NewMultiViewActivity.devItemList, repeaterNodeId);
        } else {
            deviceInfos = NewMultiViewActivity.cameraList;
        }

        // deviceInfos and devUid must be non-null here. If no entry matches, no repeater credentials
        // are taken and the camera the intent names is shown (AP login: a camera not in the list).
        for (CameraInfo info : deviceInfos) {
            if (devUid.equalsIgnoreCase(info.uid)) {
                this.deviceInfo = info;
                if (NewMultiViewActivity.isRepeaterEnabled) {
                    productType = info.productType;
                    devUid=NewMultiViewActivity.repeaterUid;
                    devPassword=NewMultiViewActivity.repeaterPassword;
                    devAddress=NewMultiViewActivity.repeaterNickname;
                }

                break;
            }
        }
        if (this.deviceInfo == null) {
            this.deviceInfo = new CameraInfo();
            deviceInfo.uid = devUid;
            deviceInfo.password = devPassword;
            deviceInfo.name = devAddress;
            deviceInfo.productType = productType;
            deviceInfo.config = new DeviceConfig(devUid, devPassword, devAddress, productType, 0);
        }
        // Alarm playback searches with type 0x06 and starts on the alarm's date; the shared list
        // is emptied so an older search does not show.
        if (alarmPlay) {
            playbackType = 0x06;
            if (playDataList != null) {
                playDataList.clear();
            }


            monthDate = bundle.getInt("monthDate");

            eventType = bundle.getInt("eventType");
            String str = bundle.getString("alarmTime");
            pendingCount = bundle.getInt("timeLen");

            alarmDate = str.substring(0, 10);
            System.out.println("mOpenAlarmPlay: " + alarmPlay + " ,dateStr: " + alarmDate);


            // alarmTime is laid out as "yyyy-MM-dd HH:mm:ss"
            int y = Integer.parseInt(str.substring(0, 4));
            short m = Short.parseShort(str.substring(5, 7));
            short d = Short.parseShort(str.substring(8, 10));
            short h = Short.parseShort(str.substring(11, 13));
            short mm = Short.parseShort(str.substring(14, 16));
            short s = Short.parseShort(str.substring(17, 19));

            currentYear = y;
            currentMonth = m;
            currentDay = d;

            System.out.println("mOpenAlarmPlay: " + alarmPlay + " ,y: " + y + " ,m: " + m + " ，d: " + d + " ,h: " + h + " ,mm: " + mm + " ,s: " + s);

            // The weekday is passed as 0.
            byte[] timeBytes = DateTime.build(y, m, d, 0, h, mm, s);
            alarmDateTime = new DateTime(timeBytes);


        }

        ipCamManager = IpCamManager.getInstance();
        ipCamManager.initP2PApi(devUid, devPassword);

        // Listen and speak states are restored per device from the preference store.
        audioEnabled = appInstance.getPreferenceStore().isVoice(devUid);
        speaking = appInstance.getPreferenceStore().isSpeak(devUid);
        DisplayMetrics localDisplayMetrics = DisplayUtils.getDisplayMetrics((Context) this);


        // The starting layout follows the screen's current shape; a wider-than-tall display starts
        // in landscape.
        if (localDisplayMetrics.widthPixels > localDisplayMetrics.heightPixels)
            this.orientation = 1;
        else
            this.orientation = 0;
        changeOrientation(this.orientation);


        ActivityStack.getInstance().addActivity(this);
    }

    /**
     * Only MiniCam and BatteryCam get init commands; each waits 1 s on the calling thread, then
     * sends the status request and the product's own command.
     */
    private void sendProductInitCmd() {
        if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam))) {
            try {
                Thread.sleep(1000);
                this.sendStatusCommand();
                this.sendMiniCamCommand();
            } catch (InterruptedException localInterruptedException) {
                localInterruptedException.printStackTrace();
            }
        } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam))) {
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
        // For 9:05:03.007 the result ends in _090503_007 after the eight-digit date; %4d pads the
        // year with spaces, not zeros.
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);

        return String.format("%4d%02d%02d_%02d%02d%02d_%03d", year, month, day, hour, minute, second, millisecond);
    }

    /**
     * 4116 with four zero bytes.
     */
    private void sendMiniCamCommand() {
        ByteBuffer payload = ByteBuffer.allocate(4);
        payload.order(ByteOrder.LITTLE_ENDIAN);
        CMD_Head cmd = new CMD_Head(devUid, new Normal_CMD(4116, payload));
        IpCamManager.getInstance().sendIOCmd(cmd);
    }

    /**
     * 57395 with eight zero bytes; the put at offset 4 writes a 0 that is already there.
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
     * This only acts in playMode 1. Each call flips playbackPaused and sends a 16-byte 4114
     * command: byte 0 is 0, byte 4 is 0 or 0x07 by the new state, and playbackDateTime's raw bytes
     * start at offset 8.
     */
    private void togglePlayState() {
        if (this.playMode == 1) {
            boolean paused = !this.playbackPaused;
            if (paused) {
                this.playbackPaused = true;

                this.playStopIcon.setBackgroundResource(com.bravetec.camv.R.drawable.list_online_mark);

                ByteBuffer payload = ByteBuffer.allocate(16);
                payload.order(ByteOrder.LITTLE_ENDIAN);
                payload.put((byte) 0);
                payload.position(4);
                payload.put((byte) (0));
                payload.position(8);
                // playbackDateTime must be non-null and its raw form at most 8 bytes, or this put
                // throws.
                payload.put(this.playbackDateTime.getRaw());
                payload.position(0);

                CMD_Head cmd = new CMD_Head(devUid, new Normal_CMD(4114, payload));
                ipCamManager.sendIOCmd(cmd);
            } else {
                this.playbackPaused = false;

                this.playStopIcon.setBackgroundResource(com.bravetec.camv.R.drawable.btn_playstop);

                ByteBuffer payload2 = ByteBuffer.allocate(16);
                payload2.order(ByteOrder.LITTLE_ENDIAN);
                payload2.put((byte) 0);
                payload2.position(4);
                payload2.put((byte) (0x07));
                payload2.position(8);
                payload2.put(this.playbackDateTime.getRaw());
                payload2.position(0);

                CMD_Head cmd2 = new CMD_Head(devUid, new Normal_CMD(4114, payload2));
                ipCamManager.sendIOCmd(cmd2);
            }
        }
    }

    /**
     * The recording timer calls this at 60 s. stopRecNow runs on its own thread so the caller is
     * not held, and the "record end" tip is hidden 2 s later.
     */
    private void stopRecording() {
        if (this.isRecording) {
            this.loadingBar.setVisibility(8);
            this.recordingLayout.setVisibility(8);
            this.recStateLayout.setVisibility(View.GONE);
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
            // The talk state is cleared along with the recording state.
            this.talkEnabled = false;
            this.recordingAudio = false;
            this.recordingTip.setText(getText(com.bravetec.camv.R.string.live_record_end));
            recordingTip.setVisibility(View.VISIBLE);
            cancelRecordCallback();
            uiHandler.postDelayed(recordRunnable, 2000);
            this.setPlayModeButtons(this.playMode);
        }
    }

    /**
     * Handles a click on the mode menu; mode 0 is the live view, any other mode is playback.
     */
    private void applyRadioSelection(int position) {
        System.out.println("MyGridOnItemClick mMode:" + playMode);
        int mode = playMode;
        // Live positions: 0 snapshot, 1 talk, 2 record, 3 the product's function button, 4 sleep.
        // Playback positions: 0 snapshot, 1 calendar, 2 clip, 3 events, 4 the MiniCam clip.
        if (mode == 0) {
            if (position != 0) {
                if (position != 1) {
                    if (position != 2) {
                        if (position != 3) {
                            if (position == 4) {
                                if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam))) {
                                    // The toggle flips isSleep first, so the command carries the
                                    // new state: 1 when it was off before the click, 0 when it was
                                    // on.
                                    int enable = (isSleep ^= true) ? 1 : 0;
                                    // Layout: byte 0 enable, byte 1 sleepMode, bytes 2-3 left
                                    // zero, bytes 4-7 maxRetry as a little-endian int. With
                                    // the default maxRetry of 15 those four bytes are 0F 00
                                    // 00 00.
                                    ByteBuffer buffer = ByteBuffer.allocate(8);
                                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                                    buffer.put((byte) enable);
                                    ((Buffer) buffer).position(1);
                                    buffer.put((byte) sleepMode);
                                    ((Buffer) buffer).position(4);
                                    buffer.putInt(maxRetry);
                                    ((Buffer) buffer).position(0);
                                    CMD_Head head = new CMD_Head(devUid, new Normal_CMD(57375, buffer));
                                    IpCamManager.getInstance().sendIOCmd(head);
                                    setPlayModeButtons(playMode);
                                } else {
                                    productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam));
                                }
                            }
                        } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam))) {
                            // presetY mirrors the new infraredOn value as 1 or 0, and the two
                            // ints go at offsets 4 and 8 of the 12-byte buffer.
                            if (infraredOn ^= true) {
                                presetY = 1;
                            } else {
                                presetY = 0;
                            }
                            ByteBuffer buffer = ByteBuffer.allocate(12);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            buffer.putChar((char) presetX);
                            ((Buffer) buffer).position(1);
                            buffer.putChar((char) presetY);
                            ((Buffer) buffer).position(4);
                            buffer.putInt(recordStartDelay);
                            ((Buffer) buffer).position(8);
                            buffer.putInt(recordEndDelay);
                            ((Buffer) buffer).position(0);
                            CMD_Head head = new CMD_Head(devUid, new Normal_CMD(4118, buffer));
                            IpCamManager.getInstance().sendIOCmd(head);
                            setPlayModeButtons(playMode);
                        } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam))) {
                            // The new PIR state is stored before sending; the button is redrawn
                            // when a 57396 or 57398 reply arrives.
                            int open = !pirEnabled ? 1 : 0;
                            pirEnabled = open != 0;
                            System.out.println("tftf PIR bopen:" + open);
                            // Layout: byte 0 pirChannel, byte 1 the new on/off value, byte 2
                            // zoomLevel, bytes 3-7 zero.
                            ByteBuffer buffer = ByteBuffer.allocate(8);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            ((Buffer) buffer).position(0);
                            buffer.put((byte) pirChannel);
                            ((Buffer) buffer).position(1);
                            buffer.put((byte) open);
                            ((Buffer) buffer).position(2);
                            buffer.put((byte) zoomLevel);
                            ((Buffer) buffer).position(0);
                            CMD_Head head = new CMD_Head(devUid, new Normal_CMD(57397, buffer));
                            IpCamManager.getInstance().sendIOCmd(head);
                        } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam))) {
                            // PtzCam swaps the event buttons for the preset panel and reloads the
                            // thumbnails on a background thread.
                            buttonLayout.setVisibility(View.GONE);
                            presetLayout.setVisibility(View.VISIBLE);
                            loadPresetImages();
                            presetGrid.setAdapter(presetAdapter);
                            presetAdapter.setOnItemClickListener(new PresetAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(PresetItem item, int itemPosition) {
                                    if (!LiveViewActivity.this.selectMode) {
                                        // the preset file name carries the pan and tilt position: <name>_<x>_<y>.jpg
                                        String presetPath = item.path;
                                        System.out.println("tf presetPath:" + presetPath);
                                        // The second and third "_" pieces of the path are read as
                                        // shorts, and 61451 carries them as two little-endian
                                        // shorts at offsets 0 and 2.
                                        String[] parts = presetPath.replaceAll(".jpg", "").split("_");
                                        List<String> list = new ArrayList<>();
                                        for (int i = 0; i < parts.length; i++) {
                                            list.add(parts[i]);
                                        }
                                        short x = Short.parseShort(list.get(1));
                                        short y = Short.parseShort(list.get(2));
                                        System.out.println("tf presetPath:" + presetPath + ",X: " + (int) x + ",Y: "
                                                + (int) y);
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
                        // recordRequested is flipped first, so true here means this click starts a
                        // recording and false means it stops one.
                        if (recordRequested ^= true) {
                            String basePath = AppConstants.DCIM_PATH + "/Sample/Local";
                            File baseDir = new File(basePath);
                            Calendar now = Calendar.getInstance();
                            File deviceDir = new File(baseDir.getAbsolutePath() + "/" + devUid);
                            String day = String.format("%4d%02d%02d", Integer.valueOf(now.get(Calendar.YEAR)),
                                    Integer.valueOf(now.get(Calendar.MONTH) + 1),
                                    Integer.valueOf(now.get(Calendar.DAY_OF_MONTH)));
                            File dayDir = new File(deviceDir.getAbsolutePath() + "/" + day);
                            // Base (with its parents), device and day folders are made in this
                            // order. A false return from mkdir is not checked, and a
                            // SecurityException is ignored.
                            if (!baseDir.exists()) {
                                try {
                                    baseDir.mkdirs();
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
                            // start is refused even though recordRequested is now true.
                            isRecording = ipCamManager.startRec(devUid, recordPath);
                            recordStartHandler.sendEmptyMessage(0);
                        } else {
                            isRecording = false;
                            ipCamManager.stopRecNow(devUid);
                            recordingTip.setText(getText(R.string.live_record_end));
                            recordingTip.setVisibility(View.VISIBLE);
                            recStateLayout.setVisibility(View.GONE);
                            recordingLayout.setVisibility(View.GONE);
                            ElapsedTimeThread thread = recordThread;
                            if (thread != null) {
                                thread.halt();
                            }
                            cancelRecordCallback();
                            uiHandler.postDelayed(recordRunnable, 2000L);
                        }
                        setPlayModeButtons(playMode);
                    }
                } else {
                    // speaking is flipped and the new value is sent. talkEnabled is then read
                    // back from the manager, so it reflects the manager's state, not the request.
                    boolean speakOn = speaking ^= true;
                    ipCamManager.speak(devUid, speakOn);
                    talkEnabled = ipCamManager.IsSpeak(devUid);
                    setPlayModeButtons(playMode);
                }
            } else {
                paused = false;
                try {
                    // Any failure while playing the shutter sound is ignored, so the snapshot is
                    // still taken.
                    appInstance.getSoundPlayer().playShutterSound();
                } catch (Exception e) {}
                // thumbnailMode only picks the base folder. The device and day folders below it
                // are built the same way in both cases.
                String basePath = !thumbnailMode ? AppConstants.DCIM_PATH + "/Sample/Local"
                        : AppConstants.DCIM_PATH + "/Sample/Thumbnail";
                File baseDir = new File(basePath);
                Calendar now = Calendar.getInstance();
                File deviceDir = new File(baseDir.getAbsolutePath() + "/" + devUid);
                String day = String.format("%4d%02d%02d", Integer.valueOf(now.get(Calendar.YEAR)),
                        Integer.valueOf(now.get(Calendar.MONTH) + 1), Integer.valueOf(now.get(Calendar.DAY_OF_MONTH)));
                File dayDir = new File(deviceDir.getAbsolutePath() + "/" + day);
                if (!baseDir.exists()) {
                    try {
                        baseDir.mkdirs();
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
                System.out.println("gh://sanp snapFileName2.0 : " + snapshotFileName);
                cameraView.takeSnapshot(IpCamManager.getInstance().getP2pApi(devUid), snapshotFileName);
            }
        } else if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position != 3) {
                        // Position 4 in playback is a plain two-mark clip: the marks are put in
                        // order and one DownloadItem covers them.
                        if (position == 4 && productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam))) {
                            cutting ^= true;
                            setPlayModeButtons(playMode);
                            if (cutting) {
                                cutStartTime = timelineView.getCurrentCalendar().getTimeInMillis();
                            } else {
                                Calendar.getInstance();
                                long timeInMillis = timelineView.getCurrentCalendar().getTimeInMillis();
                                System.out.println("CutloadTime_start: " + cutStartTime + ",time: " + timeInMillis);
                                long start = cutStartTime;
                                DownloadItem clip;
                                // The marks may come in either order: 10:00:30 then 10:00:00 gives
                                // one clip from 10:00:00 to 10:00:30 lasting 30 s.
                                if (start > timeInMillis) {
                                    int duration = (int) ((start - timeInMillis) / 1000L);
                                    clip = new DownloadItem(0, timeInMillis, start, duration);
                                } else {
                                    int duration = (int) ((timeInMillis - start) / 1000L);
                                    clip = new DownloadItem(0, start, timeInMillis, duration);
                                }
                                // clipRecordList always ends up holding this one clip, even when
                                // both marks are equal and no window opens.
                                clipRecordList.clear();
                                clipRecordList.add(clip);
                                if (cutStartTime != timeInMillis) {
                                    showPlaybackDownloadPopup();
                                } else {
                                    Toast.makeText(this, R.string.Unable_to_edit, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        // Events open NewsActivity for this camera with request code 22.
                        Bundle bundle = new Bundle();
                        bundle.putString("dev_uid", devUid);
                        bundle.putString("dev_pwd", devPassword);
                        bundle.putString("dev_nickname", devAddress);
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
                    // Position 2: the first press marks the start; the second builds clips from
                    // the records that fall between the two marks.
                    cutting ^= true;
                    setPlayModeButtons(mode);
                    System.out.println("gh://sanp snapFileName2 : " + snapshotFileName);
                    if (cutting) {
                        cutStartTime = timelineView.getCurrentCalendar().getTimeInMillis();
                    } else {
                        Calendar startCalendar = Calendar.getInstance();
                        Calendar.getInstance();
                        Calendar endCalendar = timelineView.getCurrentCalendar();
                        long startTime = endCalendar.getTimeInMillis();
                        clipRecordList.clear();
                        long cutStart = cutStartTime;
                        long stopTime;
                        // After this, startTime is the earlier mark and stopTime the later one.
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
                        for (int i = 0; i < playDataList.size(); i++) {
                            long itemStart = playDataList.get(i).startTime;
                            long itemEnd = playDataList.get(i).startTime + playDataList.get(i).duration * 1000;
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
                            System.out.println("setDownloadPos xx adper4 ,mPlayData.size(): " + playDataList.size()
                                    + ",index: " + i + "time_s: " + startTime + "\uff0ctime_e: " + stopTime
                                    + ",time_tmp_s: " + itemStart + ",time_tmp_e: " + itemEnd + ",dur: "
                                    + playDataList.get(i).duration * 1000);
                            // Two overlap shapes add clips: a record covering the whole range
                            // gives one clip of the range if longer than 1 s, and a record lying
                            // inside the range gives a clip of the record 1 s shorter, after which
                            // startTime moves to its end. A range 10:00 to 10:05 and a record
                            // 10:01 to 10:03 give a 119 s clip and startTime 10:03.
                            if (itemStart <= startTime && playDataList.get(i).duration * 1000 + itemStart >= stopTime) {
                                int duration = (int) (stopTime - startTime) / 1000;
                                DownloadItem clip = new DownloadItem(0, startTime, stopTime, duration);
                                System.out.println("setDownloadPos xx adper5 time_s: " + startTime
                                        + "\uff0ctime_e: " + stopTime + ",dur: " + duration);
                                if (duration > 1) {
                                    clipRecordList.add(clip);
                                }
                            } else if (itemStart >= startTime && itemEnd >= startTime && itemEnd <= stopTime) {
                                DownloadItem clip = new DownloadItem(0, itemStart, itemEnd,
                                        (int) (itemEnd - itemStart) / 1000 - 1);
                                PrintStream out = System.out;
                                long elapsed = itemEnd - startTime;
                                out.println("setDownloadPos xx adper6 time_tmp_s: " + itemStart + "\uff0ctime_tmp_e: "
                                        + itemEnd + ",dur: " + (int) (elapsed - 1000L) / 1000);
                                if ((int) elapsed / 1000 > 1) {
                                    System.out.println("setDownloadPos xx adper7 time_tmp_s: " + itemStart
                                            + "\uff0ctime_tmp_e: " + itemEnd + ",dur: "
                                            + (int) (itemEnd - itemEnd - 1000L) / 1000);
                                    clipRecordList.add(clip);
                                }
                                startTime = itemEnd;
                            }
                        }
                        System.out.println("setDownloadPos showPlaybackDownloadPopup size: " + clipRecordList.size());
                        if (clipRecordList.size() > 0) {
                            // Before the window opens, 4114 with 1 at offset 4 is sent.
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
                            showPlaybackDownloadPopup();
                            clipDownloadStarted = true;
                        } else {
                            Toast.makeText(this, R.string.Unable_to_edit, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                openCalendarPopup();
            }
        } else {
            // The playback-mode snapshot does the same as the live-mode one, including the
            // shutter sound and choosing the folder by thumbnailMode.
            paused = false;
            try {
                appInstance.getSoundPlayer().playShutterSound();
            } catch (Exception e) {}
            String basePath = !thumbnailMode ? AppConstants.DCIM_PATH + "/Sample/Local"
                    : AppConstants.DCIM_PATH + "/Sample/Thumbnail";
            File baseDir = new File(basePath);
            Calendar now = Calendar.getInstance();
            File deviceDir = new File(baseDir.getAbsolutePath() + "/" + devUid);
            String day = String.format("%4d%02d%02d", Integer.valueOf(now.get(Calendar.YEAR)),
                    Integer.valueOf(now.get(Calendar.MONTH) + 1), Integer.valueOf(now.get(Calendar.DAY_OF_MONTH)));
            File dayDir = new File(deviceDir.getAbsolutePath() + "/" + day);
            if (!baseDir.exists()) {
                try {
                    baseDir.mkdirs();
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

	/**
	 * Without video data, live-mode buttons do nothing; in playback the calendar, the clip (only
	 * with records) and the events still work.
	 */
	private void handleRadioSelection(int position){
		System.out.println("RadioButtonResponse mVideoDataState: " + videoDataState + ",mMode : " + playMode + ",position: " + position);
		if(videoDataState){
			applyRadioSelection(position);
		}else {
			if(playMode == 1 || playMode == 2){
				if(position == 1){
					applyRadioSelection(position);
				}else if(position == 2){
					if(playDataList.size() == 0){
						Toast.makeText(getApplication(), getString(R.string.txtNoResultFound), Toast.LENGTH_SHORT).show();
					}else{
						applyRadioSelection(position);
					}
				}else if(position == 3){
					applyRadioSelection(position);
				}
			}
		}
	}

	/**
	 * Redraws the toolbars and mode buttons for the given mode; alarm playback hides the mode
	 * buttons.
	 */
	private void switchMode(int mode){
		System.out.println("SwitchModeFunc(int mode) : " + mode + ",mOpenAlarmPlay:" + alarmPlay);
		bufferProgressText.setText("0%");
		if(mode == 0){
			// In live view MiniCam, BatteryCam and DoorBell use the bottom status strip, and
			// PtzCam the other bottom row.
			if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam)) ||
					productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam)) ||
					productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell))) {
				bottomLayout.setVisibility(View.GONE);
				bottomRL_s.setVisibility(View.VISIBLE);
			}else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam))) {
				bottomLayout.setVisibility(View.VISIBLE);
				bottomRL_s.setVisibility(View.GONE);
			}
			buttonLayout.setVisibility(View.VISIBLE);
			timelineLayout.setVisibility(View.GONE);
			liveButton.setBackgroundResource(R.drawable.ic_btn_h);
			liveButton.setTextColor(getResources().getColor(R.color.white));
			playbackButton.setBackgroundResource(R.drawable.ic_btn_n);
			playbackButton.setTextColor(getResources().getColor(R.color.red_word_lv));
			cloudButton.setBackgroundResource(R.drawable.ic_btn_n);
			cloudButton.setTextColor(getResources().getColor(R.color.red_word_lv));
			setPlayModeButtons(0);
		}else{
			if (alarmPlay) {
				buttonLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				bottomRL_s.setVisibility(View.GONE);
				timelineLayout.setVisibility(View.VISIBLE);
				liveButton.setVisibility(View.GONE);
				playbackButton.setVisibility(View.GONE);
				cloudButton.setVisibility(View.GONE);
				setPlayModeButtons(1);
				if(playDataList.size() == 0){
					refreshTimeTable(false);
				}else{
					refreshTimeTable(true);
				}
			}else {
				buttonLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				bottomRL_s.setVisibility(View.GONE);
				timelineLayout.setVisibility(View.VISIBLE);
				if(playMode == 1){
					liveButton.setBackgroundResource(R.drawable.ic_btn_n);
					liveButton.setTextColor(getResources().getColor(R.color.red_word_lv));
					playbackButton.setBackgroundResource(R.drawable.ic_btn_h);
					playbackButton.setTextColor(getResources().getColor(R.color.white));
					cloudButton.setBackgroundResource(R.drawable.ic_btn_n);
					cloudButton.setTextColor(getResources().getColor(R.color.red_word_lv));
					setPlayModeButtons(1);	
				}else if(playMode == 2){
					liveButton.setBackgroundResource(R.drawable.ic_btn_n);
					liveButton.setTextColor(getResources().getColor(R.color.red_word_lv));
					playbackButton.setBackgroundResource(R.drawable.ic_btn_n);
					playbackButton.setTextColor(getResources().getColor(R.color.red_word_lv));
					cloudButton.setBackgroundResource(R.drawable.ic_btn_h);
					cloudButton.setTextColor(getResources().getColor(R.color.white));
					setPlayModeButtons(2);
				}
			}
		}
	} 

	/**
	 * Each call flips playbackSoundOpen: 10 at offset 4 turns playback sound on and 11 turns it
	 * off, and listening follows. i picks the portrait sound button (0) or the landscape one (1).
	 */
	private void toggleSound(int i){
		playbackSoundOpen = !playbackSoundOpen;
		ByteBuffer localByteBuffer = ByteBuffer.allocate(16);
		localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		localByteBuffer.put((byte) 0);
		localByteBuffer.position(4);
		System.out.println("mPlaybackSoundOpen:" + playbackSoundOpen);
		if (!playbackSoundOpen) {
			localByteBuffer.put((byte) 11);
			if(i == 0){
				soundButton.setBackgroundResource(R.drawable.btn_tb_sound_n);
			}else{
				playbackSoundButton.setBackgroundResource(R.drawable.btn_tb_sound_n);
			}
			ipCamManager.listen(devUid, false);
		} else {
			localByteBuffer.put((byte) 10);
			if(i == 0){
				soundButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
			}else{
				playbackSoundButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
			}
			ipCamManager.listen(devUid, true);
		}
		localByteBuffer.position(8);
		localByteBuffer.put((byte) 0);
		localByteBuffer.position(0);
		CMD_Head localCMD_Head = new CMD_Head(devUid, new Normal_CMD(4114,localByteBuffer));
		ipCamManager.sendIOCmd(localCMD_Head);		
	}

	  // 0 为竖屏，1 为横屏
	  private void changeOrientation(int orientation) {     
		  // Each call rebuilds the layout; the video restarts 150 ms later into the new camera
		  // view.
		  if (orientation == 0) {
			  frameMode = FrameMode.PORTRAIT;				
			  System.out.println("tf ret 直立");  
			  setupViewInPortraitLayout();
			  handler.postDelayed(new Runnable() {				
					@Override
					public void run() {
						connectP2pVideo(devUid, devPassword);
					}
				}, 150);
				
		  }else if(orientation == 1) {
			  System.out.println("tf ret 横屏");
			  frameMode = FrameMode.LANDSCAPE_COL_MAJOR;
			  // Views that only the portrait layout has are bound first, as after a turn from portrait.
			  if (buttonLayout == null)
				  setupViewInPortraitLayout();
			  setupLandscapeLayout();
			  handler.postDelayed(new Runnable() {				
					@Override
					public void run() {
						connectP2pVideo(devUid, devPassword);
					}
				}, 150);
		  }
		  // Alarm playback always goes to mode 1 after a rebuild.
		  if(alarmPlay){
			  playMode = 1;
			  switchMode(1);
		  }else{
			  switchMode(playMode);
		  }
		
	  }

		// 在截图右上角叠加一个按电量选择的水印图片
		private void addWaterMark() {
			// Overwrites the snapshot with a copy carrying a battery mark in its top-right corner.
			File source = new File(snapshotFileName);
			System.out.println("WaterMark frameData mVideoDataState soure: " + snapshotFileName + ",m_power: " + batteryLevel);
			try {
				Bitmap sourceBitmap;
				FileInputStream sourceStream = new FileInputStream(source);
				try {
					sourceBitmap = BitmapFactory.decodeStream(sourceStream);
				} finally {
					sourceStream.close();
				}
				// Marks: below 15 or outside 0 to 100 uses _15, 15 to 49 _50, 50 to 74 _75 and 75
				// to 100 _100.
				Bitmap waterMark = BitmapFactory.decodeResource(getResources(),R.drawable.list_wifi_mark_15);
				if (batteryLevel >= 15 && batteryLevel < 50) {
					waterMark = BitmapFactory.decodeResource(getResources(),R.drawable.list_wifi_mark_50);
				} else if (batteryLevel >= 50 && batteryLevel < 75) {
					waterMark = BitmapFactory.decodeResource(getResources(),R.drawable.list_wifi_mark_75);
				} else if (batteryLevel >= 75 && batteryLevel <= 100) {
					waterMark = BitmapFactory.decodeResource(getResources(),R.drawable.list_wifi_mark_100);
				}
				File f = new File(snapshotFileName);
				if (!f.exists()) {
					f.createNewFile();
				}
				// The mark sits 10 pixels from the top and right edges: a 1280-wide snapshot and a
				// 64-wide mark put it at x 1206.
				Bitmap bitMap = overlayBitmap(sourceBitmap, waterMark,sourceBitmap.getWidth() - waterMark.getWidth() - 10, 10);
				saveBitmap(bitMap, f, Bitmap.CompressFormat.JPEG, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Acts only in live view with video. The file is Sample/Thumbnail/<id>/Thumbnail.jpg,
		 * replaced each time; with a repeater the folder uses deviceInfo.did. isThumbnailPending
		 * makes the snapshot listener add the watermark.
		 */
		private void takeThumbnail(){
			if( videoDataState && playMode == 0){
				isThumbnailPending = true;
				snapshotRequested = true;
				
				String filePath = AppConstants.DCIM_PATH + "/Sample/Thumbnail";
				File fileStart = new File(filePath);
				File fileEnd;
				System.out.println("myCamera.did: " + deviceInfo.did + ",mDevUID: " + devUid);
				if(NewMultiViewActivity.isRepeaterEnabled){
					fileEnd = new File(fileStart.getAbsolutePath() + "/" + deviceInfo.did);
				}else{
					fileEnd = new File(fileStart.getAbsolutePath() + "/" + devUid);
				}
				if (!fileStart.exists()) {
					try {
						fileStart.mkdirs();
					} catch (SecurityException Ex) {

					}
				}
				if (!fileEnd.exists()) {
					try {
						fileEnd.mkdirs();
					} catch (SecurityException Ex) {
					}
				}
				
				snapshotFileName = fileEnd.getAbsoluteFile() + "/" + "Thumbnail";
				snapshotFileName = snapshotFileName + ".jpg";
				System.out.println("gh://sanp CancelSnap mStopLiveView: " + snapshotFileName);
				cameraView.takeSnapshot(IpCamManager.getInstance().getP2pApi(devUid), snapshotFileName);
				
				// The caller is held 500 ms after requesting the snapshot; both callers leave or
				// go back right after.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Redraws the clip window's list with the current download timestamp once
		 * showDownloadProgress is set; any failure is only logged.
		 */
		public void refreshDownloadWindow(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						if(showDownloadProgress){
							downloadWindow.updateRecords(clipRecordList, true, downloadTimestamp,devUid,playMode);
						}
					} catch (Exception e) {
						System.out.println("tf currentLine error:");
						e.printStackTrace();
					}
				}
			});
			
		}

		/**
		 * Level 0 for HQ and 1 otherwise, then the video restarts at that level; listening, if on,
		 * is turned off.
		 */
		public void changeQuality(){
			System.out.println("quality_send_level  changeQuality swStatus:"+isHighQuality);
			if (isHighQuality) {
				mQualityLevel = 0;
				qualityText.setText(getText(R.string.txt_hq));
			} else {
				mQualityLevel = 1;
				qualityText.setText(getText(R.string.txt_hd));
			}
			System.out.println("NewMultiViewActivity.quality_send_level  333:" + mQualityLevel);
			ipCamManager.getP2pApi(devUid).cleanVideoCount();
			ipCamManager.readVideo(devUid, true, mQualityLevel);
			boolean isListening = isVideoEnabled();
			if (isListening) {
				setListenEnabled(!isListening);
			}
		}

		/**
		 * Reports the live listen state.
		 */
		public boolean isVideoEnabled(){
			return audioEnabled;
		}

		/**
		 * On a background thread after 500 ms, fills fileItems from this device's and user's jpg
		 * files sorted by name, then refreshes the grid on the main thread. An empty folder leaves
		 * fileItems empty and the grid unchanged.
		 */
		public void loadPresetImages(){
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					fileItems.clear();
					List<File> presetFItems = new ArrayList<File>();
					presetFItems = TimeUtils.listFiles(presetFItems, AppConstants.DCIM_PATH + "/Sample/Preset/" + devUid + "/" + NewMultiViewActivity.currentUsername, "jpg");					
					if (presetFItems != null && presetFItems.size()>0) {
						Collections.sort(presetFItems, new Comparator<File>() {
							public int compare(File arg0, File arg1) {
								if (arg0.getName().compareTo(arg1.getName()) < 0) {
									return -1;
								}
								return 1;
							}
						});
						
			       	    for (int i = 0; i < presetFItems.size(); i++) {
			       	    	File filePath = presetFItems.get(i);
			       	    	PresetItem fileItem = null;
					        if (!TextUtils.isEmpty(filePath.getName())) {
					        	if (filePath.getName().indexOf("jpg")>=0) {
						        	fileItem = new PresetItem(filePath.getAbsolutePath(), filePath.getName(), 0L, 0, 0L, 1);
					        	}
					        	fileItems.add(fileItem);
					        }
						}					
						runOnUiThread(new Runnable() {				
							@Override
							public void run() {
								setPresetData();
							}
						});
					} 
				}
			}).start();
		}

    /**
     * Stops playback with 4114 (1 at offset 4), stops rendering, both streams, the video and the
     * cloud player, then disconnects unless alarmPlay is set and alarmMode is 2.
     */
    public void disconnectDevice() {

        System.out.println("NewMultiViewActivity.quality_send_level  222:" + mQualityLevel);
        System.out.println("tff disConnect stop");
        ByteBuffer buff = ByteBuffer.allocate(16);
        buff.order(ByteOrder.LITTLE_ENDIAN);

        buff.put((byte) 0);
        buff.position(4);
        buff.put((byte) 1);
        buff.position(8);
        buff.put((byte) 0);
        buff.position(0);

        Normal_CMD cmd = new Normal_CMD(4114, buff);
        CMD_Head t = new CMD_Head(devUid, cmd);
        ipCamManager.sendIOCmd(t);

        cameraView.startVideo(IpCamManager.getInstance().getP2pApi(devUid), false);
        ipCamManager.readPlayBack(devUid, false, playbackStreamIndex);
        ipCamManager.readPlayBack(devUid, false, liveStreamIndex);
        ipCamManager.readVideo(devUid, false, mQualityLevel);
        if (mPlayerTask != null) {
            mPlayerTask.stopParse();
            mPlayerTask = null;
        }
        if (!alarmPlay || alarmMode != 2) {
            ipCamManager.disConnect(devUid);
        }
    }

    /**
     * Showing resets the counters and schedules delayRunnable after 1 s. Hiding also hides the
     * play/stop icon. It returns after the text reset when bufferLayout is null.
     */
    public void setLoadingVisible(boolean z) {
        System.out.println("onValueChange setBuffterLoading isShow: " + z);

        bufferProgressText.setText("0%");
        if (bufferLayout == null) {
            return;
        }
        if (z) {
            mBufferCount = 0;
            mBufferTime = 0;
            bufferLayout.setVisibility(View.VISIBLE);
            isBuffering = true;
            delayHandler.removeCallbacks(delayRunnable);
            delayHandler.postDelayed(delayRunnable, 1000L);
        } else {
            if (playStopIcon.getVisibility() == View.VISIBLE) {
                playStopIcon.setVisibility(View.GONE);
            }
            bufferLayout.setVisibility(View.GONE);
            isBuffering = false;
            mBufferCount = 0;
            mBufferTime = 0;
        }
    }

    /**
     * Sets both listen flags and passes the state to the manager.
     */
    public void setListenEnabled(boolean z) {
        audioEnabled = z;
        isListening = z;
        ipCamManager.listen(devUid, z);
    }

    /**
     * 61449 carries the direction in byte 0 and the speed in byte 1, cut to its low byte.
     */
    private void sendSettingCmd(int mode, int flag) {

        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.order(ByteOrder.LITTLE_ENDIAN);

        buff.put((byte) mode);
        buff.position(1);
        buff.put((byte) flag);
        buff.position(0);

        Normal_CMD cmd = new Normal_CMD(61449, buff);
        CMD_Head t = new CMD_Head(devUid, cmd);
        ipCamManager.sendIOCmd(t);
    }

    /**
     * Rebuilds playList and the timeline segments from playDataList. When z is true it then
     * starts playback: at a pending seek time, otherwise by playMode.
     */
    void refreshTimeTable(boolean z) {

        System.out.println("tftf hh refreshTimeTable mPlayData.size(): " + playDataList.size());

        // Cleared first, so an empty playDataList leaves an empty list, a blank timeline and
        // the seek bar at 0.
        playList.clear();
        timelineView.clear();
        mSeekBar.setProgress(0);

        if (playDataList.size() > 0) {
            for (int i1 = 0; i1 < playDataList.size(); i1++) {
                RecordFile RecordName = new RecordFile();
                RecordName.setStartTime(playDataList.get(i1).startTime);
                RecordName.setType(playDataList.get(i1).type);
                RecordName.setDuration(playDataList.get(i1).duration);
                playList.add(RecordName);
            }

            DownloadItem tmp = playDataList.get(0);

            // A first record with status 2 stops here, after playList is rebuilt but before the
            // segments are drawn.
            if (tmp.status == 2) {
                return;
            }
            tmp.status = 1;
            mFirstIndex = 0;
            mFirstPosition = 0;
            lastRecordIndex = playDataList.size() - 1;
            DownloadItem refreshTmp = playDataList.get(lastRecordIndex);

            lastRecordNumber = refreshTmp.index;
            connState = refreshTmp.duration;
            lastRecordType = refreshTmp.type;

            // In alarm playback the date in alarmDateTime is kept when it falls on the same day as
            // the last record. Otherwise the last record's start time is used.
            if (alarmPlay) {
                if (alarmDateTime.year == refreshTmp.time.year && alarmDateTime.month == refreshTmp.time.month && alarmDateTime.day == refreshTmp.time.day) {
                    playbackDateTime = alarmDateTime;
                } else
                    playbackDateTime = refreshTmp.time;

            } else {
                playbackDateTime = refreshTmp.time;
            }

            List<RecordSegment> tmplist = new ArrayList<>();
            for (int i = 0; i < playDataList.size(); i++) {
                long len;
                tmp = playDataList.get(i);
                long t = tmp.startTime;
                len = tmp.duration * 1000;

                // Round an end time just before a ten-minute boundary up to the next full minute
                if ((t + len) / 1000 / 60 % 10 == 9) {
                    if ((t + len) / 1000 % 60 >= 58) {
                        len += 60 - (t + len) / 1000 % 60;
                    }
                }

                // playbackYear and playbackMonth are overwritten on every pass, so after the loop they
                // hold the last record's values. MONTH is zero-based, hence the +1.
                Calendar startRecordTime = Calendar.getInstance();
                startRecordTime.setTimeInMillis(tmp.startTime);
                playbackYear = startRecordTime.get(Calendar.YEAR);
                playbackMonth = startRecordTime.get(Calendar.MONTH) + 1;

                Calendar endRecordTime = Calendar.getInstance();
                endRecordTime.setTimeInMillis(tmp.startTime + len);

                int day = endRecordTime.get(Calendar.DAY_OF_MONTH);
                int hour = endRecordTime.get(Calendar.HOUR_OF_DAY);
                int minute = endRecordTime.get(Calendar.MINUTE);
                int second = endRecordTime.get(Calendar.SECOND);
                playbackMonth = startRecordTime.get(Calendar.MONTH) + 1;
                System.out.println("tftf hh refreshTimeTable mPlayData.size(): " + i + ",day:" + day + ",hour: " + hour + ",minute: " + minute + ",second: " + second);

                tmplist.add(new RecordSegment(startRecordTime, endRecordTime, tmp.type));
            }

            timelineView.setSegments(tmplist);

            if (!z) {
                return;
            }

            if (isSeekPending) {
                isSeekPending = false;
                System.out.println("zg hour: " + seekHour + ":" + seekMinute + ":" + seekSecond);
                seekToTime(seekHour * 3600 + seekMinute * 60 + seekSecond, true);
                mediaState = 3;
            } else {

                // Cloud playback starts a player only when none is running.
                if (playMode == 2) {
                    if (mPlayerTask == null) {
                        // Only the last record is read here, and only for logging. Playback is
                        // requested on playbackStreamIndex, and a new player is created only when none
                        // is running.
                        int i = playDataList.size() - 1;
                        DownloadItem rd = playDataList.get(i);
                        System.out.println("tftf hh refreshTimeTable Url_video: " + rd.videoUrl);
                        ipCamManager.readPlayBack(devUid, true, playbackStreamIndex);
                        mPlayerTask = new HlsPlayer(getApplicationContext(), devUid, false, uiHandler);
                    }

                } else if (playMode == 1) {
                    long n = TimeUtils.parseDateTime((int) playbackDateTime.year + "-" + (int) playbackDateTime.month + "-" + (int) playbackDateTime.day + " " + (int) playbackDateTime.hour + ":" + (int) playbackDateTime.minute + ":" + (int) playbackDateTime.second);
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTimeInMillis(n);
                    if (deviceInfo != null) {
                        mediaState = 3;
                        // Playback by time is sent only when deviceInfo is set. Offset 4 holds 6
                        // and offset 8 holds the raw playbackDateTime date.
                        ByteBuffer buff = ByteBuffer.allocate(16);
                        buff.order(ByteOrder.LITTLE_ENDIAN);
                        buff.put((byte) 0);
                        buff.position(4);
                        buff.put((byte) 6);
                        buff.position(8);
                        buff.put(playbackDateTime.getRaw());
                        buff.position(0);
                        Normal_CMD cmd = new Normal_CMD(4114, buff);
                        CMD_Head t = new CMD_Head(devUid, cmd);
                        ipCamManager.sendIOCmd(t);

                    }
                }
            }
        }

    }

    /**
     * Relabels the six event buttons for playMode and the product, drawing each toggle from its
     * stored flag.
     */
    private void setPlayModeButtons(int mode) {

        System.out.println("RadioButtonResponse LoadRadioButton mMode: " + playMode + ",m_isSpeak: " + talkEnabled + ",mIsClip:" + cutting);

        if (this.playMode == 0) {
            screenshotLabel.setText(R.string.gyh_Screenshot);
            talkButtonLabel.setText(R.string.gyh_Intercom);

            if (talkEnabled) {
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

            if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam))) {
                functionButtonLabel.setText(R.string.gyh_Infrared);
                sleepButtonLabel.setText(R.string.Sleep);
                // Id type 2 hides the infrared and sleep buttons.
                if (this.cameraIdType == 2) {
                    functionButtonLayout.setVisibility(View.GONE);
                    sleepButtonLayout.setVisibility(View.GONE);
                } else {
                    functionButtonLayout.setVisibility(View.VISIBLE);
                    sleepButtonLayout.setVisibility(View.VISIBLE);
                    if (infraredOn) {
                        functionButtonImage.setBackgroundResource(R.drawable.infrared_h);

                    } else {
                        functionButtonImage.setBackgroundResource(R.drawable.infrared_n);
                    }

                    if (isSleep) {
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

                if (pirEnabled) {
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
            // In playback the buttons become calendar, clip and events; events are hidden in alarm
            // playback.
            talkButtonImage.setBackgroundResource(R.drawable.grid_selector_date);
            talkButtonLabel.setText(R.string.gyh_calendar);
            recordButtonImage.setBackgroundResource(R.drawable.radio_clip_selector);
            recordButtonLabel.setText(R.string.Liveview_Edit);
            functionButtonImage.setBackgroundResource(R.drawable.grid_selector_event);
            functionButtonLabel.setText(R.string.playback_event);

            if (alarmPlay) {
                functionButtonLayout.setVisibility(View.GONE);
            } else {
                functionButtonLayout.setVisibility(View.VISIBLE);
            }

            if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam))) {

                if (cutting) {
                    recordButtonImage.setBackgroundResource(R.drawable.clip_h);
                } else {
                    recordButtonImage.setBackgroundResource(R.drawable.clip_n);
                }


                sleepButtonLayout.setVisibility(View.GONE);
                extraButtonLayout.setVisibility(View.GONE);
            } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam))) {
                if (cutting) {
                    recordButtonImage.setBackgroundResource(R.drawable.clip_h);
                } else {
                    recordButtonImage.setBackgroundResource(R.drawable.clip_n);
                }
                sleepButtonLayout.setVisibility(View.GONE);
                extraButtonLayout.setVisibility(View.GONE);
            } else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam))) {
                if (cutting) {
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
     * Rebuilds deviceInfos from the entries whose parent_node_id is not "0" and equals the given
     * node id. Null entries are skipped.
     */
    private void buildRepeaterCameraList(List<DevItemInfo> mRepeaterCameraListDatasTmp, String mZigbeeCameraNodeId) {
        System.out.println("initCamera devItemInfo.items.size():" + mRepeaterCameraListDatasTmp.size());
        String productType_tmp = "";

        // A failure while reading an entry ends the rebuild, keeping the cameras added before it.
        try {
            if (mRepeaterCameraListDatasTmp.size() >= 0) {
                deviceInfos.clear();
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

                                // custom_param is JSON; its "ProductType" gives the product, and
                                // the product stays empty when custom_param is empty.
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

                                deviceInfos.add(mCameraInfo);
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
     * Selection mode shows the second preset row and the delete bar.
     */
    private void setControlPanelVisible(boolean z) {
        if (z) {
            presetAdapter.setPresetMode(z);
            presetLayout1.setVisibility(View.GONE);
            presetLayout2.setVisibility(View.VISIBLE);
            presetDelLayout.setVisibility(View.VISIBLE);
        } else {
            presetAdapter.setPresetMode(z);
            presetLayout1.setVisibility(View.VISIBLE);
            presetLayout2.setVisibility(View.GONE);
            presetDelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The argument is the current visibility: true hides the toolbar and false shows it, flipping
     * controlsVisible either way.
     */
    private void toggleControls(boolean isShow){
        this.controlsVisible = isShow;
        if (isShow) {
            this.controlsVisible =false;
            if (this.toolbarLayout != null) {
                Animation animShow = AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide);
                this.toolbarLayout.startAnimation(animShow);
                this.toolbarLayout.setVisibility(View.INVISIBLE);
                videoQualityLayout.setVisibility(View.INVISIBLE);
                // In device playback the play icon follows the toolbar once playback has started.
                if(playMode == 1 && playbackStarted) {
                    playStopIcon.setVisibility(View.INVISIBLE);
                    if(playbackPaused)
                        playStopIcon.setBackgroundResource(R.drawable.list_online_mark);
                    else
                        playStopIcon.setBackgroundResource(R.drawable.btn_playstop);
                }
            }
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
                    if(playbackPaused)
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

    /**
     * Keeps the device's API in p2pApi, clears its video count and starts rendering into the
     * current camera view.
     */
    public void connectP2pVideo(String deviceId, String deviceUid) {
        p2pApi = IpCamManager.getInstance().getP2pApi(deviceId);
        ipCamManager.getP2pApi(devUid).cleanVideoCount();
        cameraView.startVideo(IpCamManager.getInstance().getP2pApi(deviceId), true);
    }

    public boolean isBitmapEmpty(Bitmap bitmap){
        return bitmap == null
                || bitmap.getWidth() == 0
                || bitmap.getHeight() == 0;
    }

    /**
     * Draws layer onto a mutable copy of base, so base itself is left unchanged.
     */
    public Bitmap overlayBitmap(Bitmap base, Bitmap layer, int offsetX, int offsetY){
        Bitmap bmp = base.copy(base.getConfig(),true);
        Canvas canvas = new Canvas(bmp);

        canvas.drawBitmap(layer, offsetX, offsetY, null);
        return bmp;
    }

    /**
     * Writes at quality 100; an empty bitmap returns false, and the bitmap is recycled after
     * writing when asked.
     */
    public boolean saveBitmap(Bitmap bitmap, File targetFile,Bitmap.CompressFormat format,boolean recycle){
        if (isBitmapEmpty(bitmap)){
            return false;
        }
        boolean result = false;
        BufferedOutputStream bfStream = null;
        try {
            bfStream = new BufferedOutputStream(new FileOutputStream(targetFile));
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

    /**
     * Builds and creates Sample/Local/<devUid>/<yyyyMMdd>/ for fileTime. Type 0x69 (105) returns
     * that folder, 0x6a (106) a Record_ name, 0x6b (107) a CutDown_ .mp4 name, and anything else
     * null.
     */
    public String buildRecordFilePath(long fileTime, int fileSize, int filepathType) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fileTime);
        String localRoot = AppConstants.DCIM_PATH + "/Sample/Local";
        File localRootDirectory = new File(localRoot);
        File deviceIdDirectory = new File(localRootDirectory.getAbsolutePath() + "/" + devUid);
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
        // fileSize is seconds: 125 gives 2 minutes and 5 seconds, so the name has _0205_ before
        // the HHmmss of fileTime.
        int fileSizeMin = fileSize / 60;
        int fileSizeSec = fileSize - 60 * fileSizeMin;
        if (filepathType == 0x69) {
            return deviceIdPath;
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
     * Eight little-endian bytes: the year as a short at 0, then month, day, weekday, hour, minute
     * and second at 2 to 7. The weekday is DAY_OF_WEEK + 1, so Sunday (1) goes out as 2. The
     * position returns to 0 so a put copies all eight.
     */
    public ByteBuffer buildSeekTimeBuffer(Calendar calendar) {
		byte[] sndTime = new byte[8];
		ProtocolConstants.DateTime dtPoint = new ProtocolConstants.DateTime(sndTime);
        dtPoint.year = (short)calendar.get(Calendar.YEAR);
        dtPoint.month = (byte)(calendar.get(Calendar.MONTH) + 1);
        dtPoint.weekday = (byte)((calendar.get(Calendar.DAY_OF_WEEK)) + 1);    //转换成AM的星期
        dtPoint.day = (byte)(calendar.get(Calendar.DATE));
        dtPoint.hour = (byte)(calendar.get(Calendar.HOUR_OF_DAY));
        dtPoint.minute = (byte)calendar.get(Calendar.MINUTE);
        dtPoint.second = (byte)calendar.get(Calendar.SECOND);

        ByteBuffer btBuf = ByteBuffer.allocate(8);
        btBuf.position(0); //PUT DATA
        btBuf.order(ByteOrder.LITTLE_ENDIAN);
        btBuf.putShort(dtPoint.year);
        btBuf.position(2);
        btBuf.put(dtPoint.month);
        btBuf.position(3);
        btBuf.put(dtPoint.day);
        btBuf.position(4);
        btBuf.put(dtPoint.weekday);
        btBuf.position(5);
        btBuf.put(dtPoint.hour);
        btBuf.position(6);
        btBuf.put(dtPoint.minute);
        btBuf.position(7);
        btBuf.put(dtPoint.second);
        btBuf.position(0);

        System.out.println("seektime 1:"+dtPoint.year+"-"+dtPoint.month+"-"+dtPoint.day+": "+dtPoint.hour+": "+dtPoint.minute+": "+dtPoint.second);
        System.out.println("seektime 2:"+calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH) + 1)+"-"+(calendar.get(Calendar.DAY_OF_WEEK) + 1)
                +": "+calendar.get(Calendar.HOUR_OF_DAY)+": "+calendar.get(Calendar.MINUTE)+": "+calendar.get(Calendar.SECOND));
        return btBuf;
    }

    /**
     * Updates the Wi-Fi and battery views from msg 104, drawing only what changed since the
     * previous call.
     */
    private void updateDoorbellStatus(int msgWhat, int powerAble, int power, int workday, int wifi,  int isCharge) {
        System.out.println("HY_GET_BATTERY_RESP type: " + msgWhat + ",power_able: " + powerAble + " , power:" + power +",workday: " + workday + ",wifi: " + wifi + ",isCharge:" + isCharge);
        // A Wi-Fi value of 0 or less is not shown.
        if(wifi > 0 && wifi !=  lastWifi) {
            this.statusText.setText(wifi + "%");
            this.bottomWifiText.setText(wifi + "%");
        }
        // 是否可以充电
        if(powerAble == 1) {
            // The charging texts are set only on a change from 0 to 1; the first report, after -1,
            // skips them.
            if (lastPowerAble == 0) {
                powerStatusIcon.setVisibility(View.GONE);
                bottomChargeIcon.setVisibility(View.VISIBLE);
                batteryDaysText.setText(getString(R.string.battery_charging));
                batteryPercentText.setText(getString(R.string.battery_charging));
                System.out.println("HY_GET_BATTERY_RESP　SetWifi_Power 充电中: ");
            }
            //正在充电中power为当前充电电量
            if(isCharge == 1) {
                // While charging, the levels step by 20 with 60 to 100 in the top step, drawn only
                // when the level changed.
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
            // Leaving charging restores the day and percent texts.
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
        // Stored for the next call's change checks.
        lastPower = power;
        lastPowerAble = powerAble;
        lastWifi = wifi;
    }

    /**
     * Called when the timeline settles on a time. The time is read against the stored date,
     * seekToTime picks the record, and message 101 moves the timeline; timelineScrolling is
     * cleared 2 s later.
     */
    @Override
    public void onTimeSelected(String time) {
        System.out.println("tftf timeChangeOver time: "+time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = currentYear + "-" + currentMonth + "-" + currentDay + " " + time;
        Date date = null;
        try {
            date = sdf.parse(format);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        seekToTime(date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds(), false);

        long seekToTime = date.getTime();
        Message msg=uiHandler.obtainMessage();
        msg.obj = seekToTime;
        msg.what = 0x65;
        uiHandler.sendMessage(msg);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timelineScrolling = false;
            }
        }, 2000);

    }

    @Override
    public void onScrolled() {
        timelineScrolling = true;
    }

    /**
     * Sent only with a known camera and no download window showing. 0x1012 is 4114 with subtype 6
     * and the 8-byte time at offset 8; the screen is cleared, msg 103 shows the overlay and
     * isSeeking holds back the timeline.
     */
    public void seekPlayback(Calendar calendar) {
        ByteBuffer btBuf = buildSeekTimeBuffer(calendar);

        System.out.println("PlayBackSeekTime1:");

        if (deviceInfo != null &&
                (downloadWindow == null || (downloadWindow != null && !downloadWindow.isShowing()))) {
            System.out.println("PlayBackSeekTime2:");
            mediaState = 3;
            ByteBuffer byteBuffer = ByteBuffer.allocate(16);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put((byte) 0);
            byteBuffer.position(4);
            byteBuffer.put((byte) 6);
            byteBuffer.position(8);
            byteBuffer.put(btBuf);
            byteBuffer.position(0);
            CMD_Head cmdHead = new CMD_Head(devUid, new Normal_CMD(0x1012, byteBuffer));
            ipCamManager.sendIOCmd(cmdHead);
            cameraView.ClearScreen(true, playMode);
            Message msg = uiHandler.obtainMessage();
            msg.what = 0x67;
            uiHandler.sendMessage(msg);
            isSeeking = true;

            timelineView.onSeek();
        }
    }

    /**
     * Sends 0xE013 (57363) with the range at offsets 4 and 12, seconds set to 0, and the type as
     * two bytes right after the end time. Acts only with a known camera.
     */
    public void searchRecords(long time1, long time2, char type, int extra) {
        System.out.println("tftf 搜索 startTime: " + time1 + ", stopTime: " + time2 + ",deviceInfo: " + deviceInfo);
        if (deviceInfo != null) {
            if(playDataList != null){
                System.out.println("tftf mPlayData != null");
                playDataList.clear();
            }
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            calendar1.setTimeInMillis(time1);
            calendar2.setTimeInMillis(time2);

            byte[] dtTime1 = ProtocolConstants.DateTime.build(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH) + 1, calendar1.get(Calendar.DATE), calendar1.get(Calendar.DAY_OF_WEEK), calendar1.get(Calendar.HOUR_OF_DAY), calendar1.get(Calendar.MINUTE), 0);
            byte[] dtTime2 = ProtocolConstants.DateTime.build(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH) + 1, calendar2.get(Calendar.DATE), calendar2.get(Calendar.DAY_OF_WEEK), calendar2.get(Calendar.HOUR_OF_DAY), calendar2.get(Calendar.MINUTE), 0);
            ByteBuffer byteBuffer = ByteBuffer.allocate(24);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.position(4);
            byteBuffer.put(dtTime1);
            byteBuffer.position(12);
            byteBuffer.put(dtTime2);
            // The type goes in low byte first, so 0x0F becomes 0F 00.
            byteBuffer.put(charToBytes(type));
            byteBuffer.position(0);
            CMD_Head cmdHead = new CMD_Head(devUid, new Normal_CMD(0xe013, byteBuffer));
            ipCamManager.sendIOCmd(cmdHead);
            searchCount++;
            mIsDateSet = true;
            if(alarmPlay) {
                timelineView.clearRecords();
                timelineView.setRecordList(0.0F);
            }
        }
    }

    /**
     * Asks for the month's record days with 57365 (year and month at offset 4, 0xFF at 12) and
     * posts the 20-second runnable. Month 0 becomes December of the year before and 13 January of
     * the next.
     */
    public void searchMonthEvent(int year, int month) {
        System.out.println("searchMonthEvent 1111 int year,int month :" + year + ",month:" + month);
        if (month == 0) {
            month = 12;
            year--;
        } else if (month == 13) {
            month = 1;
            year++;
        }

        System.out.println("searchMonthEvent 2222222 int year,int month :" + year + ",month:" + month);

        byte[] bArr = ProtocolConstants.DateTime.build(year, month, 0, 0, 0, 0, 0);
        ByteBuffer allocate = ByteBuffer.allocate(16);
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        allocate.put((byte) 0);
        allocate.position(4);
        allocate.put(bArr);
        allocate.position(12);
        allocate.put((byte) -1);
        allocate.position(0);
        ipCamManager.sendIOCmd(new CMD_Head(devUid, new Normal_CMD(57365, allocate)));
        uiHandler.postDelayed(playbackRunnable, 20000L);
    }

    /**
     * Seeks by seconds of the day: the first record containing currentTime is chosen, or else the
     * first starting after it; past the last record nothing is sent.
     */
    private void seekToTime(int currentTime, boolean isUser) {
        System.out.println("tangfang tfsk currentTime: " +currentTime/3600+":"+currentTime/60%60+":"+currentTime%60);
        String msg = "tfsk 当前正在播放的文件是第:" + currentFileIndex + "个";
        if (playDataList != null) {
            setLoadingVisible(true);
            cameraView.ClearScreen(true, playMode);

            for (int i = 0; i < playDataList.size(); i++) {
                DownloadItem item = playDataList.get(i);
                System.out.println("tfsk " + i + " , " + item.time.hour+":"+item.time.minute+":"+item.time.second);
            }
            for (int i = 0; i < playDataList.size(); i++) {
                DownloadItem item = playDataList.get(i);
                // Converts the item's start to seconds of the day, weighting hour, minute and
                // second by 3600, 60 and 1. For example, 1, 2 and 3 give 3723.
                int startTime = item.time.hour * 3600 + item.time.minute * 60 + item.time.second;
                int endTime = startTime + item.duration;
                // playList is read with the same index as playDataList, so it must hold at
                // least as many entries or this throws.
                String tm = "tangfang zg mMediaState: " + mediaState + ", 前一个:" + playList.get(i).getStartTime();
                // A record at 10:00:00 lasting 600 s covers 36000 to 36599, so 36300 picks it with
                // an offset of 300. The command carries the record's start time, not the offset.
                if (currentTime >= startTime && currentTime < endTime) {
                    int duration = currentTime - startTime;
                    String msg1 = "tangfang zg 最终选择的文件下标是:" + i + "---偏移量是:" + duration;
                    if (currentFileIndex == i) {
                        //播放的项目没有变化
                        currentFileIndex = i;
                        if (isUser) {
                            fileChanged = true;
                            seekHour = currentTime / 3600;
                            seekMinute = currentTime / 60 % 60;
                            seekSecond = currentTime % 60;
                            if (mediaState != 0) {
                                System.out.println("tangfang zg 3333333333333333333");
                                ByteBuffer param = ByteBuffer.allocate(16);
                                param.order(ByteOrder.LITTLE_ENDIAN);
                                param.put((byte) 0);
                                param.position(4);
                                param.put((byte) 6);
                                param.position(8);
                                param.put(item.time.getRaw());
                                param.position(0);
                                CMD_Head cmd = new CMD_Head(devUid, new Normal_CMD(4114, param));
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
                                param.put(item.time.getRaw());
                                param.position(0);
                                CMD_Head cmd = new CMD_Head(devUid, new Normal_CMD(4114, param));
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
                        // A change of record sends subtype 6 once playback was asked for, or 7
                        // before that.
                        if (mediaState != 0) {
                            System.out.println("tangfang zg 111111111111111111111");
                            ByteBuffer param = ByteBuffer.allocate(16);
                            param.order(ByteOrder.LITTLE_ENDIAN);
                            param.put((byte) 0);
                            param.position(4);
                            param.put((byte) 6);
                            param.position(8);
                            param.put(item.time.getRaw());
                            param.position(0);
                            CMD_Head cmd = new CMD_Head(devUid, new Normal_CMD(4114, param));
                            ipCamManager.sendIOCmd(cmd);
                        } else {
                            System.out.println("tangfang zg 222222222222222");
                            ByteBuffer param = ByteBuffer.allocate(16);
                            param.order(ByteOrder.LITTLE_ENDIAN);
                            param.put((byte) 0);
                            param.position(4);
                            param.put((byte) 7);
                            param.position(8);
                            param.put(item.time.getRaw());
                            param.position(0);
                            CMD_Head cmd = new CMD_Head(devUid, new Normal_CMD(4114, param));
                            ipCamManager.sendIOCmd(cmd);
                        }
                        tm = "tangfang zg 发送给嵌入式端命令:偏移量:" + duration + "======选择文件第:" + i + "个";
                    }
                    break;
                } else if (startTime > currentTime) {
                    String msg1 = "tangfang 最终选择的文件下标是:" + i + "---偏移量是:" + 0;
                    fileChanged = true;
                    seekHour = item.time.hour;
                    seekMinute = item.time.minute;
                    seekSecond = item.time.second;
                    currentFileIndex = i;
                    if (mediaState != 0) {
                        ByteBuffer param = ByteBuffer.allocate(16);
                        param.order(ByteOrder.LITTLE_ENDIAN);
                        param.put((byte) 0);
                        param.position(4);
                        param.put((byte) 6);
                        param.position(8);
                        param.put(item.time.getRaw());
                        param.position(0);
                        CMD_Head cmd = new CMD_Head(devUid, new Normal_CMD(4114, param));
                        ipCamManager.sendIOCmd(cmd);
                    }
                    tm = "tangfang 发送给嵌入式端命令:偏移量:" + 0 +"======选择文件第:"+i+"个";
                    break;
                }
            }
        }
    }

    /**
     * Select-all fills fileList with every index as a string; clearing empties it.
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

    private boolean isPlaybackActive() {
        return false;
    }

    /**
     * Background poller started in onResume, one tick per second until cancel(). It reports speed
     * and live status in live view, the download timestamp while downloading, and the playback
     * clock otherwise.
     */
    class LiveStatusThread extends Thread {
        private boolean running = true;
        private int tickCount = 0;

        public LiveStatusThread() {
            setPriority(5);
        }

        /**
         * interrupt() wakes the sleep so the loop sees running false without waiting out the
         * second.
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
                    // Every third tick, 61443 with four zero bytes is sent.
                    if (tickCount % 3 == 0) {
                        ByteBuffer param = ByteBuffer.allocate(4);
                        if (recordStatusEnabled) {
                            param.order(ByteOrder.LITTLE_ENDIAN);
                            CMD_Head cmd = new CMD_Head(devUid, new Normal_CMD(61443, param));
                            IpCamManager.getInstance().sendIOCmd(cmd);
                        }
                        if (liveStatusEnabled) {
                        }
                    }
                    tickCount++;
                    DecimalFormat df = new DecimalFormat("0.00");
                    if (playMode == 0) {
                        long readByte = ipCamManager.getP2pApi(devUid).getReadVideoByte();
                        if (readByte > lastReadBytes) {
                            Message msg = uiHandler.obtainMessage();
                            // Speed is the byte count since the last tick over 1024: 51200 new
                            // bytes show "50.00".
                            msg.obj = df.format(((readByte - lastReadBytes) / 1024.0f));
                            msg.what = 102;
                            uiHandler.sendMessage(msg);
                        }

                        lastReadBytes = readByte;
                        if (liveStatusEnabled) {
                            Message msg = uiHandler.obtainMessage();
                            ByteBuffer param = ByteBuffer.allocate(24);
                            param = ByteBuffer.wrap(cameraView.GetLiveStatus());
                            param.order(ByteOrder.LITTLE_ENDIAN);
                            msg.obj = param;
                            msg.what = 104;
                            uiHandler.sendMessage(msg);
                        }
                    } else if (isDownloading) {
                        downloadTimestamp = ipCamManager.GetDownLoadTimestamp(devUid);
                        System.out.println("gh mDownloadTimestamp:  " + downloadTimestamp);
                    } else {
                        // The playback clock holds six values, one per 4-byte slot, each read from
                        // its slot's first byte: the year as 2000 plus the byte, and the month
                        // minus 1 for Calendar.
                        ByteBuffer param = ByteBuffer.allocate(24);
                        param = ByteBuffer.wrap(cameraView.GetPlayBackTimeClock());
                        param.order(ByteOrder.LITTLE_ENDIAN);
                        param.position(0);
                        int year = param.get() + 2000;
                        param.position(4 * 1);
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
                        if ((playbackYear == year && playbackYear > 0) || (playbackMonth == mouth && playbackMonth > 0)) {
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

                            // A seek's hold ends when the reported clock lands 5 s or more from
                            // the previous tick's value.
                            if ((isSeeking && (calendar.getTimeInMillis() >= lastSeekTime + 5000L)) || (isSeeking && (lastSeekTime >= calendar.getTimeInMillis() + 5000L))) {
                                isSeeking = false;
                            }

                            if (!isSeeking) {
                                msg.obj = calendar.getTimeInMillis();
                                msg.what = 101;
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

    /**
     * Low byte first: 0x0F gives 0F 00 and 0x1234 gives 34 12.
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

    /**
     * Recording timer: adds real time to elapsedMillis once a second and shows it as MM:SS; at one
     * minute it stops the recording on the main thread.
     */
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
                // Gaps of 2 s or more add nothing, including the first pass where lastTime is 0.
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
                            LiveViewActivity.this.recordTimeText.setText(elapsedText);
                            if(elapsedMillis >= 1000 * 60 && isRecording){
                                stopRecording();
                            }
                        }
                    });
                    lastTime = currentTime;
                }
            }
        }

        public void release() {

        }
    }

	/** Asks the cloud for the camera's recordings between start and end ("yyyy-MM-dd HH:mm:ss"); the list comes back as msg 59. */
	private void searchCloudRecords(String start, String end, char type) {
		// The char type goes out as a number, 15 for the default 0x0F.
		JSONObject json = new JSONObject();
		json.put("schema", 1);
		json.put("check_sub_file", 1);
		json.put("file_type", (int) type);
		json.put("umid_id", devUid);
		json.put("channel", channelId);
		json.put("start_time", start);
		json.put("end_time", end);
		AccountHelper.queryOssFileAll(getApplicationContext(), 20003, json.toJSONString(), uiHandler);
	}

	/**
	 * Hides whichever download window is showing, with its animation.
	 */
	private void hideDownloadPopup() {
		if (controlPanel != null && controlPanel.isShowing()) {
			controlPanel.hideWithAnimation();
		}
		if (downloadWindow != null && downloadWindow.isShowing()) {
			downloadWindow.hideWithAnimation();
		}
	}
}
