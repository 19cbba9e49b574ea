/*
 * Signs a user in with an email or phone-number account and password, and links out to
 * registration, password reset, local login, a country picker and the previous login screen. Login
 * calls go through AccountHelper with loginHandler as the callback. Result codes 0 and 56 save the
 * credentials and login type in PreferenceStore and open NewMultiViewActivity, passing on any
 * alarm extras from the launching intent. onCreate reads the saved preferences and alarm extras
 * before initViews, and on its first pass initViews may replay the last login by calling onClick
 * on the matching view. A country choice returned from the picker or found by geocoding a location
 * fix updates the static countryName and countryCode, which all instances share.
 */
package com.bravetec.camv.ui.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.prefs.PreferenceStore;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.country.CountryInfo;
import com.bravetec.camv.country.PickActivity;
import com.bravetec.camv.ui.push.alarm.PushHelper;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.DeviceUtils;
import app.prefs.FileUtil;
import com.bravetec.camv.utils.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AccountLoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	
	private EditText passwordEdit = null;
	private EditText usernameEdit = null;
	private CheckBox showPwdCheckBox = null;
	private Button loginButton = null;
	private Button locationLoginButton;
	private TextView locationLoginText;
	private TextView registerText = null;
	private TextView forgetPwdText = null;
	private RelativeLayout registerLayout = null;
	private RelativeLayout forgetPwdLayout = null;
	private String savedLoginName = null;
	private String pendingCode = null;
	private String thirdPartyUserName = null;
	private String platformIconPath = null;
	private String pendingDeviceUid = null;
	private String pendingAlarmTime = null;
	private String openIdToken = "";
	/**
	 * Passed unchanged to AccountHelper.loginByThirdParty as the login type of the third-party
	 * request.
	 */
	private int loginType = 1;
	private String platformUserId = null;
	private AppHelper statusHelper = null;
	private boolean pendingFlag = false;
	private RelativeLayout loadingLayout = null;
	private RelativeLayout countryLayout = null;
	/**
	 * Starts as 86 to match the default "+86" label and changes only when the picker returns. It
	 * is sent with every account login and saved as "CountryCode". A location match changes only
	 * the static strings, not this field.
	 */
	private int countryCallingCode = 86;
	private TimeoutThread timeoutThread = null;
	/**
	 * Set by TimeoutThread once its countdown expires. While it is true, loginHandler only hides
	 * the overlay and does not navigate or save anything.
	 */
	private boolean timedOut = false;
	private boolean alarmBarEnabled = false;
	private String alarmDevUid;
	private String alarmTime;
	private RelativeLayout rememberLayout = null;
	private RelativeLayout thirdPartyLayout = null;
	private CheckBox rememberCheckBox;
	private ArrayList<CountryInfo> countryList = new ArrayList<CountryInfo>();
	private boolean showCountryPicker = true;
	private TextView countryNameView;
	private TextView countryCodeView;
	/**
	 * Static, so the last chosen country survives into the next instance. onCreate resets
	 * countryName from a string resource each time, while countryCode keeps its last value.
	 */
	public static String countryName;
	public static String countryCode ="+86";
	/**
	 * onCreate sets this to true and initViews clears it after the replay check, so a saved login
	 * is replayed at most once per onCreate.
	 */
	private static boolean firstLaunch = true;
	private String cachedUsername;
	private String cachedPassword;
	private String loginStatus;
	private String lastLoginType;
	private ImageButton leftBackButton;
	private RelativeLayout leftBackLayout;
	private String savedUsername;
	private String rememberEnabled;
	private RelativeLayout rlOnClickLayout = null;
	private RelativeLayout thirdPartyLoginLayout = null;
	private ImageView weixinImageView;
	private Context appContext;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * TimeoutThread can post what == 1 here and the overlay and toast run on the UI thread.
	 */
	Handler timeoutHandler = new Handler() { 
        public void handleMessage (Message msg) { 
            super.handleMessage(msg); 
            if (msg.what == 1) {
            	loadingLayout.setVisibility(View.GONE);
                Toast.makeText(AccountLoginActivity.this, getText(R.string.Server_response_timed_out).toString(),
						Toast.LENGTH_SHORT).show();
            } 
        } 
	};
	
	@SuppressLint("HandlerLeak")
	public Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {  
            switch (msg.what) {
            case 0:
            	System.out.println("TimeOutStatus:"+timedOut+",mAlarmStatusBar\uff1a"+alarmBarEnabled);
            	loadingLayout.setVisibility(View.GONE);
            	if (!timedOut) {
            		boolean saveStatus = rememberCheckBox.isChecked();
            		// A push registration runs only when PushHelper holds a non-empty value. The
            		// third argument is 2 when Wi-Fi is connected and 1 otherwise, and
            		// loginHandler receives that reply too.
            		if (!TextUtils.isEmpty(PushHelper.lastValue)) {
                        final boolean isConnected = DeviceUtils.isWifiConnected(appContext);
                        AccountHelper.setUserPushIntent(AccountLoginActivity.this, 1, isConnected ? 2 : 1,
                        		PushHelper.lastValue,1,0,loginHandler);
            		}
            		Intent intent = new Intent(AccountLoginActivity.this, NewMultiViewActivity.class);
            		Bundle bundle = new Bundle();
            		// The target screen gets blank credentials. The real values go to
            		// PreferenceStore below, and only the alarm fields come from the launching
            		// intent.
            		bundle.putString("Username", "");
                	bundle.putString("Password", "");
                	bundle.putString("dev_uid", alarmDevUid);
                	bundle.putBoolean("alarmBar", alarmBarEnabled);  
                	bundle.putString("alarmTime", alarmTime);
                	// Saves the checkbox state so the next onResume and initViews restore the same
                	// choice.
                	if (saveStatus) {
                		PreferenceStore.getInstance().putString("RememberEnable", "1");
                	}else {
                		PreferenceStore.getInstance().putString("RememberEnable", "0");
					}
                	 PreferenceStore.getInstance().putString("Password",passwordEdit.getText().toString());
                	 PreferenceStore.getInstance().putString("Password",passwordEdit.getText().toString());
                	 PreferenceStore.getInstance().putString("CurrentPassword",passwordEdit.getText().toString());
                	 PreferenceStore.getInstance().putString("Username",usernameEdit.getText().toString());
                	 PreferenceStore.getInstance().putString("CurrentUsername",usernameEdit.getText().toString());
                	 PreferenceStore.getInstance().putString("Nickname",usernameEdit.getText().toString());
                	 PreferenceStore.getInstance().putString("CurrentNickName",usernameEdit.getText().toString());
                	 PreferenceStore.getInstance().putString("CurrentLoginName","");
                	 PreferenceStore.getInstance().putString("CurrentIconPath","");
                	 // "0" marks an account login, so the next first pass through initViews
                	 // replays it with viewArray[0], the login button. LoginStatus "0" is the
                	 // condition that allows that replay.
                	 PreferenceStore.getInstance().putString("LastLoginType","0");
                	 PreferenceStore.getInstance().putString("CountryCode",""+countryCallingCode);
                	 PreferenceStore.getInstance().putString("LoginStatus","0");
                    
                	intent.putExtras(bundle);				
                	startActivityForResult(intent,6);
                    AccountLoginActivity.this.finish();
            	}
    			break;
    		// These results end the request without navigation. Any message for the user has to
    		// come from the sender.
    		case -10000:
    		case 2:
    		case 31:
    		case 6:
    		case 99:
            	loadingLayout.setVisibility(View.GONE);
            	break;
            // Third-party login success. It stores the platform user name as the current user and
            // nickname, while "Username" still takes the text field. LastLoginType "2" makes a
            // replay go to viewArray[2], the WeChat icon.
            case 56:
            	loadingLayout.setVisibility(View.GONE);
            	if (!timedOut) {
            		boolean saveStatus = rememberCheckBox.isChecked();
            		if (!TextUtils.isEmpty(PushHelper.lastValue)) {
                        final boolean isConnected = DeviceUtils.isWifiConnected(appContext);
                        AccountHelper.setUserPushIntent(AccountLoginActivity.this, 1, isConnected ? 2 : 1,
                        		PushHelper.lastValue,1,0,loginHandler);
            		}
            		Intent intent = new Intent(AccountLoginActivity.this, NewMultiViewActivity.class);
            		Bundle bundle = new Bundle();
            		bundle.putString("Username", "");
                	bundle.putString("Password", "");
                	bundle.putString("dev_uid", alarmDevUid);
                	bundle.putBoolean("alarmBar", alarmBarEnabled);
                       bundle.putString("alarmTime", alarmTime);
                	if (saveStatus) {
                    	PreferenceStore.getInstance().putString("RememberEnable", "1");
                    }else {
                    	PreferenceStore.getInstance().putString("RememberEnable", "0");
					}
                	 PreferenceStore.getInstance().putString("Password",passwordEdit.getText().toString());
                	 PreferenceStore.getInstance().putString("CurrentPassword",passwordEdit.getText().toString());
                	 PreferenceStore.getInstance().putString("Username",usernameEdit.getText().toString());
                	 PreferenceStore.getInstance().putString("CurrentUsername",thirdPartyUserName);
                	 PreferenceStore.getInstance().putString("Nickname",thirdPartyUserName);
                	 PreferenceStore.getInstance().putString("CurrentNickName",thirdPartyUserName);
                	 PreferenceStore.getInstance().putString("CurrentLoginName","");
                	 PreferenceStore.getInstance().putString("CurrentIconPath","");
                	 PreferenceStore.getInstance().putString("LastLoginType","2");
                	 PreferenceStore.getInstance().putString("CountryCode",""+countryCallingCode);
                	 PreferenceStore.getInstance().putString("LoginStatus","0");
                    
        			intent.putExtras(bundle);	
        			startActivity(intent);
                    AccountLoginActivity.this.finish();
            		// Must follow startActivity to replace the default transition with the fade
            		// pair.
            		AccountLoginActivity.this.overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
            	}
            	break;
            case 57:
            	loadingLayout.setVisibility(View.GONE);
            	break;
    		}
		}
	};
			
	
	/**
	 * Runs a countdown of about ten seconds. Each loop adds one tick and then sleeps one second,
	 * so the tenth tick is reached after nine sleeps. On that tick it sets timedOut and posts what
	 * == 1 to timeoutHandler, then exits after one more sleep.
	 */
	class TimeoutThread extends Thread {
		private boolean running = true;
		public TimeoutThread() {
			this.setPriority(Thread.NORM_PRIORITY);
		}
		
		/**
		 * Clearing running ends the loop at its next check. The interrupt cuts short the current
		 * one-second sleep so the thread stops at once rather than after up to a second.
		 */
		public void stopTimeout() {
			this.running = false;
			this.interrupt();
		}

	    @Override
	    public void run() {
			System.out.println("+++ Thread_TimeOut:  id:"+Thread.currentThread().getId());
			int count = 0;
			while(running) {
				count += 1;
				// count % 10 first equals zero at count 10, and running is cleared at the same
				// moment, so the timeout message is sent only once per thread.
				if ((count % 10) ==0) {
					running = false;
		        	timedOut = true;
		        	Message msg = new Message();
					msg.what = 1;						
					timeoutHandler.sendMessage(msg);
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					System.out.println("Thread_TimeOut error:"+running);
					e.printStackTrace();
				}
				System.out.println("--- Thread_TimeOut:  id:"+Thread.currentThread().getId());
			}
		}
	}

	private String[] permissionList = new String[]{"", ""};
	private LocationManager locationManager = null;
	private int locationMinTime = 1;

	/**
	 * Clears any stored WeChat authorization so a fresh one is asked for. showUser(null) then
	 * starts the flow, and its listener passes the platform user name and id to a third-party
	 * login.
	 */
	private void loginWithWechat() {
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		platform.removeAccount(true);
		platform.SSOSetting(false);
		ShareSDK.setActivity(this);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onCancel(Platform platform, int action) {
				System.out.println("");
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				System.out.println("" + res.toString());
				System.out.println("" + platform.getDb().exportData());
				PlatformDb platformDb = platform.getDb();
				thirdPartyUserName = platformDb.getUserName();
				platformUserId = platformDb.getUserId();
				// The overlay change and the network request are posted to the UI thread because
				// views may only be touched there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingLayout.setVisibility(View.VISIBLE);
						AccountHelper.loginByThirdParty(AccountLoginActivity.this, openIdToken, thirdPartyUserName,
								loginType, platformUserId, loginHandler);
					}
				});
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				System.out.println("" + throwable.getLocalizedMessage());
			}
		});
		platform.showUser(null);
	}

	/**
	 * Opens the system location settings when neither the GPS nor the network provider is enabled.
	 * With both location permissions granted, it asks for network-provider fixes at least 1 ms and
	 * 0.1 m apart. Without them it goes to makeStatusBarTranslucent, which runs the permission
	 * request.
	 */
	private  void startLocationUpdates() {

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		System.out.println("tf tt lm.isProviderEnabled(LocationManager.GPS_PROVIDER) :"+locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)&&!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			openLocationSettings(this);
		}

        final PackageManager packageManager = AccountLoginActivity.this.getPackageManager();
		List<String> list = locationManager.getProviders(true);
        for(int pp=0;pp<list.size();pp++){
			System.out.println("index: "+pp+" providers: "+list.get(pp));
		}
        // A checkPermission result of 0 is PackageManager.PERMISSION_GRANTED. Updates start only
        // when both coarse and fine location are granted.
        if(packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", AccountLoginActivity.this.getPackageName()) == 0 && packageManager.checkPermission("android.permission.ACCESS_FINE_LOCATION", AccountLoginActivity.this.getPackageName()) == 0){
            System.out.println("tf tt \u6709\u8fd9\u4e2a\u6743\u9650 ACCESS_COARSE_LOCATION");
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationMinTime,0.1F,locationListener);
        }else{
            System.out.println("tf tt \u6ca1\u6709\u8fd9\u4e2a\u6743\u9650 ACCESS_COARSE_LOCATION");
            makeStatusBarTranslucent();
        }
	}

	// Asks the settings widget to toggle GPS, then opens the location settings screen
	public final void openLocationSettings(Context context) {
		Intent GPSIntent = new Intent();
		GPSIntent.setClassName("com.android.settings","com.android.settings.widget.SettingsAppWidgetProvider");
		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
		GPSIntent.setData(Uri.parse("custom:3"));
		try {
			// Request code and flags are both 0. A cancelled PendingIntent is only logged, so the
			// settings screen below still opens.
			PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK is needed because the context passed in may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Turns each fix into a country. It reverse-geocodes the first address and takes the first
	 * countryList entry whose isoCode equals the address country code, or, when that code is null,
	 * whose name equals the address country name. For example, an address with code "FR" matching
	 * an entry with code 33 sets countryCode to "+33" and shows the address's own country name.
	 */
	LocationListener locationListener = new LocationListener() {
	        @Override
	        public void onLocationChanged(Location location) {
			System.out.println("tf tt Location changed :location: "+location+" Lat: "
					+ location.getLatitude() + " Lng: " + location.getLongitude());

			if(location!=null) {
				Geocoder gc=new Geocoder(AccountLoginActivity.this.getBaseContext(), Locale.getDefault());
				List<Address> addresses ;
				try {
						// getFromLocation can block and throws IOException when the geocoder
						// cannot be reached. The catch below only logs it, and the country labels
						// stay as they were.
						addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (!addresses.isEmpty()) {
							Address address = addresses.get(0);
						 	String addressString = address.toString();

							System.out.println("tf tt address.getCountryCode(): "+address.getCountryCode()+",getPostalCode: "+address.getPostalCode()
												+",getCountryName:"+address.getCountryName()+",getPhone:"+address.getPhone()+",address: "+addressString);

							boolean ttResult = false;

							for (int  iccnt = 0 ; iccnt<countryList.size();iccnt++) {
								System.out.println("LoginUserHY mUser   =" + countryList.get(iccnt).name + ",code: " + countryList.get(iccnt).code + ",local: " + countryList.get(iccnt).isoCode);


								// The comparison uses the country code when the address has one
								// and falls back to the name only when it does not. With neither
								// present the result is false for every entry.
								ttResult=address.getCountryCode() != null ? address.getCountryCode().equals(countryList.get(iccnt).isoCode):
												address.getCountryName() != null ? address.getCountryName().equals(countryList.get(iccnt).name):false;

								if(ttResult) {
									countryName = address.getCountryName();
									countryCode = "+"+countryList.get(iccnt).code;
									countryNameView.setText(countryName);
									countryCodeView.setText(countryCode);
									break;

								}
							}
						}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
	        }

	        @Override
	        public void onStatusChanged(String provider, int status, Bundle extras) {
			String showText = "" + provider +", status: "+ status+", extras: "+extras;
	        }

	        @Override
	        public void onProviderEnabled(String provider) {
	        }

	        @Override
	        public void onProviderDisabled(String provider) {
	        }

    };

	/**
	 * Runs the runtime request for permissionList with request code 88. When everything is already
	 * granted it first calls handlePermissionResult(88, true), and it makes the request in either
	 * case.
	 */
	public void makeStatusBarTranslucent() {


		if(this.hasPermissions(permissionList)){
			this.handlePermissionResult(88, true);
		}
		ActivityCompat.requestPermissions(this, permissionList, 88);
	}

	/**
	 * Below API 23 permissions are granted at install, so the result is true. Otherwise it returns
	 * false as soon as one permission is not granted or needs a rationale shown. An empty array
	 * returns true.
	 */
	public boolean hasPermissions(String[] permissions) {
		if(Build.VERSION.SDK_INT < 23) {
			return true;
		} else {
			for(int index=0;index<permissions.length;index++){
				String permission=permissions[index];
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
						|| ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Returns false for every input and does nothing else, so callers get no effect from it here.
	 */
	public boolean handlePermissionResult(int requestCode,boolean isAllGranted){
		return false;
	}
	
	private void initViews() {
		this.usernameEdit = (EditText) findViewById(R.id.userEditText);
		this.passwordEdit = (EditText) findViewById(R.id.pwdEditText);
		this.showPwdCheckBox = (CheckBox) findViewById(R.id.showHidePwd);
		this.showPwdCheckBox.setOnCheckedChangeListener(this);
		
		this.loginButton = (Button) findViewById(R.id.loginBtn);
		this.loginButton.setOnClickListener(this);

		locationLoginButton = (Button)findViewById(R.id.loactionLoginBtn);
		locationLoginButton.setOnClickListener(this);
        locationLoginText = (TextView)findViewById(R.id.loactionLoginTV);
        locationLoginText.setOnClickListener(this);

		registerText = (TextView) findViewById(R.id.loginRegisterTextView);
        registerText.setOnClickListener(this);

		forgetPwdText = (TextView) findViewById(R.id.loginForgetPwdTextView);
        forgetPwdText.setOnClickListener(this);

		registerLayout = (RelativeLayout) findViewById(R.id.RLloginRegisterTextView);
        registerLayout.setOnClickListener(this);

		forgetPwdLayout = (RelativeLayout) findViewById(R.id.RLloginForgetPwdTextView);
        forgetPwdLayout.setOnClickListener(this);
					
		this.loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		
		countryLayout = (RelativeLayout) findViewById(R.id.rlCountry);
		countryLayout.setOnClickListener(this);
		countryNameView = (TextView) findViewById(R.id.countryTV);
		countryNameView.setText(countryName);
		countryCodeView = (TextView) findViewById(R.id.txCountryCode);

		rememberCheckBox = (CheckBox) findViewById(R.id.radioButton_ok);
		rememberCheckBox.setOnClickListener(this);
		rememberLayout = (RelativeLayout) findViewById(R.id.rlRememberPwd);
		rememberLayout.setOnClickListener(this);
		
		// Refills the fields from the last saved credentials. Both reads default to an empty
		// string, and the null checks cover a store that returns null.
		savedUsername = PreferenceStore.getInstance().getString("Username","");
		if (savedUsername != null) 
		{
			usernameEdit.setText(savedUsername);
			usernameEdit.setSelection(savedUsername.length());
		}
		String LPCAM_Password = PreferenceStore.getInstance().getString("Password","");
		if (LPCAM_Password != null) 
		{
			passwordEdit.setText(LPCAM_Password); 
		}
		
		
		thirdPartyLoginLayout = (RelativeLayout) findViewById(R.id.ThrRL);
		thirdPartyLoginLayout.setVisibility(View.GONE);
		weixinImageView = (ImageView)findViewById(R.id.loginWexinImageView);
		weixinImageView.setOnClickListener(this);
		// The WeChat icon is enabled only when the platform reports a valid installed client. It
		// is left as it is when getPlatform returns null.
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		if(platform!=null){
			boolean mIsWechatAppInstalled = platform.isClientValid();
			if(mIsWechatAppInstalled){
				weixinImageView.setEnabled(true);
			}else{
				weixinImageView.setEnabled(false);
			}
		}

		leftBackLayout = (RelativeLayout)findViewById(R.id.btnLeftBack);
		leftBackLayout.setOnClickListener(this);
		leftBackButton = (ImageButton)findViewById(R.id.bar_left_imgBtn);
		leftBackButton.setOnClickListener(this);


		// Replays the previous login once after onCreate. The stored type indexes viewArray: "0"
		// is the login button, "1" the local login button and "2" the WeChat icon. A replay
		// happens only when LoginStatus is "0". The inner checks use the field read in onCreate,
		// and the index uses the local variable, which is read from the same key.
		if (firstLaunch){
			String lastLoginType = PreferenceStore.getInstance().getString("LastLoginType","");
			if(lastLoginType!=null && lastLoginType.length() > 0) {

				View viewArray[] = {loginButton, locationLoginButton, weixinImageView};
				rememberEnabled = PreferenceStore.getInstance().getString("RememberEnable", "");
				System.out.println("viewArray m_LoginStatus: "+loginStatus+",m_LoginType: "+this.lastLoginType+",mRememberPwdCheckBox:"+rememberEnabled);

				// For an account login the remember checkbox is restored before the replayed
				// click. When the last session is not marked "0" and remembering is off, the
				// refilled password is cleared so it has to be typed again.
				if(this.lastLoginType !=null && this.lastLoginType.equals("0")){
					if(loginStatus!=null && loginStatus.equals("0")){
						if (rememberEnabled != null) {
							if ((rememberEnabled).equals("1")) {
								rememberCheckBox.setChecked(true);
							}
							else{
								rememberCheckBox.setChecked(false);
							}
							onClick(viewArray[Integer.parseInt(lastLoginType)]);
						}
					}else if(rememberEnabled.equals("0")){
						passwordEdit.setText("");
					}
				}else if(this.lastLoginType != null && this.lastLoginType.equals("1")){
					if(loginStatus!=null && loginStatus.equals("0")){
						onClick(viewArray[Integer.parseInt(lastLoginType)]);
					}
				}else if(this.lastLoginType != null && this.lastLoginType.equals("2")){
					if(loginStatus!=null && loginStatus.equals("0")){
						onClick(viewArray[Integer.parseInt(lastLoginType)]);
					}
				}
			}
			firstLaunch = false;
		}

		rlOnClickLayout = (RelativeLayout) findViewById(R.id.rl_onClick);
		// A tap on the background area hides the soft keyboard.
		rlOnClickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputFromWindow(rlOnClickLayout);
			}
		});
	}
	
	/**
	 * Hides the overlay and stops any running countdown. Clearing the reference lets a new
	 * TimeoutThread be created for the next request.
	 */
	private void cancelTimeout() {
		loadingLayout.setVisibility(View.GONE);
		if (this.timeoutThread != null) {
			this.timeoutThread.stopTimeout();
			this.timeoutThread = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult  Accountlogin requestCode11\uff1a"+requestCode+",resultCode\uff1a"+resultCode);
        // Request 111 comes from the country row. The picker returns its choice as a string that
        // CountryInfo.fromString parses, and that choice updates the calling code, both labels and
        // the shared static strings.
        if (requestCode == 111 && resultCode == RESULT_OK) {

            CountryInfo country = CountryInfo.fromString(data.getStringExtra("country"));
        	countryNameView.setText(country.name);
        	this.countryCallingCode = country.code;

        	countryCodeView.setText("+"+country.code);
			countryName = country.name;
			countryCode = "+"+country.code;
        }
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Checked shows the password as plain text. Unchecked restores a masked text field.
		if (isChecked) {
			passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		else {
			passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);	
		}
		
	}

	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()){
		case R.id.loginBtn:
			
			// Both fields must be non-empty, and the user name must pass either the email check or
			// the phone-number check before any request is sent.
			if (this.usernameEdit.length() == 0 || this.passwordEdit.getText().length() == 0) {
				Toast.makeText(AccountLoginActivity.this, getText(R.string.Username_password_cannot_be_empty).toString(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if(!(FileUtil.isEmail(usernameEdit.getText().toString()) ||TimeUtils.isPhoneNumber(usernameEdit.getText().toString()))){
				Toast.makeText(AccountLoginActivity.this, getText(R.string.Username_is_not_a_mailbox_or_phone_number).toString() , Toast.LENGTH_SHORT).show();
				return;
			}

			loadingLayout.setVisibility(View.VISIBLE);
			String mLoginUser = usernameEdit.getText().toString();
			String mLoginPwd = passwordEdit.getText().toString();
			System.out.println("tfLoginUserHY mUser   222:");
			// The calling code is sent as a decimal string, for example "86". The result arrives
			// in loginHandler, which hides the overlay this branch just showed.
			AccountHelper.loginAccount(AccountLoginActivity.this, ""+ countryCallingCode, mLoginUser, mLoginPwd, loginHandler);
			break;

		// Returns to LoginActivity with blank alarm extras and closes this screen, the same as the
		// hardware back key.
		case R.id.bar_left_imgBtn:
		case R.id.btnLeftBack:
			intent = new Intent();  
	        intent.setClass(AccountLoginActivity.this, LoginActivity.class); 
	        bundle = new Bundle();
			bundle.putString("dev_uid", "");
	        bundle.putBoolean("alarmBar", false);
			intent.putExtras(bundle);				
			startActivity(intent);
	        AccountLoginActivity.this.finish();
			break;
		case R.id.rlCountry:
			if (countryLayout != null) {
				startActivityForResult(new Intent(getApplicationContext(), PickActivity.class), 111);
			}
		break;
		case R.id.loactionLoginBtn:
		case R.id.loactionLoginTV:
			startActivityForResult(new Intent(AccountLoginActivity.this,LocalLoginPromptActivity.class),265);
			break;
		// A CheckBox toggles itself before its click listener runs, so the stored value matches
		// the box after the tap. A tap on the surrounding row stores the current state without
		// toggling it.
		case R.id.radioButton_ok:
        case R.id.rlRememberPwd:	
            System.out.println("radioButton_ok enable:"+rememberCheckBox.isChecked());
            if (rememberCheckBox.isChecked()) {
            	PreferenceStore.getInstance().putString("RememberEnable", "1");
            }else {
            	PreferenceStore.getInstance().putString("RememberEnable", "0");
            }
            break;
			// Tapping the WeChat icon only shows a not-available message and starts no login.
			case R.id.loginWexinImageView:
				Toast.makeText(AccountLoginActivity.this, getText(R.string.gyh_Function_not_opened).toString(), Toast.LENGTH_SHORT).show();
				break;
        case R.id.RLloginRegisterTextView:
        case R.id.loginRegisterTextView:  
        	intent = new Intent(this, RegisterActivity.class);
			bundle = new Bundle();
			intent.putExtras(bundle);				
			startActivity(intent);
        	break;
        case R.id.RLloginForgetPwdTextView:
        case R.id.loginForgetPwdTextView:
			// Remembering stays on only when the box is checked and both fields hold text.
			// Otherwise it is stored as off before the reset screen opens, and onResume then reads
			// that value back.
			if (rememberCheckBox.isChecked()) {
				if (this.usernameEdit.getText().toString().equals("") || this.passwordEdit.getText().toString().equals("") ) {
					PreferenceStore.getInstance().putString("RememberEnable", "0");
				}else {
					PreferenceStore.getInstance().putString("RememberEnable", "1");
				}
			}else {
				PreferenceStore.getInstance().putString("RememberEnable", "0");		
			}
        	
        	intent = new Intent(AccountLoginActivity.this, ForgetPwdActivity.class);
			bundle = new Bundle();
			intent.putExtras(bundle);				
			startActivity(intent);
			break;
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// The activity itself serves as the context for the Wi-Fi check and the country list load.
		appContext = this;
    	this.setContentView(R.layout.account_login_activity_lpcam);
		this.statusHelper = AppHelper.getInstance(this);
		cachedUsername = PreferenceStore.getInstance().getString("Username", "");
		cachedPassword = PreferenceStore.getInstance().getString("Password", "");
		loginStatus = PreferenceStore.getInstance().getString("LoginStatus", "");
		lastLoginType = PreferenceStore.getInstance().getString("LastLoginType", "");
		countryName = getString(R.string.zh_h);

		// Resetting this here means every new instance gets one replay check in initViews.
		firstLaunch = true;
		try {
			// If the intent has no extras, getExtras returns null and the getBoolean call throws.
			// The catch then leaves alarmBarEnabled false and the alarm fields null.
			Bundle bundle = this.getIntent().getExtras();
			alarmBarEnabled = bundle.getBoolean("alarmBar");
			if (alarmBarEnabled) {
				alarmDevUid = bundle.getString("dev_uid");
				alarmTime = bundle.getString("alarmTime");
				System.out.println("tftftftf LoginActivity devUIDAlarm:"+alarmDevUid+",mAlarmStatusBar:"+alarmBarEnabled+",alarmTime:"+alarmTime);
			}
		} catch (Exception e) {
			System.out.println("LoginActivity error:");
			e.printStackTrace();
		}
		// The country list is loaded before any location fix can arrive, because the listener
		// matches against it.
		this.countryList.clear();
		this.countryList.addAll(CountryInfo.loadCountries(appContext, null));
		this.initViews();
		ActivityStack.getInstance().addActivity(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes to LoginActivity with alarm extras cleared and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
	        intent.setClass(AccountLoginActivity.this, LoginActivity.class);  
	        Bundle bundle = new Bundle();
			bundle.putString("dev_uid", "");
	        bundle.putBoolean("alarmBar", false);
			intent.putExtras(bundle);				
			startActivity(intent);
	        AccountLoginActivity.this.finish();
	        
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onResume() {
		super.onResume();
		// Re-syncs the checkbox from the store on each return, because the remember and
		// password-reset handlers write that value while other screens are open.
		rememberEnabled = PreferenceStore.getInstance().getString("RememberEnable", "");
		if(rememberEnabled!=null){
			System.out.println("mRememberPwdCheckBox:"+rememberEnabled);
			if (rememberEnabled.equals("1")){
				rememberCheckBox.setChecked(true);
			}else{
				rememberCheckBox.setChecked(false);
			}
		}

		TimeUtils.hideKeyboard(usernameEdit);
		TimeUtils.hideKeyboard(passwordEdit);

	}
}
