/*
 * Shows the add-device screen where the user picks a pairing method, and launches the matching
 * next screen with a configType code. enableStatusBarDrawing, called from onCreate after
 * setContentView, reads productType from the launching intent. When
 * NewMultiViewActivity.isRepeaterEnabled is set it also reads the relay channel, code id, SSID and
 * password. It then shows either the 4G row or the QR-code and manual rows. onClick checks Wi-Fi,
 * the location provider and permissions before quick and sound pairing, while the other methods go
 * straight to ResetOperationGuideActivity. Any result with data from a launched screen is passed
 * back to this screen's caller, and the screen closes.
 */
package com.bravetec.camv.ui.activity;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.utils.TimeUtils;

/**
 * 添加新设备-选择配网方式页面
 */
public class ConfigurationActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton barLeftButton;

    private View placeholderView;

    private String placeholderTextG = null;
    private String placeholderTextH = null;

    private RelativeLayout quickConfigLayout = null;
    private RelativeLayout qrCodeConfigLayout = null;
    private RelativeLayout soundConfigLayout = null;
    private RelativeLayout manualConfigLayout = null;
    private RelativeLayout config4GLayout = null;
    private View viewManual;
    private View view4G;
    /**
     * Looked up on each quick-configuration click that finds Wi-Fi connected; it is null until
     * then.
     */
    private LocationManager locationManager = null;
    private String productType;
    /**
     * hasPermissions checks this list, and the whole list is requested together under request code
     * 88 when a pairing method lacks a permission.
     */
    private String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE
    };
    /**
     * These relay values are copied from the launching extras only when the repeater flag is set,
     * and are forwarded to the QR-code screen under the same keys; otherwise they stay 0 and null.
     */
    private int channelId = 0;
    private int codeId = 0;
    private String wifiSsid = null;
    private String wifiPassword = null;

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     * The launching intent must carry extras with a productType string, since both are
     * dereferenced without a check.
     */
    private void enableStatusBarDrawing() {
        Bundle bundle = this.getIntent().getExtras();
        productType = bundle.getString("productType");
        // The relay fields are read only under the global repeater flag, using the same keys
        // DevTypeActivity puts in its bundle.
        if (NewMultiViewActivity.isRepeaterEnabled) {
            channelId = bundle.getInt("ch_id");
            codeId = bundle.getInt("code_id");
            wifiSsid = bundle.getString("ssid");
            wifiPassword = bundle.getString("pwd");
        }

        TextView tvPromptStr = findViewById(R.id.bar_text);
        tvPromptStr.setText(R.string.gyh_Addnewdevice);

        barLeftButton = findViewById(R.id.bar_left_imgBtn);
        barLeftButton.setOnClickListener(this);
        // Both the back image and the layout around it close the screen through onClick.
        View barBackLayout = findViewById(R.id.rlBtnLeft);
        barBackLayout.setOnClickListener(this);

        quickConfigLayout = findViewById(R.id.QuickconfigurationRL);
        qrCodeConfigLayout = findViewById(R.id.QRcodeConfigurationRL);
        soundConfigLayout = findViewById(R.id.SoundConfigurationRL);
        manualConfigLayout = findViewById(R.id.manualConfiguareTVRL);
        config4GLayout = findViewById(R.id.Configuare4GRL);

        quickConfigLayout.setOnClickListener(this);
        qrCodeConfigLayout.setOnClickListener(this);
        soundConfigLayout.setOnClickListener(this);
        manualConfigLayout.setOnClickListener(this);
        config4GLayout.setOnClickListener(this);

        viewManual = findViewById(R.id.rlViewManual);
        view4G = findViewById(R.id.rlView4G);
        // The repeater product type hides QR-code and manual pairing and offers 4G instead, and
        // every other type gets the reverse. productType is compared with the name TimeUtils gives
        // the Repeater constant, which is the same mapping DevTypeActivity used to build it.
        if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.Repeater))) {
            qrCodeConfigLayout.setVisibility(View.GONE);
            config4GLayout.setVisibility(View.VISIBLE);
            view4G.setVisibility(View.VISIBLE);
            viewManual.setVisibility(View.GONE);
        } else {
            qrCodeConfigLayout.setVisibility(View.VISIBLE);
            config4GLayout.setVisibility(View.GONE);
            view4G.setVisibility(View.GONE);
            viewManual.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false for every request code and grant flag; the click handler ignores the return
     * value.
     */
    public boolean handlePermissionResult(int reqCode, boolean allowedAllPermissions) {
        return false;
    }

    /**
     * Gives true only when every permission is granted and none would show a rationale. A single
     * denied permission, or one the system would explain first, gives false. Below API 23
     * permissions are granted at install time, so the loop is skipped and the result is true.
     */
    public boolean hasPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Wi-Fi counts as connected only when it is enabled and has joined a network, or reports a
     * real SSID (not the "<unknown ssid>" placeholder). A null connection info gives false.
     */
    public boolean isWifiConnected(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        String wifiId = null;
        // Example: a state other than COMPLETED with SSID "<unknown ssid>" leaves wifiId null,
        // while any state with a real SSID such as "Home" keeps that name.
        if (wi != null && (wi.getSupplicantState() == SupplicantState.COMPLETED
                || !String.valueOf(wi.getSSID()).startsWith("<unknown"))) {
            wifiId = wi.getSSID();
        }
        System.out.println("tf tf wm：" + wm + ", wifiId: " + wifiId);
        // Both conditions are needed: Wi-Fi must be switched on and a network name must have been
        // obtained above.
        if (wm != null && wm.isWifiEnabled() && wifiId != null) {
            System.out.println("Wifi网络已经开启并获得wifi名称");
            return true;
        } else {
            System.out.println("Wifi网络还未开启");
            return false;
        }
    }

    /**
     * Every child screen is started with request code 0, so requestCode is not inspected. Any
     * returned intent, whatever its result code, is forwarded as RESULT_OK with its extras, and
     * this screen finishes, which carries the result one step back toward the screen that opened
     * device adding. A null intent, as when a child finishes without setting a result, keeps this
     * screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            Intent mIntent = new Intent();
            if (bundle != null) {
                mIntent.putExtras(bundle);
            }
            //设置返回数据
            this.setResult(RESULT_OK, mIntent);
            //关闭Activity
            this.finish();
        }
    }

    /**
     * Each pairing row sends a configType code. Quick pairing sends 0 and sound pairing sends 2,
     * both to ShareConfigActivity. QR code sends 1, manual sends 3 and 4G sends 4, all to
     * ResetOperationGuideActivity. Only the last three also pass productType, and only QR code
     * passes the relay values.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Bundle bundle = new Bundle();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = null;
        switch (id) {
            case R.id.QuickconfigurationRL:
                // Quick pairing needs Wi-Fi connected, the GPS provider on and all three
                // permissions, tested in that order. The first missing condition decides what
                // happens, and the pairing screen is not opened.
                if (this.isWifiConnected(ConfigurationActivity.this)) {
                    this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                    // With GPS off, an alternative-category broadcast is sent to the settings
                    // widget provider and the location settings screen is then opened. The user
                    // must tap the row again afterwards.
                    if (!this.locationManager.isProviderEnabled("gps")) {
                        Intent batteryIntent = new Intent();
                        batteryIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
                        batteryIntent.addCategory("android.intent.category.ALTERNATIVE");
                        batteryIntent.setData(Uri.parse("custom:3"));

                        try {
                            // The PendingIntent is created with flags 0. A CanceledException on
                            // send is only printed, and the settings screen still opens.
                            PendingIntent ifm4 = PendingIntent.getBroadcast(ConfigurationActivity.this, 0, batteryIntent, 0);
                            ifm4.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }

                        Intent ifm3 = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        ifm3.addFlags(268435456);
                        this.startActivity(ifm3);
                        break;
                    } else {
                        // A result of 0 is PackageManager.PERMISSION_GRANTED. This checks the
                        // package's grants directly, unlike hasPermissions, which also looks at
                        // rationales.
                        if (packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", this.getPackageName()) == 0 && packageManager.checkPermission("android.permission.ACCESS_FINE_LOCATION", this.getPackageName()) == 0 && packageManager.checkPermission("android.permission.ACCESS_WIFI_STATE", this.getPackageName()) == 0) {
                            bundle.putInt("configType", 0);
                            intent = new Intent();
                            intent.setClass(ConfigurationActivity.this, ShareConfigActivity.class);
                            intent.putExtras(bundle);
                            this.startActivityForResult(intent, 0);
                        } else {
                            // handlePermissionResult is called only when hasPermissions reports
                            // everything granted, and its result is unused. The request for all
                            // three permissions under code 88 is made either way.
                            if (this.hasPermissions(this.locationPermissions)) {
                                this.handlePermissionResult(88, true);
                            }

                            ActivityCompat.requestPermissions(this, this.locationPermissions, 88);
                        }
                        break;
                    }
                } else {
                    // Without Wi-Fi, the Wi-Fi prompt dialog is shown instead of starting pairing.
                    this.makeStatusBarTranslucent();
                    break;
                }
            case R.id.SoundConfigurationRL:
                if (this.isWifiConnected(ConfigurationActivity.this)) {
                    // Sound pairing checks only the Wi-Fi state permission, not location or GPS,
                    // but when that permission is missing it still requests the full location set.
                    if (packageManager.checkPermission("android.permission.ACCESS_WIFI_STATE", this.getPackageName()) == 0) {
                        bundle.putInt("configType", 2);
                        intent = new Intent();
                        intent.setClass(ConfigurationActivity.this, ShareConfigActivity.class);
                        intent.putExtras(bundle);
                        this.startActivityForResult(intent, 0);
                    } else {
                        if (this.hasPermissions(this.locationPermissions)) {
                            this.handlePermissionResult(88, true);
                        }
                        ActivityCompat.requestPermissions(this, this.locationPermissions, 88);
                    }
                } else {
                    this.makeStatusBarTranslucent();
                }
                break;
            case R.id.QRcodeConfigurationRL:
                bundle.putInt("configType", 1);
                bundle.putString("productType", productType);
                // The relay values go only to the QR-code flow. They are 0 and null unless the
                // flag was set when this screen read its extras.
                if (NewMultiViewActivity.isRepeaterEnabled) {
                    bundle.putInt("ch_id", this.channelId);
                    bundle.putInt("code_id", this.codeId);
                    bundle.putString("ssid", this.wifiSsid);
                    bundle.putString("pwd", this.wifiPassword);
                }
                intent = new Intent();
                intent.setClass(ConfigurationActivity.this, ResetOperationGuideActivity.class);
                intent.putExtras(bundle);
                this.startActivityForResult(intent, 0);
                break;
            case R.id.manualConfiguareTVRL:
                bundle.putInt("configType", 3);
                bundle.putString("productType", productType);
                intent = new Intent();
                intent.setClass(ConfigurationActivity.this, ResetOperationGuideActivity.class);
                intent.putExtras(bundle);
                this.startActivityForResult(intent, 0);
                break;
            case R.id.Configuare4GRL:
                bundle.putInt("configType", 4);
                bundle.putString("productType", productType);
                intent = new Intent();
                intent.setClass(ConfigurationActivity.this, ResetOperationGuideActivity.class);
                intent.putExtras(bundle);
                this.startActivityForResult(intent, 0);
                break;
            case R.id.rlBtnLeft:
            case R.id.bar_left_imgBtn:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before enableStatusBarDrawing looks up views; the activity is
        // then registered with ActivityStack.
        this.setContentView(R.layout.activity_configuration_lpcam);
        this.enableStatusBarDrawing();
        ActivityStack.getInstance().addActivity(ConfigurationActivity.this);
    }

    /**
     * Shows a two-button dialog asking the user to turn on the phone's Wi-Fi.
     */
    public void makeStatusBarTranslucent() {
        this.showTwoButtonDialog(R.string.Please_make_sure_the_phone_WIFI_is_turned_on, R.string.Cancel, R.string.ok, new BaseActivity.DialogResultListener() {
            // The negative callback opens the system Wi-Fi picker through the PICK_WIFI_NETWORK
            // action; the positive callback does nothing.
            @Override
            public void onNegative() {
                Intent intent = new Intent();
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                ConfigurationActivity.this.startActivity(intent);
            }

            @Override
            public void onPositive() {
            }
        });
    }
}
