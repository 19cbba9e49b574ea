package com.bravetec.camv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity_E;

/**
 * The device-settings menu. Live view and the device and repeater lists open it with request code
 * 4 and dev_uid, dev_pwd, dev_nickname and productType; each row opens one settings screen with
 * the extras those screens read (dev_uid, dev_pwd, dev_name, productType). The caller gets
 * RESULT_OK with the password ("pwd") and "modified", which turns true once VersionInfoActivity
 * returns 10 with "upgradSUCC": the camera then runs new firmware and the caller reconnects.
 */
public class DevSetActivity extends BaseActivity_E implements View.OnClickListener {
	private String devUid;
	private String devPwd;
	private String devName;
	private String productType;
	private boolean modified = false;

	/** The menu rows and the screen each opens. */
	private static final int[] ROWS = { R.id.rlAlarmSetting, R.id.rlInfrared, R.id.rlImageSetting, R.id.rlSleepSetting,
			R.id.rlSleepSettingOld, R.id.rlStorageMnt, R.id.rlStorageCard, R.id.rlTimeSetting, R.id.rlVersionInfo,
			R.id.rlSharpness };
	private static final Class<?>[] SCREENS = { AlarmSettingsActivity.class, InfraredActivity.class,
			ImageSettingsActivity.class, SleepSettingActivity.class, SleepSettingActivity_old.class,
			StorageMntActivity.class, StorageCardActivity.class, TimeZoneSettingsActivity.class,
			VersionInfoActivity.class, VideoSharpnessActivity.class };

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_set_activity_lpcam);
		setBarText(R.string.dev_set_title);

		Bundle bundle = getIntent().getExtras();
		devUid = bundle.getString("dev_uid");
		devPwd = bundle.getString("dev_pwd");
		devName = bundle.getString("dev_nickname");
		productType = bundle.getString("productType");

		findViewById(R.id.rlBtnLeft).setOnClickListener(this);
		findViewById(R.id.bar_left_imgBtn).setOnClickListener(this);
		for (int row : ROWS) {
			findViewById(row).setOnClickListener(this);
		}
		setDeviceResult();
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlBtnLeft || v.getId() == R.id.bar_left_imgBtn) {
			finish();
		}
		for (int i = 0; i < ROWS.length; i++) {
			if (v.getId() == ROWS[i]) {
				openSetting(SCREENS[i]);
			}
		}
	}

	private void openSetting(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", devUid);
		bundle.putString("dev_pwd", devPwd);
		bundle.putString("dev_name", devName);
		bundle.putString("productType", productType);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10 && data != null && data.getBooleanExtra("upgradSUCC", false)) {
			modified = true;
			setDeviceResult();
		}
	}

	private void setDeviceResult() {
		Intent intent = new Intent();
		intent.putExtra("modified", modified);
		intent.putExtra("pwd", devPwd);
		setResult(RESULT_OK, intent);
	}
}
