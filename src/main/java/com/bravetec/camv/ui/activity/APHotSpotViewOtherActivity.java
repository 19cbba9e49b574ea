/*
 * Shows the wireless-connection instructions for a setup path and forwards the user into
 * ShareConfigActivity. The product type and config type come from the launching intent's extras.
 * The next button starts ShareConfigActivity with config type 1 swapped for 3 and 3 swapped for 1,
 * plus the unchanged product type. Any result that comes back with data is passed straight up to
 * this screen's caller, and then this screen closes. The right bar text closes the screen with a
 * fixed "home" result instead.
 */
package com.bravetec.camv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;

public class APHotSpotViewOtherActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Read from the launch extras and passed on unchanged, both forward to ShareConfigActivity and
	 * back in the home result.
	 */
	private String productType;
	/**
	 * Only the values 1 and 3 are mapped when forwarded; any other value is read but never passed
	 * on.
	 */
	private int configType;
	private TextView rightTextView;
	private RelativeLayout loadingLayout = null;
	private Button nextButton;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_view_other_activity);
       
        // The views must exist before they are looked up, so this call has to come after
        // setContentView.
        makeStatusBarTranslucent();
        ActivityStack.getInstance().addActivity(this);
    }
	
	
	private void makeStatusBarTranslucent()
	{
		
		// The launching intent must carry extras; with null extras the next line throws a
		// NullPointerException.
		Bundle bundle = getIntent().getExtras();
		productType = bundle.getString("productType");
		configType = bundle.getInt("configType");
		
		TextView title = (TextView)findViewById(R.id.bar_text);
		title.setText(R.string.Wireless_connections);
		
		View leftBtn = findViewById(R.id.rlBtnLeft);
		View view = findViewById(R.id.bar_left_imgBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		view.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		rightTextView = (TextView)findViewById(R.id.right_tvText);
		rightTextView = (TextView)findViewById(R.id.right_tvText);
        rightTextView.setText(R.string.HomeStr);
        rightTextView.setOnClickListener(this);
		
        loadingLayout = (RelativeLayout)findViewById(R.id.layout_loading);
        
        nextButton=(Button)findViewById(R.id.otherNext);
        nextButton.setOnClickListener(this);
        
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that has a data intent is relayed and closes this screen; a result with
		// null data leaves the screen open.
		if(data != null)
		{
			Bundle bundle = data.getExtras();
			Intent intent = new Intent();
			if (bundle != null){
				intent.putExtras(bundle);
			}
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Returns a fixed marker bundle with uid "DevListHome", an empty pwd and name, and the
		// current product type, so the caller can treat it as a request to go home.
		case R.id.right_tvText:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("uid", "DevListHome"); 
			bundle.putString("pwd", "");
			bundle.putString("name", "");
			bundle.putString("productType", productType);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.otherNext:
			Bundle serverbundle = new Bundle();
			// Example: configType 1 sends 3, and 3 sends 1. Any other value adds no configType
			// key, so the bundle carries only productType.
			if(configType == 1)
			{
				serverbundle.putInt("configType", 3);
			}
			else if(configType ==3)
			{
				serverbundle.putInt("configType", 1);
			}
			serverbundle.putString("productType", productType);
			Intent serverintent = new Intent();
			serverintent.setClass(APHotSpotViewOtherActivity.this, ShareConfigActivity.class);
			serverintent.putExtras(serverbundle);
			// The reply arrives in onActivityResult, which does not check this request code.
			startActivityForResult(serverintent,0);
			break;
		}
	}


}
