/*
 * Offers two ways in: local login without an account, or login through a camera's own Wi-Fi access
 * point. Local login, or a saved LastLoginType "1" with LoginStatus "0" at creation, records the
 * choice in PreferenceStore and opens NewMultiViewActivity. The access-point path checks the
 * current Wi-Fi SSID on each resume and on a button press. A quoted SSID containing "PI" opens
 * LiveViewActivity with that SSID as the device UID, once for each time the static
 * autoLoginEnabled flag is set.
 */
package com.bravetec.camv.ui.activity;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.PreferenceStore;
import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.utils.AppHelper;

public class LocalLoginPromptActivity extends BaseActivity
        implements android.view.View.OnClickListener {
    private Button localLoginButton;
    private Button apLoginButton;
    private RelativeLayout loadingLayout = null;
    private AppHelper appHelper = null;
    private String ssid = "";
    /**
     * Static, so its value is shared across instances; checkWifiSsid clears it when it opens the
     * live view, and the access-point button and onCreate set it again.
     */
    public static boolean autoLoginEnabled = true;
    private String loginStatus;
    private String lastLoginType;

    public LocalLoginPromptActivity() {
    }

    /**
     * Writes LastLoginType "1" and LoginStatus "0", the pair onCreate checks to skip this prompt,
     * then opens the multi-view screen with empty credentials under request code 265.
     */
    private void goToMultiView() {
        loadingLayout.setVisibility(View.VISIBLE);
        PreferenceStore.getInstance().putString("LastLoginType", "1");
        PreferenceStore.getInstance().putString("LoginStatus", "0");
        Intent intent = new Intent(LocalLoginPromptActivity.this, NewMultiViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Username", "");
        bundle.putString("Password", "");
        bundle.putBoolean("alarmBar", false);
        loadingLayout.setVisibility(View.GONE);
        intent.putExtras(bundle);
        startActivityForResult(intent, 265);
    }

    private boolean checkWifiSsid() {
        WifiManager wifiManager = (WifiManager) LocalLoginPromptActivity.this.getApplicationContext()
                .getSystemService("wifi");
        // getSSID returns the name in double quotes when it decodes as UTF-8, so a network named
        // PI1234 reads as "PI1234" with its quotes; the quote checks reject any other form, and
        // the substring below strips the quotes back to PI1234.
        String SSIType = wifiManager.getConnectionInfo().getSSID();

        if (SSIType.endsWith("\"") && SSIType.startsWith("\"") && SSIType.indexOf("PI") >= 0
                && LocalLoginPromptActivity.autoLoginEnabled) {
            // Cleared before launching so that later onResume calls do not open the live view
            // again.
            LocalLoginPromptActivity.autoLoginEnabled = false;
            this.ssid = SSIType.substring(1, SSIType.length() - 1);
            PreferenceStore.getInstance().putString("LastLoginType", "3");
            String result = "getUidState mSSID: " + this.ssid;

            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", this.ssid);
            bundle.putString("dev_pwd", "12345678");
            bundle.putString("dev_nickname", this.ssid);
            bundle.putBoolean("openAlarmPlay", false);
            bundle.putString("productType", "BatteryCam");
            bundle.putInt("idType", 0);
            bundle.putInt("ch_id", 0);
            bundle.putInt("cloud_state", 0);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(getApplicationContext(), LiveViewActivity.class);
            startActivityForResult(intent, 1);

            return true;
        }
        String result = "getUidState fail mSSID: " + this.ssid;

        return false;
    }

    private void initView() {
        ((TextView) this.findViewById(R.id.bar_text)).setText(R.string.gyh_Local_login_Free_registration);
        this.findViewById(R.id.rlBtnLeft).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LocalLoginPromptActivity.this.finishActivity();
            }
        });
        this.findViewById(R.id.bar_left_imgBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LocalLoginPromptActivity.this.finishActivity();
            }
        });
        this.loadingLayout = (RelativeLayout) this.findViewById(R.id.layout_loading);
        this.localLoginButton = (Button) this.findViewById(R.id.LocalLoginNext);
        this.localLoginButton.setOnClickListener(this);
        this.apLoginButton = (Button) this.findViewById(R.id.APLoginNext);
        this.apLoginButton.setOnClickListener(this);
    }

    private void finishActivity() {
        this.finish();
    }

    /**
     * Any returned intent, even one from a cancelled screen, is forwarded with result code -1,
     * which is RESULT_OK, and this screen closes; a null intent leaves it open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("LocalLoginPromptonActivityResult");
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            Intent intent2 = new Intent();
            if (bundle != null) {
                intent2.putExtras(bundle);
            }

            this.setResult(-1, intent2);
            this.finish();
        }

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.APLoginNext:
                // Sets the flag again. If the phone is not yet on a matching network, Wi-Fi
                // settings open, and because the flag is still set, onResume opens the live view
                // once the user comes back connected.
                LocalLoginPromptActivity.autoLoginEnabled = true;
                if (!this.checkWifiSsid()) {
                    this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                }
                PreferenceStore.getInstance().putString("LastLoginType", "3");
                break;
            case R.id.LocalLoginNext:
                PreferenceStore.getInstance().putString("LastLoginType", "1");
                this.goToMultiView();
                break;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.local_login_prompt_activity_lpcam);
        this.appHelper = AppHelper.getInstance(this);
        this.loginStatus = PreferenceStore.getInstance().getString("LoginStatus", "");
        this.lastLoginType = PreferenceStore.getInstance().getString("LastLoginType", "");
        this.initView();

        boolean skipToMultiView = this.lastLoginType != null && this.lastLoginType.equals("1")
                && this.loginStatus != null && this.loginStatus.equals("0");
        if (skipToMultiView) {
            this.goToMultiView();
        }

        ActivityStack.getInstance().addActivity(this);
        // The flag is static and shared by every instance. Setting it here lets the first onResume
        // launch the live view, unless the multi-view screen was already opened.
        LocalLoginPromptActivity.autoLoginEnabled = !skipToMultiView;
    }

    /**
     * Runs on every return to the screen, which is how the access-point path continues after the
     * user leaves Wi-Fi settings.
     */
    protected void onResume() {
        super.onResume();
        this.checkWifiSsid();
    }
}
