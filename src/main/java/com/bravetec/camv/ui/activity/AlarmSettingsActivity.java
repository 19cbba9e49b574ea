/*
 * Shows and saves a camera's alarm settings: a four-step sensor sensitivity choice or, when the
 * sensor rows are hidden, a human-detection switch. onCreate reads the device uid and product type
 * from the intent, shows a loading view and starts a timeout thread; onResume registers
 * ipCamCallback with the IpCamManager singleton and onPause removes it. On the first connect
 * report with code 2, a read command chosen by product type is sent, and read replies in onCmdIn
 * fill the rows and close the loading view unless the timeout fired first. The OK button encodes
 * the on-screen choice into a command, and set-result replies are shown as toasts.
 */
package com.bravetec.camv.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.dialog.ConfigCallbacks;
import com.bravetec.camv.thread.TimeoutThread;
import com.bravetec.camv.protocol.ByteUtils;
import com.bravetec.camv.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class AlarmSettingsActivity extends BaseActivity_E implements View.OnClickListener, ConfigCallbacks.ConfigCallback {

	/**
	 * Device id from the intent; every command built here is addressed with it.
	 */
	private String devUid;
	private String devPwd;
	private String devName;
	/**
	 * Last level passed to updateSensitivityUi, 0 to 3 for Off to High; -1 until a row is tapped
	 * or a 0x100B reply is read, and setSensitivity sends nothing while it is negative.
	 */
	private int sensitivity = -1;
	/**
	 * Level as last decoded from a 0x100B reply.
	 */
	private int deviceSensitivity = -1;
	private int previousSensitivity = -1;
	
	private ImageView sensorOffIcon;
	private ImageView sensorLowIcon;
	private ImageView sensorMediumIcon;
	private ImageView sensorHighIcon;
	
	private CheckBox sensorOffCheck;
	private CheckBox sensorLowCheck;
	private CheckBox sensorMediumCheck;
	private CheckBox sensorHighCheck;
	private Button okButton;
	
	private Switch humanDetectionSwitch;
	private boolean pendingSave = false;
	
	private LinearLayout sensorLayout = null;
	/**
	 * Compared against TimeUtils names: MiniCam and PtzCam use the 0x100A/0x1008 commands,
	 * BatteryCam and DoorBell the PIR commands, and any other type gets neither.
	 */
	private String productType;
	private RelativeLayout humanDetectionLayout = null;
	/**
	 * Lets only the first code-2 connect report send a read request; it is never reset, so a
	 * reconnect after onPause and onResume sends none.
	 */
	private boolean firstConnect = true;
	
	/**
	 * Started by showLoading; hideLoading cancels and clears it, so a reply that arrives first
	 * stops the timeout.
	 */
	private TimeoutThread loadingThread = null;
	private RelativeLayout loadingLayout;
	/**
	 * PIR state read from the 0xE034 reply and edited by the sensor row clicks; sendPirLevel
	 * writes all three back, so the channel goes out as it was read.
	 */
	private int pirChannel;
	private int pirEnable;
	private int pirLevel;
	/**
	 * Set when the timeout fires; while true, read replies (0x100B, 0xE030, 0xE034) are ignored so
	 * a late answer cannot change the view. onPause clears it.
	 */
	private boolean timedOut = false;
	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so
	 * handleMessage runs on that thread's looper and can touch views.
	 */
	Handler timeoutHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			
			// Only the code that showLoading's thread uses acts here; other codes are ignored.
			if(msg.what == 0xF001)
			{
				loadingLayout.setVisibility(View.GONE);
				timedOut = true;
				Toast.makeText(AlarmSettingsActivity.this, getText(R.string.Server_response_timed_out).toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Only connect reports and incoming command replies are handled; the other callbacks are
	 * empty.
	 */
	private IpCamInterFace ipCamCallback = new IpCamInterFace()
	{
		@Override
		public void onVideo(P2p_Action_Response data) 
		{
		}

		@Override
		public void onLanSearch(ArrayList<LanSearchData> lanlist) 
		{
		}

		@Override
		public void onConnect(P2p_Action_Response data) 
		{
			System.out.println("p2p_action_response.ret_Connect:" + data.ret_Connect);
			// Only code 2 is acted on; other connect codes fall through with no action.
			switch(data.ret_Connect)
			{
				case 2:
					if(firstConnect)
					{
						firstConnect = false;
						// MiniCam and PtzCam send 0x100A through makeStatusBarTranslucent;
						// BatteryCam and DoorBell send 0xE033 through requestPirLevel.
						if(productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam)) || productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam)))
						{
							makeStatusBarTranslucent();
						}
						else if(productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam)) || productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell)))
						{
							requestPirLevel();
						}
					}
					break;
			}	
		}

		@Override
		public void onCheckOnLine(P2p_Action_Response data) 
		{
		}

		@Override
		public void onActionFinish(String data, String from, Object obj) 
		{
		}

		@Override
		public void onCmdOut(P2p_Action_Response data) 
		{
		}

		@Override
		public void onCmdIn(P2p_Action_Response data) 
		{
			// Any exception here, such as a short data array, is logged. hideLoading is then
			// never reached, so the loading view stays until the timeout fires.
			try
			{
				System.out.println("tftf data.ret_CmdIn.ioCtrlType[0]:" + data.ret_CmdIn.ioCtrlType[0]);		
				// ioCtrlType[0] selects the reply: read replies update the views and close the
				// loading view, set replies only show a toast.
				if(data.ret_CmdIn.ioCtrlType[0] == 0x100B)
				{
					if(!timedOut)
					{
						ByteBuffer b = ByteBuffer.wrap(data.ret_CmdIn.data);
						b.order(ByteOrder.LITTLE_ENDIAN);
						byte [] tmpData = b.array();
						// The level is the 4-byte int at payload offset 4, decoded by ByteUtils; 0
						// to 3 select a row, any other value is stored but leaves the rows
						// unchanged.
						deviceSensitivity = ByteUtils.bytesToIntAt(tmpData, 4);//灵敏度
						updateSensitivityUi(deviceSensitivity);
						System.out.println("tangfang  mSensitivity data.ret_CmdIn.ioCtrlType[0]:" + deviceSensitivity);
						hideLoading();
					}
				}
				else if(data.ret_CmdIn.ioCtrlType[0] == 0x1009)
				{
					// The toast appears whatever the payload holds; no result field is read for
					// this reply.
					Toast.makeText(AlarmSettingsActivity.this, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
				}
				else if(data.ret_CmdIn.ioCtrlType[0] == 0xE030)
				{
					if(!timedOut)
					{
						loadingLayout.setVisibility(View.GONE);
						
						ByteBuffer b = ByteBuffer.wrap(data.ret_CmdIn.data);
						b.order(ByteOrder.LITTLE_ENDIAN);
						// Absolute get calls read single bytes, so byte order does not matter;
						// only an enable byte of 1 turns the switch on, any other value turns it
						// off.
						int chnl = b.get(0);//通道号
						int enable = b.get(1);//人体检测开关
						System.out.println("tftf sw_HumanDetection chnl:" + chnl + " ,enable:" + enable);
						humanDetectionSwitch.setChecked(enable == 1 ? true : false);
						hideLoading();
					}
				}
				else if(data.ret_CmdIn.ioCtrlType[0] == 0xE032)
				{
					ByteBuffer b = ByteBuffer.wrap(data.ret_CmdIn.data);
					b.order(ByteOrder.LITTLE_ENDIAN);
					byte [] tmpData = b.array();
					// Result is the int at payload offset 0: 0 means the save worked, anything
					// else failed. Like 0xE036, this reply is shown even after a timeout.
					int result = ByteUtils.bytesToIntAt(tmpData, 0);
					if(result == 0)//成功
					{
						Toast.makeText(AlarmSettingsActivity.this, getText(R.string.Set_successfully), Toast.LENGTH_SHORT).show();
					}
					else//失败
					{
						Toast.makeText(AlarmSettingsActivity.this, getText(R.string.Set_fail), Toast.LENGTH_SHORT).show();
					}
				}
				else if(data.ret_CmdIn.ioCtrlType[0] == 0xE034)
				{
					if(!timedOut)
					{
						ByteBuffer b = ByteBuffer.wrap(data.ret_CmdIn.data);
						b.order(ByteOrder.LITTLE_ENDIAN);
						// Bytes 0 to 2 hold channel, enable and level; get returns a signed byte,
						// so a value above 127 reads as negative.
						pirChannel = b.get(0);
						pirEnable = b.get(1);
						pirLevel = b.get(2);
						System.out.println("tftf HY_GET_PIR_LEVEL_RESP chnl:" + pirChannel + " ,enable:" + pirEnable + ",level:" + pirLevel);
						updateSensitivityViews(pirEnable, pirLevel);
						hideLoading();
					}
				}
				else if(data.ret_CmdIn.ioCtrlType[0] == 0xE036)
				{
					ByteBuffer b = ByteBuffer.wrap(data.ret_CmdIn.data);
					b.order(ByteOrder.LITTLE_ENDIAN);
					byte [] tmpData = b.array();
					// Same result rule as 0xE032: the int at offset 0, zero for success.
					int result = ByteUtils.bytesToIntAt(tmpData, 0);
					if(result == 0)//成功
					{
						Toast.makeText(AlarmSettingsActivity.this, getText(R.string.Set_successfully), Toast.LENGTH_SHORT).show();
					}
					else//失败
					{
						Toast.makeText(AlarmSettingsActivity.this, getText(R.string.Set_fail), Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};


	private void initViews()
	{		
		// productType is used with equals throughout without a null check, so the extras must
		// carry it.
		Bundle bundle =getIntent().getExtras();
		devUid = bundle.getString("dev_uid");
		devPwd = bundle .getString("dev_pwd");
		devName = bundle .getString("dev_name");
		productType = bundle.getString("productType");
		loadingLayout = (RelativeLayout)findViewById(R.id.layout_loading);
		// Stays up until a read reply calls hideLoading or the timeout hides it.
		loadingLayout.setVisibility(View.VISIBLE);
		
		showLoading(10);
		
		sensorLayout = (LinearLayout)findViewById(R.id.llSensor);
		humanDetectionLayout = (RelativeLayout)findViewById(R.id.rlHumanDetection);
		humanDetectionSwitch = (Switch)findViewById(R.id.sw_HumanDetection);
		// Tapping only changes the switch on screen, since onClick has no case for it; its state
		// is sent only when OK is pressed with the sensor rows hidden.
		humanDetectionSwitch.setOnClickListener(this);
		
		findViewById(R.id.bar_left_imgBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		findViewById(R.id.rlBtnLeft).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		// onClick maps these four rows to levels 0 to 3.
		findViewById(R.id.rlSenSorOff).setOnClickListener(this);
		findViewById(R.id.rlSenSorLow).setOnClickListener(this);
		findViewById(R.id.rlSenSorMedium).setOnClickListener(this);
		findViewById(R.id.rlSenSorHigh).setOnClickListener(this);
		
		// onClick has no case for these two ids, so tapping them does nothing here.
		findViewById(R.id.rlAlarmTime).setOnClickListener(this);
		findViewById(R.id.rlAlarmArea).setOnClickListener(this);
		
		//隐藏  报警时间段
		if(getString(R.string.app_name).equals("LPCam")){
			findViewById(R.id.tvAlarmTime).setVisibility(View.INVISIBLE);
			findViewById(R.id.rlAlarmTime).setVisibility(View.INVISIBLE);
			
			findViewById(R.id.rlAlarmArea).setVisibility(View.INVISIBLE);
		}	
		
		sensorOffIcon = (ImageView)findViewById(R.id.ivSenSorOff);
		sensorLowIcon = (ImageView)findViewById(R.id.ivSenSorLow);
		sensorMediumIcon = (ImageView)findViewById(R.id.ivSenSorMedium);
		sensorHighIcon = (ImageView)findViewById(R.id.ivSenSorHigh);
		
		sensorOffCheck = (CheckBox)findViewById(R.id.cbSenSorOff);
		sensorLowCheck = (CheckBox)findViewById(R.id.cbSenSorLow);
		sensorMediumCheck = (CheckBox)findViewById(R.id.cbSenSorMedium);
		sensorHighCheck = (CheckBox)findViewById(R.id.cbSenSorHigh);
		
		findViewById(R.id.bar_right_imgBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		okButton = (Button)findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
	}

	/**
	 * Can be called with no thread running; clearing the field lets showLoading start a new one
	 * later.
	 */
	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
		
		if(null != loadingThread)
		{
			loadingThread.cancel();
			loadingThread = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Each row shows its level and stores it in sensitivity; for BatteryCam and DoorBell it
		// also sets the PIR fields. Nothing is sent until OK.
		case R.id.rlSenSorOff:
			updateSensitivityUi(0);		
			if(productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam)) || productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell)))
			{
				// Off changes only pirEnable; pirLevel keeps its last value and is sent with
				// enable 0.
				pirEnable = 0;
			}
			break;

		case R.id.rlSenSorLow:
			updateSensitivityUi(1);	
			if(productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam)) || productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell)))
			{
				pirEnable = 1;
				pirLevel = 1;
			}
			break;

		case R.id.rlSenSorMedium:
			updateSensitivityUi(2);			
			if(productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam)) || productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell)))
			{
				pirEnable = 1;
				pirLevel = 2;
			}
			break;

		case R.id.rlSenSorHigh:
			updateSensitivityUi(3);	
			if(productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam)) || productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell)))
			{
				pirEnable = 1;
				pirLevel = 3;
			}
			break;

		case R.id.btn_ok:
			// The setting saved depends on whether sensorLayout is visible, not on which control
			// was edited.
			if(sensorLayout.getVisibility() == View.VISIBLE) //保存  灵敏度设置
			{
				if(productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam)) || productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam)))
				{
					setSensitivity(sensitivity);
				}
				else  if(productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam)) || productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell)))
				{
					// Sent even if no 0xE034 reply came, in which case the fields still hold their
					// default 0.
					sendPirLevel(pirChannel, pirEnable, pirLevel);
				}		
			}
			else //保存   人体检测开关的状态
			{
				// Payload is 4 bytes: byte 0 is 0 and byte 1 is the switch state, e.g. on gives 00
				// 01 00 00; position is reset to 0 before sending.
				int enable = humanDetectionSwitch.isChecked()?1:0;
				ByteBuffer bw = ByteBuffer.allocate(4);
				bw.order(ByteOrder.LITTLE_ENDIAN);
				bw.put((byte) 0);
				bw.position(1);
				bw.put((byte)enable);//开关(关闭0，打开1)
				bw.position(0);
				
				CMD_Head head = new CMD_Head(devUid, new Normal_CMD(0xE031, bw));
				IpCamManager.getInstance().sendIOCmd(head );	
			}
			break;
		}		
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must precede initViews, which looks up views, and initViews must precede
		// checkProductType because it fills productType.
		setContentView(R.layout.alarm_settings_activity_lpcam);
		setBarText(R.string.txtRecordAlarmSetting);
		initViews();
		checkProductType();
		ActivityStack.getInstance().addActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Removing the callback stops replies reaching this activity while paused; timedOut is
		// cleared so read replies count again after onResume.
		IpCamManager.getInstance().setIpCamInterFace(null);
		hideLoading();
		timedOut = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		IpCamManager.getInstance().setIpCamInterFace(ipCamCallback);
	}
	
	private void checkProductType() {
		if(!productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam)) && !productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam))
				&& !productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam)))
		{
			productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell));
		}
	}

	// Starts a thread that reports 0xF001 when the device does not answer within the given time
	private void showLoading(int nTimeOut) 
	{
		// A new thread starts only when none is alive, so repeated calls do not stack timeouts.
		if(null == loadingThread || !loadingThread.isAlive())
		{
			loadingThread = new TimeoutThread(this, 0xF001, nTimeOut);
			loadingThread.setMessageListener(new TimeoutThread.MessageListener() {
				
				@Override
				public void onMessage(Message msg) {
					if(msg.what == 0xF001)
					{
						System.out.println();
						new Message();
						// The thread's own message object is forwarded so the timeout is handled
						// on timeoutHandler's thread.
						timeoutHandler.sendMessage(msg);
					}				
				}
			});
			loadingThread.start();
		}		
	}
	
	private void setStatusBarBackground() {
		// Sends 0xE02F with an 8-byte all-zero payload, left at position 5.
		ByteBuffer bw = ByteBuffer.allocate(8);
		bw.order(ByteOrder.LITTLE_ENDIAN);
		bw.position(4);
		bw.put((byte)(0));
		CMD_Head head = new CMD_Head(devUid, new Normal_CMD(0xE02F, bw));
		IpCamManager.getInstance().sendIOCmd(head );
		
	}
	
	private void requestPirLevel()
	{
		// Sends 0xE033 with an 8-byte all-zero payload; BatteryCam and DoorBell call it on first
		// connect.
		ByteBuffer bw0 = ByteBuffer.allocate(8);
		bw0.order(ByteOrder.LITTLE_ENDIAN);
		bw0.position(4);
		bw0.put((byte) 0);
		
		CMD_Head head0 = new CMD_Head(devUid, new Normal_CMD(0xE033, bw0));
		IpCamManager.getInstance().sendIOCmd(head0);
	}

	private void makeStatusBarTranslucent() {
		// Sends 0x100A with a 4-byte all-zero payload; MiniCam and PtzCam call it on first
		// connect.
		ByteBuffer bw = ByteBuffer.allocate(4);
		bw.order(ByteOrder.LITTLE_ENDIAN);
		CMD_Head head = new CMD_Head(devUid, new Normal_CMD(0x100A, bw));
		IpCamManager.getInstance().sendIOCmd(head );		
	}

	private void setSensitivity(int s) {
		// Negative values send nothing. Otherwise the level follows four zero bytes as a
		// little-endian int, e.g. 2 gives 00 00 00 00 02 00 00 00, sent as 0x1008.
		if(s >= 0)
		{
			ByteBuffer bw = ByteBuffer.allocate(8);
			bw.order(ByteOrder.LITTLE_ENDIAN);
			bw.position(4);
			bw.putInt(s);
			bw.position(0);
			CMD_Head head = new CMD_Head(devUid, new Normal_CMD(0x1008, bw));
			IpCamManager.getInstance().sendIOCmd(head );	
		}		
	}
	
	private void updateSensitivityUi(int sensitivity)
	{
		System.out.println("tangfang mSensitivity:" + sensitivity);
		this.sensitivity = sensitivity;
		if(sensitivity == 0)
		{
			sensorOffCheck.setChecked(true);
			sensorLowCheck.setChecked(false);
			sensorMediumCheck.setChecked(false);
			sensorHighCheck.setChecked(false);
			
			sensorOffIcon.setVisibility(View.VISIBLE);
			sensorLowIcon.setVisibility(View.GONE);
			sensorMediumIcon.setVisibility(View.GONE);
			sensorHighIcon.setVisibility(View.GONE);
		}
		else if(sensitivity == 1)
		{
			sensorOffCheck.setChecked(false);
			sensorLowCheck.setChecked(true);
			sensorMediumCheck.setChecked(false);
			sensorHighCheck.setChecked(false);
			
			sensorOffIcon.setVisibility(View.GONE);
			sensorLowIcon.setVisibility(View.VISIBLE);
			sensorMediumIcon.setVisibility(View.GONE);
			sensorHighIcon.setVisibility(View.GONE);
		}
		else if(sensitivity == 2)
		{
			sensorOffCheck.setChecked(false);
			sensorLowCheck.setChecked(false);
			sensorMediumCheck.setChecked(true);
			sensorHighCheck.setChecked(false);
			
			sensorOffIcon.setVisibility(View.GONE);
			sensorLowIcon.setVisibility(View.GONE);
			sensorMediumIcon.setVisibility(View.VISIBLE);
			sensorHighIcon.setVisibility(View.GONE);
		}
		else if(sensitivity == 3)
		{
			sensorOffCheck.setChecked(false);
			sensorLowCheck.setChecked(false);
			sensorMediumCheck.setChecked(false);
			sensorHighCheck.setChecked(true);
			
			sensorOffIcon.setVisibility(View.GONE);
			sensorLowIcon.setVisibility(View.GONE);
			sensorMediumIcon.setVisibility(View.GONE);
			sensorHighIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConfigResult(int wParam) {
		finish();	
	}

	private void updateSensitivityViews(int pirEnable2, int pirLevel) {
		// enable 0 shows Off whatever the level; otherwise level 1 to 3 picks the row, and any
		// other level, e.g. enable 1 with level 0, leaves the rows unchanged. Unlike
		// updateSensitivityUi it does not set sensitivity.
		if(pirEnable2 == 0)
		{
			sensorOffCheck.setChecked(true);
			sensorLowCheck.setChecked(false);
			sensorMediumCheck.setChecked(false);
			sensorHighCheck.setChecked(false);
			
			sensorOffIcon.setVisibility(View.VISIBLE);
			sensorLowIcon.setVisibility(View.GONE);
			sensorMediumIcon.setVisibility(View.GONE);
			sensorHighIcon.setVisibility(View.GONE);
		}
		else if(pirLevel == 1)
		{
			sensorOffCheck.setChecked(false);
			sensorLowCheck.setChecked(true);
			sensorMediumCheck.setChecked(false);
			sensorHighCheck.setChecked(false);
			
			sensorOffIcon.setVisibility(View.GONE);
			sensorLowIcon.setVisibility(View.VISIBLE);
			sensorMediumIcon.setVisibility(View.GONE);
			sensorHighIcon.setVisibility(View.GONE);
		}
		else if(pirLevel == 2)
		{
			sensorOffCheck.setChecked(false);
			sensorLowCheck.setChecked(false);
			sensorMediumCheck.setChecked(true);
			sensorHighCheck.setChecked(false);
			
			sensorOffIcon.setVisibility(View.GONE);
			sensorLowIcon.setVisibility(View.GONE);
			sensorMediumIcon.setVisibility(View.VISIBLE);
			sensorHighIcon.setVisibility(View.GONE);
		}
		else if(pirLevel == 3)
		{
			sensorOffCheck.setChecked(false);
			sensorLowCheck.setChecked(false);
			sensorMediumCheck.setChecked(false);
			sensorHighCheck.setChecked(true);
			
			sensorOffIcon.setVisibility(View.GONE);
			sensorLowIcon.setVisibility(View.GONE);
			sensorMediumIcon.setVisibility(View.GONE);
			sensorHighIcon.setVisibility(View.VISIBLE);
		}
	}
	
	private void sendPirLevel(int pirChannel, int pirEnable, int pirLevel2) {
		System.out.println("HY_GET_PIR_LEVEL_RESP setPirLevelCommand chnl:" + pirChannel + "," +
				"enable:" + pirEnable + ",level:" + pirLevel2);
		// Payload is 8 bytes: channel, enable and level in bytes 0 to 2, the rest zero; each cast
		// keeps only the low 8 bits, e.g. channel 0, enable 1, level 3 gives 00 01 03 00 00 00 00
		// 00.
		ByteBuffer bw = ByteBuffer.allocate(8);
		bw.order(ByteOrder.LITTLE_ENDIAN);
		bw.position(0);
		bw.put((byte) pirChannel);
		bw.position(1);
		bw.put((byte) pirEnable);
		bw.position(2);
		bw.put((byte) pirLevel2);
		bw.position(0);
		
		CMD_Head head = new CMD_Head(devUid, new Normal_CMD(0xE035, bw));
		IpCamManager.getInstance().sendIOCmd(head);
	}
}
