/*
 * Storage card screen: onCreate sets the layout and title and looks up the capacity and
 * remaining-space views first, then copies the dev_uid, dev_pwd and dev_name extras into fields
 * and registers with ActivityStack.
 */
package com.bravetec.camv.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;

public class StorageCardActivity extends BaseActivity
{
    private TextView sdCapacityView;
    private TextView sdRemainingView;
	private String	devUid;
	private String	devPwd;
	private String	devName;

	// Reads the device data passed in the intent extras.
	private void makeStatusBarTranslucent()
	{
		// getExtras returns null when the intent carries no extras, and the getString calls would
		// then throw NullPointerException, so callers must pass them.
		final Bundle extras = getIntent().getExtras();
		devUid = extras.getString("dev_uid");
		devPwd = extras.getString("dev_pwd");
		devName = extras.getString("dev_name");
	}

	// Sets up the layout, title and views.
	private void enableStatusBarDrawing()
	{
		setContentView(R.layout.storage_card_activity_lpcam);

		setBarTitle(R.string.storage_card_str);

		sdCapacityView = (TextView) findViewById(R.id.tv_sdCapacity);
		sdRemainingView = (TextView) findViewById(R.id.tv_sdCapacityremaining);
	}

	@Override
	protected void onCreate(final @Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		enableStatusBarDrawing();
		makeStatusBarTranslucent();

		ActivityStack.getInstance().addActivity(this);
	}
}
