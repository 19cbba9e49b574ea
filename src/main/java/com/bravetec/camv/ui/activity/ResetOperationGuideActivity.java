/*
 * Shows the camera reset guide (an animated GIF and an OK button) and, once location permissions
 * are held, launches a network configuration screen. initData reads productType and configType
 * from the launch extras and, in repeater mode, also the network values and the phone's current
 * SSID. Pressing OK checks location permissions, then checkNetworkAndStartConfig picks
 * QRcodeConfigActivity, ManualConfigActivity or ShareConfigActivity from the static repeater flag
 * in NewMultiViewActivity and configType, passing the stored values in a Bundle. When a child
 * screen returns data, its extras become this activity's RESULT_OK result and the guide finishes,
 * except for request code 7, which shows a join popup for a scanned value.
 */
package com.bravetec.camv.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.gifview.GifView;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.utils.WifiAutoConnectManager;

import java.lang.reflect.Method;

public class ResetOperationGuideActivity extends BaseActivity implements View.OnClickListener {

    private String productType;
    private int configType;
    private GifView gifView;
    private Button okButton;
    private String scannedUid;
    private WifiAutoConnectManager wifiAutoConnectManager;
    /**
     * Requested with code 88 from checkNetworkAndStartConfig when the Wi‑Fi state permission is
     * not granted and no mobile-data shortcut applies.
     */
    private String[] requiredPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE};
    private IpCamManager ipCamManager = null;
    /**
     * channelId and codeId stay 0, and ssid and password stay null, unless initData runs with
     * configType 1 in repeater mode.
     */
    private int channelId = 0;
    private int codeId = 0;
    private String repeaterName = null;
    private String repeaterPassword = null;
    private boolean connecting = false;
    /**
     * The phone's current SSID without surrounding quotes, or null when the platform reports it as
     * unknown; it is set only in repeater mode and forwarded as ssid_phone to manual config.
     */
    private String phoneWifiSsid = null;
    private String ssid = null;
    private String password = null;

    private int pendingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_operation_guide_lpcam);
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiAutoConnectManager = WifiAutoConnectManager.getInstance(wm);
        // initData looks up views, so it must run after setContentView.
        initData();
        ActivityStack.getInstance().addActivity(this);
    }

    /**
     * Each popup is built on its first show and reused afterwards; the text views are kept so the
     * message can be updated on reuse.
     */
    PopupWindow joinWifiPopup = null, joinErrorPopup = null;
    TextView joinWifiUidText, joinErrorText;

    /**
     * Calls ConnectivityManager's non-public getMobileDataEnabled through reflection; any failure,
     * including a missing method or a null return that fails on unboxing, is caught and reported
     * as true.
     */
    public static boolean isMobileDataEnabled(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> cmClass = ConnectivityManager.class;
            Method method = null;
            method = cmClass.getDeclaredMethod("getMobileDataEnabled");

            method.setAccessible(true); // 变为可访问
            Boolean isOpen = (Boolean) method.invoke(cm);
            return isOpen;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 0, which comes from the OK button, resumes the flow, and grantResults is not
        // consulted, so a denial still proceeds to the network checks; code 88 results go only to
        // the superclass.
        if (requestCode == 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            checkNetworkAndStartConfig();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean handlePermissionResult(int requestCode, boolean isSuccess) {
        return false;
    }

    private void addDevToRepeater(String uid) {
        System.out.println("tf AddDevToRepeater uid: " + uid);
        if (uid != null) {
            connecting = true;
            ipCamManager.initP2PApi(uid, NewMultiViewActivity.repeaterPassword);
            ipCamManager.connect(uid, NewMultiViewActivity.repeaterPassword);
        } else {
            System.out.println("tf AddDevToRepeater uid is null");
        }
    }

    /**
     * Checks connectivity first, then the Wi‑Fi state permission, then starts a configuration
     * screen with request code 0, whose result onActivityResult copies into this activity's own
     * result.
     */
    private void checkNetworkAndStartConfig() {
        Bundle bundle = new Bundle();
        boolean mobileNetIsEnable;
        boolean wifiNetIsEnable;
        mobileNetIsEnable = isMobileNetworkEnabled(ResetOperationGuideActivity.this);
        wifiNetIsEnable = isWifiConnected(ResetOperationGuideActivity.this);

        System.out.println("isWifiEnabled mobile:" + mobileNetIsEnable + ",wifi:" + wifiNetIsEnable);

        // Repeater mode accepts either network and normal mode needs Wi‑Fi; for example, LTE on
        // and Wi‑Fi off gives true in repeater mode but false otherwise, which opens the settings
        // dialog.
        boolean isWifiEnabled = NewMultiViewActivity.isRepeaterEnabled ? (mobileNetIsEnable || wifiNetIsEnable) : wifiNetIsEnable;

        if (!isWifiEnabled) {
            showWifiSettingsDialog();
            return;
        }
        PackageManager manager = this.getPackageManager();
        // && binds tighter than ||, so this reads (type 1 and mobile) or (type 4 and mobile) or
        // permission granted; mobile data with type 1 or 4 skips the permission check.
        if (configType == 1 && mobileNetIsEnable
                || configType == 4 && mobileNetIsEnable
                || manager.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {

            if (NewMultiViewActivity.isRepeaterEnabled) {
                // ssid is only taken from the launch extras for configType 1 in repeater mode.
                // While it is null for that type, the user gets a wait message and no config
                // screen starts.
                if (configType == 1 && this.ssid == null) {
                    Toast.makeText(getApplication(), R.string.Relay_connection_please_wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                // In repeater mode type 1 goes to the QR code screen with the stored network,
                // channel and code values, and every other type goes to manual config.
                if (configType == 1) {
                    bundle.putString("ssid", this.ssid);
                    bundle.putString("pwd", this.password);
                    bundle.putInt("ch_id", channelId);
                    bundle.putInt("code_id", codeId);
                    bundle.putString("productType", productType);
                    bundle.putInt("configType", configType);
                    Intent intent = new Intent();
                    intent.setClass(this, QRcodeConfigActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    startManualConfig();
                }
            } else {
                // Outside repeater mode every config type goes to ShareConfigActivity with only
                // configType and productType.
                bundle.putInt("configType", configType);
                bundle.putString("productType", productType);
                Intent it = new Intent();
                it.setClass(this, ShareConfigActivity.class);
                it.putExtras(bundle);
                startActivityForResult(it, 0);
            }
        } else {
            // handlePermissionResult is called only when every permission is granted with no
            // rationale pending; the request below is issued in both cases.
            if (hasPermissions(requiredPermissions)) {
                handlePermissionResult(88, true);
            }
            // onRequestPermissionsResult matches only code 0, so the result of this request does
            // not restart the config flow.
            ActivityCompat.requestPermissions(this, requiredPermissions, 88);
        }
    }

    /**
     * Reached only from the repeater branch for types other than 1, where initData left ssid and
     * pwd null and ch_id and code_id at 0.
     */
    private void startManualConfig() {
        // The manufacturer is only printed, not forwarded.
        String facturer = TimeUtils.getManufacturer();
        System.out.println("facturer:" + facturer);
        Intent it = new Intent(this, ManualConfigActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("ssid_phone", phoneWifiSsid);
        mBundle.putInt("ch_id", channelId);
        mBundle.putInt("code_id", codeId);
        mBundle.putString("ssid", ssid);
        mBundle.putString("pwd", password);
        mBundle.putInt("configType", configType);
        mBundle.putString("productType", productType);

        System.out.println("tf AddDevToRepeater uid is wifiSsid" + phoneWifiSsid + ",Ch_id: " + channelId + ",Code_id: " + codeId + ",mSSid: " + ssid + ",configType: " + configType);
        it.putExtras(mBundle);
        startActivityForResult(it, 0);
    }

    private void initData() {
        // getExtras() is dereferenced without a null check, so launching without extras throws; a
        // missing configType reads as 0.
        Bundle bundle = this.getIntent().getExtras();
        productType = bundle.getString("productType");
        configType = bundle.getInt("configType");
        // These values are read only for configType 1 in repeater mode, the only case in which
        // checkNetworkAndStartConfig forwards them to QRcodeConfigActivity.
        if (configType == 1 && NewMultiViewActivity.isRepeaterEnabled) {
            channelId = bundle.getInt("ch_id");
            codeId = bundle.getInt("code_id");
            ssid = bundle.getString("ssid");
            password = bundle.getString("pwd");
        }

        TextView tv_title = findViewById(R.id.bar_text);
        tv_title.setText(R.string.Reset_Add_camera);
        gifView = findViewById(R.id.ivGif);
        gifView.setMovieResource(R.drawable.reset_gif);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        findViewById(R.id.bar_left_imgBtn).setOnClickListener(this);
        findViewById(R.id.rlBtnLeft).setOnClickListener(this);

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (NewMultiViewActivity.isRepeaterEnabled) {
            phoneWifiSsid = wifiInfo.getSSID();
            // getSSID returns a readable name wrapped in double quotes, so a name shown as
            // "HomeNet" with quotes becomes HomeNet.
            if (phoneWifiSsid.endsWith("\"") && phoneWifiSsid.startsWith("\"")) {
                phoneWifiSsid = phoneWifiSsid.substring(1, phoneWifiSsid.length() - 1);
            }
            // The platform reports an unreadable SSID as "<unknown ssid>", so such values become
            // null and are not forwarded as a name.
            if (phoneWifiSsid.startsWith("unknown") || phoneWifiSsid.startsWith("<unknown")) {
                phoneWifiSsid = null;
            }

            connecting = true;
            // The repeater credentials are copied from static fields of NewMultiViewActivity once,
            // when the activity is created.
            repeaterName = NewMultiViewActivity.repeaterUid;
            repeaterPassword = NewMultiViewActivity.repeaterPassword;
        }
    }

    /**
     * Shows a centered popup naming scannedUid and dims the window to 0.3 alpha while it is up; a
     * later call only updates the text, reapplies the touch flags and dims again.
     */
    private void showJoinWifiPopup() {
        String str11 = "\"Ameba cam\"" + getString(R.string.Want_to_join_WiFi_network) + "\"" + scannedUid + "\"" + " ?";

        if (joinWifiPopup == null) {
            System.out.println("ShareConfig requestCode str 11:" + str11);
            View inflate1 = this.getLayoutInflater().inflate(R.layout.no_net_popup_window_lpcam, null);
            inflate1.findViewById(R.id.popupfirstBtn).setOnClickListener(this);
            inflate1.findViewById(R.id.popuptwoBtn).setOnClickListener(this);
            joinWifiUidText = inflate1.findViewById(R.id.tvUID);
            joinWifiUidText.setText(str11);


            // The final true makes the popup focusable, so it takes touches and the back key
            // before the activity does.
            joinWifiPopup = new PopupWindow(inflate1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.alpha = 0.3f; // 设置透明度
            getWindow().setAttributes(layoutParams);
            joinWifiPopup.setBackgroundDrawable(new ColorDrawable(0));
            joinWifiPopup.setOutsideTouchable(true);
            joinWifiPopup.setClippingEnabled(true);
            joinWifiPopup.setTouchable(true);
            //设置pop关闭监听
            joinWifiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Runs on every dismissal, whether from the button, an outside touch or back,
                    // so the dimming is always undone here.
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.alpha = 1f;
                    getWindow().setAttributes(layoutParams);
                }

            });
            //设置触摸事件处理
            joinWifiPopup.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    // The alpha change here is not applied to the window; the visible restore
                    // comes from the dismiss listener that dismiss() triggers.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        WindowManager.LayoutParams layoutParams = ResetOperationGuideActivity.this.getWindow().getAttributes();
                        layoutParams.alpha = 1f;// 设置透明度
                        joinWifiPopup.dismiss();
                        return true;
                    }
                    return false;
                }

            });

        } else {
            System.out.println("ShareConfig requestCode str 22:" + str11);
            joinWifiUidText.setText(str11);

            joinWifiPopup.setOutsideTouchable(true);
            joinWifiPopup.setClippingEnabled(true);
            joinWifiPopup.setTouchable(true);
            joinWifiPopup.getContentView().setFocusableInTouchMode(true);
            joinWifiPopup.getContentView().setFocusable(true);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.alpha = 0.3f; // 设置透明度
            getWindow().setAttributes(layoutParams);
        }

        joinWifiPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * Same build-once, reuse-later pattern as showJoinWifiPopup, with a one-button layout whose
     * popupErrBtn closes it.
     */
    private void showJoinErrorPopup() {
        String str11 = getString(R.string.Can_not_join_the_network) + "\"" + scannedUid + "\"" + " ?";

        if (joinErrorPopup == null) {
            System.out.println("ShareConfig requestCode str 11:" + str11);
            View inflate1 = this.getLayoutInflater().inflate(R.layout.no_net_popup_window_err_lpcam, null);
            inflate1.findViewById(R.id.popupErrBtn).setOnClickListener(this);
            joinErrorText = inflate1.findViewById(R.id.tvUID);
            joinErrorText.setText(str11);


            joinErrorPopup = new PopupWindow(inflate1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.alpha = 0.3f; // 设置透明度
            getWindow().setAttributes(layoutParams);
            joinErrorPopup.setBackgroundDrawable(new ColorDrawable(0));
            joinErrorPopup.setOutsideTouchable(true);
            joinErrorPopup.setClippingEnabled(true);
            joinErrorPopup.setTouchable(true);
            //设置pop关闭监听
            joinErrorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.alpha = 1f;
                    getWindow().setAttributes(layoutParams);
                }

            });
            //设置触摸事件处理
            joinErrorPopup.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                        layoutParams.alpha = 1f;// 设置透明度
                        joinErrorPopup.dismiss();
                        return true;
                    }
                    return false;
                }

            });

        } else {
            System.out.println("ShareConfig requestCode str 22:" + str11);
            joinErrorText.setText(str11);

            joinErrorPopup.setOutsideTouchable(true);
            joinErrorPopup.setClippingEnabled(true);
            joinErrorPopup.setTouchable(true);
            joinErrorPopup.getContentView().setFocusableInTouchMode(true);
            joinErrorPopup.getContentView().setFocusable(true);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.alpha = 0.3f; // 设置透明度
            getWindow().setAttributes(layoutParams);
        }

        joinErrorPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * Below API 23 there are no runtime grants, so the result is true. Otherwise a permission that
     * is not granted, or that should show a rationale, makes it false, and an empty array gives
     * true.
     */
    public boolean hasPermissions(String[] permission) {
        boolean flag = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return flag;
        for (String aPermission : permission) {
            if (ContextCompat.checkSelfPermission(this, aPermission) != PackageManager.PERMISSION_GRANTED
                    || (ActivityCompat.shouldShowRequestPermissionRationale(this, aPermission))) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_left_imgBtn:
            case R.id.rlBtnLeft:
                ResetOperationGuideActivity.this.finish();
                break;
            case R.id.btn_ok:
                // Both location permissions are required. On API 23 and later, missing ones are
                // requested with code 0 and onRequestPermissionsResult continues; below API 23 a
                // missing permission leads to no action.
                boolean coarse = TimeUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                boolean fine = TimeUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (!coarse || !fine) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    }
                } else {
                    checkNetworkAndStartConfig();
                }
                break;
            case R.id.popupfirstBtn:
                // These buttons exist only inside the inflated popup views, so the popup they
                // dismiss has already been created.
                joinWifiPopup.dismiss();
                break;
            case R.id.popupErrBtn:
                joinErrorPopup.dismiss();
                break;
        }
    }

    /**
     * Returns true only when the active network is cellular and the telephony network type is LTE;
     * other cellular types, such as 3G, and no active network give false.
     */
    public boolean isMobileNetworkEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telephonyManager.getNetworkType();
            switch (networkType) {
            /*移动数据已开启*/
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
            }
            /*未开启*/
            return false;
        }
        return false;

    }

    /**
     * Returns whether WIFI is enabled and an SSID could be read.
     */

    public boolean isWifiConnected(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        String wifiId = (wifiInfo != null) ? wifiInfo.getSSID() : null;
        System.out.println("tf tf wm：" + wm + ", wifiId: " + wifiId);
        if (wm != null && wm.isWifiEnabled()) {
            // An SSID starting with "<unknown" means the name could not be read, so it counts as
            // not connected.
            if (wifiId != null && !wifiId.startsWith("<unknown")) {
                System.out.println("Wifi网络已经开启并获得wifi名称");
                return true;
            } else {
                System.out.println("Wifi网络还未开启");
                return false;
            }
        } else {
            System.out.println("Wifi网络还未开启");
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                // If data or its extras are null, the exception is caught and no popup appears.
                try {
                    Bundle extras = data.getExtras();
                    String str = extras.getString("ScanMode");

                    scannedUid = str;
                    System.out.println("ShareConfig requestCode  mUid:" + scannedUid);
                    showJoinWifiPopup();
                } catch (Exception e) {
                }
            } else if (resultCode == 8) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    Intent intent = new Intent();
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            if (data != null) {
                Bundle bundle = data.getExtras();
                Intent intent = new Intent();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * onNegative opens the system Wi‑Fi network picker; onPositive has no action.
     */
    public void showWifiSettingsDialog() {
        showTwoButtonDialog(R.string.Please_make_sure_the_phone_WIFI_is_turned_on, R.string.Cancel,
                R.string.ok, new DialogResultListener() {
                    @Override
                    public void onNegative() {
                        Intent it = new Intent();
                        it.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                        startActivity(it);
                    }

                    @Override
                    public void onPositive() {

                    }
                });
    }
}
