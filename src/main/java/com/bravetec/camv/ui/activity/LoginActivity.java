/*
 * Runs the app's launch login screen, which offers three ways in: account login, local login
 * through a prompt screen, and WeChat authorization followed by a third-party server login.
 * onCreate reads saved preferences and any alarm extras, then initViews wires the views and may
 * replay the last login type by calling onClick itself; onResume calls autoLogin, which starts
 * push and hands a device id to ClientCore. Results of the WeChat path come back through
 * thirdPartyHandler, which saves login state to PreferenceStore and opens NewMultiViewActivity. A
 * hidden run of taps on the logo lists log files for export, and a location listener can set the
 * country from a geocoded address.
 */
package com.bravetec.camv.ui.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import app.prefs.AppStorage;
import app.prefs.PreferenceStore;

import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.Header;
import com.Player.web.websocket.PermissionUtils;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.model.RecordFile2;
import com.bravetec.camv.country.CountryInfo;
import com.bravetec.camv.country.PickActivity;
import com.bravetec.camv.download.LogPopup;
import com.bravetec.camv.ui.push.alarm.PushHelper;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.DeviceUtils;
import com.bravetec.camv.utils.MediaScanUtil;
import com.bravetec.camv.utils.ToastUtils;
import com.bravetec.camv.utils.WifiAutoConnectManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Alarm device id and alarm time, copied from the launch extras only when alarmBar is "true";
     * the account button and both success branches of thirdPartyHandler pass them on to the next
     * screen.
     */
    private String devUid;
    private String alarmTime;
    private Button accountLoginBtn;
    private Button locationLoginBtn;
    private TextView locationLoginText;
    private RelativeLayout wechatLayout;
    private ImageView wechatIcon;
    private TextView wechatText;
    private ImageView lpcamView;
    private String lastUsername;
    private String username;
    private String password;
    /**
     * Snapshot of the LoginStatus and LastLoginType preferences taken in onCreate; initViews
     * compares them with "0", "1" and "2" to decide whether to replay the last login
     * automatically.
     */
    private String loginStatus;
    private String lastLoginType;
    /**
     * Saved WeChat state, written by thirdPartyHandler case 56: thrEnable "0" together with a
     * non-empty thrOpenUser lets a WeChat tap log in with the stored id instead of authorizing
     * again.
     */
    private String thrEnable;
    private String thrOpenUser;
    private String thrNickName;
    private String privacyFlag;
    private String rememberEnable;
    private EditText passwordEdit = null;
    private EditText usernameEdit = null;
    private String m_sLoginToken = null;
    private String m_sLoginPass = null;
    /**
     * Nickname and open user id of the WeChat account being logged in, filled from saved
     * preferences in onClick or from the authorization result in loginWithWechat, then persisted
     * by thirdPartyHandler.
     */
    private String m_sNickName = null;
    private String service_num = null;
    private String service_pass = null;
    private String m_sCountryCode = null;
    /**
     * Both loginByThirdParty calls in this class pass ThrOpenid and ThrOpentype, and nothing here
     * reassigns them.
     */
    private String ThrOpenid = "";
    private int ThrOpentype = 1;
    private String mThrOpenuser = null;

    private AppHelper requestHelper = null;

    private boolean isJudgeUserType = false;

    private RelativeLayout layout_loading = null;
    private RelativeLayout rlCountry = null;
    private TextView countryTV, countryCodeTV;
    /**
     * Dialling code saved as CountryCode after a successful login; it starts at 86 and only the
     * country picker result in onActivityResult changes it. The location listener updates the
     * prefix text but not this field.
     */
    private int countryCode = 86;

    private TimeoutThread TimeOutThread = null;
    /**
     * Set by TimeoutThread when its countdown runs out. Once it is true, thirdPartyHandler still
     * hides the spinner for codes 56 and 0 but no longer saves state or navigates.
     */
    private boolean TimeOutStatus = false;
    private String alarmBarStatus = "";
    private Context context;

    private ArrayList<CountryInfo> countries = new ArrayList<CountryInfo>();
    private boolean loadCountriesDone = true;

    /**
     * Static, but onCreate sets it back to true before initViews runs, so the automatic replay of
     * the last login happens once per created instance.
     */
    private static boolean firstLaunch = true;
    private RelativeLayout rl_onClick = null;

    /**
     * Public static country display values, written by the picker result and by the location
     * listener; each onCreate resets countryName to a string resource.
     */
    public static String countryName, countryCodePrefix = "+86";
    private boolean WeChatIsValid = false;//微信是否安装

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Context is stored first because the country loader and several later calls use it.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.login_activity_lpcam);

        // Preferences are read before initViews, because its automatic login decision depends on
        // loginStatus and lastLoginType.
        username = PreferenceStore.getInstance().getString("Username", "");
        password = PreferenceStore.getInstance().getString("Password", "");
        loginStatus = PreferenceStore.getInstance().getString("LoginStatus", "");
        lastLoginType = PreferenceStore.getInstance().getString("LastLoginType", "");

        thrEnable = PreferenceStore.getInstance().getString("thrEnable", "");
        thrOpenUser = PreferenceStore.getInstance().getString("ThrOpenuser", "");
        thrNickName = PreferenceStore.getInstance().getString("CurThrNickName", "");
        privacyFlag = PreferenceStore.getInstance().getString("showPrivacyWindow", "");
        countryName = getString(R.string.zh_h);

        firstLaunch = true;
        try {
            // A launch without extras makes mBundle null, and a bundle without alarmBar makes
            // alarmBarStatus null; either way equals throws, the catch below swallows it, and
            // devUid and alarmTime stay null.
            Bundle mBundle = getIntent().getExtras();
            alarmBarStatus = mBundle.getString("alarmBar");
            if (alarmBarStatus.equals("true")) {
                devUid = mBundle.getString("dev_uid");
                alarmTime = mBundle.getString("alarmTime");
                System.out.println("tftftftf LoginActivity devUIDAlarm:" + devUid + ",mAlarmStatusBar:" + alarmBarStatus + ",alarmTime:" + alarmTime);
            }
        } catch (Exception ex) {
            System.out.println("LoginActivity error:");
            ex.printStackTrace();
        }

        // The country list is loaded up front so the location listener can match a geocoded
        // address against it.
        countries.clear();
        countries.addAll(CountryInfo.loadCountries(context, null));

        // initViews may already fire onClick for the last login type, and the privacy dialog is
        // only requested after that.
        initViews();
        showPrivacyDialog();

        System.out.println("LoginActivity ---------------:");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult  loginActivty requestCode11：" + requestCode + ",resultCode：" + resultCode);
        // Request code 111 matches the PickActivity launch from the rlCountry click. The returned
        // "country" extra is parsed and updates the label, the numeric code and both static
        // fields.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            CountryInfo country = CountryInfo.fromString(data.getStringExtra("country"));
            System.out.println("country : " + country.name + ",country.code" + country.code);
            countryTV.setText(country.name);
            countryCode = country.code;
            if (countryCodeTV != null) {
                countryCodeTV.setText("" + "+" + country.code);
            }
            countryName = country.name;
            // For example, a picked code of 44 gives countryCode 44 and the prefix "+44".
            countryCodePrefix = "+" + country.code;
        } else if (requestCode == 265 && resultCode == RESULT_OK) {
            {
                System.out.println("onActivityResult  login requestCode22：" + requestCode + ",resultCode：" + resultCode);
                // Request code 265 matches the LocalLoginPromptActivity launch. An OK result
                // finishes this screen and then ends the whole process.
                finish();
                System.exit(0);//结束程序本身
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        rememberEnable = PreferenceStore.getInstance().getString("RememberEnable", "");
        if (rememberEnable != null) {
            System.out.println("mRememberPwdCheckBox:" + rememberEnable);
            if (rememberEnable.equals("1"))//保存密码 rememberEnable
            {
            } else {
            }
        }

        // Runs on every resume, not only the first one; autoLogin itself does nothing once
        // ClientCore reports a login.
        autoLogin();
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        // Checked shows the password as plain text; unchecked restores the masked text class.
        if (arg1) {
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    private void initViews() {
        accountLoginBtn = (Button) findViewById(R.id.AccountloginBtn);
        accountLoginBtn.setOnClickListener(this);
        locationLoginBtn = (Button) findViewById(R.id.loactionLoginBtn);
        locationLoginBtn.setOnClickListener(this);
        locationLoginText = (TextView) findViewById(R.id.loactionLoginTV);
        locationLoginText.setOnClickListener(this);


        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);

        rlCountry = (RelativeLayout) findViewById(R.id.rlCountry);
        rlCountry.setOnClickListener(this);
        countryTV = (TextView) findViewById(R.id.countryTV);
        countryTV.setText(countryName);

        wechatLayout = (RelativeLayout) findViewById(R.id.loginWexin);
        wechatLayout.setOnClickListener(this);

        wechatIcon = (ImageView) findViewById(R.id.ivWexin);
        wechatIcon.setOnClickListener(this);
        wechatText = (TextView) findViewById(R.id.tvWexin);
        wechatText.setOnClickListener(this);
        lpcamView = (ImageView) findViewById(R.id.IVlpcam);
        lpcamView.setOnClickListener(this);

        lastUsername = PreferenceStore.getInstance().getString("Username", "");
        PreferenceStore.getInstance().getString("Password", "");

        // If getPlatform returns null, WeChatIsValid keeps its false default, so a WeChat tap
        // shows the install-WeChat toast instead of starting authorization.
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        if (weixin != null) {
            if (weixin.isClientValid()) {
                wechatIcon.setEnabled(true);
                WeChatIsValid = true;
            } else {
                wechatIcon.setEnabled(false);
                WeChatIsValid = false;
            }
        }

        if (firstLaunch) {
            // The stored type doubles as an index into viewArray: "0" clicks the account button,
            // "1" the local-login button, "2" the WeChat layout. For example, LastLoginType "2"
            // with LoginStatus "0" replays the WeChat login; thirdPartyHandler writes exactly
            // these values.
            String loginType = PreferenceStore.getInstance().getString("LastLoginType", "");
            if (loginType != null && loginType.length() > 0) {
                View[] viewArray = new View[]{accountLoginBtn, locationLoginBtn, wechatLayout};
                rememberEnable = PreferenceStore.getInstance().getString("RememberEnable", "");
                System.out.println("viewArray m_LoginStatus: " + loginStatus + ",m_LoginType: " + lastLoginType + ",mRememberPwdCheckBox:" + rememberEnable);
                // Type "0" also requires a non-null RememberEnable before replaying. Types "1" and
                // "2" only need LoginStatus "0".
                if (lastLoginType != null && lastLoginType.equals("0")) {
                    if (loginStatus != null && loginStatus.equals("0")) {
                        if (rememberEnable != null) {
                            if (rememberEnable.equals("1")) {
                            }
                            onClick(viewArray[Integer.parseInt(loginType)]);
                        }
                    } else {
                        if (rememberEnable.equals("0")) {
                        }
                    }
                } else if (lastLoginType != null && lastLoginType.equals("1")) {
                    if (loginStatus != null && loginStatus.equals("0")) {
                        onClick(viewArray[Integer.parseInt(loginType)]);
                    }
                } else if (lastLoginType != null && lastLoginType.equals("2")) {
                    if (loginStatus != null && loginStatus.equals("0")) {
                        onClick(viewArray[Integer.parseInt(loginType)]);
                    }
                }
            }
            // Cleared after the first check so that later calls within this instance never replay
            // the login.
            firstLaunch = false;
        }

        rl_onClick = (RelativeLayout) findViewById(R.id.rl_onClick);
        // A tap on the background area hides the soft keyboard.
        rl_onClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInputFromWindow(rl_onClick);
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {


            case R.id.ivWexin:
            case R.id.loginWexin:
            case R.id.tvWexin:
                // With thrEnable "0" and a saved open user, login goes straight to the server with
                // the stored id and nickname; otherwise a full WeChat authorization starts through
                // loginWithWechat.
                if (WeChatIsValid) {
                    if (thrEnable != null && thrEnable.equals("0")) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                layout_loading.setVisibility(View.VISIBLE);
                                {
                                    m_sNickName = thrNickName;//得到第三方账号昵称
                                    mThrOpenuser = thrOpenUser;//得到第三方账号id
                                    System.out.println("mCurThrNickName:" + thrNickName + ", mThrOpenuser: " + thrOpenUser + ",ThrOpenid:" + ThrOpenid + ",ThrOpentype:" + ThrOpentype);
                                    // An empty saved id means there is nothing to log in with, so
                                    // it falls back to WeChat authorization.
                                    if (!thrOpenUser.equals("")) {
                                        AccountHelper.loginByThirdParty(LoginActivity.this, ThrOpenid, "", ThrOpentype, thrOpenUser, thirdPartyHandler);
                                    } else {
                                        loginWithWechat();
                                    }
                                }
                            }
                        });
                    } else {
                        //跳转到微信登陆
                        loginWithWechat();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getText(R.string.Please_install_WeChat).toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rlCountry://国家选择
                // The picker result comes back under request code 111 and is handled in
                // onActivityResult.
                if (rlCountry != null)
                    startActivityForResult(new Intent(getApplicationContext(), PickActivity.class), 111);
                break;
            case R.id.AccountloginBtn:
                // The extras are forwarded so the account screen can continue the alarm flow. This
                // screen finishes right after starting it.
                intent = new Intent(LoginActivity.this, AccountLoginActivity.class);
                Bundle bundle = new Bundle();
                // The alarm a push tap brought (AccountLoginActivity reads alarmBar as a boolean).
                bundle.putBoolean("alarmBar", "true".equals(alarmBarStatus));
                bundle.putString("dev_uid", devUid);
                bundle.putString("alarmTime", alarmTime);
                intent.putExtras(bundle);
                startActivityForResult(intent, 6);
                finish();
                break;
            case R.id.loactionLoginBtn:
            case R.id.loactionLoginTV:
                // Launched under code 265; an OK result ends the app in onActivityResult.
                intent = new Intent(LoginActivity.this, LocalLoginPromptActivity.class);
                startActivityForResult(intent, 265);
                break;
            case R.id.IVlpcam:
                // 在时间窗口内连续点击 TAP_COUNT 次后显示日志文件导出列表
                System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
                // tapTimes[0] is the time of the eighth-most-recent tap. For example, taps at 0,
                // 500, ... 3500 ms give 0 >= 3500 - 4000, so the log list opens. A slower run
                // fails, and the untouched zero entries of a fresh array fail too once uptime is
                // past the window.
                if (tapTimes[0] >= (SystemClock.uptimeMillis() - TAP_WINDOW_MS)) {
                    System.out.println("");
                    loadRecordFiles();
                    showDownloadPopup();
                }
                break;
            default:
                break;
        }
    }

    /**
     * TAP_COUNT sets both the number of taps and the length of tapTimes; TAP_WINDOW_MS is the
     * span, in uptime milliseconds, that all of them must fall within.
     */
    static final int TAP_COUNT = 8; //点击次数
    static final long TAP_WINDOW_MS = 4000; //点击间隔
    /**
     * Sliding record of the last TAP_COUNT tap times on the logo, oldest at index 0.
     */
    long[] tapTimes = new long[TAP_COUNT];
    private LogPopup popWindow;

    private void showDownloadPopup() {
        // A new popup is built on every trigger. Choosing a row calls exportRecordFile with that
        // row's index into recordFiles.
        popWindow = new LogPopup.LogPopupBuilder(this, new LogPopup.OnLogSelectListener() {
            @Override
            public void onItemSelected(int position) {
                exportRecordFile(position);
            }
        })
                .build();
        // The popup is shown only when loadRecordFiles found at least one file; otherwise nothing
        // appears.
        if (recordFiles.size() > 0) {
            popWindow.setItems(recordFiles);
            popWindow.show(this);
        } else {
            System.out.println("downloadPopWin mDownData null");
        }
    }

    private void showPrivacyDialog() {
        System.out.println("showPrivacyWindow showPrivacyWindow:" + privacyFlag);
        // Shows the agreement dialog only while the showPrivacyWindow preference is unset or
        // empty.
        if ((privacyFlag == null || privacyFlag.equals(""))) {
            // The flag is stored before the dialog is shown, so the dialog appears on one launch
            // only, whatever the user picks.
            PreferenceStore.getInstance().putString("showPrivacyWindow", "1");
            // The first action opens the service agreement and the second the privacy policy; the
            // third and fourth do nothing.
            showThreeButtonDialog(R.string.Point_V10_title, R.string.Agree_yes, R.string.Agree_no,
                    new DialogActionListener() {
                        @Override
                        public void onFirstAction() {
                            startActivity(new Intent(LoginActivity.this, ServiceAgreementActivity.class));
                        }

                        @Override
                        public void onSecondAction() {
                            startActivity(new Intent(LoginActivity.this, PrivacyPolicyActivity.class));
                        }

                        @Override
                        public void onThirdAction() {
                        }

                        @Override
                        public void onFourthAction() {
                        }
                    });

        }
    }

    /**
     * Hides the spinner and cancels any running timeout countdown, so it cannot later fire a
     * timeout for a reply that has already arrived.
     */
    private void hideLoading() {
        layout_loading.setVisibility(View.GONE);
        if (TimeOutThread != null) {
            TimeOutThread.cancel();
            TimeOutThread = null;
        }
    }

    /**
     * Counts seconds on its own thread and, when the count reaches ten, marks the login as timed
     * out and posts message 1 to timeoutHandler.
     */
    class TimeoutThread extends Thread {
        private boolean bTimeOutRun = true;

        public TimeoutThread() {
            setPriority(Thread.NORM_PRIORITY);
        }

        public void cancel() {
            bTimeOutRun = false;
            interrupt();
        }

        @Override
        public void run() {
            System.out.println("+++ Thread_TimeOut:  id:" + Thread.currentThread().getId() + "");
            int num = 0;
            // num reaches 10 on the tenth pass, after nine one-second sleeps, so the timeout fires
            // about nine seconds after start; the flag is cleared at the same time, so the loop
            // exits after one more sleep.
            while (bTimeOutRun) {
                num++;
                if ((num % 10) == 0) {
                    bTimeOutRun = false;
                    TimeOutStatus = true;
                    Message msg = new Message();
                    msg.what = 1;
                    timeoutHandler.sendMessage(msg);
                }
                // cancel interrupts this sleep. The catch swallows the interruption, and the loop
                // then re-checks the flag that cancel already cleared, so the thread exits without
                // posting a timeout.
                try {
                    //接收超时 的时间
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    System.out.println("Thread_TimeOut error:" + bTimeOutRun);
                    ex.printStackTrace();
                }
                System.out.println("--- Thread_TimeOut:  id:" + Thread.currentThread().getId() + "");
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler thirdPartyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("ResponseLoginThirdParty6: " + msg.what);
            switch (msg.what) {
                // These codes only remove the loading view, leaving the user on this screen.
                case -10000:
                case 2:
                case 6:
                case 31:
                case 99:
                case 57:
                    layout_loading.setVisibility(View.GONE);
                    break;
                case 56:
                    System.out.println("ResponseLoginThirdParty4: " + TimeOutStatus);
                    layout_loading.setVisibility(View.GONE);
                    // A reply arriving after TimeoutThread fired is ignored apart from hiding the
                    // spinner.
                    if (!TimeOutStatus) {
                        // Push registration is attempted only when PushHelper holds a non-empty
                        // alias, and it passes 2 on a mobile network and 1 otherwise. Its reply
                        // also arrives in this handler.
                        String alias = PushHelper.lastValue;
                        if (!TextUtils.isEmpty(alias)) {
                            AccountHelper.setUserPushIntent(LoginActivity.this, 1, DeviceUtils.isMobileNetwork(context) ? 2 : 1, alias, 1, 0, thirdPartyHandler);
                        }

                        Intent intent = new Intent(LoginActivity.this, NewMultiViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Username", "");
                        bundle.putString("Password", "");
                        bundle.putString("dev_uid", devUid);
                        bundle.putString("alarmBar", alarmBarStatus);
                        bundle.putString("alarmTime", alarmTime);

                        // The WeChat nickname is saved as the current user name and nickname, and
                        // the login name and icon path are blanked.
                        PreferenceStore.getInstance().putString("CurrentUsername", m_sNickName);
                        PreferenceStore.getInstance().putString("Nickname", m_sNickName);
                        PreferenceStore.getInstance().putString("CurrentNickName", m_sNickName);
                        PreferenceStore.getInstance().putString("CurrentLoginName", "");
                        PreferenceStore.getInstance().putString("CurrentIconPath", "");

                        // These keys feed the next launch: LastLoginType "2" with LoginStatus "0"
                        // makes initViews replay the WeChat click, and thrEnable "0" with
                        // ThrOpenuser lets onClick skip authorization.
                        PreferenceStore.getInstance().putString("LastLoginType", "" + "2");
                        PreferenceStore.getInstance().putString("CountryCode", "" + countryCode);
                        PreferenceStore.getInstance().putString("LoginStatus", "" + "0");

                        PreferenceStore.getInstance().putString("thrEnable", "0");
                        PreferenceStore.getInstance().putString("ThrOpenuser", mThrOpenuser);
                        PreferenceStore.getInstance().putString("CurThrNickName", m_sNickName);

                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                    }
                    break;
                // Same navigation as case 56, but this branch saves the text of the username and
                // password fields and sets RememberEnable to "1"; it does not write the thr keys.
                case 0:
                    System.out.println("TimeOutStatus:" + TimeOutStatus);
                    layout_loading.setVisibility(View.GONE);
                    if (!TimeOutStatus) {
                        String alias = PushHelper.lastValue;
                        if (!TextUtils.isEmpty(alias)) {
                            AccountHelper.setUserPushIntent(LoginActivity.this, 1, DeviceUtils.isMobileNetwork(context) ? 2 : 1, alias, 1, 0, thirdPartyHandler);
                        }
                        Intent intent = new Intent(LoginActivity.this, NewMultiViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Username", "");
                        bundle.putString("Password", "");
                        bundle.putString("dev_uid", devUid);
                        bundle.putString("alarmBar", alarmBarStatus);
                        bundle.putString("alarmTime", alarmTime);

                        // RememberEnable "1" is also what the type "0" replay in initViews checks
                        // against.
                        PreferenceStore.getInstance().putString("RememberEnable", "1");

                        PreferenceStore.getInstance().putString("Password", passwordEdit.getText().toString());
                        PreferenceStore.getInstance().putString("CurrentPassword", passwordEdit.getText().toString());
                        PreferenceStore.getInstance().putString("Username", usernameEdit.getText().toString());
                        PreferenceStore.getInstance().putString("CurrentUsername", m_sNickName);
                        PreferenceStore.getInstance().putString("Nickname", m_sNickName);
                        PreferenceStore.getInstance().putString("CurrentNickName", m_sNickName);
                        PreferenceStore.getInstance().putString("CurrentLoginName", "");
                        PreferenceStore.getInstance().putString("CurrentIconPath", "");


                        PreferenceStore.getInstance().putString("LastLoginType", "" + "2");
                        PreferenceStore.getInstance().putString("CountryCode", "" + countryCode);
                        PreferenceStore.getInstance().putString("LoginStatus", "" + "0");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                    }
                    break;
            }
        }
    };

    private void loginWithWechat() {
        // Starts a WeChat authorization whose result logs in to the server through
        // loginByThirdParty, with replies going to thirdPartyHandler.
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);

        // Any cached WeChat authorization is removed first, so each call asks WeChat again instead
        // of reusing an old token.
        weixin.removeAccount(true);
        weixin.SSOSetting(false);

        ShareSDK.setActivity(this);
        weixin.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                System.out.println("" + arg2.getLocalizedMessage());

            }

            @Override
            public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {

                System.out.println("" + arg2.toString());

                System.out.println("" + platform.getDb().exportData());


                PlatformDb db = platform.getDb();

                // The WeChat user name and user id become the nickname and open user id that
                // thirdPartyHandler later saves.
                m_sNickName = db.getUserName();

                mThrOpenuser = db.getUserId();

                // The spinner and the login call are run on the UI thread from this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layout_loading.setVisibility(View.VISIBLE);
                        AccountHelper.loginByThirdParty(LoginActivity.this, ThrOpenid, "", ThrOpentype, mThrOpenuser, thirdPartyHandler);
                    }
                });
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                System.out.println("");

            }
        });
        // Triggers authorization plus a user-info request; the listener above receives the
        // outcome.
        weixin.showUser(null);
    }

    /**
     * Log files found by loadRecordFiles, sorted newest first; the popup rows and exportRecordFile
     * use the same indexes.
     */
    public List<RecordFile2> recordFiles = new ArrayList<>();

    /**
     * Rebuilds recordFiles from the directory returned by getThumbnailDir, renaming
     * timestamp-named files into a readable date form along the way.
     */
    private void loadRecordFiles() {
        // Log writing is stopped before the files are listed and renamed.
        AccountHelper.stopLogWriting(context);
        {
            recordFiles.clear();
            File f ;
            String dir = getThumbnailDir();
            f = new File(dir);
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (int i = 0; i <= files.length - 1; i++) {
                    System.out.println("getName1:" + files[i].getName());
                    // A 17-character name is a 13-digit millisecond timestamp plus a 4-character
                    // extension. It is renamed to yyyyMMddHHmmss plus ".txt", which is 18
                    // characters, so later scans take the branch below instead.
                    if (files[i].getName().length() == 17) {// 毫秒时间戳文件名，改为可读形式
                        System.out.println("getName2:" + files[i].getName());
                        // The digits come from the end of the absolute path, between the last 17
                        // and the last 4 characters, which is the base name without its extension.
                        long time = Long.parseLong(files[i].getAbsolutePath().substring(files[i].getAbsolutePath().length() - 17, files[i].getAbsolutePath().length() - 4));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        String name = String.format("%4d%02d%02d%02d%02d%02d.txt", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

                        // The directory part of the path is kept and only the base name is
                        // replaced; the entry records the new path.
                        String newname = files[i].getAbsolutePath().substring(0, files[i].getAbsolutePath().length() - 17) + name;
                        System.out.println("getName3:" + newname);
                        files[i].renameTo(new File(newname));
                        RecordFile2 s = new RecordFile2(newname, time, name);
                        recordFiles.add(s);
                    } else if (files[i].getName().length() == 18) {
                        String filepath = "" + files[i].getAbsolutePath();
                        System.out.println("getName3:" + filepath);
                        String filename = files[i].getAbsolutePath().substring(files[i].getAbsolutePath().length() - 18, files[i].getAbsolutePath().length() - 4);
                        int year = Integer.valueOf(filename.substring(0 / 4, 4));
                        int month = Integer.valueOf(filename.substring(4, 6));
                        int day = Integer.valueOf(filename.substring(6, 8));
                        int hour = Integer.valueOf(filename.substring(8, 10));
                        int minute = Integer.valueOf(filename.substring(10, 12));
                        int second = Integer.valueOf(filename.substring(12, 14));

                        // 获得一个日历的实例
                        Calendar calendar = Calendar.getInstance();
                        // Calendar months start at 0, hence month - 1. MILLISECOND is not set, so
                        // it keeps the value getInstance gave it.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, second);
                        String name = String.format("%4d%02d%02d%02d%02d%02d.txt", year, month, day, hour, minute, second);
                        System.out.println("getName4:" + name);
                        long time = calendar.getTimeInMillis();
                        RecordFile2 s = new RecordFile2(filepath, time, name);
                        recordFiles.add(s);
                    }
                }
            }
            if (recordFiles.size() > 0 && recordFiles != null) {
                // Sorts descending by time, so the newest log comes first in the popup.
                Collections.sort(recordFiles, new Comparator<RecordFile2>() {
                    @Override
                    public int compare(RecordFile2 arg0, RecordFile2 arg1) {
                        return arg0.time > arg1.time ? -1 : 1;
                    }
                });
            }
        }
    }

    /**
     * Makes sure AppConstants.DCIM_PATH/Sample/Thumbnail exists, then returns a path one level
     * deeper, also named Thumbnail, which this method does not create.
     */
    private String getThumbnailDir() {
        String str = "";
        {
            String videoDir = AppConstants.DCIM_PATH + "/Sample/Thumbnail";
            str = videoDir;
        }
        File path = new File(str);
        File pathFile = new File(path.getAbsolutePath());
        if (!path.exists()) {
            try {
                path.mkdirs();
            } catch (SecurityException localSecurityException) {
            }
        }
        if (!pathFile.exists()) {
            try {
                pathFile.mkdirs();
            } catch (SecurityException localSecurityException) {
            }
        }
        // For example, a DCIM_PATH of /x gives /x/Sample/Thumbnail/Thumbnail.
        return pathFile.getAbsoluteFile() + "/" + "Thumbnail";
    }

    private LocationManager lm = null;
    /**
     * Passed to requestLocationUpdates as the minimum time between updates, in milliseconds.
     */
    private int minTime = 1; // 定位时间更新的间隔

    /**
     * Opens the location settings when neither GPS nor network location is enabled, then asks for
     * network location updates if both location permissions are granted, or requests permissions
     * otherwise.
     */
    private void requestLocation() {
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        System.out.println("tf tt lm.isProviderEnabled(LocationManager.GPS_PROVIDER) :" + lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
        //判断GPS或者网络定位是否可用
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Go to the settings
                openLocationSettings(this);
            }
        }

        PackageManager pm = getPackageManager();
        List<String> providers = lm.getProviders(true);
        for (int i = 0; i < providers.size(); i++) {
            System.out.println("index: " + i + " providers: " + providers.get(i));
        }
        // Both coarse and fine location must be granted; if either is missing,
        // enableStatusBarDrawing requests permissions with code 88.
        boolean ACCESS_LOCATION = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", getPackageName()));
        boolean ACCESS_LOCATION2 = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName()));
        if (ACCESS_LOCATION && ACCESS_LOCATION2) {
            System.out.println("tf tt 有这个权限 ACCESS_COARSE_LOCATION");
            // Only the network provider is used, with a 1 ms interval and a 0.1 metre minimum
            // distance, and updates go to locationListener.
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0.1f, locationListener);
        } else {
            System.out.println("tf tt 没有这个权限 ACCESS_COARSE_LOCATION");
            enableStatusBarDrawing();
        }
    }

    /**
     * Sends a broadcast to the system settings widget provider, then opens the location source
     * settings screen.
     */
    public final void openLocationSettings(Context context) {
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }


        // FLAG_ACTIVITY_NEW_TASK lets the launch work from any Context passed in, not only from an
        // Activity.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 位置监听器
     */
    LocationListener locationListener = new LocationListener() {

        /**
         * 位置信息变化时触发
         */
        @Override
        public void onLocationChanged(Location location) {
            System.out.println("tf tt Location changed :location: " + location + " Lat: " + location.getLatitude() +
                    " Lng: " + location.getLongitude());
            // Reverse-geocodes only the first address and picks a country from the list loaded in
            // onCreate.
            if (location != null) {
                Geocoder gc = new Geocoder(getBaseContext(), Locale.getDefault());
                try {
                    List<Address> lstAddress = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (!lstAddress.isEmpty()) {
                        Address address = lstAddress.get(0);
                        System.out.println("tf tt address.getCountryCode(): " +
                                address.getCountryCode() + ",getPostalCode: " + address.getPostalCode() + ","
                                + "getCountryName:" + address.getCountryName() + ",getPhone:" + address.getPhone()
                                + ",address: " + address.toString());

                        for (int i = 0; i < countries.size(); i++) {
                            System.out.println("LoginUserHY mUser   ="
                                    + countries.get(i).name + ",code: " + countries.get(i).code + "," +
                                    "local: " + countries.get(i).isoCode);

                            boolean deviceRegion = false;
                            // 有国家代码时按代码匹配，否则按国家名称匹配
                            if (null != address.getCountryCode()) {
                                if (address.getCountryCode().equals(countries.get(i).isoCode)) {
                                    deviceRegion = true;
                                }
                            } else if (null != address.getCountryName()) {
                                if (address.getCountryName().equals(countries.get(i).name)) {
                                    deviceRegion = true;
                                }
                            }
                            // Stops at the first match; countryName takes the geocoder's name
                            // rather than the list entry's name, and countryCode is left
                            // unchanged.
                            if (deviceRegion) {
                                countryName = address.getCountryName();
                                countryCodePrefix = "+" + countries.get(i).code;
                                countryTV.setText(countryName);
                                return;
                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        /**
         * Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            final String infos = "provider: " + provider + ", status: " + status + ", extras: " + extras;

        }

        /**
         * Provider被enable时触发此函数，比如GPS被打开
         */
        @Override
        public void onProviderEnabled(String provider) {
        }

        /**
         * Provider被disable时触发此函数，比如GPS被关闭
         */
        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * When ClientCore reports no login, it clears ClientCore.isKeDaDev and, if storage permission
     * is held, starts push and authenticates. authServer reads and may write the id file under
     * AppConstants.DCIM_PATH.
     */
    private void autoLogin() {
        ClientCore clientCore = null;
        clientCore = ClientCore.getInstance();
        System.out.println("clientCore:" + clientCore + ",clientCore.IsLogin(): " + clientCore.IsLogin() + ",HYConstants.server: " + HYConstants.server + ",m_LoginStatus:" + loginStatus);
        if (null == clientCore || !clientCore.IsLogin()) {
            ClientCore.isKeDaDev = false;
            // Without storage permission neither push nor server setup runs on this resume.
            if (PermissionUtils.checkStoragePermission(this)) {
                System.out.println("AlarmUtils.openPush  111111111");
                PushHelper.startPush(this);
                authServer(clientCore);
            }
        }
    }

    /**
     * Finds the wlan0 interface, trying to enable Wi-Fi if no interface is found, and turns its
     * hardware address into a string that is also saved through saveMacAddress. Returns null when
     * no interface or address is available, or on SocketException.
     */
    public String getMacAddress_for_android_m() {
        StringBuffer macSb = new StringBuffer();
        String str = "";
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("");

            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }

            // Wi-Fi is switched on through WifiAutoConnectManager, and the code waits one second
            // before the last lookup, giving the interface time to appear.
            if (networkInterface == null) {
                WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiAutoConnectManager.getInstance(wifiMgr);
                boolean test = WifiAutoConnectManager.enableWifi();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                networkInterface = NetworkInterface.getByName("wlan0");
                System.out.println("authUstServerAtUserId  getHardwareAddress: " + (networkInterface != null ? networkInterface.getHardwareAddress() : null) + ",test: " + test);
            }

            if (null == networkInterface) {
                return null;
            }

            // An interface without a hardware address also yields null, and then nothing is saved.
            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null) {
                return null;
            }
            for (byte b : addr) {
                macSb.append(String.format("" + "", b));
            }
            if (macSb.length() > 0)
                macSb.deleteCharAt(macSb.length() - 1);
            str = macSb.toString();
            if (str != null) {
                str = str.replaceAll("" + "", "");
            }
            // Saving the value lets authServer later read it back through makeStatusBarTranslucent
            // instead of querying the interface again.
            saveMacAddress(str);

            return str;

        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Writes the value to the hyusrid file that localFilePath builds; any exception is printed and
     * ignored.
     */
    public void saveMacAddress(String paramString) {
        //mac地址保存
        try {
            String str = localFilePath("hyusrid");
            // The file is opened in append mode, while makeStatusBarTranslucent returns only its
            // first line.
            FileWriter localFileWriter = new FileWriter(str, true);
            localFileWriter.write(paramString);
            localFileWriter.close();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Returns the first line of the hyusrid file, or null when the file is missing or reading
     * fails; authServer uses it as the device id.
     */
    public String makeStatusBarTranslucent() {
        try {
            String str = localFilePath("hyusrid");
            File localFile = new File(str);
            if ((localFile.isFile()) && (localFile.exists())) {
                BufferedReader localBufferedReader = new BufferedReader(new FileReader(str));
                String loginName = localBufferedReader.readLine();
                localBufferedReader.close();
                System.out.println("authUstServerAtUserId  getHardwareAddress: " + loginName);
                return loginName;
            }
            System.out.println("authUstServerAtUserId  getHardwareAddress: false");
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    /**
     * Creates AppConstants.DCIM_PATH if needed and returns the name joined onto that directory; a
     * SecurityException from mkdirs is ignored.
     */
    public String localFilePath(String paramString) {
        String dir = AppConstants.DCIM_PATH;
        File file = new File(dir);
        File pathFile = new File(file.getAbsolutePath());
        if (!file.exists())
            try {
                file.mkdirs();
            } catch (SecurityException localSecurityException) {
            }
        if (!pathFile.exists()) {
            try {
                pathFile.mkdirs();
            } catch (SecurityException localSecurityException) {
            }
        }
        dir = pathFile.getAbsoluteFile() + "/";
        dir = dir + "/" + paramString;
        return dir;
    }

    private String[] mPermissions = {"", ""};


    /**
     * After the hasPermissions check, permissions are requested with code 88 in every case.
     */
    public void enableStatusBarDrawing() {

        if (hasPermissions(mPermissions)) {
            onPermissionDenied(88, true);
        }
        ActivityCompat.requestPermissions(LoginActivity.this, mPermissions, 88);

    }

    /**
     * Uses the stored id when one exists and only otherwise queries the network interface. With an
     * id, it configures ClientCore with the server, the id, 2 for a mobile network or 1 otherwise,
     * and the app version, then asks for the best server.
     */
    public void authServer(ClientCore clientCore) {
        String str = makeStatusBarTranslucent();

        if (str == null) {
            str = getMacAddress_for_android_m();
        }


        System.out.println("authUstServerAtUserId clientCore: " + clientCore + ",Utility.getImsi(this):" + DeviceUtils.getImsi(this) + ",macStr: " + str);

        if (str != null) {
            int j = 1;
            if (DeviceUtils.isMobileNetwork(this))
                j = 2;
            // setupHost runs before getCurrentBestServer, so the server query uses this host
            // configuration.
            clientCore.setupHost(HYConstants.server, 0, str, j, "", String.valueOf(AppStorage.getVersionCode()), "", "");

            clientCore.getCurrentBestServer(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ResponseCommon response = (ResponseServer) msg.obj;
                    if (null != response) {
                        Header h = response.h;
                        if (null != h) {
                            int err = h.e;
                        }
                    }
                    super.handleMessage(msg);
                }

            });
        } else {
            // Without any id the server is not contacted, and a toast reports the failure.
            ToastUtils.show(getApplicationContext(), R.string.Failed_to_get_mobile_mac);
        }
    }

    /**
     * Renames the chosen file to the same path with its last four characters replaced by ".txt",
     * then asks the media scanner to index it; the method always returns 0.
     */
    private int exportRecordFile(int position) {
        if (position <= recordFiles.size() - 1) {
            String movPath = recordFiles.get(position).path;
            String txtPath = movPath.substring(0, movPath.length() - 4) + ".txt";
            File file = new File(movPath);
            File newFile = new File(txtPath);
            file.renameTo(newFile);
            System.out.println("files.length f.getName():" + txtPath);
            MediaScanUtil.scanFile(getApplicationContext(), newFile);
        }
        return 0;
    }

    /**
     * 判断权限集合
     */
    public boolean hasPermissions(String[] permissions) {
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // Fails as soon as any permission is not granted, or is granted but still flagged for
        // showing a rationale.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false for every input; its one call, in enableStatusBarDrawing, ignores the result.
     */
    public boolean onPermissionDenied(int requestCode, boolean isNeverAsked) {
        return false;
    }


    /**
     * 超时处理
     * 发送登陆命令后，长时间没有接收到返回结果，这时候停止加载窗，提示
     */
    Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is posted only by TimeoutThread; it hides the spinner and shows the
            // server-timeout toast.
            switch (msg.what) {
                case 1:
                    layout_loading.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getText(R.string.Server_response_timed_out).toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
