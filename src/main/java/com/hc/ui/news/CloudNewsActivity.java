package com.hc.ui.news;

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
import app.camera.CameraInfo;
import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.protocol.ByteUtils;
import com.bravetec.camv.protocol.ProtocolConstants.ChannelSlot;
import com.bravetec.camv.protocol.ProtocolConstants.DateTime;
import com.bravetec.camv.refreshview.HYRefreshBaseView;
import com.bravetec.camv.refreshview.HYRefreshView;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.activity.ViewPagerActivity;
import com.bravetec.camv.ui.news.adapter.AlarmInfoAdapter;
import com.bravetec.camv.ui.news.bean.AlarmItem;
import com.bravetec.camv.ui.news.popwin.CalendarPopup;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.widget.PullToRefreshView;

import java.io.BufferedReader;
import java.io.Closeable;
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

public class CloudNewsActivity extends 	BaseActivity_E implements View.OnClickListener {
	private final static int STATE_NONE = 0;
	private final static int STATE_ONE = 1;
	private final static int STATE_TWO = 2;
	private final static int STATE_THREE = 3;
	private static int LoadCount = 10;
	private static int LoadCountTmp = 0;
	private static int LoadJpgMode = STATE_TWO;
	private RelativeLayout loadingLayout;
	private PullToRefreshView pullToRefreshView;
	private ListView alarmListView;
	private AlarmInfoAdapter listAdapter;
	private List<String> selectedItems = new ArrayList<>();
	private boolean hasRadioAll = false;
	private RelativeLayout rightButtonLayout;
	private TextView rightTextView;
	private RelativeLayout titileLayout;
	private TextView devNameTextView;
	private TextView dateTextView;
	private RelativeLayout lineLayout;
	private RelativeLayout bottomMenuLayout = null;
	private RelativeLayout allSelLayout = null;
	private ImageView allSelectIcon;
	private RelativeLayout delLayout = null;
	private RelativeLayout dateLayout = null;
	private boolean hasList = false;
	private int monthDate = 0;
	final int VALUE_ONE = 1;
	final int VALUE_ZERO = 0;
	private String currentTimeStr = TimeUtils.getCurrentDate();
	private long startTime;
	private long endTime;
	private List<AlarmItem> alarmDataList = Collections.synchronizedList(new ArrayList<AlarmItem>());
	private List<AlarmItem> alarmJpgList = new ArrayList<>();
	private List<AlarmItem> deltmpList = new ArrayList<>();
	private ArrayList<String> seleteItemIndexList = new ArrayList<>();
	private boolean hasCanHandle = false;
	private String startTimeStr = "00:00:00";
	private String endTimeStr = "23:59:59";
	private char searchType = '\u0006';
	private String dateText;
	private int pickerYear;
	private int pickerMonth;
	private int pickerDay;
	private CalendarPopup popupWin;
	private IpCamManager camManager = null;
	private String devNickname;
	private int year;
	private int month;
	private int day;
	private String dateStr;
	private String devUid;
	private String devPwd;
	private boolean mSearchList = false;
	private int mListCount = 0;
	int mItemCount = 0;
	public String mCurrentJpgPath = null;
	public String mJpgDirPath = null;
	public int ListIndex = 0;
	public FileOutputStream mOutputStream = null;
	public int mGetOutputLen = 0;
	public int mNoJpgCount = 0;
	private boolean mIsGetJpg = false;
	private boolean mSaveList = true;
	private boolean mIsBackup = false;
	private int idType;
	public Calendar mCalendar = Calendar.getInstance();
	private DownloadThread downloadThread = null;
	private HeartbeatThread heartbeatThread = null;
	private int m_DownPosition = 0;
	private boolean m_IsReflash = false;
	private boolean m_IsReflash_tmp = false;
	private boolean new_search = false;
	private boolean alarmBar = false;
	private String alarmTime;
	private boolean mIsConnectDev = true;
	private String repeater_uid = "";
	private String m_Repeater_Node_ID = "";
	private String productType;
	private int repeater_ch_ID = -1;
	private int PageItemNum = 3;					//每页item数量

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_tvText:
		case R.id.rlBtnRight:
			hasCanHandle = !hasCanHandle;
			setShowOrHiddenRadio(hasCanHandle);

			break;
		case R.id.rlAllsel:
			if(alarmJpgList.size() == 0) {
				return;
			}
			if( hasRadioAll ) {
				hasRadioAll = false;
				allSelectIcon.setImageResource(R.drawable.news_selected_n);
			} else {
				hasRadioAll = true;
				allSelectIcon.setImageResource(R.drawable.news_selected_h);
			}
			toggleSelectAll(hasRadioAll);
			break;
		case R.id.rlDate:
			dateText = dateTextView.getText().toString();
			parsePickerDate(dateText);
			searchMonthEvent(pickerYear, pickerMonth);
			showDatePicker();
			break;
		case R.id.rlDel:

			if(seleteItemIndexList.size() == 0) {
				Toast.makeText(this,R.string.select_file_str, Toast.LENGTH_SHORT).show();
			}else {
				showConfirmDialog(R.string.txt_warning_delete, R.string.btnNo, R.string.btnYes, new BaseActivity_E.TwoButtonCallback() {
					@Override
					public void onNegative() {
						for(int i = seleteItemIndexList.size() - 1; i >= 0; i--) {
							int deleteIndex = Integer.valueOf(seleteItemIndexList.get(i)).intValue();
							setPlayStatus(0, deleteIndex);
							AlarmItem info = alarmJpgList.get(deleteIndex);
							File jpgFile = new File(info.getFilePath());
							if(jpgFile.isFile() && jpgFile.exists()) {
								jpgFile.delete();
							}
						}
						Collections.sort(seleteItemIndexList, new Comparator<String>() {
							@Override
							public int compare(String o1, String o2) {
								if(o1.compareTo(o2) < 0) {
									return 1;
								}
								return -1;
							}
						});
						
						deltmpList.clear();
						for(int i =0; i < alarmJpgList.size(); i++) {
							AlarmItem info = alarmJpgList.get(i);
							boolean hasInfo = true;
							for(int j=0;j < seleteItemIndexList.size();j++) {
								AlarmItem itemTmpinfo = alarmJpgList.get(Integer.valueOf(seleteItemIndexList.get(j)));
								if(info.getFilePath().equals(itemTmpinfo.getFilePath())) {
									hasInfo = false;
									break;
								}
							}
							if(hasInfo == true) {
								deltmpList.add(info);
							}
						}
						if((deltmpList.size() > 0) || (seleteItemIndexList.size() == alarmJpgList.size())){
							alarmJpgList.clear();
						}
						for(int i = 0; i < deltmpList.size(); i++){
							alarmJpgList.add(deltmpList.get(i));
						}
						seleteItemIndexList.clear();
						refreshSelectionState();

						exitEditModeIfEmpty();
					}

					@Override
					public void onPositive() {
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_device_activity_lpcam);
		Bundle bundle = getIntent().getExtras();
		devUid = bundle.getString("dev_uid");
		devPwd = bundle.getString("dev_pwd");
		devNickname = bundle.getString("dev_nickname");
		productType = bundle.getString("productType");
		idType = bundle.getInt("idType");
		alarmBar = bundle.getBoolean("alarmBar");
		System.out.println("tftftftf NewsActivity mAlarmStatusBar:" + alarmBar);
		if(productType.equals("Repeater")) {
			repeater_uid = bundle.getString("repeater_uid");
			m_Repeater_Node_ID = bundle.getString("repeater_node_id");
			repeater_ch_ID = bundle.getInt("ch_id");
		}
		if(alarmBar){
			alarmTime = bundle.getString("alarmTime");
			System.out.println("NewsActivity mAlarmStatusBar alarmTimeStr: " + alarmTime);
		}
		//查找Dev_pwd
		for(CameraInfo info: NewMultiViewActivity.cameraList){
			if(devUid.equalsIgnoreCase(info.uid)){
				devPwd = info.password;
				break;
			}
		}

		camManager = IpCamManager.getInstance();
		camManager.setIpCamInterFace(camInterface);
		if(productType.equals("Repeater")) {
			camManager.initP2PApi(repeater_uid, devPwd);
			camManager.connect(repeater_uid, devPwd);
		} else {
			camManager.initP2PApi(devUid, devPwd);
			camManager.connect(devUid, devPwd);
		}
		String MontDirPath = String.format("%4d%02d%02d", mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DAY_OF_MONTH));
		mIsBackup = BackupJpgList(MontDirPath);

		initDate();

		initViews();
		initAdapter();
		alarmJpgList.clear();
		LoadCount = 0;
		LoadJpgMode = STATE_TWO;
		setStatusBarBackground();
		if(alarmBar){
			startTime = TimeUtils.parseDateTime(dateStr + " " + startTimeStr);
			endTime = TimeUtils.parseDateTime(dateStr + " " + endTimeStr);
		} else{
			String startTimeStrTmp = String.format("%4d-%02d-%02d", mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DAY_OF_MONTH));
			startTime = TimeUtils.parseDateTime(startTimeStrTmp + " " + startTimeStr);
			endTime = TimeUtils.parseDateTime(startTimeStrTmp + " " + endTimeStr);
		}
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(productType.equals("Repeater")) {
				camManager.disConnect(repeater_uid);
			} else {
				camManager.disConnect(devUid);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		if(downloadThread != null) {
			downloadThread.cancel();
			downloadThread = null;
		}
		if(heartbeatThread != null) {
			heartbeatThread.cancel();
			heartbeatThread = null;
		}
		System.out.println("onPause mDevUID: " + devUid + "mIsGetJpg " + mIsGetJpg);

		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mIsConnectDev = true;
		camManager = IpCamManager.getInstance();
		camManager.setIpCamInterFace(camInterface);
		if(productType.equals("Repeater")) {
			camManager.initP2PApi(repeater_uid, devPwd);
			camManager.connect(repeater_uid, devPwd);
		} else {
			camManager.initP2PApi(devUid, devPwd);
			camManager.connect(devUid, devPwd);
		}
	}

	@Override
	protected void onStop() {
		System.out.println("onPause onStop ListIndex: " + ListIndex + " mAlarmData.size(): " + alarmDataList.size());
		super.onStop();
	}

	private void exitEditModeIfEmpty() {
		System.out.println("mAlarmJpgData.size(): "+ alarmJpgList.size());
		if(alarmJpgList.size() == 0)
		{
			hasCanHandle = false;
			setShowOrHiddenRadio(false);
		}
	}


	private void initDate() {
		if(alarmBar == false) {
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			System.out.println("initData mMonth:" + month);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			dateStr = year + "-" + month + "-" + day;

			System.out.println("dateStr:" + dateStr);
		} else {
			System.out.println("alarmTimeStr:" + alarmTime);
			Calendar calendar = Calendar.getInstance();
			if(alarmTime != null) {
				dateStr = alarmTime.substring(0, 10);
				System.out.println("alarmTimeStr mDateStr:" + dateStr);
				calendar.setTimeInMillis(TimeUtils.parseDateTime(dateStr + " " + startTimeStr));
			}
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
	}

	private void initAdapter() {
		listAdapter = new AlarmInfoAdapter(this, alarmJpgList);
		listAdapter	.setItemListener(new AlarmInfoAdapter.OnItemActionListener() {

			@Override
			public void onSelectClick(AlarmItem info,
					int position) {
				System.out.println(" setOnItemClickListener hasCanhandle:" + hasCanHandle);
				if(hasCanHandle) {
					if(info != null) {
						if(seleteItemIndexList.contains("" + position)) {
							seleteItemIndexList.remove("" + position);
						}else {
							seleteItemIndexList.add("" + position);
						}
						if((alarmJpgList.size() == seleteItemIndexList.size()) && (alarmJpgList.size() > 0)){
							hasRadioAll = true;
							allSelectIcon.setImageResource(R.drawable.news_selected_h);
						} else {
							hasRadioAll = false;
							allSelectIcon.setImageResource(R.drawable.news_selected_n);
						}

						listAdapter.toggleSelection("" + position);
					}
				}
			}

			@Override
			public void onImageClick(AlarmItem info, int position) {
				if(!hasCanHandle) {
					ViewPagerActivity.imagePaths.clear();
					for(int i = 0; i < alarmJpgList.size(); i++) {
						ViewPagerActivity.imagePaths.add(alarmJpgList.get(i).getFilePath());
					}
					Intent intent = new Intent(getApplication(), ViewPagerActivity.class);
					intent.putExtra("photoview_current_position", position);
					intent.putExtra("IMAGE_PATH", info.getFilePath());
					startActivity(intent);
				}
			}

			@Override
			public void onPlayClick(AlarmItem info, int position) {

			}

			@Override
			public void onItemBound(int position,int num) {
				if(position >= PageItemNum)
				{
					System.out.println("onSlideItemClick num 1:" + num + ",position: " +position + ",m_DownPosition: "
							+ m_DownPosition + ",LoadJpgMode: " + LoadJpgMode + ",PageItemNum: " + PageItemNum);
					m_DownPosition = position;
					if(hasCanHandle) return;
					if(heartbeatThread != null) {
						heartbeatThread.cancel();
						heartbeatThread = null;
					}
					if(downloadThread != null) {
						downloadThread.cancel();
						downloadThread = null;
					}
					if(heartbeatThread == null || !heartbeatThread.isAlive()) {
						heartbeatThread = new HeartbeatThread();
						heartbeatThread.bPending = true;
						heartbeatThread.start();
					}
				}

			}
		});

		PageItemNum = listAdapter.getRowCount();		//每页显示的item数量
		alarmListView.setAdapter(listAdapter);

	}

	// 设备消息处理
	private IpCamInterFace camInterface = new IpCamInterFace() {

		@Override
		public void onActionFinish(String actionName, String state, Object activity) {
		}

		@Override
		public void onLanSearch(ArrayList<LanSearchData> arrayList) {
			// 暂不处理
		}

		@Override
		public void onCheckOnLine(P2p_Action_Response result) {
			// 暂不处理
		}

		@Override
		public void onConnect(P2p_Action_Response result) {
			if(result.ret_Connect == 2) {
				if(mIsConnectDev) {
					mIsConnectDev = false;
					searchMonthEvent(year, month);
					makeStatusBarTranslucent();
				}

			}

		}

		@Override
		public void onVideo(P2p_Action_Response result) {
			System.out.println("tf ret_Video : " + result.ret_Video);
		}

		@Override
		public void onCmdIn(P2p_Action_Response result) {
			Ret_Cmd m_ret_CmdIn = result.ret_CmdIn;
			if(m_ret_CmdIn.ioCtrlType[0] == 57364) {
				// 报警信息列表
				System.out.println("tftf onCmdIn: ");
				if(mSearchList)
				{
					byte[] IpCamDateBuff = result.ret_CmdIn.data;
					if (IpCamDateBuff == null || IpCamDateBuff.length < 12)
						return;
					// 第9字节为1表示列表结束，第10字节为本包条数
					ByteBuffer temBuffer = ByteBuffer.wrap(IpCamDateBuff);
					temBuffer.order(ByteOrder.LITTLE_ENDIAN);
					byte byIsFinsh = temBuffer.get(9);
					byte byDataLen = temBuffer.get(10);
					if (byDataLen > 0) {
						int nReturnCount = byDataLen;
						DateTime _DateTimeTmp = null;
						int AlarmVal = 0;//报警类型
						int SdCard_Val = 0;
						AlarmItem Info_alarmtime = null;
						int StructSize = ChannelSlot.size();
						for (int i = 0; i < nReturnCount; i++) {
							byte Data_Buff[] = new byte[8];
							System.arraycopy(result.ret_CmdIn.data, (12 + (i * StructSize)), Data_Buff, 0, 8);
							_DateTimeTmp = new DateTime(Data_Buff);
							AlarmVal = result.ret_CmdIn.data[i * StructSize + 12 + 8];
							SdCard_Val = result.ret_CmdIn.data[i * StructSize + 12 + 9];
							int timeLen = ByteUtils.bytesToIntAt(result.ret_CmdIn.data,i * StructSize + 12 + 12);
							int snapcnt = ByteUtils.bytesToIntAt(result.ret_CmdIn.data,i * StructSize + 12 + 16);
							System.out.println("tangfang tftf time: " + _DateTimeTmp.year +"-"+_DateTimeTmp.month +"-"
									+_DateTimeTmp.day +" "+_DateTimeTmp.minute +":"+_DateTimeTmp.second +":"+_DateTimeTmp.weekday + ", timeLen: " + timeLen
									+ " iCount: " +mItemCount);
							Info_alarmtime = new AlarmItem((byte) AlarmVal, _DateTimeTmp, timeLen);

							if(new_search) {
								new_search = false;
								if(alarmDataList != null) {
									System.out.println("tftf mPlayData != null");
									alarmDataList.clear();
								}
								if(alarmJpgList != null) {
									alarmJpgList.clear();
								}
							}
							mItemCount++;

							alarmDataList.add(Info_alarmtime);
						}
					}
					if(byIsFinsh == 1 && mItemCount > 0) {
						mSearchList = false;
						System.out.println("tangfang tftf time: " + byIsFinsh +",mAlarmData: " + alarmDataList.size()
								+ ",iCount: " +mItemCount);
						LoadJpgMode = STATE_THREE;
						setStatusBarBackground();
						m_DownPosition = 3;
						if(downloadThread == null || !downloadThread.isAlive()) {
							downloadThread = new DownloadThread();
							downloadThread.start();			//下载线程
						}
					}
					System.out.println("mAlarmJpgData.size():"+alarmJpgList.size() + ",mAlarmData.size():"+alarmDataList.size());
					if(alarmDataList.size() == 0 && alarmJpgList.size() == 0) {
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(CloudNewsActivity.this.getApplication(), CloudNewsActivity.this.getText(R.string.txtNoResultFound), Toast.LENGTH_LONG).show();
					}
				}
			} else if(m_ret_CmdIn.ioCtrlType[0] == 57366) {
				// 获取当前月份有数据的日期
				loadingLayout.setVisibility(View.GONE);

				byte[] IpCamDateBuff = result.ret_CmdIn.data;

				ByteBuffer buff = ByteBuffer.wrap(IpCamDateBuff);
				buff.order(ByteOrder.LITTLE_ENDIAN);
				int ret = ByteUtils.bytesToIntAt(result.ret_CmdIn.data, 0);
				monthDate = ret;
				System.out.println("HY_GET_LISTDAY_RESP ret:" + ret);

				if ((popupWin != null) && (hasList)) {
					popupWin.updateCalendarDays(monthDate);
				}
			} else if(m_ret_CmdIn.ioCtrlType[0] == 57372) {
				// 获取Jpg图片数据
				byte[] IpCamDateBuff = result.ret_CmdIn.data;
				ByteBuffer buff = ByteBuffer.wrap(IpCamDateBuff);
				buff.order(ByteOrder.LITTLE_ENDIAN);
				int totalLen = ByteUtils.bytesToIntAt(result.ret_CmdIn.data, 0);
				int len = ByteUtils.bytesToIntAt(result.ret_CmdIn.data, 4);
				byte err_code = buff.get(10);
				if(totalLen<=0 || len<=0){
					mIsGetJpg = false;

					return;
				}
				byte[] btyFdata_s = new byte[len];
				System.arraycopy(result.ret_CmdIn.data, 20, btyFdata_s, 0,len);
				if(mOutputStream != null) {
					try {
						mOutputStream.write(btyFdata_s, 0, len);
						mGetOutputLen += len;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(mGetOutputLen==totalLen) {
						try {
							mOutputStream.close();
							mOutputStream.flush();
							String srcPath = mCurrentJpgPath + ".tmp";
							String DstPath = mCurrentJpgPath + ".jpg";
							File file = new File(srcPath);
							File newFile = new File(DstPath);
							file.renameTo(newFile);
							String dirName = String.format("%4d%02d%02d", mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DAY_OF_MONTH));
							insertJpgList(dirName, 0, ListIndex);
							mIsBackup = BackupJpgList(dirName);
							System.out.println("gh onCmdIn m_IsReflash1: " + m_IsReflash +",m_IsReflash_tmp: " + m_IsReflash_tmp);
							refreshSelectionState();
							System.out.println("gh onCmdIn m_IsReflash2: " + m_IsReflash +",m_IsReflash_tmp: " + m_IsReflash_tmp);

							mGetOutputLen = 0;
							mOutputStream = null;
							mCurrentJpgPath = null;
							mIsGetJpg = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		@Override
		public void onCmdOut(P2p_Action_Response result) {
			System.out.println("tf ret_CmdOut : " + result.ret_CmdOut);
		}


	};


	private void initViews() {
		TextView title = (TextView)findViewById(R.id.bar_text);
		title.setText(R.string.gyh_Alarm_information);
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);

		findViewById(R.id.rlBtnLeft).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(productType.equals("Repeater")) {
					camManager.disConnect(repeater_uid);
				} else {
					camManager.disConnect(devUid);
				}
				finish();
			}
		});

		findViewById(R.id.bar_left_imgBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(productType.equals("Repeater")) {
					camManager.disConnect(repeater_uid);
				} else {
					camManager.disConnect(devUid);
				}
				finish();
			}
		});

		rightButtonLayout = (RelativeLayout) findViewById(R.id.rlBtnRight);
		rightButtonLayout.setOnClickListener(this);

		rightTextView = (TextView) findViewById(R.id.right_tvText);
		rightTextView.setText(R.string.select);
		rightTextView.setOnClickListener(this);

		devNameTextView = (TextView) findViewById(R.id.tvDevName);
		devNameTextView.setText(devNickname);

		dateTextView = (TextView) findViewById(R.id.textViewDate);
		dateTextView.setText(dateStr);

		lineLayout = (RelativeLayout) findViewById(R.id.llLine);

		dateLayout = (RelativeLayout)findViewById(R.id.rlDate);
		dateLayout.setOnClickListener(this);


		bottomMenuLayout = (RelativeLayout) findViewById(R.id.rlBottomMenu);
		allSelLayout = (RelativeLayout) findViewById(R.id.rlAllsel);
		allSelLayout.setOnClickListener(this);

		delLayout = (RelativeLayout) findViewById(R.id.rlDel);
		delLayout.setOnClickListener(this);

		allSelectIcon = (ImageView) findViewById(R.id.iv_allSelIconn);
		alarmListView = (ListView) findViewById(R.id.AlarmInfoList);
		titileLayout = (RelativeLayout) findViewById(R.id.rlTitile);

		refreshView = (HYRefreshView) findViewById(R.id.refreshableViewNewsList);
		refreshView.setRefreshEnabled(true);
		refreshView.setRefreshListener(new HYRefreshBaseView.RefreshListener() {

			@Override
			public void onRefresh() {

				m_IsReflash = true;
				makeStatusBarTranslucent();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						uiHandler.sendEmptyMessage(VALUE_ONE);
					}
				}, 2000);
			}
		});
	}

	private void showDatePicker() {
		System.out.println("newsDateStr  mTextDateStr:" + dateText + ",mYear" + year + " ,mMonth:" + month + ",mDay: "+ day +",monthDate:"+monthDate );
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		int screenWidth = defaultDisplay.getWidth();
		int extra = defaultDisplay.getHeight();
		popupWin = new CalendarPopup.Builder(this, new CalendarPopup.DateSelectListener() {


					@Override
					public void onDateConfirmed(String dateStr) {
						System.out.println("tftf 搜索 onDateCompleted: " );
						if(dateStr == null) {
							dateStr = CloudNewsActivity.this.dateStr;
						}
						startTime = TimeUtils.parseDateTime(dateStr + " " + startTimeStr);
						endTime = TimeUtils.parseDateTime(dateStr + " " + endTimeStr);
						dateTextView.setText(dateStr);
						mSaveList = true;
						makeStatusBarTranslucent();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								uiHandler.sendEmptyMessage(VALUE_ONE);
							}
						}, 2000);
					}

					@Override
					public void onDateChanged(String dateStr, boolean hasData, int mode) {
						hasList = hasData;
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
						Date date = null;
						try {
							date = format.parse(dateStr);
							Calendar c = Calendar.getInstance();
							c.setTime(date);
							int year = c.get(Calendar.YEAR);
							int month = 0;
							if(mode == 1) {
								month = c.get(Calendar.MONTH);
							}else {
								month = c.get(Calendar.MONTH) + 2;
							}

							searchMonthEvent(year, month);

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				})
				.setStartYear(pickerYear)
				.setSpan(pickerMonth)
				.setStep(pickerDay)
				.setDateText(dateText)
				.setMonthDate(monthDate)
				.setScreenWidth(screenWidth)
				.setExtra(extra)
				.build();
		popupWin.showWithAnimation(this);

	}

	HYRefreshView refreshView;

	Handler uiHandler = new Handler() {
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
	private void refreshSelectionState() {
		listAdapter.setItems(alarmJpgList);
		listAdapter.setSelectedKeys(seleteItemIndexList);
		if(alarmJpgList.size() > 0 && (alarmJpgList.size() == seleteItemIndexList.size())) {
			hasRadioAll = true;
			allSelectIcon.setImageResource(R.drawable.news_selected_h);
		} else {
			hasRadioAll = false;
			allSelectIcon.setImageResource(R.drawable.news_selected_n);
		}
	}

	public void makeStatusBarTranslucent() {
		System.out.println("+++++++++++++++SearchDayThread:");
		setSearchDate(startTime);
		sendSearchCommand(startTime, endTime, searchType, VALUE_ZERO);

		System.out.println("--------------------SearchDayThread:");
	}

	public void setStatusBarBackground() {
		Thread_ShowSearchList thread_ShowSearchList = new Thread_ShowSearchList();
		runOnUiThread(thread_ShowSearchList);
	}

	private class Thread_ShowSearchList implements Runnable {
		@Override
		public void run() {
			ArrayList<String> TImeStrs = new ArrayList<String>();
			String MontDirPath = String.format("%4d%02d%02d", mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DAY_OF_MONTH));
			String dcimPath = AppConstants.DCIM_PATH + "/Sample/Alarm/" + devUid + "/" + MontDirPath;
			System.out.println("tf searchLocalFile dcimPath:" + dcimPath + ",mIsBackup: " + mIsBackup);
			String listfile = null;
			if(mIsBackup){
				listfile = getAlarmFilePath("list_tmp", MontDirPath);
			} else {
				listfile = getAlarmFilePath("list", MontDirPath);
			}
			System.out.println("tf searchLocalFile:" + listfile);
			int count = alarmDataList.size();
			try {
				count = count - 1;
				int totallines = 0;
				BufferedReader br = new BufferedReader(new FileReader(listfile));
				while(br.readLine() != null)
				{
					totallines++;
				}
				br.close();
				if(LoadJpgMode == STATE_THREE) {
					System.out.println("ShowSearchList type: " + LoadJpgMode + ",count: " + count + ",totallines: " + totallines
							+ ",listfile: " + listfile + ",dcimPath: " + dcimPath);

					showOnlineList(count, listfile, totallines, dcimPath);


				} else if(LoadJpgMode == STATE_TWO) {
					showLocalFile(listfile, dcimPath);
					System.out.println("ShowSearchList type: " + LoadJpgMode);
				} else {
					System.out.println("ShowSearchList unknow type: " + LoadJpgMode);
				}
				refreshSelectionState();


			} catch (Exception e) {
				System.out.println("tf currentLine error:");
				e.printStackTrace();
			}

		}
	}

    public void showLocalFile(String listfile,String dcimPath) {
		BufferedReader br = null;
		try {
			String currentLine = null;
			br = new BufferedReader(new FileReader(listfile));
			while((currentLine = br.readLine()) != null) {
				String TimeStr = currentLine.substring(0, 19);
				short event = java.lang.Short.parseShort(currentLine.substring(20, 21));	//Type
				int timeLen = Integer.parseInt(currentLine.substring(22, 25));
				short playstatus = java.lang.Short.parseShort(currentLine.substring(26, 27));
				short deleteFile = java.lang.Short.parseShort(currentLine.substring(28, 29));
				if(deleteFile == 0) {
					String Jpg_Path = dcimPath + "/" +TimeStr + ".jpg";
					DateTime dateTime = toNetTime(TimeStr);
					AlarmItem tmpInfo = new AlarmItem(Jpg_Path, (byte)event,
							TimeStr, timeLen, (byte)playstatus,
							(byte)deleteFile, toNetTime(TimeStr));
					alarmJpgList.add(tmpInfo);
					System.out.println("tf ShowLocalFile currentLine: " + Jpg_Path + "envent: " + (int)event + "dur: " + timeLen + "playstus: " + (int)playstatus + "delet: " + (int)deleteFile);

				}

			}
		} catch (Exception e) {
			System.out.println("tf ShowLocalFile error:");
			e.printStackTrace();
		} finally {
			closeQuietly(br);
		}
	}

    public void sendSearchCommand(long startTime, long endTime, char searchType, int channel_id) {
		new_search = true;
		CMD_Head m_head = null;
		Calendar mStartTime = Calendar.getInstance();
		Calendar mEndTime = Calendar.getInstance();
		mStartTime.setTimeInMillis(startTime);
		mEndTime.setTimeInMillis(endTime);
		byte[] send_StartTime = DateTime.build(mStartTime.get(Calendar.YEAR),
				(mStartTime.get(Calendar.MONTH) + 1), mStartTime.get(Calendar.DAY_OF_MONTH), mStartTime
						.get(Calendar.DAY_OF_WEEK),
				mStartTime.get(Calendar.HOUR_OF_DAY), mStartTime.get(Calendar.MINUTE), 0);
		byte[] send_EndTime = DateTime.build(mEndTime.get(Calendar.YEAR),
		(mEndTime.get(Calendar.MONTH) + 1), mEndTime.get(Calendar.DAY_OF_MONTH), mEndTime
		.get(Calendar.DAY_OF_WEEK),
		mEndTime.get(Calendar.HOUR_OF_DAY), mEndTime.get(Calendar.MINUTE), 0);

		ByteBuffer mByteBuffer = ByteBuffer.allocate(24);
		mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		if(productType.equals("Repeater")) {
			mByteBuffer.position(0);
			mByteBuffer.put((byte)(repeater_ch_ID));
		}
		mByteBuffer.position(4);
		mByteBuffer.put(send_StartTime);
		mByteBuffer.position(12);
		mByteBuffer.put(send_EndTime);
		mByteBuffer.put(charToBytes(searchType));
		mByteBuffer.position(0);

		mItemCount = 0;
		// 报警列表查询请求
		if(productType.equals("Repeater")) {
			System.out.println("tf InsertJpgList RepeaterUID : " + repeater_uid);
			m_head = new CMD_Head(repeater_uid, new Normal_CMD(57363, mByteBuffer));
		} else{
			m_head = new CMD_Head(devUid, new Normal_CMD(57363, mByteBuffer));
		}
		camManager.sendIOCmd(m_head);
		mSearchList = true;
	}

    public void UpdataMtionList(String MontDirPath, int index) {
		AlarmItem tmpInfo = alarmDataList.get(index);
		Calendar Calendar_tmp = Calendar.getInstance();
		Calendar_tmp.setTimeInMillis(tmpInfo.getTimeMillis());
		tmpInfo.getAlarmTime();
		String value = String.format("%4d-%02d-%02d %02d:%02d:%02d%02d%04d%02d%02d\n",
				Calendar_tmp.get(Calendar.YEAR), Calendar_tmp.get(Calendar.MONTH)+1,
				Calendar_tmp.get(Calendar.DAY_OF_MONTH), Calendar_tmp.get(Calendar.HOUR_OF_DAY),
				Calendar_tmp.get(Calendar.MINUTE), Calendar_tmp.get(Calendar.SECOND),
				tmpInfo.getEventType(), tmpInfo.getDuration(),
				tmpInfo.getPlayStatus(), tmpInfo.getDeleteFlag());
		try {
			String dcimPath = MontDirPath;
			String listfile = dcimPath + "/list";
			if(mSaveList) {
				File file = new File(listfile);
				if(file.isFile() && file.exists()) {
					file.delete();
				}
				mSaveList = false;
			}
			System.out.println("tf UpdataMtionList fileName: " + dcimPath + "，value: " + value);
			FileWriter tmpfw = new FileWriter(listfile, true);
			tmpfw.write(value);
			tmpfw.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    public void findPosition(int position) {
		AlarmItem listinfo = alarmJpgList.get(position);
		String time_tmp = listinfo.getAlarmTime();
		int mCount = alarmDataList.size() - 1;
		System.out.println("tf ShowOnlineFile FindPosition position: " + position );
		for(; mCount >= 0; mCount--) {
			AlarmItem alarminfo = alarmDataList.get(mCount);
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(alarminfo.getTimeMillis());
			String time_src = String.format("%4d-%02d-%02d %02d:%02d:%02d",
					mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DAY_OF_MONTH),
					mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.SECOND));
			if(time_src.equals(time_tmp)) {
				m_DownPosition = mCount;
				System.out.println("tf ShowOnlineFile FindPosition m_DownPosition: " + m_DownPosition +",position: " + position +",time_tmp: " +time_tmp);
				break;
			}
		}
	}

    public void setSearchDate(long startTime) {
		long time = mCalendar.getTimeInMillis();
		mCalendar.setTimeInMillis(startTime);
		alarmJpgList.clear();
		LoadCount = 0;
		mIsGetJpg = false;
		mItemCount = 0;
		String dirPath = String.format("%4d%02d%02d", mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DAY_OF_MONTH));
		mIsBackup = BackupJpgList(dirPath);
		if(downloadThread != null) {
			downloadThread.cancel();
			downloadThread = null;
		}
		LoadJpgMode = STATE_TWO;
		m_DownPosition = 3;
		setStatusBarBackground();
	}
    public void searchMonthEvent(int year, int month) {
		System.out.println("searchMonthEvent 1111 int year,int month :" + year + ",month:" + month);
		if(month == 0) {
			month = 12;
			year = year - 1;
		} else if(month == 13) {
			month = 1;
			year = year + 1;
		}
		System.out.println("searchMonthEvent 2222222 int year,int month :" + year + ",month:" + month);
		byte[] monthTime = DateTime.build(year,
				month, 0,
				0,
				0, 0, 0);

		ByteBuffer mByteBuffer = ByteBuffer.allocate(16);
		mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		if(productType.equals("Repeater")) {
			mByteBuffer.position(0);
			mByteBuffer.put((byte)(repeater_ch_ID));
		}

		mByteBuffer.position(4);
		mByteBuffer.put(monthTime);
		mByteBuffer.position(12);
		mByteBuffer.put((byte)0xff);
		mByteBuffer.position(0);

		// 按月查询有数据的日期
		CMD_Head mhead = productType.equals("Repeater") ?
				new CMD_Head(repeater_uid, new Normal_CMD(57365, mByteBuffer)) :
            new CMD_Head(devUid, new Normal_CMD(57365, mByteBuffer));
		camManager.sendIOCmd(mhead);
	}

	private static void closeQuietly(Closeable c) {
		if(c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	public static byte[] charToBytes(char c){
		byte[] b = new byte[2];
		b[0] = (byte) (c & 0xff);
		b[1] = (byte) ((c >> 8) & 0xff);
		return b;
	}

	public DateTime toNetTime(String timeStr) {
		byte[] buff = new byte[8];
		DateTime dateTime = new DateTime(buff);

		int year = Integer.parseInt(timeStr.substring(0, 4));
		short month = java.lang.Short.parseShort(timeStr.substring(5, 7));
		short day_of_month = java.lang.Short.parseShort(timeStr.substring(8, 10));
		short hour = java.lang.Short.parseShort(timeStr.substring(11, 13));
		short minute = java.lang.Short.parseShort(timeStr.substring(14, 16));
		short second = java.lang.Short.parseShort(timeStr.substring(17, 19));

		System.out.println("CalendarToByteBuffer 0:" + timeStr);
		System.out.println("CalendarToByteBuffer year:" + year);
		System.out.println("CalendarToByteBuffer month:" + month);
		System.out.println("CalendarToByteBuffer day:" + day_of_month);
		System.out.println("CalendarToByteBuffer hour:" + hour);
		System.out.println("CalendarToByteBuffer minute:" + minute);
		System.out.println("CalendarToByteBuffer second:" + second);


		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month -1);
		cal.set(Calendar.DAY_OF_MONTH, day_of_month);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		dateTime.year = (short) cal.get(Calendar.YEAR);
		dateTime.month = (byte) (cal.get(Calendar.MONTH) + 1);
		dateTime.hour = (byte) (cal.get(Calendar.DAY_OF_WEEK) + 1);
		dateTime.day = (byte) cal.get(Calendar.DAY_OF_MONTH);
		dateTime.minute = (byte) cal.get(Calendar.HOUR_OF_DAY);
		dateTime.second = (byte) cal.get(Calendar.MINUTE);
		dateTime.weekday = (byte) cal.get(Calendar.SECOND);

		System.out.println("CalendarToByteBuffer 2:" + dateTime.year + "-" + dateTime.month + "-" + dateTime.day
				+": "+dateTime.minute + ": " + dateTime.second +": "+dateTime.weekday + "");
		System.out.println("CalendarToByteBuffer 3:" + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1)+"-"+ (cal.get(Calendar.DAY_OF_WEEK) + 1)
				+": "+cal.get(Calendar.HOUR_OF_DAY) + ": " + cal.get(Calendar.MINUTE) +": "+cal.get(Calendar.SECOND));

		return dateTime;
	}
    public boolean insertJpgList(String Dirname, int type, int index) {
		RandomAccessFile raf = null;
		FileWriter fw = null;
		BufferedReader br = null;
		try {
			String value = null;
			AlarmItem tmpInfo = null;
			long m_alarm_time = 0;
			if(type == 0) {
				tmpInfo = alarmDataList.get(index);
			}else {
				tmpInfo = alarmJpgList.get(index);
			}

			m_alarm_time = tmpInfo.getTimeMillis();

			Calendar Calendar_tmp = Calendar.getInstance();
			Calendar_tmp.setTimeInMillis(tmpInfo.getTimeMillis());
			if(type == 0) {
				value = String.format("%4d-%02d-%02d %02d:%02d:%02d%02d%04d%02d%02d%02d\n",
						Calendar_tmp.get(Calendar.YEAR), Calendar_tmp.get(Calendar.MONTH)+1,
						Calendar_tmp.get(Calendar.DAY_OF_MONTH), Calendar_tmp.get(Calendar.HOUR_OF_DAY),
						Calendar_tmp.get(Calendar.MINUTE), Calendar_tmp.get(Calendar.SECOND),
						tmpInfo.getEventType(), tmpInfo.getDuration(),
						tmpInfo.getPlayStatus(), tmpInfo.getDeleteFlag(),0);
			} else{
				value = String.format("%4d-%02d-%02d %02d:%02d:%02d%02d%04d%02d%02d%02d\n",
						Calendar_tmp.get(Calendar.YEAR), Calendar_tmp.get(Calendar.MONTH)+1,
						Calendar_tmp.get(Calendar.DAY_OF_MONTH), Calendar_tmp.get(Calendar.HOUR_OF_DAY),
						Calendar_tmp.get(Calendar.MINUTE), Calendar_tmp.get(Calendar.SECOND),
						tmpInfo.getEventType(), tmpInfo.getDuration(),
						tmpInfo.getPlayStatus(), 1,0);
			}
			String srcfile = getAlarmFilePath("list", Dirname);
			raf = new RandomAccessFile(srcfile, "rw");

			String dstfile = getAlarmFilePath("list.tmp", Dirname);
			File tmpFlie = new File(dstfile);
			if(tmpFlie.isFile() && tmpFlie.exists()) {
				tmpFlie.delete();
			}
			fw = new FileWriter(dstfile, true);

			long length = raf.length();
			long offset = 0;						//文件偏移量
			System.out.println("tf InsertJpgList raf.length(0): "+length +"offset: " + offset + "index: " + index + ",value: " + value +",time: " + m_alarm_time);
			long lastTime = 0;
			int index_tmp = 0;
			for(int i = 0; (length > offset) || offset == 0; i++) {

				long cycTime = 0;
				cycTime = readTimeAt(raf, offset, VALUE_ONE);

				if(offset < length) {
					lastTime = readTimeAt(raf, offset + 32, VALUE_ZERO);

				} else {
					lastTime = cycTime;
				}

				index_tmp++;

				System.out.println("tf InsertJpgList raf.length(1): "+raf.length() +"value: " + value +"prev_time: " + cycTime + "time: " + m_alarm_time + "last_time: " + lastTime);
				if((m_alarm_time > cycTime) || ((cycTime == lastTime) && (m_alarm_time < lastTime))) {
					index_tmp = 0;
					break;
				} else if((m_alarm_time < cycTime) && (m_alarm_time > lastTime)) {
					break;
				}else {
					offset = offset + 32;
				}

			}
			raf.close();
			raf = null;
			br = new BufferedReader(new FileReader(srcfile));
			String currentLine;
			int count = 0;
			System.out.println("tf InsertJpgList raf.length(1): "+length +"offset: " + offset + "index_tmp: " + index_tmp);
			while((currentLine = br.readLine()) != null) {
				if(count == index_tmp) {
					fw.write(value);
				}
				fw.write(currentLine + "\n");
				count ++;
			}
			long lengtEnd = offset + 32;
			if((length == lengtEnd) || (length == 0)) {
				fw.write(value);
			}
			fw.close();
			File file = new File(srcfile);
			File newfile = new File(dstfile);
			newfile.renameTo(file);

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(br);
			closeQuietly(fw);
			closeQuietly(raf);
		}
	}
    public boolean BackupJpgList(String Dirname) {
		try {
			String dcimPath = getAlarmFilePath("list", Dirname);
			String srcfile = getAlarmFilePath("list_tmp", Dirname);
			if(dcimPath != null && srcfile != null) {
				File mfile = new File(dcimPath);
				File mfile_tmp = new File(srcfile);
				if(mfile_tmp.isFile() && mfile_tmp.exists()) {
					mfile_tmp.delete();
				}
				if(mfile.isFile() && mfile.exists()) {
					FileWriter fw = new FileWriter(srcfile, true);
					BufferedReader br = null;
					try {
						br = new BufferedReader(new FileReader(dcimPath));
						String currentLine_Tmp;
						while((currentLine_Tmp = br.readLine()) != null) {
							fw.write(currentLine_Tmp + "\n");
						}
						fw.close();
					} finally {
						closeQuietly(br);
						closeQuietly(fw);
					}
					return true;
				} else {
					FileWriter mFile_list = new FileWriter(dcimPath, true);
					mFile_list.close();
					FileWriter mFile_tmp = new FileWriter(srcfile, true);
					mFile_tmp.close();
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("tf BackupJpgList error:");
		}
		return false;
	}
    public void parsePickerDate(String text) {
		String[] dateArrStr = text.split("-");
		if(dateArrStr != null && dateArrStr.length > 0){
			pickerYear = Integer.parseInt(dateArrStr[0]);
			pickerMonth = Integer.parseInt(dateArrStr[1]);
			pickerDay = Integer.parseInt(dateArrStr[2]);
		}
	}
    public long readTimeAt(RandomAccessFile raf, long offset, int mode) {
		long currentTime = 0;
		if(raf == null){
			return 0;
		}
		try {
			String timeStr = null;
			byte[] tmp = new byte[4];
			raf.seek(offset);
			raf.read(tmp);
			int year = Integer.parseInt(new String(tmp));
			byte[] tmp_mon = new byte[2];
			raf.seek(offset + 5);
			raf.read(tmp_mon);
			short month = java.lang.Short.parseShort(new String(tmp_mon));
			byte[] tmp_day = new byte[2];
			raf.seek(offset + 8);
			raf.read(tmp_day);
			short day = java.lang.Short.parseShort(new String(tmp_day));
			byte[] tmp_hor = new byte[2];
			raf.seek(offset + 11);
			raf.read(tmp_hor);
			short hour = java.lang.Short.parseShort(new String(tmp_hor));
			byte[] tmp_min = new byte[2];
			raf.seek(offset + 14);
			raf.read(tmp_min);
			short minute = java.lang.Short.parseShort(new String(tmp_min));
			byte[] tmp_sec = new byte[2];
			raf.seek(offset + 17);
			raf.read(tmp_sec);
			short second = java.lang.Short.parseShort(new String(tmp_sec));
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, second);
			currentTime = cal.getTimeInMillis();
			timeStr = String.format("%4d-%02d-%02d %02d:%02d:%02d",
					year, month, day,
					hour, minute, second);

		}catch (Exception e) {
			e.printStackTrace();
		}

		return currentTime;
	}

    public boolean checkJpgExists(String ListTime, int index) {

		String MontDirPath = String.format("%4d%02d%02d", mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DAY_OF_MONTH));
		String dcimPath = null;
		if(mIsBackup){
			dcimPath = getAlarmFilePath("list_tmp", MontDirPath);
		} else {
			dcimPath = getAlarmFilePath("list", MontDirPath);
		}

		String CurrentLine = null;
		try {
			BufferedReader br = new BufferedReader(new FileReader(dcimPath));
			AlarmItem mAlarmInfo =alarmDataList.get(index);
			Calendar mAlarmTime = Calendar.getInstance();
			mAlarmTime.setTimeInMillis(mAlarmInfo.getTimeMillis());
			String Time_Prev = String.format("%4d-%02d-%02d %02d:%02d:%02d",
					mAlarmTime.get(Calendar.YEAR), mAlarmTime.get(Calendar.MONTH)+1,
					mAlarmTime.get(Calendar.DAY_OF_MONTH), mAlarmTime.get(Calendar.HOUR_OF_DAY),
					mAlarmTime.get(Calendar.MINUTE), mAlarmTime.get(Calendar.SECOND));
			while((CurrentLine = br.readLine()) != null) {
				String Time_Cur = CurrentLine.substring(0, 19);
				if(Time_Prev.equals(Time_Cur)) {
					String jpgFile = getAlarmFilePath(ListTime + ".jpg", MontDirPath);
					File file = new File(jpgFile);
					if(file.isFile() && file.exists()) {
						br.close();
						return true;
					}
					break;
				}
			}
			br.close();
		} catch (Exception e) {
			System.out.println("tf CheckJpgList error:");
			e.printStackTrace();
		}
		return false;
	}
    public void showOnlineList(int count, String listFilePath, int listLen, String dcimPath) {
		String currentLine;
		try {
			for(; count >= 0; count--) {
				AlarmItem tmpInfo =alarmDataList.get(count);
				Calendar Calendar_tmp = Calendar.getInstance();
				Calendar_tmp.setTimeInMillis(tmpInfo.getTimeMillis());
				String tmptimeStr = String.format("%4d-%02d-%02d %02d:%02d:%02d",
						Calendar_tmp.get(Calendar.YEAR), Calendar_tmp.get(Calendar.MONTH)+1,
						Calendar_tmp.get(Calendar.DAY_OF_MONTH), Calendar_tmp.get(Calendar.HOUR_OF_DAY),
						Calendar_tmp.get(Calendar.MINUTE), Calendar_tmp.get(Calendar.SECOND));
				BufferedReader br = new BufferedReader(new FileReader(listFilePath));
				int MotionNum_tmp = 0;
				while((currentLine = br.readLine()) != null) {
					String timeStr = currentLine.substring(0, 19);	//Time
					short event = java.lang.Short.parseShort(currentLine.substring(20, 21));	//Type
					int timeLen = Integer.parseInt(currentLine.substring(22, 25));
					short playstatus = java.lang.Short.parseShort(currentLine.substring(26, 27));
					short deleteFile = java.lang.Short.parseShort(currentLine.substring(28, 29));
					if(tmptimeStr.equals(timeStr)) {
						if(deleteFile == 0) {
							String Jpg_Path = dcimPath + "/" +timeStr + ".jpg";
							AlarmItem alarminfo = new AlarmItem(Jpg_Path, (byte)event,
									timeStr, timeLen, (byte)playstatus,
									(byte)deleteFile, tmpInfo.getDateTime());
							alarmJpgList.add(alarminfo);
							System.out.println("tf ShowOnlineFile currentLine1: " + Jpg_Path + "envent: " + (int)event + "dur: " + timeLen + "playstus: " + (int)playstatus + "delet: " + (int)deleteFile + ",index: " + count);

							break;
						}
					} else {
						MotionNum_tmp++;
					}
				}
				br.close();
				if(MotionNum_tmp == listLen) {
					String Jpg_Tmp = dcimPath + "/" +tmptimeStr + ".jpg";
					AlarmItem alarminfo = new AlarmItem(Jpg_Tmp, tmpInfo.getEventType(),
							tmptimeStr, tmpInfo.getDuration(), (byte)0,
							(byte)0, tmpInfo.getDateTime());
					System.out.println("tf ShowOnlineFile currentLine2: " + Jpg_Tmp + "envent: " + tmpInfo.getEventType() + "dur: " + tmpInfo.getDuration());
					alarmJpgList.add(alarminfo);
				}
			}
			if(alarmDataList != null) {
				synchronized (alarmDataList) {
					alarmDataList.clear();
					int count_tmp = alarmJpgList.size() - 1;
					System.out.println("tf ShowOnlineFile mAlarmJpgData size: " + alarmJpgList.size());
					for(; count_tmp >= 0; count_tmp--) {
						AlarmItem Info = new AlarmItem( (byte)0, alarmJpgList.get(count_tmp).getDateTime(), alarmJpgList.get(count_tmp).getDuration());
						alarmDataList.add(Info);
					}
				}
				System.out.println("tf ShowOnlineFile mAlarmData size: " + alarmDataList.size());
			}
		} catch (Exception e) {
			System.out.println("tf ShowOnlineFile currentLine error:");
			e.printStackTrace();
		}

	}
    // 递归查找目录下指定后缀的文件
    public List<File> searchFiles(List<File> fileList, String dirPath, String suffix) {
		File dir = new File(dirPath);
		if(!dir.exists()) {
			return null;
		}
		File[] files = dir.listFiles();
		if(files != null && files.length != 0) {
			for(File child : files) {
				if(child.isFile() && child.getName().endsWith(suffix)) {
					fileList.add(child);
				} else if(child.isDirectory()) {
					searchFiles(fileList, child.getAbsolutePath(), suffix);
				}
			}
		}
		return fileList;
	}
    public String getAlarmFilePath(String filename, String dirname) {
		String name = AppConstants.DCIM_PATH + "/Sample/Alarm";
		File file = new File(name);
		File fileJpg = new File(file.getAbsolutePath() + "/" + devUid + "/" + dirname);
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (SecurityException e) {
			}
		}
		if (!fileJpg.exists()) {
			try {
				fileJpg.mkdirs();
			} catch (SecurityException e) {
			}
		}
		String dirPath = fileJpg.getAbsoluteFile() + "/";
		dirPath = dirPath + "/" + filename;
		return dirPath;
	}
    public void setPlayStatus(int Status, int pos) {
		String MontDirPath = String.format("%4d%02d%02d", mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DAY_OF_MONTH));

		String dcimPath = getAlarmFilePath("list", MontDirPath);
		if(dcimPath == null)
			return;

		String time_src = alarmJpgList.get(pos).timeText;
		String currentLine = null;
		BufferedReader br = null;
		RandomAccessFile raf = null;
		try {
			br = new BufferedReader(new FileReader(dcimPath));
			int count = 0;
			boolean hasMotion = false;
			while((currentLine = br.readLine()) != null) {
				if(currentLine.startsWith(time_src)) {
					hasMotion = true;
					break;
				}
				count++;
			}
			if(!hasMotion) {
				System.out.println("tf InsertJpgList time : " + time_src + ",position: " + pos);
				insertJpgList(MontDirPath, 1, pos);
				return;
			}

			String fileName = dcimPath;
			raf = new RandomAccessFile(fileName, "rw");
			long offset = (count * 32);	//文件偏移量
			raf.seek(offset);
			byte[] tmp = new byte[32];
			raf.read(tmp);
			String int_time_up = new String(tmp);
			StringBuffer string_time =  new StringBuffer();
			string_time.append(int_time_up);
			if(Status == 0) {
				string_time.replace(28, 29, "1");
			} else if(Status == 1) {
				string_time.replace(26, 27, "1");
			} else{
				raf.close();
				return;
			}

			byte[] upData = string_time.toString().getBytes();
			raf.seek(offset);
			raf.write(upData);
			raf.close();
			raf = null;
			System.out.println("tf SetItemPlayStatus read : " + int_time_up + ",index:"+ count);
			System.out.println("tf SetItemPlayStatus write: " + string_time.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(br);
			closeQuietly(raf);
		}
	}

	// 缩略图下载线程
	class DownloadThread extends Thread
	{
		private boolean bEnable = true;
		private int size = 0;
		private int offCmdTime = 0;
		private String dirPath = null;

		public DownloadThread()
		{
			setPriority(Thread.NORM_PRIORITY);
		}

		public void cancel()
		{
			bEnable = false;
			interrupt();
		}

		@Override
		public void run() {
			System.out.println("+++ Thread_DownloadJpg: " + " id:" + Thread.currentThread().getId());
			size = alarmDataList.size() - m_DownPosition - 1 + 3;
			System.out.println("Thread_DownloadJpg MtionFile mAlarmData.size(): " + alarmDataList.size() + ",m_DownPosition: " + m_DownPosition);
			while (bEnable) {
				try {
					int count = size;
					System.out.println("tf GetJpgList sleep,mIsGetJpg: " + mIsGetJpg + ",timeout: " + offCmdTime +  ",size: "+ count + ",offset: " + (alarmDataList.size() - m_DownPosition - 1));
					if (mIsGetJpg) {
						Thread.sleep(100);
						offCmdTime++;
						if(offCmdTime % 50 == 0) {
							mGetOutputLen = 0;
							mIsGetJpg = false;
						}
						continue;
					}

					AlarmItem info = null;
					synchronized (alarmDataList) {
						if ((count >= 0) && (size >= (alarmDataList.size() - m_DownPosition - 1)))
							info = alarmDataList.get(size);
					}
					if (info != null) {
						Calendar Calendar_tmp = Calendar.getInstance();
						Calendar_tmp.setTimeInMillis(info.getTimeMillis());
						byte[] send_Time = DateTime.build(Calendar_tmp.get(Calendar.YEAR),
								(Calendar_tmp.get(Calendar.MONTH) + 1), Calendar_tmp.get(Calendar.DAY_OF_MONTH), Calendar_tmp
										.get(Calendar.DAY_OF_WEEK),
								Calendar_tmp.get(Calendar.HOUR_OF_DAY), Calendar_tmp.get(Calendar.MINUTE),
								Calendar_tmp.get(Calendar.SECOND));
						if(count == size) {
							String name = AppConstants.DCIM_PATH + "/Sample/Alarm";
							File file = new File(name);
							dirPath = String.format("%4d%02d%02d", Calendar_tmp.get(Calendar.YEAR), Calendar_tmp.get(Calendar.MONTH)+1, Calendar_tmp.get(Calendar.DAY_OF_MONTH));
							File fileJpg = new File(file.getAbsolutePath() + "/" + devUid + "/" + dirPath);
							if (!file.exists()) {
								try {
									file.mkdirs();
								} catch (SecurityException e) {
								}
							}
							if (!fileJpg.exists()) {
								try {
									fileJpg.mkdirs();
								} catch (SecurityException e) {
								}
							}
							mJpgDirPath = fileJpg.getAbsoluteFile() + "/";
						}

						String dirName = String.format("%4d-%02d-%02d %02d:%02d:%02d",
								Calendar_tmp.get(Calendar.YEAR), Calendar_tmp.get(Calendar.MONTH)+1, Calendar_tmp.get(Calendar.DAY_OF_MONTH),
								Calendar_tmp.get(Calendar.HOUR_OF_DAY), Calendar_tmp.get(Calendar.MINUTE), Calendar_tmp.get(Calendar.SECOND));
						boolean isdownjpg = checkJpgExists(dirName, size);

						mCurrentJpgPath = mJpgDirPath + "/" + dirName;

						System.out.println("Thread_DownloadJpg MtionFile: " + mCurrentJpgPath + ",IsdDownJpg: " + isdownjpg + ",conut: " + size);
						if(isdownjpg) {
							size--;
							continue;
						}
						String saveFileName = mCurrentJpgPath + ".tmp";
						try {
							closeQuietly(mOutputStream);
							mOutputStream = new FileOutputStream(saveFileName);
							ByteBuffer mByteBuffer = ByteBuffer.allocate(16);
							mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
							if(productType.equals("Repeater")) {
								mByteBuffer.position(0);
									  mByteBuffer.put((byte)(repeater_ch_ID));
							}
							mByteBuffer.position(8);
							mByteBuffer.put(send_Time);
							mByteBuffer.position(0);
							CMD_Head m_head = null;
							// 请求Jpg图片数据
							m_head = productType.equals("Repeater") ? new CMD_Head(repeater_uid, new Normal_CMD(57371, mByteBuffer)) :
								new CMD_Head(devUid, new Normal_CMD(57371, mByteBuffer));
							camManager.sendIOCmd(m_head);
							mIsGetJpg = true;
							offCmdTime = 0;
							ListIndex = size;
						} catch (Exception e) {
							System.out.println("tf GetJpgList error: ");
							mCurrentJpgPath = null;
							closeQuietly(mOutputStream);
							mOutputStream = null;
							e.printStackTrace();
						}
						size--;
						continue;
					}
					if (m_IsReflash) {
						m_IsReflash = false;
						System.out.println("gh onCmdIn m_IsReflash3: " + m_IsReflash +",m_IsReflash_tmp: " + m_IsReflash_tmp);
					}

				} catch (Exception e) {
					continue;
				}
				break;
			}
			System.out.println("--- Thread_DownloadJpg: " + " id:" + Thread.currentThread().getId());
		}
	}
	class HeartbeatThread extends Thread
	{
		private boolean bEnable = true;
		private boolean bPending = true;

		public HeartbeatThread()
		{
			setPriority(Thread.NORM_PRIORITY);
		}

		@Override
		public void run() {
			System.out.println("+++ Thread_JpgAdapter: " + " id:" + Thread.currentThread().getId());
			int nTime = 0;
			while (bEnable) {
				try {
					bPending = false;
					if(0 == 1) {
						nTime = 0;
					} else {
						nTime++;
						if(nTime % 20 == 0) {
							System.out.println("Thread_JpgAdapter sec 2s: ,m_DownPosition: " + m_DownPosition);
							restartDownloadThread();
						}
					}
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			System.out.println("--- Thread_JpgAdapter: " + " id:" + Thread.currentThread().getId());
		}

		public void cancel()
		{
			bEnable = false;
			interrupt();
		}
	}

    private void restartDownloadThread() {
		if(heartbeatThread != null) {
			heartbeatThread.cancel();
			heartbeatThread = null;
		}
		if(downloadThread != null) {
			downloadThread.cancel();
			downloadThread = null;
		}
		if(downloadThread == null || !downloadThread.isAlive()) {
			downloadThread = new DownloadThread();
			downloadThread.start();			//下载线程
		}
	}
    private void toggleSelectAll(boolean checked) {
		System.out.println("tangfang notifyData hasRadioAll = " + checked);
		if(checked) {
			seleteItemIndexList.clear();
			for(int i = 0; i < alarmJpgList.size(); i++) {
				seleteItemIndexList.add(i + "");
			}
		} else {
			seleteItemIndexList.clear();
		}

		refreshSelectionState();
	}
	private void setShowOrHiddenRadio(boolean hasShowOrHiddenRadiol) {
		System.out.println("setShowOrHiddenRadio tangfang" + hasShowOrHiddenRadiol);
		if(hasShowOrHiddenRadiol) {
			//设置可选择模式
			listAdapter.setSelectionMode(hasShowOrHiddenRadiol);
			rightTextView.setText(R.string.gyh_DN_cancel);
			bottomMenuLayout.setVisibility(View.VISIBLE);
			if(downloadThread != null)
			{
				downloadThread.cancel();
				downloadThread = null;
			}
		} else {
			listAdapter.setSelectionMode(hasShowOrHiddenRadiol);
			rightTextView.setText("选择");
			bottomMenuLayout.setVisibility(View.GONE);
			toggleSelectAll(false);
		}
	}


}
