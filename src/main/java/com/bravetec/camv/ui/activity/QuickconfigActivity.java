/*
 * Lists nearby access points whose network name contains "PI", taken from Wi-Fi scan results when
 * the screen opens. makeStatusBarTranslucent reads the ssid and pwd extras, requests a scan, reads
 * the current results right away, filters them and hands them to WifiApListAdapter. Results from
 * screens started here are relayed: a cancel becomes 0, and data is forwarded as RESULT_OK with
 * the same extras. onConfigClickOk finishes the screen.
 */
package com.bravetec.camv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.dialog.ConfigCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速配置界面
 */
public class QuickconfigActivity extends BaseActivity implements OnClickListener , ConfigCallbacks.ConfigCallback{
	
	private String ssid  = null;
	private String password = null;
	private ListView apListView;
	private TextView titleText;

	private WifiManager wifiManager;
	private WifiApListAdapter apAdapter;
	List<ScanResult> scanResults;
	List<ScanResult> apResults;

	private void makeStatusBarTranslucent() {
		TextView barTextView = (TextView) findViewById(R.id.bar_text);
		barTextView.setText(R.string.Connect_Network);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ssid = bundle.getString("ssid");
			password = bundle.getString("pwd");
		}
		apListView = (ListView) findViewById(R.id.lvAPSsid);

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiManager.getConnectionInfo();
		// startScan runs asynchronously, so getScanResults on the next line returns results
		// already cached from an earlier scan.
		wifiManager.startScan();
		scanResults = wifiManager.getScanResults();
		apResults = new ArrayList<ScanResult>();
		if (scanResults != null) {			
			for (int i = 0; i < scanResults.size(); i++) {
				System.out.println("tf tt scanResults[ " + i + "]:" + scanResults.get(i).SSID.toString());
				// Case-sensitive substring match anywhere in the name: "CAM_PI_01" is kept,
				// "pi-cam" is not.
				if(scanResults.get(i).SSID.indexOf("PI")!=-1) {
					apResults.add(scanResults.get(i));
				}
			}
		}
		if (apResults != null) {
			apAdapter = new WifiApListAdapter(this);
			apAdapter.setItems(apResults);
			apListView.setAdapter(apAdapter);
			// Rows are listed only; tapping a row does nothing.
			apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
		}
	}

	@Override
	public void onConfigClickOk(int request) {
		System.out.println("tf tt request clickok: " + request);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_config_lpcam);
		makeStatusBarTranslucent();
		ActivityStack.getInstance().addActivity(this);
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		return super.onKeyDown(keyCode, event);  
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( resultCode == 0){
			setResult(0);
			finish();
		}else{
			if (data != null) {
				Bundle bundle = data.getExtras();
				Intent tmpIntent = new Intent();
				if (bundle != null) {
					tmpIntent.putExtras(bundle);
				}
				setResult(-1, tmpIntent);
				finish();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
    /**
     * Shows the SSID of each ScanResult in the given list. setItems must be called before the list
     * asks for getCount. The list is kept by reference, not copied.
     */
    public static class WifiApListAdapter extends BaseAdapter{
    	private List items;
    	private LayoutInflater inflater;
    	        
        public WifiApListAdapter(Context context){
        	inflater = LayoutInflater.from(context);
        }
        
		public class ViewHolder{
			public TextView ssidText;
			public ImageView signalImage;
		}
        
        public void setItems(List items){
        	this.items = items;
        }
        
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports -1, since rows are addressed by position only.
			return -1;
		}

		/**
		 * Reuses convertView and its ViewHolder tag, so each row layout is inflated once. Only the
		 * SSID text is set; the signal image keeps whatever the layout gives it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScanResult scanResult = (ScanResult) items.get(position);
			ViewHolder viewHolder = null;
			if(convertView == null){
				// Inflated without a parent, so the root layout parameters from the XML are not
				// applied.
				convertView = inflater.inflate(R.layout.item_apconnet_list, null);
				viewHolder = new ViewHolder();
				viewHolder.ssidText = (TextView) convertView.findViewById(R.id.tv_wifiname);
				viewHolder.signalImage = (ImageView) convertView.findViewById(R.id.ivSignal);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(viewHolder != null){
				viewHolder.ssidText.setText(scanResult.SSID);
			}
			return convertView;
		}
    }
}
