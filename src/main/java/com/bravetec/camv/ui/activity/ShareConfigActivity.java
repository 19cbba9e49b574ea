/*
 * Collects the Wi-Fi network name and password the phone is using and hands them to the next
 * device set-up screen: a QR code screen, a sound screen, a manual screen or an add-device screen.
 * Passwords are remembered per network name in shared preferences, and a saved one is filled in
 * when the screen resumes. In repeater mode it opens a P2P link to the repeater and sends an
 * add-device command. A valid reply makes it join the scanned device hotspot and open the Wi-Fi
 * sharing screen. The scanned uid, the repeater uid and the returned channel id are held in fields
 * shared by these steps.
 */
package com.bravetec.camv.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.country.CountryInfo;
import com.bravetec.camv.country.PickActivity;
import com.bravetec.camv.download.SsidPopup;
import com.bravetec.camv.protocol.ByteUtils;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.utils.WifiAutoConnectManager;
import com.bravetec.camv.zxing.ScanActivity;

import app.prefs.PreferenceStore;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves both the views in the layout and the buttons inside the two popups, choosing
 * the action by view id.
 */
public class ShareConfigActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout ssidLayout = null;
	private RelativeLayout pwdLayout = null;
	private RelativeLayout loadingLayout;
	private RelativeLayout promptLayout = null;
	
	private TextView configurationButton;
	private Button okButton;
	private Button scanCodeButton;
	private TextView countryCodeEdit;
	private ImageView countryCodeImage;
	private RelativeLayout countryCodeLayout;
	private TextView countryCodeText;

	private EditText pwdEdit;

	private ImageButton leftImageButton;
	private ImageButton togglePwdButton;
	
	private TextView ssidText;
	private TextView promptText;
	
	private String channelId = "";
	
	/**
	 * Besides the three modes named where it is read, initViews also handles 3 and 4; mode 4 hides
	 * the SSID and password rows and lets the scan button skip its country and empty-SSID checks.
	 */
	private int configType;
	private String productType;
	/**
	 * Flipped on each tap of the eye button; false means the password is shown masked.
	 */
	public boolean pwdVisible = false;
	
	private AppHelper appHelper = null;

	private WifiAutoConnectManager wifiConnectionManager;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	private JSONArray wifiList;
	/**
	 * Holds {"wifiList":[{"ssid":...,"pwd":...}]} as loaded from preferences; saveWifiCredentials
	 * edits this same object, so later lookups see the new entries without reloading.
	 */
	private JSONObject wifiListJson;
	private RelativeLayout clickLayout; // 键盘不能被挡住
	
	/**
	 * countryName is resolved in onCreate from the login screen's dialing prefix, and is replaced
	 * by the country picker result.
	 */
	private String countryName = null, countryCode = null;

	SsidPopup wifiSelectDialog;
	private MediaPlayer mediaPlayer = null;

	private IpCamManager ipCamManager = null;
	
	/***repeater add dev***/
	private String lastLoginType = null;
	/**
	 * Set by connectRepeater and cleared on the first matching connect callback, so each connect
	 * attempt sends the add-device request once.
	 */
	private boolean connectPending = false;
	/**
	 * Network the phone is on in repeater mode, or null when unknown; it is forwarded as
	 * "ssid_phone" only when non-null.
	 */
	private String phoneSsid = null;
	/**
	 * Repeater uid; it is the P2P target of the add-device command, while the scanned uid goes
	 * inside the payload.
	 */
	private String deviceUid;
	/**
	 * First int of the repeater's reply; -1 and -2 are handled as refusals in onCmdIn, and any
	 * other value is forwarded as "ch_id".
	 */
	private int channelIdValue = 0;
	
	private Context context;
	private ArrayList<CountryInfo> countries = new ArrayList<CountryInfo>();
	/**
	 * Text read from the "ScanMode" extra of a QR scan result; it is used as the device hotspot
	 * name and is copied into the add-device payload.
	 */
	private String uid;
	private String scanSsid;
	private String scanCapabilities;
	/**
	 * Frequency in MHz of the connected network, -1 until initViews reads it; only the
	 * non-repeater branch reads it.
	 */
	private int wifiFrequency = -1;
	
	/**
	 * Accepts only keys of 10, 26 or 58 characters that are all hex digits; e.g. "0123456789"
	 * passes, while "01234" fails on length before any digit is checked.
	 */
	private static boolean isWepKey(String s) {
		int len = s.length();
		if (len != 10 && len != 26 && len != 58)
			return false;

		return isHex(s);
	}
	
	WifiAutoConnectManager.WifiCipherType cipherType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_qrcode_wifi);

		wifiConnectionManager = WifiAutoConnectManager.getInstance((WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE));

		// The launching intent must carry extras; a missing "configType" reads as 0 and a missing
		// "productType" as null.
		Bundle extras = getIntent().getExtras();

		configType = extras.getInt("configType"); // 0:Quick; 1:qrcode; 2:Sound wave
		productType = extras.getString("productType");
		System.out.println("tf tt configType:" + configType);

		appHelper = AppHelper.getInstance(this);
		lastLoginType = PreferenceStore.getInstance().getString("LastLoginType", "");

		// Expected in a form like "+44"; the loop below parses the digits after '+', so "+44"
		// gives 44. A value without '+' is parsed whole, and non-digit text throws
		// NumberFormatException.
		countryCode = LoginActivity.countryCodePrefix;    
		
		countries.clear();
		countries.addAll(CountryInfo.loadCountries(context, null));
		
		System.out.println("CountryCode 11:" + countryCode);
          
      	// Every country is compared, so the last one whose numeric code matches wins. countryName
      	// stays null when countryCode is null or nothing matches.
      	for (int i = 0; i < countries.size(); i++) {
        	if (countryCode == null) continue;
		  	int code = Integer.parseInt(countryCode.substring(countryCode.indexOf("+")+1));
            System.out.println("CountryCode code 22 :" + code +",allCountries.get(i).code:"+countries.get(i).code);
			if(code == countries.get(i).code){
				countryName = countries.get(i).name;
			}
		}
		
		System.out.println("CountryCode CountryName 33 :" + countryName);
		// Registers this screen with the app-wide activity stack.
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		stopPromptSound();
		// Detaches the P2P listener so callbacks stop reaching a paused screen; initViews
		// reattaches it on resume, but only in repeater mode.
		if (ipCamManager != null)
			ipCamManager.setIpCamInterFace(null);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume this is still null, because initViews has not yet looked up the
		// views.
		if (loadingLayout != null)
			loadingLayout.setVisibility(View.GONE);

		// Runs on every resume, so the SSID and saved password are re-read after the user switches
		// networks in system settings; the password field is reset before being refilled.
		initViews();
		// Starts a fresh prompt clip on every resume; onPause stops and releases it.
		playPromptSound();
	}

	/**
	 * Looks up and wires every view, sets the title and SSID row by configType, then fills the
	 * SSID and password either for repeater mode or from the phone's current network.
	 */
	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.bar_text);

		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		loadingLayout.bringToFront();

		configurationButton = (TextView) findViewById(R.id.configurationBtn);
		configurationButton.setOnClickListener(this);
		
		leftImageButton = (ImageButton) findViewById(R.id.bar_left_imgBtn);
		leftImageButton.setOnClickListener(this);

		findViewById(R.id.rlBtnLeft).setOnClickListener(this);

		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo(); // 获取wifi信息

		ssidText = (TextView) findViewById(R.id.configuareSsid);
		pwdEdit = (EditText) findViewById(R.id.configuarePwd);
		
		togglePwdButton = (ImageButton) findViewById(R.id.btn_addSetSeePW);
		togglePwdButton.setOnClickListener(this);
		
		ssidLayout = (RelativeLayout) findViewById(R.id.SsidRL);
		ssidLayout.setOnClickListener(this);
		pwdLayout = (RelativeLayout) findViewById(R.id.PwdRL);
		
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		scanCodeButton = (Button) findViewById(R.id.btnScanCode);
		scanCodeButton.setOnClickListener(this);

		promptText = (TextView) findViewById(R.id.prompt);
		promptLayout = (RelativeLayout) findViewById(R.id.promptRL);

		countryCodeEdit = (TextView) findViewById(R.id.CountryCodeEditText);
		countryCodeEdit.setText(countryName);
		countryCodeImage = (ImageView) findViewById(R.id.ivCountryCode);
		countryCodeImage.setOnClickListener(this);
		countryCodeText = (TextView) findViewById(R.id.txCountryCode);
		countryCodeLayout = (RelativeLayout) findViewById(R.id.rlCountryCode);
		countryCodeLayout.setOnClickListener(this);
		
		clickLayout = (RelativeLayout) findViewById(R.id.rl_onClick);
		clickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputFromWindow(clickLayout);
			}
		});
		// Only mode 0 leaves the SSID row tappable for picking another network; modes 1 to 3
		// disable it.
		if(configType == 0){
			titleText.setText(R.string.Quick_configuration);
			ssidLayout.setEnabled(true);
			promptText.setVisibility(View.GONE);
		}else if (configType == 1) {
			titleText.setText(R.string.gyh_Configuring_wireless_information);
			ssidLayout.setEnabled(false);
			promptText.setVisibility(View.GONE);
		}else if (configType == 2) {
			titleText.setText(R.string.Sound_wave_configuration);
			ssidLayout.setEnabled(false);
			promptText.setVisibility(View.GONE);
		}else if (configType == 3) {
			titleText.setText(R.string.gyh_Configuring_wireless_information);
			ssidLayout.setEnabled(false);
			promptText.setVisibility(View.GONE);
		}else if(configType == 4){
			titleText.setText(R.string.network_4G);
		}

		// Repeater mode hides the SSID, password and prompt rows; the SSID text only shows a label
		// built from the repeater uid.
		if (NewMultiViewActivity.isRepeaterEnabled) {
			phoneSsid = wifiInfo.getSSID();
			// getSSID returns quoted names for normal SSIDs, e.g. "\"Home\"" becomes Home.
			if (phoneSsid.endsWith("\"") && phoneSsid.startsWith("\"")) {
				phoneSsid = phoneSsid.substring(1, phoneSsid.length() - 1);
			}
			
			// The platform reports "<unknown ssid>" when no name is available, so that case
			// becomes null.
			if (phoneSsid.startsWith("unknown") || phoneSsid.startsWith("<unknown"))
				phoneSsid = null;

			ipCamManager = IpCamManager.getInstance();
			ipCamManager.setIpCamInterFace(ipCamListener);

			String mUid = NewMultiViewActivity.repeaterUid;

			// Label only, e.g. uid "ABC" is shown as "ABC_IPC".
			mUid = mUid + "_IPC";
			ssidText.setText(mUid);
			
			ssidLayout.setVisibility(View.GONE);

			pwdEdit.setText("");
			pwdLayout.setVisibility(View.GONE);
			promptLayout.setVisibility(View.GONE);
            deviceUid = NewMultiViewActivity.repeaterUid;
			
		}else{
			String ssid = wifiInfo.getSSID();
			
			wifiFrequency = -1;
			// Read only here; in repeater mode the field keeps its previous value, which is -1
			// until this line has run once.
			wifiFrequency = wifiInfo.getFrequency(); 
			System.out.println("tf tf Frequency：" + wifiFrequency);
			if (ssid.endsWith("\"") && ssid.startsWith("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}

			if (ssid.startsWith("unknown") || ssid.startsWith("<unknown"))
				ssid = null;

			// A null SSID leaves the text empty, which the button handlers reject as an empty
			// SSID.
			ssidText.setText(ssid);

			ssidLayout.setVisibility(View.VISIBLE);
			pwdEdit.setText("");
			pwdLayout.setVisibility(View.VISIBLE);
			promptLayout.setVisibility(View.VISIBLE);
			
			// Fills the password from the first saved entry whose name equals the current SSID; a
			// null SSID never matches.
			wifiListJson = loadWifiListData();
			if (wifiListJson != null) {
				try {
					wifiList = wifiListJson.getJSONArray("wifiList");
					if (wifiList != null) {
						for (int i = 0; i < wifiList.length(); i++) {
							JSONObject wifi = wifiList.getJSONObject(i);
							String ssid_str = wifi.getString("ssid");
							String pwd_str = wifi.getString("pwd");
							if (ssid_str.equals(ssid)) {
								pwdEdit.setText(pwd_str);
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Mode 4 hides both rows after either branch has filled them.
		if(configType==4){
			ssidLayout.setVisibility(View.GONE);
			pwdLayout.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View view) {

		Intent intent;

		// Back, password toggle, scan, configure, country picker, popup buttons and the SSID row
		// share this switch.
		switch (view.getId()) {
		case R.id.bar_left_imgBtn:
		case R.id.rlBtnLeft:
			finish();
			break;

		case R.id.btn_addSetSeePW:
			int selectionStart = pwdEdit.getSelectionStart();
			pwdVisible = !pwdVisible;
			if(pwdVisible) {
				pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				togglePwdButton.setBackgroundResource(R.drawable.bt_seelogin_n);
			}
			else
			{
				pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				togglePwdButton.setBackgroundResource(R.drawable.bt_seelogin_h);
			}
			// editText的设置密文和明文会导致光标位置的移动，这里做了处理，获取设置之前的光标，在设置之后再重新设置。
			pwdEdit.setSelection(selectionStart);
			break;

		case R.id.btnScanCode: // Scan network configuration
			// Check country code settings
			if (countryCodeEdit.getText().toString().trim().isEmpty() && configType != 4) {
				Toast.makeText(ShareConfigActivity.this, getText(R.string.Select_country_code).toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			
			String str=ssidText.getText().toString();
			// The pair is saved before any check below, so a refused attempt, and even an empty
			// SSID, is still stored.
			saveWifiCredentials(wifiListJson, ssidText.getText().toString(), pwdEdit.getText().toString());

			// The match is case-sensitive and anywhere in the name: "PIcam" and "MyPIx" match,
			// "picam" does not.
			if (str.indexOf("PI") != -1)	// Check if the SSID contains "PI"
			{
				// Login types "0" and "2" are refused; any other type opens the add-device screen
				// with the SSID used as the device uid.
				if (lastLoginType.equals("0") || lastLoginType.equals("2")) {
					Toast.makeText(ShareConfigActivity.this, getText(R.string.Switching_network_connection_device_hotspots_cannot_be_configured).toString(), Toast.LENGTH_SHORT).show();

				} 
				else 
				{
					intent = new Intent(ShareConfigActivity.this, AddDeviceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", ssidText.getText().toString());
					bundle.putInt("dev_tmptype", 0);
					bundle.putBoolean("change_pwd", true);
					bundle.putString("productType", productType);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			} 
			else {
				
				// Mode 4 passes an empty SSID through to the manual screen.
				if (ssidText.getText().toString().length() == 0 && configType != 4) {
					Toast.makeText(ShareConfigActivity.this, getText(R.string.Ssid_cannot_be_empty).toString(), Toast.LENGTH_SHORT).show();
				} 
				else {
					intent = new Intent(ShareConfigActivity.this, ManualConfigActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ssid", ssidText.getText().toString());
					bundle.putString("pwd", pwdEdit.getText().toString());
					// The manual screen always receives mode 3, whatever mode this screen was
					// opened with.
					bundle.putInt("configType", 3);
					bundle.putString("productType", productType);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
			break;
		case R.id.configurationBtn:
		case R.id.btn_ok:
			// Reject 5 GHz networks, only 2.4 GHz is accepted
			if (wifiFrequency > 0) 
				{
				// Only the first digit of the MHz value is checked: 5180 gives "5" and is refused,
				// while 2437 gives "2" and passes. Values of 0 or less skip the check.
				String prefix = Integer.toString(wifiFrequency).substring(0, 1);
				if (prefix.equals("5")) 
				{
					Toast.makeText(ShareConfigActivity.this, getText(R.string.Select_wifi_2_4).toString(), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			String str2=ssidText.getText().toString();
			saveWifiCredentials(wifiListJson, ssidText.getText().toString(), pwdEdit.getText().toString());

			// Unlike the scan button, this button refuses a "PI" name for every login type.
			if (str2.indexOf("PI") != -1) // Check if the SSID contains "PI"
			{
				Toast.makeText(ShareConfigActivity.this, getText(R.string.Switching_network_connection_device_hotspots_cannot_be_configured).toString(), Toast.LENGTH_SHORT).show();
			} 
			else {

				// There is no mode 4 exemption here, so the SSID text must be non-empty in every
				// mode.
				if (ssidText.getText().toString().length() == 0) 
				{
					Toast.makeText(ShareConfigActivity.this, getText(R.string.Ssid_cannot_be_empty).toString(), Toast.LENGTH_SHORT).show();
				} 
				else
				{
					// Sound wave set-up (configType 2) plays the Wi-Fi; the others show it as a QR code.
					intent = new Intent(ShareConfigActivity.this, configType == 2 ? SoundConfigActivity.class : QRcodeConfigActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ssid", ssidText.getText().toString());
					bundle.putString("pwd", pwdEdit.getText().toString());
					bundle.putString("productType", productType);
					// Both target screens receive mode 1, whatever this screen's own mode is.
					bundle.putInt("configType", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
			break;
		case R.id.ivCountryCode:
		case R.id.rlCountryCode:
			if(countryCodeImage != null){
				intent = new Intent(getApplicationContext(), PickActivity.class);
				// Request code 111 is matched in onActivityResult to read the picked country.
				startActivityForResult(intent, 111);
			}
			break;

		// "Join" button of the join-network popup. In repeater mode the repeater is asked first,
		// and the join runs later from onCmdIn; otherwise the hotspot is joined at once.
		case R.id.popuptwoBtn:
			System.out.println("tf AddDevToRepeater uid is m_TORepeaterEnable: " + NewMultiViewActivity.isRepeaterEnabled);
			if (NewMultiViewActivity.isRepeaterEnabled) {
				connectRepeater(deviceUid);
			} else {
				enableStatusBarDrawing();
			}
			break;
			
		case R.id.popupfirstBtn:
			// Dismissing also runs the popup's dismiss listener, which restores the window alpha.
			wifiPopup.dismiss();
			break;
			
		case R.id.popupErrBtn:
			errorPopup.dismiss();
			break;
			
		case R.id.SsidRL:
			if (configType == 0) {
				// Scan nearby Network List
				wifiSelectDialog = new SsidPopup.SsidPopupBuilder(this, new SsidPopup.OnSsidSelectListener() {
						@Override
						public void onSsidSelected(ScanResult scanResult) {

							ssidText.setText(scanResult.SSID.toString());
							scanSsid = scanResult.SSID.toString();
							scanCapabilities = scanResult.capabilities.toString();
						}
					})
					.setCancelColor(Color.parseColor("#1da6b2"))
					.setConfirmColor(Color.parseColor("#1da6b2"))
					.build();
				wifiSelectDialog.show(this);
			}
			break;

		default:
			break;

		}
	}

	
	// Joins the scanned device hotspot, then opens the wifi sharing page
	private void enableStatusBarDrawing() {
		// Needs uid from a scan result; the popup is dismissed before the blocking join below.
		wifiPopup.dismiss();

		System.out.println("wifiConnectionManager.openWifi() mUid: " + uid);
		// Only names containing "PI" are joined; anything else shows a toast.
		if (uid.indexOf("PI") != -1) {
			WifiAutoConnectManager.openWifi();
			System.out.println("wifiConnectionManager.openWifi():" + WifiAutoConnectManager.openWifi());
			// Polls every 100 ms and blocks the calling thread until Wi-Fi leaves the ENABLING
			// state.
			while (WifiAutoConnectManager.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
				}
			}
			boolean b = false;
			// Up to three join attempts on an open network, with empty password and quotes
			// stripped from the uid; the loop stops at the first success.
			for (int i = 0; i < 3; i++) {
				b = wifiConnectionManager.connect(uid.replace("\"", ""), "", true);
				System.out.println("wifiConnectionManager.isEnable():" + b + ",i=" + i);
				if (b == true)
					break;
			}
			if (b) {
				System.out.println("wifiConnectionManager ManualConfiguareWifiActivity:");
				// launch wifi sharing interface
				Intent intent = new Intent(getApplicationContext(), ManualConfiguareWifiActivity.class);
				Bundle bundle = new Bundle();
				// "ssid_phone" and "ch_id" are added only in repeater mode, and only when the
				// phone's network name was known.
				if (NewMultiViewActivity.isRepeaterEnabled) {
					if (phoneSsid != null) {
						bundle.putString("ssid_phone", this.phoneSsid);
						bundle.putInt("ch_id", channelIdValue);
					} else {
						System.out.println("wifiConnectionManager wifiSsid is null:");
					}
				}

				bundle.putString("ssid", ssidText.getText().toString());
				bundle.putString("pwd", pwdEdit.getText().toString());
				bundle.putString("devssid", uid.replace("\"", ""));
				bundle.putString("productType", productType);
				bundle.putBoolean("wifiConn", true);
				bundle.putInt("configType", configType);
				intent.putExtras(bundle);
				// new Handler() binds to the calling thread's Looper, so this path must run on a
				// thread that has one, such as the main thread. The sharing screen opens 3000 ms
				// later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivityForResult(intent, 0);
					}
				}, 3000);
			} else {
				// On failure the error popup names the uid and the loading overlay is hidden.
				showJoinWifiErrorPopup();
				loadingLayout.setVisibility(View.GONE);
			}
		} else {
			Toast.makeText(ShareConfigActivity.this, R.string.Can_not_join_the_network, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Starts the repeater handshake: init and connect with the repeater password. Progress then
	 * arrives in ipCamListener.onConnect and onCmdIn.
	 */
	private void connectRepeater(String mUid) {
		System.out.println("tf AddDevToRepeater uid: " + mUid);
		if (mUid != null) {
			// Set before connect so that the connect callback finds it already true.
			connectPending = true;
			ipCamManager.initP2PApi(mUid, NewMultiViewActivity.repeaterPassword);
			ipCamManager.connect(mUid, NewMultiViewActivity.repeaterPassword);
		} else {
			System.out.println("tf AddDevToRepeater uid is null");
		}
	}
	
	/**
	 * Registered in initViews only in repeater mode and cleared in onPause; just onConnect and
	 * onCmdIn drive the add-device flow.
	 */
	private IpCamInterFace ipCamListener = new IpCamInterFace() {

		@Override
		public void onActionFinish(String pramBoolean, String pramString, Object paramVoid) {
		}

		@Override
		public void onCheckOnLine(P2p_Action_Response paramP2p_Action_Response) {
		}

		@Override
		public void onCmdIn(P2p_Action_Response paramP2p_Action_Response) {
			Ret_Cmd ret_CmdIn = paramP2p_Action_Response.ret_CmdIn;

			// 53250: response to the repeater add-device request
			if (ret_CmdIn.ioCtrlType[0] == 53250) {
				ByteBuffer.wrap(ret_CmdIn.data).order(ByteOrder.LITTLE_ENDIAN);
				// Takes the first four bytes of the reply as an int through ByteUtils.
				channelIdValue = ByteUtils.bytesToIntAt(paramP2p_Action_Response.ret_CmdIn.data, 0);
				// Every outcome disconnects from the repeater; only a value other than -1 and -2
				// goes on to join the hotspot.
				if (channelIdValue == -1) {
					ipCamManager.disConnect(paramP2p_Action_Response.did);
					Toast.makeText(getApplication(), R.string.Relay_exceeded_the_number_of_connections, Toast.LENGTH_SHORT).show();
				} else if (channelIdValue == -2) {
					ipCamManager.disConnect(paramP2p_Action_Response.did);
					Toast.makeText(getApplication(), R.string.The_device_has_been_added, Toast.LENGTH_SHORT).show();
				} else {
					System.out.println("tf onCmdIn Ch_id: " + channelIdValue);
					ipCamManager.disConnect(paramP2p_Action_Response.did);
					enableStatusBarDrawing();
				}
			}
		}

		@Override
		public void onCmdOut(P2p_Action_Response paramP2p_Action_Response) {
			System.out.println("tf ret_CmdOut : " + paramP2p_Action_Response.ret_CmdOut);
		}

		@Override
		public void onConnect(P2p_Action_Response paramP2p_Action_Response) {
			// Sends only when ret_Connect equals 2 and a connect is pending; clearing the flag
			// first keeps repeated callbacks from sending again.
			if (paramP2p_Action_Response.ret_Connect == 2 && connectPending) {
				connectPending = false;

				System.out.println("tf ret_Connect : " + paramP2p_Action_Response.ret_Connect);

				// Add-device request: the device uid followed by a flag byte at offset 24
				ByteBuffer localByteBuffer = ByteBuffer.allocate(28);
				localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
				// Bytes use the platform default charset from offset 0. The uid must fit in 24
				// bytes, since byte 24 is then set to the flag, and more than 28 bytes throws
				// BufferOverflowException.
				localByteBuffer.put(uid.getBytes());
				localByteBuffer.position(24);
				localByteBuffer.put((byte) 1);
				// Rewinds so the command carries all 28 bytes; bytes not written stay zero from
				// allocate.
				localByteBuffer.position(0);

				System.out.println("tf tvPromptStr  AddDevToRepeater uid:"
						+ deviceUid + ",mUid: " + uid);
				// Command 53249 goes to the repeater uid, and its reply comes back in onCmdIn as
				// 53250.
				CMD_Head localCMD_Head = new CMD_Head(deviceUid, new Normal_CMD(53249, localByteBuffer));
				IpCamManager.getInstance().sendIOCmd(localCMD_Head);
			}
		}

		@Override
		public void onLanSearch(ArrayList<LanSearchData> paramArrayList) {
		}

		@Override
		public void onVideo(P2p_Action_Response paramP2p_Action_Response) {
			System.out.println("tf ret_Video : " + paramP2p_Action_Response.ret_Video);
		}

	};
	
	/**
	 * Scans from the last character and stops at the first one outside 0-9, A-F and a-f; "1aF"
	 * passes, "1G" fails at 'G', and an empty string returns true.
	 */
	private static boolean isHex(String str) {
		final String s = str;
		boolean b = true;
		for (int i = s.length() - 1; i >= 0; --i) {
			final char char1 = s.charAt(i);
			if (char1 < '0') {
				b = false;
				break;
			}
			if (char1 <= '9') {
				continue;
			}
			if (char1 < 'A') {
				b = false;
				break;
			}
			if (char1 <= 'F') {
				continue;
			}
			if (char1 >= 'a' && char1 <= 'f') {
				continue;
			}
			b = false;
			break;
		}
		return b;
	}

	TextView wifiPopupText;
	/**
	 * Built on first use and then reused; only its text is refreshed on later shows.
	 */
	PopupWindow wifiPopup = null;

	/**
	 * Asks whether to join the scanned hotspot, with uid in the prompt. The first call inflates
	 * the layout, wires both buttons to onClick and installs dim and dismiss handling; later calls
	 * only update the text and dim again.
	 */
	private void showJoinWifiPopup() {
		String str = "\"" + "Ameba cam" + "\"" + getString(R.string.Want_to_join_WiFi_network) + "\"" + uid + "\" ?";
		if (wifiPopup == null) {
			System.out.println("ShareConfig requestCode str 11:" + str);
			View layout = this.getLayoutInflater().inflate(R.layout.no_net_popup_window_lpcam, null);
			layout.findViewById(R.id.popupfirstBtn).setOnClickListener(this);
			layout.findViewById(R.id.popuptwoBtn).setOnClickListener(this);
			wifiPopupText = (TextView) layout.findViewById(R.id.tvUID);
			wifiPopupText.setText(str);
			wifiPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			final WindowManager.LayoutParams lp = ShareConfigActivity.this.getWindow().getAttributes();
			// Dims the activity to 0.3 alpha behind the popup; the dismiss listener sets it back
			// to 1.
			lp.alpha = 0.3f;
			ShareConfigActivity.this.getWindow().setAttributes(lp);

			wifiPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));// 防止虚拟软键的背景覆盖
			wifiPopup.setOutsideTouchable(true);// 触摸popupWindow外部是否消失
			wifiPopup.setClippingEnabled(true);
			wifiPopup.setTouchable(true);
			wifiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					final WindowManager.LayoutParams lp = ShareConfigActivity.this.getWindow().getAttributes();
					lp.alpha = 1f;
					ShareConfigActivity.this.getWindow().setAttributes(lp);
				}

			});
			// A touch outside the popup dismisses it and consumes the event; the alpha change on
			// this line takes effect through the dismiss listener's setAttributes.
			wifiPopup.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						getWindow().getAttributes().alpha = 1f;
						wifiPopup.dismiss();
						return true;
					}
					return false;
				}
			});
		} else {
			System.out.println("ShareConfig requestCode str 22:" + str);
			wifiPopupText.setText(str);
			wifiPopup.setOutsideTouchable(true);// 触摸popupWindow外部是否消失
			wifiPopup.setClippingEnabled(true);
			wifiPopup.setTouchable(true);
			wifiPopup.getContentView().setFocusableInTouchMode(true);
			wifiPopup.getContentView().setFocusable(true);

			final WindowManager.LayoutParams lp = ShareConfigActivity.this.getWindow().getAttributes();
			lp.alpha = 0.3f;
			ShareConfigActivity.this.getWindow().setAttributes(lp);
		}
		// Shown centred over the activity's decor view on every call.
		wifiPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);	
	}
	
	TextView errorPopupText;
	PopupWindow errorPopup = null;

	/**
	 * Same build-once pattern as the join popup, with one OK button wired to onClick, shown when
	 * all three join attempts fail.
	 */
	private void showJoinWifiErrorPopup() {

		String str = getString(R.string.Can_not_join_the_network) + "\"" + uid + "\" ?";
		if (errorPopup == null) {
			System.out.println("ShareConfig requestCode str 11:" + str);
			View layout = this.getLayoutInflater().inflate(R.layout.no_net_popup_window_err_lpcam, null);
			layout.findViewById(R.id.popupErrBtn).setOnClickListener(this);
			errorPopupText = (TextView) layout.findViewById(R.id.tvUID);
			errorPopupText.setText(str);
			errorPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			final WindowManager.LayoutParams lp = ShareConfigActivity.this.getWindow().getAttributes();
			lp.alpha = 0.3f;
			ShareConfigActivity.this.getWindow().setAttributes(lp);

			errorPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));// 防止虚拟软键的背景覆盖
			errorPopup.setOutsideTouchable(true);// 触摸popupWindow外部是否消失
			errorPopup.setClippingEnabled(true);
			errorPopup.setTouchable(true);
			errorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					final WindowManager.LayoutParams lp = ShareConfigActivity.this.getWindow().getAttributes();
					lp.alpha = 1f;
					ShareConfigActivity.this.getWindow().setAttributes(lp);
				}

			});
			errorPopup.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						getWindow().getAttributes().alpha = 1f;
						errorPopup.dismiss();
						return true;
					}
					return false;
				}
			});
		}else {
			System.out.println("ShareConfig requestCode str 22:" + str);
			errorPopupText.setText(str);
			errorPopup.setOutsideTouchable(true);// 触摸popupWindow外部是否消失
			errorPopup.setClippingEnabled(true);
			errorPopup.setTouchable(true);
			errorPopup.getContentView().setFocusableInTouchMode(true);
			errorPopup.getContentView().setFocusable(true);

			final WindowManager.LayoutParams lp = ShareConfigActivity.this.getWindow().getAttributes();
			lp.alpha = 0.3f;
			ShareConfigActivity.this.getWindow().setAttributes(lp);
		}
		errorPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);	
	}
	
	@SuppressWarnings("deprecation")
	private void playPromptSound() {
		mediaPlayer = new MediaPlayer();
		AssetFileDescriptor fd;
		if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
			fd = getResources().openRawResourceFd(R.raw.wifi_choice);
		} else {
			fd = getResources().openRawResourceFd(R.raw.wifi_choice_english);
		}

		try {
			mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			mediaPlayer.prepare();
			// The platform lets the caller close the descriptor once setDataSource has returned.
			fd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.setVolume(1.0f, 1.0f);
		mediaPlayer.start();
	}

	/**
	 * The null check makes repeated stops harmless; clearing the field lets the next resume build
	 * a fresh player.
	 */
	private void stopPromptSound() {
		if (mediaPlayer == null)
			return;
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("ShareConfig requestCode : " + requestCode + ",resultCode: " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111 && resultCode == RESULT_OK) {
			// The picked country arrives as a string in the "country" extra and is parsed back
			// into a CountryInfo.
			CountryInfo cf = CountryInfo.fromString(data.getStringExtra("country"));
			System.out.println("ShareConfig country : " +  cf.name +",country.code" + cf.code);
			countryCodeEdit.setText(cf.name);
			countryName = cf.name;
		}else if (requestCode == 7) {
			if (resultCode == RESULT_OK) {
				try {
					Bundle bundle = data.getExtras();
					// The scanned text is stored in uid before the popup is built, because both
					// the popup text and the later join use it.
					uid = bundle.getString("ScanMode");

					System.out.println("ShareConfig requestCode  mUid:" + uid);
					showJoinWifiPopup();

				} catch (Exception e) {
				}
			} else if (resultCode == 8) {
				if (data != null) {
					Bundle b = data.getExtras();
					Intent mIntent = new Intent();
					if (b != null) {
						mIntent.putExtras(b); 
					}
					setResult(RESULT_OK, mIntent); // OK -1
					finish();
				}
			} else if (resultCode == 9) {
				if (data != null) {
					Bundle b = data.getExtras();
					Intent mIntent = new Intent();
					if (b != null) {
						mIntent.putExtras(b); 
					}
					setResult(RESULT_OK, mIntent); // OK -1
					finish();
				}
			}
		} else {
			if (data != null) {
				Bundle b = data.getExtras();
				Intent mIntent = new Intent();
				if (b != null) {
					mIntent.putExtras(b); // Return to the previous Activities
				}
				setResult(RESULT_OK, mIntent); // OK -1
				finish();
			}
		}
	}

	/**
	 * Chooses between showing the QR code screen and opening the camera scanner. A manufacturer
	 * name containing the string checked here gets the QR code screen.
	 */
	private void startQrScan() {
		String facturer = TimeUtils.getManufacturer();
		System.out.println("facturer:" + facturer);
		Intent intent;
		if (facturer.indexOf("xiaomi") != -1 || facturer.indexOf("Xiaomi") != -1) 
		{
			intent = new Intent(ShareConfigActivity.this, QRcodeConfigActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ssid", ssidText.getText().toString());
			bundle.putString("pwd", pwdEdit.getText().toString());
			bundle.putString("productType", productType);
			bundle.putInt("configType", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		} else {
			// From API 23 the camera permission is checked first; without it the permission is
			// requested with code 0x66 and no scan starts in this call.
			if (Build.VERSION.SDK_INT >= 23) {
				if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.CAMERA }, 0x66);
				} else {
					intent = new Intent(ShareConfigActivity.this, ScanActivity.class);
					intent.putExtra("ssid", ssidText.getText().toString());
					intent.putExtra("pwd", pwdEdit.getText().toString());
					intent.putExtra("configType", 3);
					intent.putExtra("productType", productType);
					// The scan result returns under request code 7, which onActivityResult
					// handles.
					intent.putExtra("ScanMode", 0x300);
					startActivityForResult(intent, 7);
				}
			} else {
				intent = new Intent(ShareConfigActivity.this, ScanActivity.class);
				intent.putExtra("ssid", ssidText.getText().toString());
				intent.putExtra("pwd", pwdEdit.getText().toString());
				intent.putExtra("configType", 3);
				intent.putExtra("productType", productType);
				intent.putExtra("ScanMode", 0x300);
				startActivityForResult(intent, 7);
			}
		}
	}
	
	/**
	 * Explains why a permission is needed. OK opens this app's details page in system settings,
	 * Cancel only shows a toast, and the dialog cannot be dismissed by back or outside touch.
	 */
	protected void makeStatusBarTranslucent() {
		new AlertDialog.Builder(this).setTitle(R.string.txt_request_permission)
				.setMessage(R.string.txt_permission)
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(ShareConfigActivity.this, getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// API 9 and later use the app details settings action with a package: URI;
						// older versions fall back to the settings app's own details component.
						if (Build.VERSION.SDK_INT >= 9) {
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.fromParts("package", getPackageName(), null));
						} else if (Build.VERSION.SDK_INT <= 8) {
							intent.setAction(Intent.ACTION_VIEW);
							intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
							intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
						}
						startActivity(intent);
					}
				})
				.setCancelable(false).show();
	}
	
	/**
	 * Inserts or updates one SSID and password pair and writes the whole list to the
	 * "wifi_list_data" key. E.g. with [{A,1}], saving (A,2) updates A's password, while saving
	 * (B,3) appends B. With duplicate names only the first is updated.
	 */
	private void saveWifiCredentials(JSONObject jObject, String ssid, String pwd) {
		preferences = getSharedPreferences("generalInfo", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();

		try {
			JSONArray array = null;
			int found = 0;
			// A non-null object without a "wifiList" array makes getJSONArray throw, so nothing is
			// saved for that call.
			if (jObject != null) {
				array = jObject.getJSONArray("wifiList"); // A list of all wifi definitions

				for (int index = 0; index < array.length(); index++) {
					JSONObject obj = array.getJSONObject(index); // A wifi definition

					String ssid_str = obj.getString("ssid");

					if (ssid_str.equals(ssid)) {
						// obj belongs to the passed object, so the change reaches both the saved
						// string and the caller's in-memory wifiListJson.
						obj.put("pwd", pwd);
						found = 1;
						break;
					}
				}

				if (found == 0) {
					JSONObject item = new JSONObject();
					item.put("ssid", ssid);
					item.put("pwd", pwd);
					array.put(item);
				}
			} else {
				// When nothing was loaded, this new object is stored and also kept in wifiListJson.
				jObject = new JSONObject();
				array = new JSONArray();

				JSONObject item = new JSONObject();
				item.put("ssid", ssid);
				item.put("pwd", pwd);
				array.put(item);

				jObject.put("wifiList", array);
				wifiListJson = jObject;
			}

			String str = jObject.toString();
			preferencesEditor.putString("wifi_list_data", str);
			// commit writes synchronously on the calling thread.
			preferencesEditor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when nothing is saved or the saved text is not valid JSON; initViews then fills
	 * no password.
	 */
	private JSONObject loadWifiListData() {
		JSONObject jsonobject = null;

		preferences = getSharedPreferences("generalInfo", Context.MODE_PRIVATE);
		String str = preferences.getString("wifi_list_data", null);
		if (str != null)
			try {
				jsonobject = new JSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return jsonobject;

	}
	
}
