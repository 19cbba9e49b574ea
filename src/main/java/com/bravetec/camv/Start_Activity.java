package com.bravetec.camv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravetec.camv.ui.activity.LoginActivity;

/**
 * The launcher. Push taps (FCM, JPush, the cloud's registered intent) start it with their alarm
 * extras; it hands them on to LoginActivity under the names LoginActivity reads, and finishes.
 */
public class Start_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String devUid = firstOf(in.getStringExtra("DevUmid"), in.getStringExtra("dev_uid"),
                in.getStringExtra("device_data"));
        String alarmBar = in.getStringExtra("alarmBar");
        if (alarmBar == null && in.getStringExtra("device_data") != null) {
            alarmBar = "true";
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("dev_uid", devUid);
        intent.putExtra("alarmBar", alarmBar == null ? "false" : alarmBar);
        intent.putExtra("alarmTime", firstOf(in.getStringExtra("AlarmTime"), in.getStringExtra("alarmTime")));
        startActivity(intent);
        finish();
    }

    private static String firstOf(String... values) {
        for (String v : values) {
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
