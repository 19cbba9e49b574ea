/*
 * Shows a two-option quality picker in which tapping a row shows that row's check icon and hides
 * the other, and also copies device id, password and name strings from the launching intent into
 * fields. onCreate inflates and wires the layout first, then reads the extras, then registers the
 * activity with ActivityStack.
 */
package com.bravetec.camv.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;

public class VideoSharpnessActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout sdLayout, hqLayout;
	private ImageView sdCheck,hqCheck;
	private String devUid, devPwd, devName;

	/**
	 * Mode 1 shows hqCheck and hides sdCheck. Any other value, including 0, does the reverse, so
	 * exactly one check icon is visible.
	 */
	private void selectQuality(int mode) {
		if (mode == 1) {
			hqCheck.setVisibility(View.VISIBLE);
			sdCheck.setVisibility(View.GONE);
		} else {
			hqCheck.setVisibility(View.GONE);
			sdCheck.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the dev_uid, dev_pwd and dev_name extras into fields. The launching intent must carry
	 * an extras bundle.
	 */
	private void makeStatusBarTranslucent() {
		Bundle bundle = getIntent().getExtras();
		devUid = bundle.getString("dev_uid");
		devPwd = bundle.getString("dev_pwd");
		devName = bundle.getString("dev_name");
	}

	private void enableStatusBarDrawing() {
		setContentView(R.layout.video_sharpness_activity_lpcam);
		setBarTitle(R.string.General_Sharpness);
		hqLayout = (RelativeLayout) findViewById(R.id.rlCbHQ);
		hqLayout.setOnClickListener(this);
		sdLayout = (RelativeLayout) findViewById(R.id.rlCbHD);
		sdLayout.setOnClickListener(this);
		hqCheck = (ImageView) findViewById(R.id.imgCbHQ);
		sdCheck = (ImageView) findViewById(R.id.imgCbHD);
		// Runs only after both check icons are found, since it dereferences them. It starts with
		// the rlCbHD row's check shown.
		selectQuality(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlCbHD:
			selectQuality(0);
			break;
		case R.id.rlCbHQ:
			selectQuality(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableStatusBarDrawing();
		makeStatusBarTranslucent();
		ActivityStack.getInstance().addActivity(this);
	}
}
