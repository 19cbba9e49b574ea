/*
 * Lists the alarm events a camera recorded on one day and shows a snapshot for each, talking to
 * the camera through the IpCamManager singleton and keeping a per-day index file beside the
 * downloaded JPEGs. Once the connect callback reports status 2, a month query and a day search are
 * sent; reply pages fill alarmDataList, and on the page whose order byte is 1,
 * setStatusBarBackground merges them with the index into alarmJpgList, the list the adapter shows.
 * DownloadJpgThread then requests missing snapshots one at a time, gated by isGettingJpg, which
 * onCmdIn clears once the chunks add up to the announced size; the .tmp file is then renamed to
 * .jpg and the record is inserted into the index. The calendar field names the day folder used by
 * setStatusBarBackground, setItemPlayStatus, checkJpgList and the chunk handler, so setSearchDate
 * must move it before a new day is loaded. Deleting and playing items rewrite flag characters in
 * the same fixed-width index records.
 */
package com.bravetec.camv.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.protocol.ByteUtils;
import com.bravetec.camv.protocol.ProtocolConstants.ChannelSlot;
import com.bravetec.camv.refreshview.HYRefreshBaseView;
import com.bravetec.camv.refreshview.HYRefreshView;
import com.bravetec.camv.ui.activity.LiveViewActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.activity.ViewPagerActivity;
import com.bravetec.camv.ui.news.bean.AlarmItem;
import com.bravetec.camv.ui.news.popwin.CalendarPopup;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.widget.PullToRefreshView;
import app.camera.CameraInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Screen that owns the search, download and index state for a single device; every device command
 * is built here and every reply comes back through camInterface.
 */
public class NewsActivity extends BaseActivity_E implements View.OnClickListener {
	/**
	 * Values for loadJpgMode; setStatusBarBackground acts on TYPE_ONLINE and TYPE_BACKUP and only
	 * logs any other value.
	 */
	private final static int TYPE_NONE = 0;
	private final static int TYPE_LOCAL = 1;
	private final static int TYPE_ONLINE = 2;
	private final static int TYPE_BACKUP = 3;

	private RelativeLayout rightButtonLayout;
	private TextView rightTextView;
	private static int listCount = 10;
	private TextView deviceNameTextView;
	private TextView dateTextView;
	private RelativeLayout loadingLayout;// 数据更新loading 图标
	private String dateStr;
	private String dayStartTime = "00:00:00";
	private String dayEndTime = "23:59:59";
	/**
	 * Sent with each day search as two little-endian bytes at offset 20 of the request, built by
	 * charToBytes.
	 */
	private char searchType = 6;// 搜索指令的事件类型
	private static int unusedFlag = 0;
	/**
	 * Static, so the mode outlives this instance; onCreate and setSearchDate reset it to
	 * TYPE_ONLINE, and the final search page switches it to TYPE_BACKUP.
	 */
	private static int loadJpgMode = TYPE_ONLINE; // 2: 读取本地列表，3: 合并在线搜索结果
	private String productType;
	private String repeaterUid = "";
	private int repeaterChId = -1;
	private String repeaterNodeId = "";

	private IpCamManager camManager = null;
	private HYRefreshView refreshView;
	/**
	 * Event-list replies are parsed only while this is true; sendSearchCmd sets it and the page
	 * with order byte 1 clears it.
	 */
	private boolean waitingCmdReply = false; // 当前是否等待指令回复
	private int unusedIndex = 0;
	/**
	 * Full path without extension; the bytes go to path + ".tmp" and the file becomes path +
	 * ".jpg" once complete.
	 */
	public String currentJpgPath = null; // 正在下载的jpg文件名
	public String jpgDirPath = null; // jpg文件存储路径
	/**
	 * Index into alarmDataList of the snapshot being fetched; the chunk handler passes it to
	 * insertJpgList to write that item's record.
	 */
	public int downloadIndex = 0; // 正在下载的jpg文件存储索引
	public FileOutputStream jpgOutputStream = null; // 正在下载的jpg文件对应的文件输出流
	public int receivedBytes = 0; // 当前已下载的jpg字节数
	public int unusedCount = 0;
	/**
	 * Besides the chunk handler, DownloadJpgThread clears it after about 5 seconds without
	 * completion, and setSearchDate clears it when a new day is chosen.
	 */
	private boolean isGettingJpg = false; // 当前是否正在下载jpg(前一个jpg文件接收完成才能下载下一个文件)
	/**
	 * Read only by updateMotionList: the first write after it is set deletes the old list file, so
	 * a fresh date starts a fresh index.
	 */
	private boolean needResetList = true;
	/**
	 * When true, readers use the list_tmp copy made by backupJpgList instead of the live list
	 * file, which insertJpgList rewrites.
	 */
	private boolean hasBackupList = false; // 是否预备好解析Alarm列表
	/**
	 * The day being shown; its year, month and day form the yyyyMMdd folder name used for index
	 * and snapshot files.
	 */
	public Calendar calendar = Calendar.getInstance();
	private DownloadJpgThread downloadThread = null;
	private JpgAdapterThread adapterThread = null;
	private int selectedPosition = 0; // 下载起始的列表位置
	private boolean isRefreshing = false; // 下拉刷新中
	private boolean monthDataReady = false; // 是否刷新月份对应的日期
	private boolean isRefreshTmp = false;
	private boolean isSearching = false;
	private ImageView allSelectIcon;
	private ListView alarmListView;
	private RelativeLayout lineLayout;
	private int idType;
	private int year;
	private int month;
	private int day;
	private int selYear;
	private int selMonth;
	private int selDay;
	/**
	 * Last integer received in a 57366 reply; forwarded to the calendar popup and to
	 * LiveViewActivity as "monthDate".
	 */
	private int monthDate = 0;

	private PullToRefreshView pullToRefreshView;// 刷新控件

	private boolean hasAlarmBar = false;
	private String alarmTimeStr;
	/**
	 * Limits the automatic search to the first successful connect after each onResume.
	 */
	private boolean needSearchOnConnect = true; // 在连接上时否需要搜索数据
	/**
	 * Number of event slots parsed since the last search request; reset by sendSearchCmd and
	 * setSearchDate.
	 */
	int alarmCount = 0;
	private com.bravetec.camv.ui.news.adapter.AlarmInfoAdapter listAdapter;
	// 设备uid 密码 昵称
	private String devUid = null;
	private String devPwd = null;
	private String devNickname = null;
	// 显示新建时的 日期
	private String todayStr = TimeUtils.getCurrentDate();
	private String textDate;
	private List<String> tempNameList = new ArrayList<String>();
	// 全部选择标志
	private boolean allSelected = false;
	private RelativeLayout bottomMenuLayout = null;
	private RelativeLayout allSelLayout = null;
	private RelativeLayout delLayout = null;
	private RelativeLayout dateLayout = null;
	private com.bravetec.camv.ui.news.popwin.CalendarPopup datePopWin;
	private boolean isSelectMode = false;
	/**
	 * Raw items from the device search; after showOnlineFile runs it is rebuilt so index i matches
	 * alarmJpgList index size-1-i.
	 */
	private List<AlarmItem> alarmDataList = new ArrayList<AlarmItem>();
	/**
	 * The items the adapter shows; each carries the path of its snapshot under the day folder.
	 */
	private List<AlarmItem> alarmJpgList = new ArrayList<AlarmItem>();
	/**
	 * Filled by confirmDelete with the items that are kept, not the ones removed.
	 */
	private List<AlarmItem> removedList = new ArrayList<AlarmItem>();
	/**
	 * Adapter positions kept as decimal strings, so contains and remove compare by text.
	 */
	private ArrayList<String> selectedIndexes = new ArrayList<String>();
	private long startTime;
	private long endTime;
	/**
	 * Replaced in initAdapter by the adapter's row count; rows bound at or beyond it trigger a
	 * delayed download.
	 */
	private int pageItemNum = 3;
	final int FLAG_ON = 1;
	final int FLAG_OFF = 0;
	/**
	 * Ends the pull-to-refresh animation, passing true to finishRefresh for what 1 and false for
	 * what 0.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshView.finishRefresh(false);
				break;

			case 1:
				refreshView.finishRefresh(true);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Both header controls toggle selection mode the same way.
		switch (v.getId()) {
		case R.id.rlBtnRight:
			isSelectMode = !isSelectMode;
			setSelectMode(isSelectMode);
			break;
		case R.id.right_tvText:
			isSelectMode = !isSelectMode;
			setSelectMode(isSelectMode);
			break;
		case R.id.rlDate:
			// The date text is parsed into selYear, selMonth and selDay before showDatePicker uses
			// them, and the month query lets the popup mark days once the 57366 reply arrives.
			textDate = (dateTextView.getText().toString());
			parseDate(textDate);
			searchMonthEvent(selYear, selMonth);
			showDatePicker();
			break;
		case R.id.rlAllsel:
			// Ignored on an empty list, so the all-selected icon never turns on with nothing to
			// select.
			if (alarmJpgList.size() == 0)
				return;
			if (allSelected == true) {
				allSelected = false;
				allSelectIcon.setImageResource(R.drawable.news_selected_n);
			} else {
				allSelected = true;
				allSelectIcon.setImageResource(R.drawable.news_selected_h);
			}
			selectAll(allSelected);
			break;
		case R.id.rlDel:
			// Deletion needs at least one selected row; otherwise a short toast is shown.
			if (selectedIndexes.size() == 0) {
				Toast.makeText(this, R.string.select_file_str,
						Toast.LENGTH_SHORT).show();
				return;
			}
			confirmDelete();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_device_activity_lpcam);

		// 取相关数据
		Bundle bundle = getIntent().getExtras();
		devUid = bundle.getString("dev_uid");
		devPwd = bundle.getString("dev_pwd");
		devNickname = bundle.getString("dev_nickname");
		productType = bundle.getString("productType");
		idType = bundle.getInt("idType");
		hasAlarmBar = bundle.getBoolean("alarmBar");
		System.out.println("tftftftf NewsActivity mAlarmStatusBar:"
				+ hasAlarmBar);
		// For a "Repeater" product every command goes to repeaterUid, with repeaterChId written
		// into byte 0 of the request buffers.
		if (productType.equals("Repeater")) {
			repeaterUid = bundle.getString("repeater_uid");
			repeaterNodeId = bundle.getString("repeater_node_id");
			repeaterChId = bundle.getInt("ch_id");
		}

		if (hasAlarmBar) {
			alarmTimeStr = bundle.getString("alarmTime");
			System.out.println("NewsActivity mAlarmStatusBar alarmTimeStr: "
					+ alarmTimeStr);
		}
		// A camera in NewMultiViewActivity.cameraList whose uid matches, ignoring case, replaces
		// the password passed in the extras.
		for (CameraInfo c : NewMultiViewActivity.cameraList) {
			if (devUid.equalsIgnoreCase(c.uid)) {
				devPwd = c.password;
				break;
			}
		}
		// 初始化相机
		camManager = IpCamManager.getInstance();
		// The callback is registered before connect so the connect and command replies reach this
		// screen.
		camManager.setIpCamInterFace(camInterface);
		if (productType.equals("Repeater")) {
			camManager.initP2PApi(repeaterUid, devPwd);
			camManager.connect(repeaterUid, devPwd);
		} else {
			camManager.initP2PApi(devUid, devPwd);
			camManager.connect(devUid, devPwd);
		}
		// Makes the list_tmp copy of today's index before the first read; hasBackupList then picks
		// which file setStatusBarBackground reads.
		hasBackupList = backupJpgList(String.format("%4d%02d%02d",
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH)));
		// initDate must run before initViews, which shows dateStr, and initViews before
		// initAdapter, which needs alarmListView.
		initDate();// 先初始化显示在标题上的文本数据
		initViews();
		initAdapter();
		// 初始化adapter
		alarmJpgList.clear();
		// Clears anything left by an earlier instance, since listCount and loadJpgMode are static;
		// setStatusBarBackground then posts a load of the local index.
		listCount = 0;
		loadJpgMode = TYPE_ONLINE;
		setStatusBarBackground();
		// 设置选择日期后,开始搜索的时间
		if (hasAlarmBar) {
			startTime = TimeUtils.parseDateTime(dateStr + " " + dayStartTime);
			endTime = TimeUtils.parseDateTime(dateStr + " " + dayEndTime);
		} else {
			String dateStr_tmp = String.format("%4d-%02d-%02d",
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH));
			startTime = TimeUtils.parseDateTime(dateStr_tmp + " " + dayStartTime);
			endTime = TimeUtils.parseDateTime(dateStr_tmp + " " + dayEndTime);
		}
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key drops the P2P session before the default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (productType.equals("Repeater")) {
				camManager.disConnect(repeaterUid);
			} else {
				camManager.disConnect(devUid);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Inner interface **/
	private IpCamInterFace camInterface = new IpCamInterFace() {
		@Override
		public void onVideo(P2p_Action_Response resp) {
			System.out.println("tf ret_Video : " + resp.ret_Video);
		}

		@Override
		public void onCmdOut(P2p_Action_Response resp) {
			System.out.println("tf ret_CmdOut : " + resp.ret_CmdOut);
		}

		@Override
		public void onCmdIn(P2p_Action_Response resp) {
			Ret_Cmd ret_cmd = resp.ret_CmdIn;
			// Event-list page from the day search sent by sendSearchCmd; replies are ignored
			// unless waitingCmdReply is set.
			if (ret_cmd.ioCtrlType[0] == 57364) {
				System.out.println("tftf onCmdIn: ");
				if (waitingCmdReply)
				{
					byte[] raw = resp.ret_CmdIn.data;
					// A page needs at least the 12-byte header, since bytes 9 and 10 are read from
					// it.
					if (raw == null || raw.length < 12)
						return;
					ByteBuffer buffer = ByteBuffer.wrap(raw);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					// Byte 9 is 1 on the final page; byte 10 is the number of slots on this page.
					byte order = buffer.get(9);
					int totalPage = buffer.get(10);
					if (totalPage > 0) {
						byte[] timeKey = null;
						int hdr_size = 12;
						int slot_size = ChannelSlot.size();
						// Each slot is read up to byte 20 (duration at +12, offset at +16), so at
						// least 20 bytes are checked even if the slot size is smaller.
						int slot_len = Math.max(slot_size, 20);
						for (int i = 0; i < totalPage; i++) {
							// Stops before a slot that would run past the data; with a slot size
							// of 20, slot 2 needs 12 + 40 + 20 = 72 bytes.
							if ((long) hdr_size + (long) slot_size * i + slot_len > raw.length)
								break;
							timeKey = new byte[8];
							System.arraycopy(resp.ret_CmdIn.data, hdr_size
									+ slot_size * i, timeKey, 0, 8);
							com.bravetec.camv.protocol.ProtocolConstants.DateTime dateTime = new com.bravetec.camv.protocol.ProtocolConstants.DateTime(
									timeKey);
							// Slot layout: 8-byte time at +0, event type at +8, play status at +9,
							// duration as an int at +12 and a stream offset at +16.
							byte eventType = raw[hdr_size + slot_size * i + 8];

							byte playStatus = raw[hdr_size + slot_size * i + 9];
							int duration = ByteUtils.bytesToIntAt(resp.ret_CmdIn.data, hdr_size + slot_size*i+12);
							int streamOffset = ByteUtils.bytesToIntAt(resp.ret_CmdIn.data, hdr_size + slot_size*i+16);
							
							System.out.println("xiaoming tftf time: "
									+ dateTime.year + "-" + dateTime.month
									+ "-" + dateTime.day + " " + dateTime.minute
									+ ":" + dateTime.second + ":"
									+ dateTime.weekday + ", timeLen: "
									+ duration + " iCount: " + alarmCount);
							AlarmItem item = new AlarmItem(eventType, dateTime, duration);
							// The first slot after a new search empties both lists, so pages from
							// a previous search are not mixed in.
							if (isSearching) {
								isSearching = false;
								if (alarmDataList != null) {
									System.out.println("tftf mPlayData != null");
									alarmDataList.clear();
								}
								if (alarmJpgList != null) {
									alarmJpgList.clear();
								}
							}
							alarmCount++;
							alarmDataList.add(item);
						}
					}
					// Only the final page with at least one event ends the wait, merges the
					// results with the index and starts downloading.
					if (order == 1 && alarmCount > 0) {
						waitingCmdReply = false;
						System.out.println("xiaoming tftf time: " + order
								+ ",mAlarmData: " + alarmDataList.size()
								+ ",iCount: " + alarmCount);
						loadJpgMode = TYPE_BACKUP;
						setStatusBarBackground();
						// With selectedPosition 3, DownloadJpgThread starts at alarmDataList index
						// size-1 and stops below size-4, covering the last four raw items.
						selectedPosition = 3;
						/** 开始线程下载jpg文件 **/
						if (downloadThread == null
								|| !downloadThread.isAlive()) {
							downloadThread = new DownloadJpgThread();
							downloadThread.start();
						}
					}
					System.out.println("mAlarmJpgData.size():"
							+ alarmJpgList.size() + ",mAlarmData.size():"
							+ alarmDataList.size());
					// A reply that leaves both lists empty hides the spinner and reports no
					// results.
					if (alarmDataList.size() == 0 && alarmJpgList.size() == 0) {
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(
								getApplication(),
								getText(com.bravetec.camv.R.string.txtNoResultFound),
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (ret_cmd.ioCtrlType[0] == 57366) {
				// Reply to searchMonthEvent; the first four bytes hold one integer.
				loadingLayout.setVisibility(View.GONE);
				if (resp.ret_CmdIn.data == null || resp.ret_CmdIn.data.length < 4)
					return;
				ByteBuffer buffer = ByteBuffer.wrap(resp.ret_CmdIn.data);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				int monthDate = ByteUtils.bytesToIntAt(resp.ret_CmdIn.data, 0);
				NewsActivity.this.monthDate = (monthDate);
				System.out.println("HY_GET_LISTDAY_RESP ret:" + monthDate);
				// The popup is updated only when it exists and its last onDateChanged reported
				// data for the month.
				if (datePopWin != null && monthDataReady) {
					datePopWin.updateCalendarDays(NewsActivity.this.monthDate);
				}
			} else if (ret_cmd.ioCtrlType[0] == 57372) {
				// A chunk reply needs a 20-byte header; a shorter one abandons the current file so
				// the thread can move on.
				if (ret_cmd.data == null || ret_cmd.data.length < 20) {
					isGettingJpg = false;
					return;
				}
				ByteBuffer buffer = ByteBuffer.wrap(ret_cmd.data);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				// Total file size at offset 0 and this chunk's length at offset 4; the image bytes
				// start at offset 20.
				int totalsize = ByteUtils.bytesToIntAt(resp.ret_CmdIn.data, 0);
				int chunksize = ByteUtils.bytesToIntAt(resp.ret_CmdIn.data, 4);
				byte order = buffer.get(10);
				// The chunk must fit within the bytes after the header; otherwise the current file
				// is abandoned.
				if (totalsize > 0 && chunksize > 0
						&& chunksize <= resp.ret_CmdIn.data.length - 20) {
					byte[] jpgData = new byte[chunksize];
					System.arraycopy(resp.ret_CmdIn.data, 20, jpgData, 0,
							chunksize);
					if (jpgOutputStream != null) {
						try {
							jpgOutputStream.write(jpgData, 0, chunksize);
							receivedBytes += chunksize;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The file is complete only when the byte count equals the announced size
						// exactly; for a total of 5000, chunks of 1024, 1024, 1024, 1024 and 904
						// reach it on the fifth.
						if (receivedBytes == totalsize) {
							try {
								jpgOutputStream.close();
								jpgOutputStream.flush();
								// Renaming .tmp to .jpg marks the snapshot as done, which
								// checkJpgList tests to skip it later.
								String name_tmp = currentJpgPath + ".tmp";
								String name_tmp2 = currentJpgPath + ".jpg";
								File newFile = new File(name_tmp);
								newFile.renameTo(new File(name_tmp2));
								String str_tmp = String.format("%4d%02d%02d",calendar.get(Calendar.YEAR),
										calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
								// Adds the downloaded item to the index, taken from alarmDataList
								// at downloadIndex, then refreshes the list_tmp copy that readers
								// use.
								insertJpgList(str_tmp, 0, downloadIndex);
								hasBackupList = backupJpgList(str_tmp);
								System.out.println("gh onCmdIn m_IsReflash1: "+ isRefreshing + ",m_IsReflash_tmp: "+ isRefreshTmp);
								updateListState();
								System.out.println("gh onCmdIn m_IsReflash2: "+ isRefreshing + ",m_IsReflash_tmp: "+ isRefreshTmp);
								// Clearing isGettingJpg last lets DownloadJpgThread send the next
								// request.
								receivedBytes = 0;
								jpgOutputStream = null;
								currentJpgPath = null;
								isGettingJpg = false;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// An out-of-range chunk length abandons the file without closing or renaming
					// the .tmp.
					isGettingJpg = false;
				}
			}
		}

		@Override
		public void onConnect(P2p_Action_Response resp) {
			// Status 2 starts the month query and the search for startTime's day, once per resume.
			if (resp.ret_Connect == 2 && needSearchOnConnect) {
				needSearchOnConnect = false;
				searchMonthEvent(year, month);
				NewsActivity.this.makeStatusBarTranslucent();
			}
		}

		@Override
		public void onCheckOnLine(P2p_Action_Response resp) {
		}

		@Override
		public void onLanSearch(ArrayList<LanSearchData> resp) {
		}

		@Override
		public void onActionFinish(String action, String actionStatus,
				Object obj) {

		}
	};

	@Override
	protected void onPause() {
		// 我在这边，让线程停止加载
		if (downloadThread != null) {
			// Both worker threads stop when the screen is paused; onResume reconnects and
			// onConnect searches again.
			downloadThread.cancel();
			downloadThread = null;
		}
		if (adapterThread != null) {
			adapterThread.cancel();
			adapterThread = null;
		}
		System.out.println("onPause mDevUID: " + devUid
				+ "mIsGetJpg " + isGettingJpg);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reconnecting re-registers camInterface, since IpCamManager is shared and another screen
		// may have replaced it.
		needSearchOnConnect = true;
		camManager = IpCamManager.getInstance();
		camManager.setIpCamInterFace(camInterface);
		if (productType.equals("Repeater")) {
			camManager.initP2PApi(repeaterUid, devPwd);
			camManager.connect(repeaterUid, devPwd);
		} else {
			camManager.initP2PApi(devUid, devPwd);
			camManager.connect(devUid, devPwd);
		}
	}

	@Override
	protected void onStop() {
		System.out.println("onPause onStop ListIndex: " + downloadIndex
				+ " mAlarmData.size(): " + alarmDataList.size());
		super.onStop();
	}

	/**
	 * The deletion runs in onNegative; onPositive does nothing.
	 */
	private void confirmDelete() {
		showConfirmDialog(R.string.txt_warning_delete, R.string.btnNo,
				R.string.btnYes, new TwoButtonCallback() {
					@Override
					public void onNegative() {
						// Each selected record gets its delete flag set in the index, then its
						// snapshot file is removed.
						for (int i = selectedIndexes.size() - 1; i >= 0; i--) {
							setItemPlayStatus(0,Integer.valueOf(selectedIndexes.get(i)));
							AlarmItem item = alarmJpgList.get(Integer.valueOf(selectedIndexes.get(i)));
							File file = new File(item.getFilePath());
							if (file.isFile() && file.exists())
								file.delete();
						}
						// The sort compares the strings as text, descending; later steps match by
						// file path, so this order does not affect which items are kept.
						Collections.sort(selectedIndexes,new Comparator<String>() {
							@Override
							public int compare(String lhs, String rhs) {
								int ret = lhs.compareTo(rhs);
								return ret < 0 ? 1 : -1;
							}
						});
						// Keeps every item whose path matches no selected item; for four items
						// with "1" and "3" selected, items 0 and 2 remain.
						removedList.clear();
						for (int i = 0; i < alarmJpgList.size(); i++) {
							AlarmItem item = alarmJpgList.get(i);
							boolean equals = true;
							for (int index = 0; index < selectedIndexes.size(); index++) {
								AlarmItem itemTmp = alarmJpgList.get(Integer.valueOf(selectedIndexes.get(index)));
								if (item.getFilePath().equals(itemTmp.getFilePath())) {
									equals = false;
									break;
								}
							}
							if (equals) {
								removedList.add(item);
							}
						}
						// When every item was selected no item is kept, so the equal sizes are
						// what make the list get cleared.
						if (removedList.size() > 0|| (selectedIndexes.size() == alarmJpgList.size()))
						{
							alarmJpgList.clear();
						}
						for (int i = 0; i < removedList.size(); i++) {							
							alarmJpgList.add(removedList.get(i));
						}
						selectedIndexes.clear();
						updateListState();
						updateEmptyState();
					}

					@Override
					public void onPositive() {
					}
				});
	}

	/**
	 * Cancels the adapter thread and any running download, then starts a new DownloadJpgThread
	 * that reads selectedPosition afresh.
	 */
	private void restartDownloadThread() {
		if (adapterThread != null) {
			adapterThread.cancel();
			adapterThread = null;
		}
		if (downloadThread != null) {
			downloadThread.cancel();
			downloadThread = null;
		}
		if (downloadThread == null || !downloadThread.isAlive()) {
			downloadThread = new DownloadJpgThread();
			downloadThread.start();
		}
	}

	/**
	 * An emptied list leaves selection mode so the bottom menu is hidden.
	 */
	private void updateEmptyState() {
		System.out.println("mAlarmJpgData.size(): " + alarmJpgList.size());
		if (alarmJpgList.size() == 0) {
			isSelectMode = false;
			setSelectMode(false);
		}
	}

	/**
	 * 初始化里面显示的数据
	 */
	private void initDate() {

		// With an alarm time, the first 10 characters, in yyyy-MM-dd form, choose the day; without
		// it the date falls back to today.
		if (hasAlarmBar) {
			System.out.println("alarmTimeStr:" + alarmTimeStr);
			Calendar time = Calendar.getInstance();
			if (alarmTimeStr != null) {
				// Assumes alarmTimeStr has at least 10 characters; if it is null the calendar
				// stays at the current time.
				dateStr = alarmTimeStr.substring(0, 10);
				System.out.println("alarmTimeStr mDateStr:" + dateStr);
				time.setTimeInMillis(TimeUtils.parseDateTime(dateStr + " " + dayStartTime));
			}
			year = time.get(Calendar.YEAR);
			month = time.get(Calendar.MONTH) + 1;
			day = time.get(Calendar.DAY_OF_MONTH);

		} else {
			Calendar time = Calendar.getInstance();
			year = time.get(Calendar.YEAR);
			month = time.get(Calendar.MONTH) + 1;
			System.out.println("initData mMonth:" + month);
			day = time.get(Calendar.DAY_OF_MONTH);
			// Built without zero padding, for example month 3 and day 7 give "-3-7"; parseDate
			// reads both forms because it uses parseInt.
			dateStr = year + "-" + month + "-" + day;
			System.out.println("dateStr:" + dateStr);
		}
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// The adapter gets alarmJpgList itself, so later changes reach it through setItems and
		// notifyDataSetChanged.
		listAdapter = new com.bravetec.camv.ui.news.adapter.AlarmInfoAdapter(this, alarmJpgList);
		listAdapter.setItemListener(new com.bravetec.camv.ui.news.adapter.AlarmInfoAdapter.OnItemActionListener() {

			@Override
			public void onItemBound(int position, int num) {
				// Rows bound at or past the first screen move the download window: with position 7
				// the thread fetches alarmJpgList rows 4 to 7.
				if (position >= pageItemNum) {
					System.out.println("onSlideItemClick num 1:" + num
							+ ",position: " + position + ",m_DownPosition: "
							+ selectedPosition + ",LoadJpgMode: " + loadJpgMode
							+ ",PageItemNum: " + pageItemNum);
					selectedPosition = (position);
					if (!isSelectMode) {
						if (adapterThread != null) {
							adapterThread.cancel();
							adapterThread = null;
						}
						if (downloadThread != null) {
							downloadThread.cancel();
							downloadThread = null;
						}
						// Each bind replaces the adapter thread, so downloads begin only about 2
						// seconds after the last qualifying bind.
						if (adapterThread == null || !adapterThread.isAlive()) {
							adapterThread = new JpgAdapterThread();
							adapterThread.reloadFlag = (true);
							adapterThread.start();
						}
					}
				}
			}

			@Override
			public void onImageClick(AlarmItem data, int position) {
				if (!isSelectMode) {
					// The pager reads paths from the static ViewPagerActivity.imagePaths, so it is
					// refilled with every item before launch.
					ViewPagerActivity.imagePaths.clear();
					for (int i = 0; i < alarmJpgList.size(); i++) {
						ViewPagerActivity.imagePaths.add(alarmJpgList.get(i).getFilePath());
					}
					Intent intent = new Intent(getApplication(),ViewPagerActivity.class);
					intent.putExtra("photoview_current_position", position);
					intent.putExtra("IMAGE_PATH", data.getFilePath());
					startActivity(intent);
				}
			}

			@Override
			public void onSelectClick(AlarmItem data, int position) {
				System.out.println(" setOnItemClickListener hasCanhandle:"+ isSelectMode);
				if (isSelectMode && data != null) {
					// Toggles the position, then turns the all-selected icon on only when every
					// row is selected and the list is not empty.
					if (selectedIndexes.contains("" + position)) {
						selectedIndexes.remove("" + position);
					} else {
						selectedIndexes.add("" + position);
					}
					if ((alarmJpgList.size() == selectedIndexes.size())&& (alarmJpgList.size() > 0)) {
						allSelected = true;
						allSelectIcon.setImageResource(R.drawable.news_selected_h);
					} else {
						allSelected = false;
						allSelectIcon.setImageResource(R.drawable.news_selected_n);
					}
					listAdapter.toggleSelection("" + position);
				}
			}

			@Override
			public void onPlayClick(AlarmItem data, int position) {
				if (!isSelectMode) {
					// Marks the item played in memory and, through setItemPlayStatus with type 1,
					// in the index file.
					data.setPlayStatus((byte)1);
					listAdapter.notifyDataSetChanged();
					Bundle bundle = new Bundle();
					if (productType.equals("Repeater")) {
						bundle.putString("repeater_uid", repeaterUid);
						bundle.putString("repeater_node_id", repeaterNodeId);
					}
					bundle.putString("dev_uid", devUid);
					bundle.putString("dev_pwd", devPwd);
					bundle.putString("dev_nickname", devNickname);
					bundle.putString("productType", productType);
					bundle.putBoolean("openAlarmPlay", true);
					bundle.putInt("idType", idType);
					bundle.putInt("monthDate", monthDate);
					bundle.putInt("eventType", data.getEventType());
					bundle.putString("alarmTime", data.getAlarmTime());
					bundle.putInt("timeLen", data.getDuration());
					System.out.println("onSlideItemClick getEventType:"+ data.getEventType());
					setItemPlayStatus(1,position);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(getApplication(), LiveViewActivity.class);
					// Opens playback with request code 1; LiveViewActivity is told through
					// "openAlarmPlay" to play this event.
					NewsActivity.this.startActivityForResult(intent, 1);
				}
			}
		});
		// Must run after the listener is set and before the list view shows the adapter, so
		// onItemBound compares against the real row count.
		pageItemNum = listAdapter.getRowCount();
		alarmListView.setAdapter(listAdapter);
	}

	private void initViews() {
		TextView textView = (TextView) findViewById(R.id.bar_text);
		textView.setText(R.string.gyh_Alarm_information);
		loadingLayout = (RelativeLayout)findViewById(R.id.layout_loading);
		// Both back controls disconnect before finishing, like the hardware back key.
		findViewById(R.id.rlBtnLeft).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v){
				if (productType.equals("Repeater")) {
					camManager.disConnect(repeaterUid);
				} else {
					camManager.disConnect(devUid);
				}
				finish();
			}});
		
		findViewById(R.id.bar_left_imgBtn).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v){
				if (productType.equals("Repeater")) {
					camManager.disConnect(repeaterUid);
				} else {
					camManager.disConnect(devUid);
				}
				finish();
			}});
		
		rightButtonLayout = (RelativeLayout)findViewById(R.id.rlBtnRight);
		rightButtonLayout.setOnClickListener(this);
		rightTextView = (TextView)findViewById(R.id.right_tvText);
		rightTextView.setText(R.string.select);
		rightTextView.setOnClickListener(this);
		deviceNameTextView = (TextView) findViewById(R.id.tvDevName);
		deviceNameTextView.setText(devNickname);
		dateTextView = (TextView) findViewById(R.id.textViewDate);
		dateTextView.setText(dateStr);
		lineLayout = (RelativeLayout) findViewById(R.id.llLine);
		dateLayout = (RelativeLayout) findViewById(R.id.rlDate);
		dateLayout.setOnClickListener(this);
		bottomMenuLayout = (RelativeLayout) findViewById(R.id.rlBottomMenu);
		allSelLayout = (RelativeLayout) findViewById(R.id.rlAllsel);
		allSelLayout.setOnClickListener(this);
		delLayout = (RelativeLayout) findViewById(R.id.rlDel);
		delLayout.setOnClickListener(this);
		allSelectIcon = (ImageView) findViewById(R.id.iv_allSelIconn);
		alarmListView = (ListView) findViewById(R.id.AlarmInfoList);

		refreshView = (HYRefreshView) findViewById(R.id.refreshableViewNewsList);
		refreshView.setRefreshEnabled(true);
		// Pull-to-refresh searches the same day again and ends the animation after 2 seconds,
		// whether or not replies have arrived.
		refreshView.setRefreshListener(new HYRefreshBaseView.RefreshListener() {
			@Override
			public void onRefresh() {
				isRefreshing = true;
				makeStatusBarTranslucent();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshHandler.sendEmptyMessage(1);
					}
				}, 2000);
			}
		});
	}

	/** get current date info and start show calendar popup **/
	private void showDatePicker() {
		System.out.println("newsDateStr  mTextDateStr:" + textDate + ",mYear"
				+ year + " ,mMonth:" + month + ",mDay: " + day + ",monthDate:"
				+ monthDate);

		// Screen width and height size the popup; selYear, selMonth, selDay and textDate must be
		// filled by parseDate first.
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenExtra = display.getHeight();
		datePopWin =(new CalendarPopup.Builder(this,new CalendarPopup.DateSelectListener() {

					@Override
					public void onDateConfirmed(String date) {
						System.out.println("tftf 搜索 onDateCompleted: ");
						// With no date picked, the day shown at start is searched again.
						if (date == null) {
							date = dateStr;
						}
						startTime = TimeUtils.parseDateTime(date + " " + dayStartTime);
						endTime = TimeUtils.parseDateTime(date + " " + dayEndTime);
						dateTextView.setText(date);
						// Lets the next updateMotionList start a new list file for the chosen day.
						needResetList = true;
						NewsActivity.this.makeStatusBarTranslucent();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshHandler.sendEmptyMessage(1);
							}
						}, 2000);
					}

					@Override
					public void onDateChanged(String date, boolean have, int flag) {
						// The popup reports whether it has day data, which decides whether a later
						// 57366 reply updates it.
						monthDataReady = have;
						SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM");
						try {
							Date date_tmp = simpleFormat.parse(date);
							Calendar tmp = Calendar.getInstance();
							tmp.setTime(date_tmp);
							int year = tmp.get(Calendar.YEAR);
							int month;
							// Flag 1 asks for the previous month and any other flag for the next:
							// for "yyyy-05", Calendar.MONTH is 4, giving 4 or 6, and
							// searchMonthEvent wraps 0 and 13.
							if (flag == 1) {
								month = tmp.get(Calendar.MONTH);
							} else {
								month = tmp.get(Calendar.MONTH) + 2;
							}
							searchMonthEvent(year, month);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				})
				.setStartYear(selYear)
				.setSpan(selMonth)
				.setStep(selDay)
				.setDateText(textDate)
				.setMonthDate(monthDate)
				.setScreenWidth(screenWidth)
				.setExtra(screenExtra).build());
		datePopWin.showWithAnimation(this);
	}

	/** 通知刷新适配器 **/
	private void updateListState() {
		// Pushes the current list and selection to the adapter and keeps the all-selected icon in
		// line with them.
		listAdapter.setItems(alarmJpgList);
		listAdapter.setSelectedKeys(selectedIndexes);
		if (alarmJpgList.size() == selectedIndexes.size()&& alarmJpgList.size() > 0) {
			allSelected = true;
			allSelectIcon.setImageResource(R.drawable.news_selected_h);
		} else {
			allSelected = false;
			allSelectIcon.setImageResource(R.drawable.news_selected_n);
		}
	}

	/** 开始搜索选择的日期的alarm数据 **/
	public void  makeStatusBarTranslucent() {
		// Clears the list for startTime's day, reloads it from the index, then sends the day
		// search; replies refill it through onCmdIn.
		System.out.println("+++++++++++++++SearchDayThread:");
		setSearchDate(startTime);
		sendSearchCmd(startTime, endTime, searchType, FLAG_OFF);
		System.out.println("--------------------SearchDayThread:");
	}

	public void setStatusBarBackground() {
		// Runs on the UI thread because it changes alarmJpgList and the adapter; DownloadJpgThread
		// and the chunk handler may trigger it off the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<String> fileTmpList = new ArrayList<String>();
				String str_tmp = String.format("%4d%02d%02d",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
				String dcimPath = com.bravetec.camv.utils.AppConstants.DCIM_PATH
						+ "/Sample/Alarm/" + devUid + "/" + str_tmp;
				System.out.println("tf searchLocalFile dcimPath:" + dcimPath + ",mIsBackup: " + hasBackupList);
				String tmp = null;
				// Reads the list_tmp copy when one was made, so the live list file can be
				// rewritten by insertJpgList meanwhile.
				if (hasBackupList) {
					tmp = getAlarmDir("list_tmp", str_tmp);
				} else {
					tmp = getAlarmDir("list", str_tmp);
				}
				System.out.println("tf searchLocalFile:" + tmp);
				int maxNum = alarmDataList.size();
				try {
					int offset_tmp = maxNum - 1;
					int count = 0;
					// The line count lets showOnlineFile tell a timestamp absent from the index
					// from one that is present but deleted; a missing file ends the method in the
					// catch.
					BufferedReader br = new BufferedReader(new FileReader(tmp));
					while ((br.readLine()) != null)
						count++;
					br.close();
					// TYPE_BACKUP merges the fresh search results, starting from the last raw
					// item; TYPE_ONLINE shows only the index entries not flagged deleted.
					if (loadJpgMode == TYPE_BACKUP) {
						System.out.println("ShowSearchList type: "
								+ loadJpgMode + ",count: " + offset_tmp
								+ ",totallines: " + count + ",listfile: " + tmp
								+ ",dcimPath: " + dcimPath);
						showOnlineFile(offset_tmp, tmp, count, dcimPath);
					} else if (loadJpgMode == TYPE_ONLINE) {
						showLocalFile(tmp, dcimPath);
						System.out.println("ShowSearchList type: " + loadJpgMode);
					} else {
						System.out.println("ShowSearchList unknow type: "+ loadJpgMode);
					}
					updateListState();
				} catch (Exception e) {
					System.out.println("tf currentLine error:");
					e.printStackTrace();
				}
			}
		});
	}

	private void selectAll(boolean hasRadioAll) {

		// Rebuilds the selection as every position 0 to size-1 or as empty, then refreshes the
		// adapter.
		System.out.println("xiaoming notifyData hasRadioAll = " + hasRadioAll);
		if (hasRadioAll) {
			selectedIndexes.clear();
			for (int i = 0; i < alarmJpgList.size(); i++) {
				selectedIndexes.add("" + i);
			}
		} else {
			selectedIndexes.clear();
		}
		updateListState();
	}

	private void setSelectMode(boolean flag) {
		System.out.println("setShowOrHiddenRadio xiaoming" + flag);
		// Entering selection stops the download thread; leaving clears the selection, since
		// FLAG_OFF == 1 is false.
		if (flag) {
			listAdapter.setSelectionMode(flag);
			rightTextView.setText(R.string.gyh_DN_cancel);
			bottomMenuLayout.setVisibility(View.VISIBLE);
			if (downloadThread != null) {
				downloadThread.cancel();
				downloadThread = null;
			}
		} else {
			listAdapter.setSelectionMode(flag);
			rightTextView.setText("选择");
			bottomMenuLayout.setVisibility(View.GONE);
			selectAll(FLAG_OFF == 1);
		}
	}

	/**
	 * Copies the day's list file to list_tmp line by line, or creates both empty when list is
	 * missing; returns true on success and false after an I/O error.
	 */
	public boolean backupJpgList(String str_tmp) {
		try {
			String tmp = null;
			String ftmp = null;
			boolean found = false;
			tmp = getAlarmDir("list", str_tmp);
			ftmp = getAlarmDir("list_tmp", str_tmp);
			if (tmp == null || ftmp == null)
				return false;
			File file = new File(tmp);
			File ffile = new File(ftmp);
			// The old copy is deleted first because the writer appends, which would otherwise
			// double its lines.
			if (ffile.isFile() && ffile.exists())
				ffile.delete();
			if (file.isFile() && file.exists()) {
				FileWriter indexfile = new FileWriter(ftmp, true);
				BufferedReader br1 = null;
				try {
					br1 = new BufferedReader(
							new FileReader(tmp));
					String currentLine = null;
					while ((currentLine = br1.readLine()) != null) {
						indexfile.write(currentLine + "\n");
					}
				} finally {
					indexfile.close();
					if (br1 != null)
						br1.close();
				}
				found = true;
			} else {
				// Creating both files empty lets later readers open them instead of failing on a
				// missing file.
				FileWriter indexfile = new FileWriter(tmp, true);
				indexfile.close();
				indexfile = new FileWriter(ftmp, true);
				indexfile.close();
				found = true;
			}
			return found;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("tf BackupJpgList error:");
		}
		return false;
	}

	/**
	 * Needs three dash-separated numbers such as "Y-3-7"; fewer parts or non-numeric parts throw.
	 */
	public void parseDate(String date) {
		String[] dateStrs = date.split("-");
		if (dateStrs != null && dateStrs.length > 0) {
			selYear = Integer.parseInt(dateStrs[0]);
			selMonth = Integer.parseInt(dateStrs[1]);
			selDay = Integer.parseInt(dateStrs[2]);
		}
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" by fixed character positions into a DateTime through a
	 * Calendar.
	 */
	public com.bravetec.camv.protocol.ProtocolConstants.DateTime stringToTime(String jpgdata) {
		byte[] data = new byte[8];
		com.bravetec.camv.protocol.ProtocolConstants.DateTime dateTime = new com.bravetec.camv.protocol.ProtocolConstants.DateTime(data);
		int iyear = Integer.parseInt(jpgdata.substring(0, 4));
		short imonth = Short.parseShort(jpgdata.substring(5, 7));
		short iday = Short.parseShort(jpgdata.substring(8, 10));
		short ihour = Short.parseShort(jpgdata.substring(11, 13));
		short iminute = Short.parseShort(jpgdata.substring(14, 16));
		short isecond = Short.parseShort(jpgdata.substring(17, 19));
		System.out.println("CalendarToByteBuffer 0:" + jpgdata);
		System.out.println("CalendarToByteBuffer year:" + iyear);
		System.out.println("CalendarToByteBuffer month:" + imonth);
		System.out.println("CalendarToByteBuffer day:" + iday);
		System.out.println("CalendarToByteBuffer hour:" + ihour);
		System.out.println("CalendarToByteBuffer minute:" + iminute);
		System.out.println("CalendarToByteBuffer second:" + isecond);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, iyear);
		calendar.set(Calendar.MONTH, imonth - 1);
		calendar.set(Calendar.DAY_OF_MONTH, iday);
		calendar.set(Calendar.HOUR_OF_DAY, ihour);
		calendar.set(Calendar.MINUTE, iminute);
		calendar.set(Calendar.SECOND, isecond);
		// Fields are filled in this mapping: hour gets DAY_OF_WEEK + 1, minute the hour of day,
		// second the minute, weekday the second, as the slot logging in onCmdIn reads them.
		dateTime.year = ((short) calendar.get(Calendar.YEAR));
		dateTime.month = ((byte) (calendar.get(Calendar.MONTH) + 1));
		dateTime.hour = ((byte) (calendar.get(Calendar.DAY_OF_WEEK) + 1));
		dateTime.day = ((byte) calendar.get(Calendar.DAY_OF_MONTH));
		dateTime.minute = ((byte) calendar.get(Calendar.HOUR_OF_DAY));
		dateTime.second = ((byte) calendar.get(Calendar.MINUTE));
		dateTime.weekday = ((byte) calendar.get(Calendar.SECOND));

		System.out.println("CalendarToByteBuffer 2:" + dateTime.year + "-"
				+ dateTime.month + "-" + dateTime.day + ": " + dateTime.minute
				+ ": " + dateTime.second + ": " + dateTime.weekday);
		System.out.println("CalendarToByteBuffer 3:"
				+ calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ (calendar.get(Calendar.DAY_OF_WEEK) + 1) + ": "
				+ calendar.get(Calendar.HOUR_OF_DAY) + ": "
				+ calendar.get(Calendar.MINUTE) + ": "
				+ calendar.get(Calendar.SECOND));
		return dateTime;
	}

	/**
	 * Adds an item for each index line whose delete flag is 0, with its snapshot path
	 * dcimPath/<timestamp>.jpg.
	 */
	public void showLocalFile(String tmp, String dcimPath) {
		try {
			BufferedReader br1 = new BufferedReader(new FileReader(tmp));
			String currentLine = null;
			while ((currentLine = br1.readLine()) != null) {
				// Fixed offsets of a 32-byte record: the timestamp fills 0 to 18; 20, 22 to 24, 26
				// and 28 are the low digits of the event, duration, play and delete fields, so
				// "0042" reads back as 42.
				String date = currentLine.substring(0, 19);
				short envent = Short.parseShort(currentLine.substring(20, 21));
				int dur = Integer.parseInt(currentLine.substring(22, 25));
				short playstus = Short.parseShort(currentLine.substring(26, 27));
				short delet = Short.parseShort(currentLine.substring(28, 29));
				// Deleted records are skipped, so they stay hidden after reload.
				if (delet == 0) {
					String filePath = "";
					filePath = dcimPath + "/" + date + ".jpg";
					stringToTime(date);
					AlarmItem item = new AlarmItem(filePath, (byte) envent, date,dur,
							(byte) playstus, (byte) delet, stringToTime(date));
					alarmJpgList.add(item);
					System.out.println("tf ShowLocalFile currentLine: "+ filePath + "envent: " + envent + "dur: "+ dur + "playstus: " + playstus+ "delet: " + delet);
				}
			}
			br1.close();
		} catch (Exception e) {
			System.out.println("tf ShowLocalFile error:");
			e.printStackTrace();
		}
	}

	/**
	 * Builds a 24-byte little-endian request: channel at 0 for a repeater, start time at 4, end
	 * time at 12 and event type at 20, with seconds sent as 0.
	 */
	public void sendSearchCmd(long startTime, long endTime, char searchType,int mAlarmFlag) {
		isSearching = true;
		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(startTime);
		endCalendar.setTimeInMillis(endTime);
		byte[] start = com.bravetec.camv.protocol.ProtocolConstants.DateTime.build(startCalendar.get(Calendar.YEAR),startCalendar.get(Calendar.MONTH) + 1,
				startCalendar.get(Calendar.DAY_OF_MONTH),startCalendar.get(Calendar.DAY_OF_WEEK),startCalendar.get(Calendar.HOUR_OF_DAY),
				startCalendar.get(Calendar.MINUTE),0);
		byte[] end = com.bravetec.camv.protocol.ProtocolConstants.DateTime.build(endCalendar.get(Calendar.YEAR),endCalendar.get(Calendar.MONTH) + 1,
				endCalendar.get(Calendar.DAY_OF_MONTH),endCalendar.get(Calendar.DAY_OF_WEEK),endCalendar.get(Calendar.HOUR_OF_DAY),
				endCalendar.get(Calendar.MINUTE),0);
		ByteBuffer byteBuffer = ByteBuffer.allocate(24);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// Only repeater requests carry the channel byte; other devices leave bytes 0 to 3 as zero.
		if(productType.equals("Repeater")){
			byteBuffer.position(0);
			byteBuffer.put((byte)repeaterChId);
		}
		byteBuffer.position(4);
		byteBuffer.put(start);
		byteBuffer.position(12);
		byteBuffer.put(end);
		// Follows the end time directly, at offset 20; charToBytes gives {6, 0} for the default
		// type 6.
		byteBuffer.put(charToBytes(searchType));
		byteBuffer.position(0);
		alarmCount = 0;
		CMD_Head cmdhead;
		if(productType.equals("Repeater")){
			System.out.println("tf InsertJpgList RepeaterUID : "+repeaterUid);
			cmdhead = new CMD_Head(repeaterUid, new Normal_CMD(57363, byteBuffer));
		}else{
			cmdhead = new CMD_Head(devUid, new Normal_CMD(57363, byteBuffer));
		}
		camManager.sendIOCmd(cmdhead);
		// Set after sending; onCmdIn drops event-list pages while it is false.
		waitingCmdReply = true;
	}

	/** pos索引对应的列表把开始时间，结束时间，事件，回放，是否删除信息 更新到fileName对应的文件 **/
	public void updateMotionList(String fileName, int pos) {
		// Writes the record of alarmDataList[pos] as a fixed-width line appended to fileName/list.
		AlarmItem item = alarmDataList.get(pos);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(item.getTimeMillis());
		item.refresh();
		String value = String.format(
				"%4d-%02d-%02d %02d:%02d:%02d%02d%04d%02d%02d\n",
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
				item.getEventType(), item.getDuration(), item.getPlayStatus(), item.getDeleteFlag());
		try {
			String tmp = fileName + "/list";
			// Only the first write after needResetList deletes the file; later ones append.
			if (needResetList) {
				File file = new File(tmp);
				if (file.isFile() && file.exists()) {
					file.delete();
				}
				needResetList = false;
			}
			System.out.println("tf UpdataMtionList fileName: " + fileName
					+ "，value: " + value);
			FileWriter indexfile = new FileWriter(tmp, true);
			indexfile.write(value);
			indexfile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches alarmDataList from the end for the item with the same timestamp as
	 * alarmJpgList[pos] and stores its index in selectedPosition; no match leaves it unchanged.
	 */
	public void findPosition(int pos) {
		String time_tmp = alarmJpgList.get(pos).getAlarmTime();
		String time_tmp2 = null;
		AlarmItem itemtmp;
		int offset_tmp = alarmDataList.size() - 1;
		System.out.println("tf ShowOnlineFile FindPosition position: " + pos);
		while (offset_tmp >= 0) {
			itemtmp = alarmDataList.get(offset_tmp);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(itemtmp.getTimeMillis());
			time_tmp2 = String.format("%4d-%02d-%02d %02d:%02d:%02d",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
			if (time_tmp2.equals(time_tmp)) {
				selectedPosition = offset_tmp;
				System.out.println("tf ShowOnlineFile FindPosition m_DownPosition: "
						+ selectedPosition
						+ ",position: "
						+ pos
						+ ",time_tmp: " + time_tmp2);
				break;
			}
			offset_tmp--;
		}
	}

	/**
	 * Moves calendar to the new day, so every later folder name follows it, then empties the list
	 * and stops any download.
	 */
	public void setSearchDate(long time) {
		long tmp = calendar.getTimeInMillis();
		calendar.setTimeInMillis(time);
		alarmJpgList.clear();
		listCount = 0;
		isGettingJpg = false;
		alarmCount = 0;
		// The list_tmp copy is rebuilt for the new day before setStatusBarBackground reads it.
		hasBackupList = backupJpgList(String.format("%4d%02d%02d",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
		if (downloadThread != null) {
			downloadThread.cancel();
			downloadThread = null;
		}
		// The value of TYPE_ONLINE, so the reload shows only the stored index; selectedPosition 3
		// is the starting window for the next download.
		loadJpgMode = 2;
		selectedPosition = 3;
		setStatusBarBackground();
	}

	/**
	 * Sends a 16-byte query for one month: channel at 0 for a repeater, a DateTime with day and
	 * time zero at 4 and 0xff at 12.
	 */
	public void searchMonthEvent(int year, int month) {
		System.out.println("searchMonthEvent 1111 int year,int month :" + year + ",month:"+ month);
		// Callers may pass 0 or 13 from popup navigation: month 0 becomes December of the year
		// before, month 13 January of the year after.
		if (month == 0) {
			month = 12;
			year -= 1;
		} else if (month == 13) {
			month = 1;
			year += 1;
		}
		System.out.println("searchMonthEvent 2222222 int year,int month :"+ year + ",month:" + month);
		byte[] data = com.bravetec.camv.protocol.ProtocolConstants.DateTime.build(year, month, 0, 0, 0, 0,0);
		ByteBuffer byteBuffer = ByteBuffer.allocate(16);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		if(productType.equals("Repeater")){
			byteBuffer.position(0);
			byteBuffer.put((byte)repeaterChId);
		}
		byteBuffer.position(4);
		byteBuffer.put(data);
		byteBuffer.position(12);
		byteBuffer.put((byte) (0xff));
		byteBuffer.position(0);
		CMD_Head cmdhead;
		if(productType.equals("Repeater")){
			cmdhead = new CMD_Head(repeaterUid,new Normal_CMD(57365, byteBuffer));
		}else{
			cmdhead = new CMD_Head(devUid, new Normal_CMD(57365, byteBuffer));
		}
		camManager.sendIOCmd(cmdhead);
	}

	/**
	 * Builds DCIM_PATH/Sample/Alarm/<devUid>/<day>/<value>, creating the folders when missing; a
	 * SecurityException is ignored.
	 */
	public String getAlarmDir(String value, String str_tmp) {
		String alarmDirPath = com.bravetec.camv.utils.AppConstants.DCIM_PATH + "/Sample/Alarm";
		String fileName = str_tmp;
		String file = value;
		File alarmDirFile = new File(alarmDirPath);
		File alarmFile = new File(alarmDirFile.getAbsolutePath() + "/"+ devUid + "/" + fileName);
		if (!alarmDirFile.exists()) {
			try {
				alarmDirFile.mkdirs();
			} catch (SecurityException se) {
			}
		}
		if (!alarmFile.exists()) {
			try {
				alarmFile.mkdirs();
			} catch (SecurityException se) {
			}
		}
		// Always returns a path, even when the folders could not be made.
		return alarmFile.getAbsoluteFile() + "/" + "/" + file;
	}

	/**
	 * 设置历史中拍照是否设置完成
	 * 
	 * @param type 0: 标记删除，1: 标记已播放
	 * @param pos
	 */
	public void setItemPlayStatus(int type, int pos) {
		// The record is looked up in the live list file of the day in calendar.
		String tmp = null;
		String str_tmp = String.format("%4d%02d%02d",
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
		tmp = getAlarmDir("list", str_tmp);
		if (tmp == null)
			return;
		String time_tmp = alarmJpgList.get(pos).timeText;
		boolean found = false;
		String currentLine = null;
		int offset_tmp = 0;
		RandomAccessFile raf = null;
		BufferedReader br1 = null;
		try {
			br1 = new BufferedReader(new FileReader(tmp));
			while ((currentLine = br1.readLine()) != null) {
				// A record matches when it starts with the item's timeText, so that text must be
				// the "yyyy-MM-dd HH:mm:ss" timestamp.
				if (currentLine.startsWith(time_tmp)) {
					found = true;
					break;
				}
				offset_tmp++;
			}
			br1.close();
			// With no matching record, the item is inserted through insertJpgList with descr 1,
			// which writes its delete flag as 1, whatever type was passed.
			if (!found) {
				System.out.println("tf InsertJpgList time : " + time_tmp
						+ ",position: " + pos);
				insertJpgList(str_tmp, 1, pos);
				return;
			}
			// The record is rewritten in place at line index × 32; the third line starts at byte
			// 64.
			raf = new RandomAccessFile(tmp, "rw");
			// 每行记录固定32字节
			long offset = offset_tmp * 32;
			raf.seek(offset);
			byte[] readdata = new byte[32];
			raf.read(readdata);
			String rdata = new String(readdata);
			StringBuffer writedata = new StringBuffer();
			writedata.append(rdata);
			// Type 0 changes character 28, the delete flag's low digit, to "1"; type 1 changes
			// character 26, the play flag's low digit; other types write nothing.
			switch (type) {
			case 0:
				writedata.replace(28, 29, "1");
				break;
			case 1:
				writedata.replace(26, 27, "1");
				break;
			default:
				raf.close();
				return;
			}
			byte[] wdata = writedata.toString().getBytes();
			raf.seek(offset);
			raf.write(wdata);
			raf.close();
			System.out.println("tf SetItemPlayStatus read : " + rdata + ",index:" + offset_tmp);
			System.out.println("tf SetItemPlayStatus write: "+ writedata.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br1 != null)
					br1.close();
				if (raf != null)
					raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @param str_tmp
	 *            传入的是string的日期
	 * @param descr
	 *            传入的是0或1
	 * @param pos
	 *            传入的是数据的位置参数,也就是第几条数据
	 * @return 是否写入成功
	 */
	public boolean insertJpgList(String str_tmp, int descr, int pos) {
		// Writes a merged copy of the index to "list.tmp" with the new record placed by time, then
		// renames it over "list".
		try {
			AlarmItem item;
			long time;
			String currentLine;
			// Descr 0 takes the item from alarmDataList with its own flags; any other value takes
			// it from alarmJpgList and writes the delete flag as 1.
			if (descr == 0) {
				item = alarmDataList.get(pos);
				time = item.getTimeMillis();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(item.getTimeMillis());
				currentLine = String.format("%4d-%02d-%02d %02d:%02d:%02d%02d%04d%02d%02d%02d\n",
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
						item.getEventType(), item.getDuration(),item.getPlayStatus(), item.getDeleteFlag(),0);
			} else {
				// Each record is 32 characters: 19 for the timestamp, then two-digit event,
				// four-digit duration, two-digit play, two-digit delete and two-digit zero fields,
				// plus a newline.
				item = alarmJpgList.get(pos);
				time = item.getTimeMillis();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(item.getTimeMillis());
				currentLine = String.format("%4d-%02d-%02d %02d:%02d:%02d%02d%04d%02d%02d%02d\n",calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),
						calendar.get(Calendar.SECOND), item.getEventType(),item.getDuration(), item.getPlayStatus(), 1,0);
			}
			String tmp = null;
			RandomAccessFile raf = null;
			FileWriter indexfile = null;
			String ftmp = null;
			tmp = getAlarmDir("list", str_tmp);
			raf = new RandomAccessFile(tmp, "rw");
			ftmp = getAlarmDir("list.tmp", str_tmp);
			File ffile = new File(ftmp);
			if (ffile.isFile() && ffile.exists())
				ffile.delete();
			indexfile = new FileWriter(ftmp, true);
			long length = raf.length();
			long offset = 0;
			int index = 0;
			long time_tmp = 0;
			System.out.println("tf InsertJpgList raf.length(0): "
					+ length + "offset: " + offset + "index: " + pos
					+ ",value: " + currentLine + ",time: " + time);
			// Walks the existing records in 32-byte steps and reads each timestamp and the one
			// after it. It stops once offset reaches the file length, except on the first pass at
			// offset 0. A time newer than the current record sends the new line to the top (index
			// 0). A time strictly between two neighbours puts it after the records passed so far.
			while (!(length <= offset && offset != 0)) {
				time_tmp = readTimeAt(raf, offset, 1);
				long time_t2 = 0;
				if (offset < length) {
					time_t2 = readTimeAt(raf, offset + 32L, 0);
				} else {
					time_t2 = time_tmp;
				}
				index++;
				System.out.println("tf InsertJpgList raf.length(1): "+ raf.length() + "value: " + currentLine+ "prev_time: " + time_tmp + "time: "+ time + "last_time: " + time_t2);
				// Records run newest first: with one record T1 (32 bytes) and a new time T older
				// than T1, the next time reads as 0 past the end, so T < T1 and T > 0 stop the
				// search with index 1.
				if (time > time_tmp || ((time_tmp == time_t2) && time < time_t2)) {
					// seek to header of file
					index = 0;
					break;
				} else if (time < time_tmp && time > time_t2) {
					// good, we find it
					break;
				} else {
					offset += 32L;
				}
			}
			raf.close();
			BufferedReader br1 = new BufferedReader(new FileReader(tmp));
			String currentLine2 = null;
			int index_tmp = 0;
			System.out.println("tf InsertJpgList raf.length(1): "
					+ length + "offset: " + offset + "index_tmp: "
					+ index);
			// The new line goes before the line numbered index; in the one-record example no line
			// has index 1, so nothing is written here.
			while ((currentLine2 = br1.readLine()) != null) {
				if (index_tmp == index) {
					indexfile.write(currentLine);
				}
				indexfile.write(currentLine2 + "\n");
				index_tmp++;
			}
			br1.close();
			// Appends when the search stopped on the last record or the file was empty; in the
			// one-record example 32 == 0 + 32, so T follows T1.
			if (length == offset + 32L || length == 0) {
				indexfile.write(currentLine);
			}
			indexfile.close();
			File oldFile = new File(tmp);
			File newFile = new File(ftmp);
			// Readers that use list_tmp do not see this record until backupJpgList copies the list
			// again.
			newFile.renameTo(oldFile);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the timestamp of the record at offset from fixed positions 0, 5, 8, 11, 14 and 17 and
	 * returns its milliseconds; when the record cannot be read or parsed, for example past the
	 * end, it returns 0.
	 */
	public long readTimeAt(RandomAccessFile raf, long offset, int s) {
		long time = 0;
		if (raf == null)
			return time;
		try {
			byte[] year = new byte[4];
			raf.seek(offset);
			raf.read(year);
			int iyear = Integer.parseInt(new String(year));
			byte[] month = new byte[2];
			raf.seek(offset + 5);
			raf.read(month);
			short imonth = Short.parseShort(new String(month));
			byte[] day = new byte[2];
			raf.seek(offset + 8);
			raf.read(day);
			short iday = Short.parseShort(new String(day));
			byte[] hour = new byte[2];
			raf.seek(offset + 11);
			raf.read(hour);
			short ihour = Short.parseShort(new String(hour));
			byte[] minute = new byte[2];
			raf.seek(offset + 14);
			raf.read(minute);
			short iminute = Short.parseShort(new String(minute));
			byte[] second = new byte[2];
			raf.seek(offset + 17);
			raf.read(second);
			short isecond = Short.parseShort(new String(second));
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, iyear);
			calendar.set(Calendar.MONTH, imonth - 1);
			calendar.set(Calendar.DAY_OF_MONTH, iday);
			calendar.set(Calendar.HOUR_OF_DAY, ihour);
			calendar.set(Calendar.MINUTE, iminute);
			calendar.set(Calendar.SECOND, isecond);
			time = calendar.getTimeInMillis();
			String timetemp = String.format(
					"%4d-%02d-%02d %02d:%02d:%02d", iyear, imonth, iday, ihour,
					iminute, isecond);
			return time;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * True only when alarmDataList[position]'s timestamp is in the index and the snapshot file
	 * exists; DownloadJpgThread skips such items.
	 */
	public boolean checkJpgList(String date, int position) {
		String str_tmp = String.format("%4d%02d%02d",calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
		String tmp = null;
		if (hasBackupList) {
			tmp = getAlarmDir("list_tmp", str_tmp);
		} else {
			tmp = getAlarmDir("list", str_tmp);
		}
		try {
			BufferedReader br1 = new BufferedReader(new FileReader(tmp));
			String currentLine = null;
			AlarmItem itemtmp = alarmDataList.get(position);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(itemtmp.getTimeMillis());
			String time_tmp = String.format(
					"%4d-%02d-%02d %02d:%02d:%02d",
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND));
			while ((currentLine = br1.readLine()) != null) {
				String time_tmp2 = currentLine.substring(0, 19);
				// The file checked is named by the caller's date string, which DownloadJpgThread
				// formats from the same item.
				if (time_tmp.equals(time_tmp2)) {
					String jpgfile = getAlarmDir(date + ".jpg", str_tmp);
					File file2 = new File(jpgfile);
					br1.close();
					return (file2.isFile() && file2.exists());
				}
			}
			br1.close();
		} catch (Exception e) {
			System.out.println("tf CheckJpgList error:");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Walks alarmDataList from offset down to 0, matching each item's timestamp against the index
	 * by reopening the file for each item.
	 */
	public void showOnlineFile(int offset, String tmp, int totallines,String dcimPath) {
		try {
			AlarmItem item2;
			while (offset >= 0) {
				item2 = alarmDataList.get(offset);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(item2.getTimeMillis());
				String time_tmp2 = String.format("%4d-%02d-%02d %02d:%02d:%02d",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
				String currentLine = null;
				BufferedReader br1 = new BufferedReader(new FileReader(tmp));
				int count = 0;
				while ((currentLine = br1.readLine()) != null) {
					String date = currentLine.substring(0, 19);
					short envent = Short.parseShort(currentLine.substring(20,21));
					int dur = Integer.parseInt(currentLine.substring(22,25));
					short playstus = Short.parseShort(currentLine.substring(26,27));
					short delet = Short.parseShort(currentLine.substring(28,29));
					// A match flagged deleted does not stop the scan, so its line is not counted
					// and count stays below totallines, keeping it hidden.
					if (time_tmp2.equals(date)) {
						if (delet == 0) {
							String filePath = "";
							filePath = dcimPath + "/" + date + ".jpg";
							AlarmItem item = new AlarmItem(filePath, (byte) envent, date, dur,(byte) playstus, (byte) delet, item2.getDateTime());
							alarmJpgList.add(item);
							System.out.println("tf ShowOnlineFile currentLine1: "+ filePath + "envent: " + envent + "dur: "+ dur + "playstus: " + playstus + "delet: "+ delet + ",index: " + offset);
							break;
						}
					} else {
						count++;
					}
				}
				br1.close();
				// A timestamp missing from the index makes every line count, so the item is added
				// with play and delete flags 0.
				if (count == totallines) {
					String filePath = "";
					filePath = dcimPath + "/" + time_tmp2 + ".jpg";
					AlarmItem item = new AlarmItem(filePath, item2.getEventType(), time_tmp2,item2.getDuration(), (byte) 0, (byte) 0, item2.getDateTime());
					System.out.println("tf ShowOnlineFile currentLine2: " + filePath+ "envent: " + item2.getEventType() + "dur: "+ item2.getDuration());
					alarmJpgList.add(item);
				}
				offset--;
			}
			// Rebuilds alarmDataList from the shown items in reverse, so raw index i matches
			// alarmJpgList index size-1-i; event types are stored as 0 here.
			if (alarmDataList != null) {
				alarmDataList.clear();
				offset = alarmJpgList.size() - 1;
				System.out.println("tf ShowOnlineFile mAlarmJpgData size: "+ alarmJpgList.size());
				while (offset >= 0) {
					AlarmItem item = new AlarmItem((byte) 0, alarmJpgList.get(offset).getDateTime(),alarmJpgList.get(offset).getDuration());
					alarmDataList.add(item);
					offset--;
				}
				System.out.println("tf ShowOnlineFile mAlarmData size: "+ alarmDataList.size());
			}
		} catch (Exception e) {
			System.out.println("tf ShowOnlineFile currentLine error:");
			e.printStackTrace();
		}
	}

	/**
	 * Recursively appends files ending in suffix under rootPath to fileList and returns it, or
	 * returns null when rootPath does not exist.
	 */
	public List<File> listFilesBySuffix(List<File> fileList, String rootPath,String suffix) {
		File root = new File(rootPath);
		if (!root.exists()) {
			return null;
		}
		File[] listFiles = root.listFiles();
		if (listFiles == null || listFiles.length == 0) {
			return fileList;
		}
		for (File f : listFiles) {
			if (f.isFile() && f.getName().endsWith(suffix)) {
				fileList.add(f);
			} else if (f.isDirectory()) {
				listFilesBySuffix(fileList, f.getAbsolutePath(), suffix);
			}
		}
		return fileList;
	}

	/**
	 * Splits a char into little-endian bytes: 0x1234 gives {0x34, 0x12}.
	 */
	public static byte[] charToBytes(char ch) {
		byte b[] = new byte[2];
		b[0] = (byte) (ch & 0xFF);
		b[1] = (byte) ((ch & 0xFF00) >> 8);
		return b;
	}

	/**
	 * Fetches at most four snapshots per run, one request at a time, walking alarmDataList indexes
	 * downward from a window set by selectedPosition.
	 */
	class DownloadJpgThread extends Thread {
		private boolean running = true;
		private int offset = 0;

		private int timeoutCount = 0;
		private String dayDirName = null;

		public DownloadJpgThread() {
			setPriority(Thread.NORM_PRIORITY);
		}

		/**
		 * Interrupting also wakes the 100 ms sleep so the loop sees running false at once.
		 */
		public void cancel() {
			running = false;
			interrupt();
		}

		@Override
		public void run() {
			byte[] time;
			System.out.println("+++ Thread_DownloadJpg:  id:"
					+ Thread.currentThread().getId());
			// With 10 raw items and selectedPosition 3, offset starts at 9 and the loop ends once
			// it falls below 6, covering indexes 9, 8, 7 and 6.
			offset = alarmDataList.size() - selectedPosition - 1
					+ 3;
			System.out.println("Thread_DownloadJpg MtionFile mAlarmData.size(): "
					+ alarmDataList.size()
					+ ",m_DownPosition: "
					+ selectedPosition);
			while (running) {
				try {
					int tempSize;
					tempSize = offset;
					System.out.println("tf GetJpgList sleep,mIsGetJpg: "
							+ isGettingJpg + ",timeout: " + timeoutCount
							+ ",size: " + tempSize + ",offset: "
							+ (alarmDataList.size() - selectedPosition - 1));
					// Waits while a file is in progress; onCmdIn clears the flag when the file
					// completes.
					if (isGettingJpg) {
						Thread.sleep(100);
						// Every 50 waits of 100 ms, about 5 seconds, the current file is given up
						// and its stream closed so the next request can go out.
						if ((++timeoutCount % 50) == 0) {
							receivedBytes = 0;
							isGettingJpg = false;
							FileOutputStream staleStream = jpgOutputStream;
							jpgOutputStream = null;
							if (staleStream != null)
								staleStream.close();
						}
					} else if (tempSize >= 0
							&& offset >= alarmDataList.size()
									- selectedPosition - 1) {
						// An offset past the end of alarmDataList throws
						// IndexOutOfBoundsException, which the catch below turns into offset--.
						AlarmItem timeAlarm = alarmDataList.get(offset);
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(timeAlarm.getTimeMillis());
						time = com.bravetec.camv.protocol.ProtocolConstants.DateTime.build(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,
								calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.DAY_OF_WEEK),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
						if (tempSize == offset) {
							String baseDirPath = com.bravetec.camv.utils.AppConstants.DCIM_PATH+ "/Sample/Alarm";
							File baseDirFile = new File(baseDirPath);
							dayDirName = String.format("%4d%02d%02d",calendar.get(Calendar.YEAR),
									calendar.get(Calendar.MONTH) + 1,
									calendar.get(Calendar.DAY_OF_MONTH));
							File dirFile = new File(baseDirFile.getAbsolutePath() + "/" + devUid + "/" + dayDirName);
							if (!baseDirFile.exists()) {
								try {
									baseDirFile.mkdirs();
								} catch (SecurityException se) {
								}
							}
							if (!dirFile.exists()) {
								try {
									dirFile.mkdirs();
								} catch (SecurityException se) {
								}
							}
							jpgDirPath = dirFile.getAbsoluteFile() + "/";
						}
						String dateStr = String.format("%4d-%02d-%02d %02d:%02d:%02d",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,
										calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
						// Snapshots already listed and present on disk are skipped without a
						// request.
						boolean dwned_status = checkJpgList(dateStr,offset);
						currentJpgPath = jpgDirPath + "/" + dateStr;
						System.out.println("Thread_DownloadJpg MtionFile: "+ currentJpgPath + ",IsdDownJpg: "+ dwned_status + ",conut: " + offset);
						if (dwned_status) {
							offset--;
						} else {
							String filetmp = currentJpgPath + ".tmp";
							try {
								// The stream is opened before the request so chunk replies have
								// somewhere to go; the 16-byte request holds the channel at 0 for
								// a repeater and the time at 8.
								jpgOutputStream = new FileOutputStream(filetmp);
								ByteBuffer byteBuffer = ByteBuffer.allocate(16);
								byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
								if(productType.equals("Repeater")){
									byteBuffer.position(0);
									byteBuffer.put((byte)repeaterChId);
								}
								byteBuffer.position(8);
								byteBuffer.put(time);
								byteBuffer.position(0);
								CMD_Head cmdhead;
								if(productType.equals("Repeater")){
									cmdhead = new CMD_Head(repeaterUid, new Normal_CMD(57371, byteBuffer));
								}else{
									cmdhead = new CMD_Head(devUid, new Normal_CMD(57371, byteBuffer));
								}
								camManager.sendIOCmd(cmdhead);
								isGettingJpg = true;
								timeoutCount = 0;
								// Remembers which raw item this file belongs to, for insertJpgList
								// when the last chunk arrives.
								downloadIndex = offset;
							} catch (Exception e) {
								System.out.println("tf GetJpgList error: ");
								currentJpgPath = null;
								jpgOutputStream = null;
								e.printStackTrace();
							}
							offset--;
						}
					} else {
						// Reaching the end of the window also ends a pull-to-refresh marked in
						// progress.
						if (isRefreshing) {
							isRefreshing = false;
							System.out.println("gh onCmdIn m_IsReflash3: "+ isRefreshing + ",m_IsReflash_tmp: "+ isRefreshTmp);
						}
						break;
					}
				} catch (IndexOutOfBoundsException e) {
					// Skips an index no longer in the list, for example after setSearchDate or
					// showOnlineFile shrank it.
					offset--;
				} catch (Exception e) {
				}
			}
			System.out.println("--- Thread_DownloadJpg:  id:"
					+ Thread.currentThread().getId());
		}
	}

	/**
	 * Acts as a 2-second delay: after 20 ticks of 100 ms it calls restartDownloadThread, which
	 * cancels this thread through adapterThread, so the next sleep is interrupted and the loop
	 * ends.
	 */
	class JpgAdapterThread extends Thread {
		private boolean running = true;
		private boolean reloadFlag = true;

		public JpgAdapterThread() {
			setPriority(Thread.NORM_PRIORITY);
		}

		@Override
		public void run() {
			System.out.println("+++ Thread_JpgAdapter:  id:"
					+ Thread.currentThread().getId());
			int tick = 0;
			while (running) {
				try {
					reloadFlag = false;
					if (0 == 1) {
						tick = 0;
					} else {
						tick++;
						// 每2秒重新启动下载线程
						if ((tick % 20) == 0) {
							System.out.println("Thread_JpgAdapter sec 2s: ,m_DownPosition: "+ selectedPosition);
							// The new download thread uses selectedPosition as set by the latest
							// onItemBound.
							restartDownloadThread();
						}
					}
					Thread.sleep(100);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			System.out.println("--- Thread_JpgAdapter:  id:"
					+ Thread.currentThread().getId());
		}

		/**
		 * Setting running false alone could leave the thread in its sleep for up to 100 ms; the
		 * interrupt ends it at once.
		 */
		public void cancel() {
			running = false;
			interrupt();
		}
	}
}
