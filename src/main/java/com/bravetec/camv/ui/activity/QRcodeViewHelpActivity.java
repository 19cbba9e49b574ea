/*
 * Help screen opened by QRcodeConfigActivity with request code 3. Its next button opens
 * ShareConfigActivity with configType 3 and the incoming productType. Any result that comes back
 * with data is relayed as RESULT_OK with the same extras, and this screen then closes. Both back
 * controls simply finish.
 */
package com.bravetec.camv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;

public class QRcodeViewHelpActivity extends BaseActivity implements OnClickListener{
	private RelativeLayout loadingLayout = null;	
	private Button nextButton;
	private String productType;
	/**
	 * Expects the intent to carry extras. It reads productType, sets the title, and wires both
	 * back controls and the next button.
	 */
	private void makeStatusBarTranslucent(){
		Bundle bundle = getIntent().getExtras();
		productType = bundle.getString("productType");

		TextView barTextView = (TextView)findViewById(R.id.bar_text);
		barTextView.setText(R.string.View_help);
		
		findViewById(R.id.rlBtnLeft).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QRcodeViewHelpActivity.this.finish();
			}
		});
		findViewById(R.id.bar_left_imgBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QRcodeViewHelpActivity.this.finish();
			}
		});
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		nextButton = (Button) findViewById(R.id.otherNext);
		nextButton.setOnClickListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_view_help_activity);
		makeStatusBarTranslucent();
		ActivityStack.getInstance().addActivity(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data, such as a plain cancel, leaves this screen open.
		if(data != null){
			Bundle bundle = data.getExtras();
			Intent intent = new Intent();
			if(bundle != null){
				intent.putExtras(bundle);
			}
			// QRcodeConfigActivity receives this non-zero code with data and in turn forwards it
			// as result 9.
			setResult(-1, intent);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.otherNext:	
				Bundle bundle = new Bundle();
				bundle.putInt("configType", 3);
				bundle.putString("productType", productType);
				Intent intent = new Intent();				
				intent.setClass(QRcodeViewHelpActivity.this, ShareConfigActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}
}
