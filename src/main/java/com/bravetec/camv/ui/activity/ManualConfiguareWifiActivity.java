/*
 * onCreate picks one of two paths from wifiConn. With it, the screen registers itself as
 * IpCamManager's listener and connects to devSsid. Connect result 2 sends setWifi, and result 3
 * shows a wrong-password toast and closes. The 835 answer detaches the manager, disconnects and
 * calls addDevice. Without wifiConn, addDevice runs at once. onDestroy detaches and disconnects
 * only if the session is still held.
 */
package com.bravetec.camv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;

import java.util.ArrayList;

/**
 * Last set-up step for the camera "devssid". With wifiConn the phone is on the camera's hotspot:
 * it logs in with the default password and sends the home Wi-Fi (ssid, pwd; command 834), and on
 * the camera's answer (835) goes on. The camera is then added through AddDeviceActivity, whose
 * result (uid, pwd, name, productType) is passed up.
 */
public class ManualConfiguareWifiActivity extends BaseActivity implements IpCamInterFace {
	/**
	 * The same default password AddDeviceActivity fills in when none is passed.
	 */
	private static final String DEFAULT_PWD = "12345678";
	private String devSsid;
	private String ssid;
	private String pwd;
	private String productType;
	private IpCamManager camManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_config_wifi_lpcam);
		((TextView) findViewById(R.id.bar_text)).setText(R.string.gyh_Configuring_wireless_information);
		Bundle bundle = getIntent().getExtras();
		devSsid = bundle.getString("devssid", "");
		ssid = bundle.getString("ssid");
		pwd = bundle.getString("pwd");
		productType = bundle.getString("productType");
		ActivityStack.getInstance().addActivity(this);
		if (bundle.getBoolean("wifiConn")) {
			camManager = IpCamManager.getInstance();
			camManager.setIpCamInterFace(this);
			// The P2P API is initialised for the device before connect is called.
			camManager.initP2PApi(devSsid, DEFAULT_PWD);
			camManager.connect(devSsid, DEFAULT_PWD);
		} else {
			addDevice();
		}
	}

	private void addDevice() {
		Intent intent = new Intent(this, AddDeviceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", devSsid);
		bundle.putInt("dev_tmptype", 0);
		bundle.putString("productType", productType);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// finish runs for every result, so a cancelled add leaves this screen's result unset,
		// which Android reports as RESULT_CANCELED.
		if (resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, new Intent().putExtras(data));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camManager != null) {
			camManager.setIpCamInterFace(null);
			// camManager is null here once the 835 path has already disconnected, so no second
			// disconnect happens.
			camManager.disConnect(devSsid);
		}
	}

	@Override
	public void onConnect(P2p_Action_Response response) {
		// The manager is shared, so callbacks for other devices are ignored.
		if (!devSsid.equals(response.did)) {
			return;
		}
		// Any other ret_Connect value is ignored and the screen keeps waiting.
		if (response.ret_Connect == 2) {
			camManager.setWifi(devSsid, ssid, pwd);
		} else if (response.ret_Connect == 3) {
			Toast.makeText(this, R.string.connstus_wrong_password, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onCmdIn(P2p_Action_Response cmdIn) {
		if (devSsid.equals(cmdIn.did) && cmdIn.ret_CmdIn.ioCtrlType[0] == 835) {
			camManager.setIpCamInterFace(null);
			camManager.disConnect(devSsid);
			// Setting this to null stops onDestroy from detaching and disconnecting a second time
			// after addDevice.
			camManager = null;
			addDevice();
		}
	}

	/**
	 * The remaining callbacks are required by IpCamInterFace and are not used by this flow.
	 */
	@Override
	public void onActionFinish(String state, String action, Object obj) {
	}

	@Override
	public void onCmdOut(P2p_Action_Response cmdOut) {
	}

	@Override
	public void onLanSearch(ArrayList<LanSearchData> arrayList) {
	}

	@Override
	public void onCheckOnLine(P2p_Action_Response checkRes) {
	}

	@Override
	public void onVideo(P2p_Action_Response response) {
	}
}
