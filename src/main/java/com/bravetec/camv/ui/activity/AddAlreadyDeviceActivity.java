/*
 * Lets the user add a camera by UID and password, typed in, scanned from a QR code or picked from
 * a LAN search, and registers it once a peer-to-peer connect accepts those credentials. Each
 * onResume rebuilds the form through enableStatusBarDrawing and registers this activity as the
 * camera manager's callback. Each onPause disconnects, unregisters and copies the typed values
 * back into currentUid/currentPwd, so the next resume refills the fields. Pressing OK validates
 * the form, rejects duplicates, starts a 15-second timeout and connects. onConnect then either
 * adds the device to the account, with the outcome arriving in resultHandler, or saves it locally
 * and finishes with the device data as the result.
 */
package com.bravetec.camv.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.dialog.ConfigCallbacks;
import com.bravetec.camv.download.DeviceNamePopup;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.zxing.ScanActivity;

import app.camera.CameraInfo;
import app.data.DeviceConfig;
import app.prefs.PreferenceStore;

import java.util.ArrayList;

public class AddAlreadyDeviceActivity extends BaseActivity implements OnClickListener,IpCamInterFace {
	private Button okButton; //确定按钮
	private EditText uidEdit, securityCodeEdit;

	private TextView nickNameView; //昵称
	private String deviceName;
	private String currentUid = "";
	private String currentPwd = "";
	public boolean passwordVisible = false;
	private RelativeLayout lanSearchLayout = null;
	private RelativeLayout qrScanLayout = null;
	private IpCamManager camManager = null;
	private boolean connecting = false;
	private String inputUid, inputPassword;
	private ImageButton seePasswordButton, leftBackButton;
	private RelativeLayout loadingLayout, nickNameLayout, touchLayout;
	private AppHelper configHelper = null;
	private String lastLoginType;
	private int addType = 0;
	private String productType;
	private static final int DEFAULT_FLAG = 0;
	private DeviceNamePopup nameDialog;
	private boolean resultReceived = false;
	private DeviceConfig existingDevice;

	/**
	 * elapsedSeconds counts one-second ticks since OK was pressed, and timeoutSeconds is the tick
	 * count at which the attempt is abandoned.
	 */
	private int elapsedSeconds = 0;
	private int timeoutSeconds = 15;
	Handler timeoutHandler = new Handler();
	/**
	 * Reschedules itself every second while connecting is true. Posted at OK, it runs at about 1s,
	 * 2s and so on; on the 15th run elapsedSeconds reaches 15 >= 15, so it stops after roughly 15
	 * seconds. When connecting has already been cleared, for example by onPause, the chain simply
	 * ends without rescheduling.
	 */
	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (connecting) {
				elapsedSeconds++;
				if (elapsedSeconds >= timeoutSeconds) {
					connecting = false;
					elapsedSeconds = 0;
					// Disconnects and toasts only if the spinner is still showing, so an attempt
					// already ended by a callback that hid the spinner times out silently.
					if (loadingLayout.getVisibility() == View.VISIBLE) {
						loadingLayout.setVisibility(View.GONE);
						camManager.disConnect(inputUid);
						Toast.makeText(AddAlreadyDeviceActivity.this, R.string.Connection_timed_out, Toast.LENGTH_SHORT).show();
					}
				} else {
					timeoutHandler.postDelayed(timeoutRunnable, 1000);
				}
			}
		}
	};


	/**
	 * Shows a dialog that cannot be dismissed by back or outside touch and asks for a permission.
	 * Cancel repeats the message in a toast, and OK opens this app's system settings page.
	 */
	protected void makeStatusBarTranslucent() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AddAlreadyDeviceActivity.this);
		builder.setTitle(R.string.txt_request_permission);
		builder.setMessage(R.string.txt_permission);
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(AddAlreadyDeviceActivity.this,  AddAlreadyDeviceActivity.this.getText(R.string.txt_permission),Toast.LENGTH_SHORT).show();
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The two branches cover every SDK level: 9 and above use the application-details
				// action with a package URI, and older levels name the InstalledAppDetails
				// component and pass the package as an extra.
				if (Build.VERSION.SDK_INT >= 9) {
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.fromParts("package", AddAlreadyDeviceActivity.this.getPackageName(), null));
				} else if (Build.VERSION.SDK_INT <= 8) {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
					intent.putExtra("com.android.settings.ApplicationPkgName", AddAlreadyDeviceActivity.this.getPackageName());
				}
				startActivity(intent);
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Runs on every resume. Looks up the views, reads the current Wi-Fi SSID and the intent
	 * extras, then fills the UID and password fields from currentUid/currentPwd.
	 */
	private void enableStatusBarDrawing() {
		((TextView) findViewById(R.id.bar_text)).setText(getText(R.string.gyh_Add_device_in_use));
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);

		camManager = IpCamManager.getInstance();

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String wifiSsid = wifiInfo.getSSID();
		// getSSID wraps a readable name in double quotes, which are stripped here, so "\"Home\""
		// becomes Home. An unknown SSID becomes null, and the UID field is then left blank on the
		// fallback path.
		if (wifiSsid.endsWith("\"") && wifiSsid.startsWith("\"")) {
			wifiSsid = wifiSsid.substring(1, wifiSsid.length() - 1);
		}
		if (wifiSsid.startsWith("unknown") || wifiSsid.startsWith("<unknown")) {
			wifiSsid = null;
		}
		configHelper = AppHelper.getInstance(this);
		lastLoginType = PreferenceStore.getInstance().getString("LastLoginType", "");
		Bundle bundle = getIntent().getExtras();
		// uidEdit is assigned further down in this method, so the extras are read only on the
		// first resume. Later resumes keep the values stored by onPause or onActivityResult.
		if (bundle != null && uidEdit == null) {
			if (bundle.containsKey("uid")) {
				currentUid = bundle.getString("uid");
				System.out.println("al add11 mUID: " + currentUid);
			}
			if (bundle.containsKey("pwd")) {
				currentPwd = bundle.getString("pwd");
				System.out.println("al add22 mPwd: " + (currentPwd == null ? "null" : "***"));
			} else {
				// This runs on the first resume only. With no "pwd" extra it falls back to the Wi-Fi
				// name and a default password, unless a scan or LAN search result has already set
				// the uid.
				if (!resultReceived) {
					System.out.println("al add33 wifiSsid: " + wifiSsid);
					currentUid = wifiSsid;
					currentPwd = "12345678";
				}
			}
			productType = bundle.getString("productType");
		}

		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		leftBackButton=(ImageButton) findViewById(R.id.bar_left_imgBtn);
		leftBackButton.setOnClickListener(this);
		findViewById(R.id.rlBtnLeft).setOnClickListener(this);		

		lanSearchLayout = (RelativeLayout) findViewById(R.id.rlSearchLAN);
		lanSearchLayout.setOnClickListener(this);
		qrScanLayout = (RelativeLayout) findViewById(R.id.rlScanQRcode);
		qrScanLayout.setOnClickListener(this);

		seePasswordButton = (ImageButton) findViewById(R.id.btn_addSetSeePW);
		seePasswordButton.setOnClickListener(this);

		// The fields are refilled on every resume. A scan or LAN result stored by onActivityResult
		// therefore shows up here, because Android delivers activity results before onResume.
		System.out.println("edddd 111 mUID:" + currentUid + ",mPwd:" + (currentPwd == null ? "null" : "***"));
		(uidEdit = (EditText) findViewById(R.id.edtUID)).setText(currentUid);
		(securityCodeEdit = (EditText) findViewById(R.id.edtSecurityCode)).setText(currentPwd);
		nickNameView = (TextView) findViewById(R.id.edtNickName);
		nickNameLayout = (RelativeLayout) findViewById(R.id.rlNickName);
		nickNameLayout.setOnClickListener(this);

		touchLayout = (RelativeLayout) findViewById(R.id.touch_layout);
		touchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputFromWindow(touchLayout);
			}
		});
	}

	/**
	 * Opens the name picker prefilled with the current nickname. The chosen name is written back
	 * to nickNameView, which OK reads as the device name.
	 */
	private void showNameDialog() {
		nameDialog = new DeviceNamePopup.DeviceNamePopupBuilder(this, new DeviceNamePopup.OnNameSelectedListener() {

			@Override
			public void onNameSelected(String devName) {
				System.out.println("alex devName: " + devName);
				AddAlreadyDeviceActivity.this.nickNameView.setText(devName);
			}
		}).setTextColor(Color.parseColor ("#1da6b2")).setHintColor(Color.parseColor ("#1da6b2")).build();
		nameDialog.setDeviceName(nickNameView.getText().toString());
		nameDialog.showAtActivity(this);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		System.out.println("kb requestCode:" + arg0 + ", resultCode: " + arg1);
		if (arg0 == 7) {
			if (arg1 == -1) {
				try {
					Bundle dat = arg2.getExtras();
					System.out.println("kb requestCode edddd 222:" + dat.getString("ScanMode"));
					resultReceived = true;
					currentUid = dat.getString("ScanMode");
				} catch (Exception e) {
				}
			}
		} else if (arg1 == 3) {//获取到设备uid
			if (arg2 != null) {
				resultReceived = true;
				currentUid = arg2.getStringExtra("uid");
				currentPwd = arg2.getStringExtra("pwd");
				// Also setting inputUid means onPause disconnects this device even before OK is
				// pressed.
				inputUid = arg2.getStringExtra("uid");
				inputPassword = arg2.getStringExtra("pwd");
				productType = arg2.getStringExtra("productType");

				System.out.println("onActivityResult edddd 333 mUID: " + currentUid + ",mPwd: " + (currentPwd == null ? "null" : "***")+",m_productType: "+productType);
			}
		} else if (arg1 == Activity.RESULT_OK) {
			Bundle bundle = arg2.getExtras();
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(-1, intent);
			finish();
		}
	}
	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.btn_addSetSeePW:
			// The cursor position is saved and restored around the transformation swap so that
			// toggling visibility does not move the caret.
			int pos = securityCodeEdit.getSelectionStart();
			this.passwordVisible = !this.passwordVisible;
			if (this.passwordVisible) {
				this.securityCodeEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				this.seePasswordButton.setBackgroundResource(R.drawable.bt_seelogin_n);
			} else {
				this.securityCodeEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				this.seePasswordButton.setBackgroundResource(R.drawable.bt_seelogin_h);
			}
			this.securityCodeEdit.setSelection(pos);
			break;
		case R.id.rlSearchLAN:
			Bundle bundle = new Bundle();
			bundle.putString("productType", productType);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(AddAlreadyDeviceActivity.this, LanSerchActivity.class);
			// Request code 0. The LAN search answers with result code 3, which onActivityResult
			// handles whatever the request code.
			startActivityForResult(intent, DEFAULT_FLAG);

			break;
		case R.id.rlNickName:
			this.showNameDialog();
			break;
		case R.id.rlScanQRcode:
			// On API 23 and above, a tap without camera permission only requests it, with code
			// 102. The scanner opens from this branch only when the permission is already granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时 
				if (this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//判断是否有相机权限

					//申请权限
					String  pp=Manifest.permission.CAMERA;
					this.requestPermissions(new String[]{pp},102);
				}else {

					Intent intent2 = new Intent(AddAlreadyDeviceActivity.this, ScanActivity.class);                    
					// Request code 7 is the value onActivityResult matches for scan results.
					intent2.putExtra("ScanMode", 768);
					startActivityForResult(intent2, 7);
				}
			} else {Intent intent2 = new Intent(AddAlreadyDeviceActivity.this, ScanActivity.class);                    
			intent2.putExtra("ScanMode", 768);
			startActivityForResult(intent2, 7);}

			break;
		case R.id.rlBtnLeft:			
		case R.id.bar_left_imgBtn://返回键		
			finish();
			break;
		case R.id.btn_ok:{

			connecting = true;
			if (connecting) {
				// Removing pending callbacks first means repeated taps restart the count instead
				// of running several chains at once. The timer starts before validation, so after
				// a failed validation it still runs out, silently, because the spinner was never
				// shown.
				timeoutHandler.removeCallbacks(timeoutRunnable);
				elapsedSeconds = 0;
				timeoutHandler.postDelayed(timeoutRunnable, 1000);
			}

			// The UID is taken as typed, while the password and name are trimmed.
			inputUid = this.uidEdit.getText().toString();			

			inputPassword = this.securityCodeEdit.getText().toString().trim();
			deviceName = this.nickNameView.getText().toString().trim();
			if (deviceName.equals("") || inputUid.equals("")) {//昵称或着uid为空
				ConfigCallbacks dialog = new ConfigCallbacks(AddAlreadyDeviceActivity.this,
						getText(R.string.dia_addc_inputdev).toString(),
						getText(R.string.dia_ok).toString());
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(
						R.style.setting_dailog_animstyle);
				dialog.show();
			} else {
				// Case-sensitive substring test: "ABPI123" passes, while "abpi123" gets the toast.
				if (inputUid.indexOf("PI") != -1) {
					existingDevice = null;
					// For login types "0" and "2" the duplicate check scans the in-memory camera
					// list, ignoring case. Any other type looks the UID up in the local camera
					// table.
					if (lastLoginType.equals("0") || lastLoginType.equals("2")) {
						for (CameraInfo camera : NewMultiViewActivity.cameraList) {
							if (inputUid.equalsIgnoreCase(camera.uid)) {
								existingDevice  = camera.config;
								break;
							}
						}
					} else {
						existingDevice = getMyApplication().getCameraTable().getCamera(inputUid);
					}

					if (existingDevice != null) {//该设备在设备列表中已存在
						ConfigCallbacks dialog = new ConfigCallbacks(this, getText(R.string.dia_addc_devinlist).toString(), getText(R.string.dia_ok).toString());
						dialog.setCanceledOnTouchOutside(false);
						dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						dialog.show();
					} else {							
						loadingLayout.setVisibility(View.VISIBLE);
						System.out.println("layout_loading pw:"+(inputPassword == null ? "null" : "***"));
						// Initialises, sets the password and connects with the same credentials,
						// in that order. The outcome arrives in onConnect, because onResume
						// registered this activity as the callback.
						camManager.initP2PApi(inputUid, inputPassword);
						camManager.changePW(inputUid, inputPassword);

						camManager.connect(inputUid, inputPassword);
					}
				} else {//uid不符合规范
					Toast.makeText(this, getText(R.string.txt_sd_nofind), Toast.LENGTH_SHORT).show();
				}
			}
		}
		break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -10000:
			case 99:
			case 17:
				loadingLayout.setVisibility(View.GONE);
				break;
			case 16:{
				Toast.makeText(AddAlreadyDeviceActivity.this, getText(R.string.dia_addc_addfinish).toString(), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("uid", inputUid);
				bundle.putString("pwd", inputPassword);
				bundle.putString("name", deviceName);
				bundle.putString("productType", productType);							
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			}

			}	
		}
	};

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.add_already_device_activity_lpcam);
		ActivityStack.getInstance().addActivity(this);		
	}

	@Override
	protected void onPause() {
		super.onPause();
		connecting = false;
		loadingLayout.setVisibility(View.GONE);
		this.camManager.disConnect(this.inputUid != null ? this.inputUid : this.currentUid);
		this.camManager.setIpCamInterFace(null);
		currentUid = uidEdit.getText().toString();
		currentPwd = securityCodeEdit.getText().toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableStatusBarDrawing();
		this.camManager.setIpCamInterFace(this);
	}		

	/**
	 * Among the manager callbacks, only onConnect acts; the others are left empty.
	 */
	@Override
	public void onActionFinish(String uid, String jsonStr, Object json) {

	}

	@Override
	public void onCheckOnLine(P2p_Action_Response p2p_Data) {

	}

	@Override
	public void onCmdIn(P2p_Action_Response p2p_Data) {

	}

	@Override
	public void onCmdOut(P2p_Action_Response p2p_Data) {

	}

	@Override
	public void onConnect(P2p_Action_Response p2p_Data) {
		if (p2p_Data.ret_Connect == 2) {

			if(p2p_Data.product_type >=0){
				if (p2p_Data.product_type==0){
					productType = TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam);
					NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam);
				}else if (p2p_Data.product_type==1){
					productType = TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam);
					NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam);
				}else if (p2p_Data.product_type==2){
					productType = TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell);
					NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell);
				}else if (p2p_Data.product_type==3){
					productType = TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam);
					NewMultiViewActivity.productType = TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam);
				}
			}

			// Callbacks for any device other than the one being added are ignored.
			if (p2p_Data.did.equals(this.inputUid)) {
				loadingLayout.setVisibility(View.GONE);
				System.out.println("hhhhhhloginType  22:"+lastLoginType+",m_productType: "+ productType+",NewMultiViewActivity.m_productType: "+  NewMultiViewActivity.productType);


				// Account logins add the device through AccountHelper with NewMultiViewActivity's
				// product type and, if enabled, the repeater node id, and finishing is left to
				// resultHandler. Otherwise the device and a default setting row go into the local
				// tables and the activity finishes at once.
				if(lastLoginType.equals("0") || lastLoginType.equals("2"))//添加设备到账号
				{
					AccountHelper.addDeviceNode(AddAlreadyDeviceActivity.this,deviceName,inputUid,
							inputPassword,NewMultiViewActivity.productType,
							NewMultiViewActivity.isRepeaterEnabled ? NewMultiViewActivity.repeaterNodeId : "",addType,resultHandler);					

				}else {//把设备uid及昵称,密码添加到db

					getMyApplication().getCameraTable().saveCamera(inputUid, inputPassword, deviceName,
							DEFAULT_FLAG,productType);
					getMyApplication().getSettingTable().saveSetting(inputUid, "", "24", "C", 0);
					Toast.makeText(this, getText(R.string.dia_addc_addfinish).toString(), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("uid", inputUid);
					bundle.putString("pwd", inputPassword);
					bundle.putString("name", deviceName);
					bundle.putString("productType", productType);							
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);//结束AddAlreadyDeviceActivity页面
					finish();

				}

			}
		} else if (p2p_Data.ret_Connect == 0) {
		} else if (p2p_Data.ret_Connect == 1) {
		}

		else if (p2p_Data.ret_Connect == 3) {
			// Status 3 shows the wrong-password dialog for the device being added. The timeout
			// keeps ticking but ends silently, because the spinner is already hidden. Statuses 0
			// and 1 do nothing, leaving the spinner up until the timeout.
			if (p2p_Data.did.equals(this.inputUid)) {
				loadingLayout.setVisibility(View.GONE);
				ConfigCallbacks dialog = new ConfigCallbacks(AddAlreadyDeviceActivity.this,
						getText(R.string.connstus_wrong_password).toString(),
						getText(R.string.dia_ok).toString());
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(
						R.style.setting_dailog_animstyle);
				dialog.show();				
			}
		}
	}

	/**
	 * LAN results are handled by LanSerchActivity, which returns them through onActivityResult, so
	 * nothing is done here.
	 */
	@Override
	public void onLanSearch(
			ArrayList<LanSearchData> paramArrayList) {
	}

	@Override
	public void onVideo(P2p_Action_Response p2p_Data) {

	}
}
