package com.bravetec.camv.ui.activity;

import android.os.Bundle;

/**
 * Adds the camera a set-up flow has found ("uid"): the add screen of AddAlreadyDeviceActivity with
 * that id and the cameras' default password filled in, where the user names it; the password is
 * checked over P2P, the device saved, and uid, pwd, name and productType handed back.
 */
public class AddDeviceActivity extends AddAlreadyDeviceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!getIntent().hasExtra("pwd")) {
			getIntent().putExtra("pwd", "12345678");
		}
		super.onCreate(savedInstanceState);
	}
}
