package com.bravetec.camv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;

/**
 * Manual set-up through the camera hotspot: the user joins the hotspot (its name, which holds
 * "PI", is the camera's uid) in the phone's Wi-Fi settings and taps OK; ManualConfiguareWifiActivity
 * then hands the home Wi-Fi (ssid, pwd) to the camera. Its result is passed up.
 */
public class ManualConfigActivity extends BaseActivity implements View.OnClickListener {
	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_config_lpcam);
		((TextView) findViewById(R.id.bar_text)).setText(R.string.gyh_Configuring_wireless_information);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String phoneSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
		if (phoneSsid.indexOf("PI") == -1) {
			startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
			return;
		}
		Bundle bundle = new Bundle(extras);
		bundle.putString("devssid", phoneSsid);
		bundle.putBoolean("wifiConn", true);
		Intent intent = new Intent(this, ManualConfiguareWifiActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, new Intent().putExtras(data));
			finish();
		}
	}
}
