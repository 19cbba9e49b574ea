/*
 * Shows an IP camera's model, version, vendor and release date, checks an HTTP server for newer
 * firmware, and lets the user start a firmware upgrade or a reboot through IpCamManager I/O
 * commands. onResume registers camInterface and connects, and the first connect reply with
 * ret_Connect 2 sends the device info request. That reply fills the views and, when the model is
 * not empty, starts the server check, whose XML reply sets the latest version, the product name
 * and the download domain, port and path. A newer version sets upgradeAvailable, which the upgrade
 * click needs before it sends the update command. Update and progress replies then drive a polling
 * loop with one request per second until the upgrade ends, and leaving returns result code 10 with
 * whether it succeeded.
 */
package com.bravetec.camv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.thread.TimeoutThread;
import com.bravetec.camv.protocol.ByteUtils;

import app.prefs.PreferenceStore;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionInfoActivity extends BaseActivity_E implements
		View.OnClickListener {
	private String devUid;
	private String devPwd;
	private String devName;

	private TextView modelView;
	private TextView versionView;
	private TextView vendorView;
	private TextView releaseDateView;

	private String extraModel;
	private String hardwareVersion;
	private String softwareVersion;
	private String releaseDate;
	private String upgradeInfo;
	private RelativeLayout loadingLayout;

	private RelativeLayout upgradeLayout;
	private Button upgradeButton;
	private RelativeLayout rebootLayout;
	private Button rebootButton;
	/**
	 * Starts empty, so a server reply without FirmwareVer skips the version comparison and leaves
	 * upgradeAvailable as it was.
	 */
	private String latestFirmwareVer="";
	private String serverAddress;
	/**
	 * Lets the device info request go out only once per activity, even though onResume connects
	 * again on every resume.
	 */
	private boolean firstConnect = true;
	/**
	 * Set only when a progress reply reports the upgrade at 100. It is returned to the caller
	 * under "upgradSUCC" when the activity closes.
	 */
	private boolean upgradeSucceeded = false;
	/**
	 * Written on the UI thread from the server check. Until that check finds a newer version, an
	 * upgrade click only shows the no-new-version toast.
	 */
	private boolean upgradeAvailable = false;
	private TimeoutThread loadingTask = null;
	/**
	 * Set when the loading timeout fires. While it is true, a device info reply is ignored, and
	 * onPause clears it again.
	 */
	private boolean timedOut = false;
	private String loginType;
	private String productName;
	/**
	 * devDomain, devDownloadPath and devPort are filled by parseServerAddress. They stay null or 0
	 * until the server reply holds a usable Address.
	 */
	private String devDomain;
	private String devDownloadPath;
	private int devPort;
	private int updateFlag;
	private String deviceModel;
	private String firmwareVersion;
	private String vendorName;
	private String deviceReleaseDate;
  
	private IpCamManager ipCamManager = null;
	private String deviceType;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDeviceUpgrade:
		case R.id.rlDeviceUpgrade:
			if(upgradeAvailable){
				showConfirmDialog(R.string.find_version, R.string.dia_cancel,
						R.string.dia_ok, new TwoButtonCallback() {
							@Override
							public void onPositive() {
							}

							@Override
							public void onNegative() {
								if(upgradeAvailable){
									try{
										updateFlag = 0;
										
										System.out.println("tf tt 1 IOTYPE_USER_IPCAM_UPDATE_REQ 1006 flag: " + updateFlag);
										// Layout of the update request: port as a little-endian
										// int at offset 0, domain bytes from offset 4, path bytes
										// from offset 68 and the flag int at offset 260, so 264 =
										// 260 + 4. Bytes that are never written stay zero, so
										// shorter strings are followed by zero bytes.
										ByteBuffer intBuffer = ByteBuffer.allocate(264);
										intBuffer.order(ByteOrder.LITTLE_ENDIAN);
										intBuffer.putInt(devPort);
										
										intBuffer.put(devDomain.getBytes());
										
										intBuffer.position(68);
										// A path longer than 192 bytes throws
										// BufferOverflowException. The catch then shows an error
										// toast, as it does for a null domain or path, and no
										// request is sent.
										intBuffer.put(devDownloadPath.getBytes());

										intBuffer.position(260);
										intBuffer.putInt(updateFlag);
										intBuffer.position(0);
										// firmware update request
										CMD_Head cmd_head = new CMD_Head(devUid, new Normal_CMD(4102, intBuffer));
										IpCamManager.getInstance().sendIOCmd(cmd_head);
									}catch(Exception e){
										Toast.makeText(VersionInfoActivity.this
												, R.string.txtNetError, Toast.LENGTH_SHORT).show();
									}
									
								}else{
									loadingLayout.setVisibility(View.GONE);
									Toast.makeText(VersionInfoActivity.this
											, R.string.txtNetError, Toast.LENGTH_SHORT).show();
								}
							}
						});
			}else{
				Toast.makeText(VersionInfoActivity.this
						, R.string.no_newversion, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnDeviceReboot:
		case R.id.rlDeviceReboot:
			showConfirmDialog(R.string.rootStr, R.string.dia_cancel,
					R.string.dia_ok, new TwoButtonCallback() {
						@Override
						public void onPositive() {
						}

						@Override
						public void onNegative() {
							// The reboot request carries four zero bytes, and its reply, 61446, is
							// handled in camInterface.onCmdIn.
							ByteBuffer a_buffer = ByteBuffer.allocate(4);
							a_buffer.order(ByteOrder.LITTLE_ENDIAN);
							// device reboot request
							CMD_Head cmd_head = new CMD_Head(devUid, new Normal_CMD(61445, a_buffer));
							IpCamManager.getInstance().sendIOCmd(cmd_head);
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_info_activity_lpcam);

		setBarText(R.string.txtVersionInfo);

		ipCamManager = IpCamManager.getInstance();
		// A login type of "3" makes loadIntentData hide the upgrade button.
		loginType		= PreferenceStore.getInstance().getString("LastLoginType", "");

		// loadIntentData also looks up every view, so it must run after setContentView and before
		// the reply handlers in camInterface write to those views.
		loadIntentData();
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sets the result and finishes, and the key is still passed on to super.
			makeStatusBarTranslucent();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Replies stop reaching camInterface while the activity is paused, and dismissLoading
		// hides the loading view and cancels the timeout thread.
		ipCamManager.setIpCamInterFace(null);
		dismissLoading();
		timedOut = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The interface is registered before connect so that the connect callback reaches
		// camInterface.
		IpCamManager.getInstance().setIpCamInterFace(camInterface);
		IpCamManager.getInstance().connect(devUid, devPwd);
		
	}
	
	/**
	 * Returns result code 10 with upgradeSucceeded under "upgradSUCC". The back key and both left
	 * title bar views call this.
	 */
	private void makeStatusBarTranslucent() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("upgradSUCC", this.upgradeSucceeded);
		intent.putExtras(bundle);

		this.setResult(10, intent);
		this.finish();
	}
	/**
	 * Asks the firmware server about the connected device, and an empty model skips the request.
	 * OkHttp runs the callback on a background thread, so only upgradeAvailable is moved to the UI
	 * thread, while the version, product and address fields are written from that thread.
	 */
	private void setStatusBarBackground() {
		System.out.println("VerisonInfo checkupgrade devUID:"+devUid+",model:"+deviceModel);
		Request request = null;
		if(deviceModel.length()>0){
			// The firmware server is the "FirmwareServer" setting (scheme://host[:port]).
			String server = PreferenceStore.getInstance().getString("FirmwareServer", "https://firmware.camvendor.example");
			// For a UID "U1" and model "M1" the URL becomes server +
			// "/mini/LPcam/upgradeLP?deviceUID=U1&model=M1". Both values are appended as they are,
			// without encoding.
			request = new Request.Builder().url(server+"/mini/LPcam/upgradeLP?deviceUID="+devUid+"&model="+deviceModel).build();
			System.out.println("VerisonInfo wahahhahhh request:"+request);
		}
		if (request == null) {
			return;
		}
		OkHttpClient client = new OkHttpClient();
		client.newCall(request).enqueue(new Callback() {
			public void onFailure(Call call, IOException e) {
				System.out.println("tf tt onFailure IOException e:"+e.toString());
			}
			public void onResponse(Call call, Response arg1) throws IOException {
				String xml = arg1.body().string();
				XmlPullParser parser = Xml.newPullParser(); 
				//开始解析
				try {
					
					parser.setInput(new StringReader(xml));
			
					int eventType = parser.getEventType();
					// Each start tag is matched by name, and nextText reads that element's text. A
					// parse error ends the loop, but fields read before it are still used below.
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								if ("upgrade".equals(parser.getName())) {
									// root element, nothing to read
								} else if ("FirmwareVer".equals(parser.getName())) {
									latestFirmwareVer = parser.nextText();
								} else if ("ProductName".equals(parser.getName())) {
									productName = parser.nextText();
								} else if ("Address".equals(parser.getName())) {
									serverAddress = parser.nextText();
									// The address is split as soon as it is read, so the domain,
									// port and path are ready before the user can confirm an
									// upgrade.
									parseServerAddress(serverAddress);
								} else if ("upgradeRet".equals(parser.getName())) {
									// not used
								}
								
							  break;
						
							case XmlPullParser.END_TAG:
								break;
						}
						eventType = parser.next();
					}  
				}catch (XmlPullParserException e) {
					e.printStackTrace();
				}  
				System.out.println("tftf FirmwareVer: " + latestFirmwareVer + ", address: " +serverAddress+ " ,productName:"+productName +" .relDate:"+deviceReleaseDate);
				boolean isNew = false;
				// An empty or "unknow" version skips the comparison, and upgradeAvailable keeps
				// its previous value.
				if ((latestFirmwareVer != null) && !latestFirmwareVer.equals("") && !latestFirmwareVer.equals("unknow") ) {
					try {
						// A malformed version, or a null deviceReleaseDate, makes isNewerVersion
						// throw. Any RuntimeException counts as not newer.
						isNew = isNewerVersion(latestFirmwareVer,deviceReleaseDate);
					} catch (RuntimeException e) {
						isNew = false;
					}
					if (isNew) {
						runOnUiThread(new Runnable() {
							public void run() {
								upgradeAvailable = true;
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								upgradeAvailable = false;
							}
						});
					}
				}
			}
		});
	}
	
	
	private void requestDeviceInfo() {
		// ask the device for model, version, vendor and release date.
		ByteBuffer a_buffer = ByteBuffer.allocate(4);
		a_buffer.order(ByteOrder.LITTLE_ENDIAN);
		CMD_Head cmd_head = new CMD_Head(devUid, new Normal_CMD(57381, a_buffer));
		IpCamManager.getInstance().sendIOCmd(cmd_head);
	}
	
	private void loadIntentData() {
		devUid = getIntent().getStringExtra("dev_uid");
		devPwd = getIntent().getStringExtra("dev_pwd");
		devName = getIntent().getStringExtra("dev_name");
		extraModel = getIntent().getStringExtra("model");
		hardwareVersion = getIntent().getStringExtra("hardwareVer");
		softwareVersion = getIntent().getStringExtra("softwareVer");
		releaseDate = getIntent().getStringExtra("releaseDate");
		upgradeInfo = getIntent().getStringExtra("deviceUpradeInfo");

		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		loadingLayout.setVisibility(View.VISIBLE);
		// If no device info reply arrives before the TimeoutThread started with 10 fires,
		// timeoutHandler hides the loading view and sets timedOut.
		startLoadingTimeout(10);
		processingText = (TextView) findViewById(R.id.tv_processing);
		processingText.setText(R.string.txt_processing);

		modelView = (TextView) findViewById(R.id.txtDeviceModel);
		versionView = (TextView) findViewById(R.id.txtDeviceVersion);
		vendorView = (TextView) findViewById(R.id.txtVenderName);
		releaseDateView = (TextView) findViewById(R.id.txtReleaseDate);
		// The intent extras are shown until the device reply replaces them. Note that hardwareVer
		// goes into the version view and softwareVer into the vendor view.
		modelView.setText(extraModel);
		versionView.setText(hardwareVersion);
		vendorView.setText(softwareVersion);
		releaseDateView.setText(releaseDate);

		findViewById(R.id.bar_left_imgBtn).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						makeStatusBarTranslucent();
					}
				});
		findViewById(R.id.rlBtnLeft).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						makeStatusBarTranslucent();
					}
				});

		upgradeLayout = (RelativeLayout) findViewById(R.id.rlDeviceUpgrade);
		upgradeLayout.setOnClickListener(this);
		upgradeButton = (Button) findViewById(R.id.btnDeviceUpgrade);
		upgradeButton.setOnClickListener(this);
		rebootLayout = (RelativeLayout) findViewById(R.id.rlDeviceReboot);
		rebootLayout.setOnClickListener(this);
		rebootButton = (Button) findViewById(R.id.btnDeviceReboot);
		rebootButton.setOnClickListener(this);
	
		
		// The button is hidden and rlDeviceUpgrade loses its click listener.
		if(this.loginType.equals("3")) {
			upgradeButton.setVisibility(View.GONE);
			upgradeLayout.setOnClickListener(null);
		}
	}

	
	/**
	 * Set by the first progress reply with download at 100, so the start-upgrade text is applied
	 * only once per activity.
	 */
	private int startUpgradeMark = 0;
	private void showUpgradeCompleteDialog() {
		showSingleButtonDialog(R.string.txtUpgrade_completed, R.string.dia_ok, new SingleButtonCallback() {
			@Override
			public void onConfirm() {
			}
		});
	}
	Handler handler = new Handler();
	/**
	 * Sends an upgrade progress request. Each 4113 reply that is not final posts this again 1000
	 * ms later.
	 */
	Runnable pollRunnable =new Runnable() {
		
		@Override
		public void run() {
		
			ByteBuffer a_buffer=ByteBuffer.allocate(4);
			a_buffer.order(ByteOrder.LITTLE_ENDIAN);
			// upgrade progress request
			CMD_Head cmd_head = new CMD_Head(devUid, new Normal_CMD(4112, a_buffer));
			IpCamManager.getInstance().sendIOCmd(cmd_head);
		}
	};
	private IpCamInterFace camInterface = new IpCamInterFace() {
		public void onLanSearch(ArrayList<LanSearchData> arg0) {}
		
		public void onConnect(P2p_Action_Response arg0) {
			if (arg0.ret_Connect == 2 && firstConnect) {
				firstConnect = false;
				requestDeviceInfo();
			}
		}
		
		public void onCmdOut(P2p_Action_Response arg0){}
		
		public void onActionFinish(String arg0, String arg1, Object arg2) {}
		
		public void onVideo(P2p_Action_Response arg0) {}
		
		public void onCheckOnLine(P2p_Action_Response arg0) {}
		
		public void onCmdIn(final P2p_Action_Response data){
			System.out.println("tftf data.ret_CmdIn.ioCtrlType[0]:"+data.ret_CmdIn.ioCtrlType[0]);
			// device info response
			if (data.ret_CmdIn.ioCtrlType[0] == 57382) {
				// After the timeout has fired, a late reply leaves the views and the server check
				// untouched.
				if (timedOut == false) {
					ByteBuffer buffer=ByteBuffer.wrap(data.ret_CmdIn.data);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					// The reply holds the model in 32 bytes at offset 0, the version in 16 at 32,
					// the vendor in 16 at 48 and the release date in 16 at 64, 80 bytes in all.
					// copyField copes with shorter replies.
					byte[] modelTmp = new byte[32];
					byte[] versionTmp = new byte[16];
					byte[] vendorTmp = new byte[16];
					byte[] releaseTmp = new byte[16];
					
					copyField(buffer.array(), 0, modelTmp);
					String info = new String(modelTmp, 0, 32);
					
					copyField(buffer.array(), 32, versionTmp);
					copyField(buffer.array(), 32+16, vendorTmp);
					copyField(buffer.array(), 32+16+16, releaseTmp);
					deviceModel = bytesToString(modelTmp);
					firmwareVersion = bytesToString(versionTmp);
					vendorName = bytesToString(vendorTmp);
					deviceReleaseDate = bytesToString(releaseTmp);
					
					modelView.setText(deviceModel);
					versionView.setText(firmwareVersion);
					vendorView.setText(vendorName);
					releaseDateView.setText(deviceReleaseDate);
					if(deviceModel!=null){
						setStatusBarBackground();
					}
					
					dismissLoading();
				}
			// device reboot response
			} else if (data.ret_CmdIn.ioCtrlType[0] == 61446) {
				ByteBuffer buffer=ByteBuffer.wrap(data.ret_CmdIn.data);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				// After the reboot reply the device is disconnected and a success toast is shown,
				// and nothing here reconnects.
				IpCamManager.getInstance().disConnect(devUid);
				Toast.makeText(VersionInfoActivity.this, R.string.txtReboot_successful, Toast.LENGTH_SHORT).show();
			// firmware update response
			}else if (data.ret_CmdIn.ioCtrlType[0] == 4103) {
				// Replies shorter than 8 bytes carry no progress and are dropped.
				if (data.ret_CmdIn.data == null || data.ret_CmdIn.data.length < 8) {
					return;
				}
				ByteBuffer buffer=ByteBuffer.wrap(data.ret_CmdIn.data);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				// The download progress is read at offset 0 and the upgrade progress at 4. Only
				// when both are 0 is the first progress request sent, which starts the 4113 loop.
				int download_process=ByteUtils.bytesToIntAt(buffer.array(), 0);
				int update_process=ByteUtils.bytesToIntAt(buffer.array(), 4);
				if(download_process==0&&update_process==0){
					ByteBuffer a_buffer=ByteBuffer.allocate(4);
					a_buffer.order(ByteOrder.LITTLE_ENDIAN);
					CMD_Head cmd_head = new CMD_Head(devUid, new Normal_CMD(4112, a_buffer));
					IpCamManager.getInstance().sendIOCmd(cmd_head);
				}
			// upgrade progress response
			}else if (data.ret_CmdIn.ioCtrlType[0] == 4113) {
				if (data.ret_CmdIn.data == null || data.ret_CmdIn.data.length < 8) {
					return;
				}
				// Every progress reply shows the loading view again, even after the timeout has
				// hidden it.
				loadingLayout.setVisibility(View.VISIBLE);
				ByteBuffer buffer=ByteBuffer.wrap(data.ret_CmdIn.data);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				int download_process=ByteUtils.bytesToIntAt(buffer.array(), 0);
				int update_process=ByteUtils.bytesToIntAt(buffer.array(), 4);
				System.out.println("tftf download_process:"+download_process+",update_process:"+update_process);
				// Each progress reply that is not final schedules the next request 1000 ms later.
				// The loop ends when the upgrade reaches 100, the download fails (-1) or the
				// download value is above 100.
				if(download_process==0){//start progress
					handler.postDelayed(pollRunnable, 1000);
					processingText.setText(getString(R.string.txtDevice_Start_download));
				}else{//upgrade progress
					if(download_process<100){
						// Download value -1 hides the loading view and stops polling.
						if(download_process==-1){
							processingText.setText(getString(R.string.txtDownload_failed));
							loadingLayout.setVisibility(View.GONE);
						}else{
							processingText.setText(getString(R.string.txtDownload_progress)+download_process+"%");
							handler.postDelayed(pollRunnable, 1000);
						}
					}else if(download_process==100){//download completed ,start upgrade ing
						System.out.println("tftf mMark= "+startUpgradeMark);
						processingText.setText(getString(R.string.txtDownload_completed));
						if(startUpgradeMark==0){
							processingText.setText(getString(R.string.txtStart_upgrade));
							startUpgradeMark=1;
						}
						// An upgrade value above 100 neither polls again nor completes, so the
						// loop stops there.
						if(update_process<100){
							processingText.setText(getString(R.string.txtUpgrade_progress)+update_process+"%");
							handler.postDelayed(pollRunnable, 1000);
						}else if(update_process==100){//upgrade complete
							System.out.println("VerisonInfo tftf FirmwareVer: " + latestFirmwareVer + ", address: " +serverAddress+ " ,productName:"+productName);
							// After completion, the model view shows the server's product name and
							// the release date view shows the server's firmware version.
							modelView.setText(productName);
							releaseDateView.setText(latestFirmwareVer);
							processingText.setText(getString(R.string.txtUpgrade_completed));
							loadingLayout.setVisibility(View.GONE);
							upgradeSucceeded = true;
							showUpgradeCompleteDialog();
							
						}
						
					}
					
					
					
				}
				
			}
		}

	};

// 设置等待提示界面
	private TextView processingText = null;
	/**
	 * Can be called again: a second call finds loadingTask null and only hides the view.
	 */
	private void dismissLoading() {
		loadingLayout.setVisibility(View.GONE);

		if (loadingTask != null) {
			loadingTask.cancel();
			loadingTask = null;
		}
	}

	private void startLoadingTimeout(int time) {
		// A new thread starts only if none exists or the old one has ended, so a call made while
		// one is running keeps the first deadline.
		if (loadingTask == null || !loadingTask.isAlive()) {
			loadingTask = new TimeoutThread(this,
					61441, time);
			loadingTask.setMessageListener(new TimeoutThread.MessageListener() {
				@Override
				public void onMessage(Message msg) {
					if (msg.what == 61441) {
						System.out.println();
						Message m = new Message();
						// The thread's own message is forwarded, so handleMessage runs on the
						// thread of the Handler created with the activity.
						timeoutHandler.sendMessage(msg);
					}
				}
			});
			loadingTask.start();
		}
	}

	Handler timeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 61441) {
				// Hides the loading view, marks the timeout so a later device info reply is
				// dropped, and shows the timeout toast.
				loadingLayout.setVisibility(View.GONE);
				timedOut = true;
				Toast.makeText(
						VersionInfoActivity.this,
						getText(R.string.Server_response_timed_out)
								.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	// splits an address of the form scheme://host:port/path
	private void parseServerAddress(String httpAddressInfo) {
		// Splitting on ':' gives the scheme, then "//" plus host, then port plus path. For
		// example, a third piece of "80/p" yields port 80 and path "/p". Fewer than three pieces
		// changes nothing, and a non-numeric port throws NumberFormatException.
		String[] strInfo = httpAddressInfo.split(":");
		String mDomain;
		String mPort;
		String mDownload;
		int devPort;
		if (strInfo != null && strInfo.length > 2) {
			mDomain = strInfo[1];
			// Drops the leading "//" from the host piece.
			mDomain = mDomain.substring(2, mDomain.length());
			this.devDomain = mDomain;
			mPort = strInfo[2];
			mPort = mPort.split("/")[0];
			devPort = Integer.parseInt(mPort);
			this.devPort = devPort;

			mDownload = strInfo[2];
			// The path is the third piece with the port digits cut off, so it keeps its leading
			// "/" and is empty when no path follows the port.
			mDownload = mDownload.substring(mPort.length(), mDownload.length());
			this.devDownloadPath= mDownload;

			System.out.println("tftf mDomain:" + mDomain + " ,mPort: " + devPort + " ,mDownload:" + mDownload);
		}
	}

	private static void copyField(byte[] src, int offset, byte[] dst) {
		// For a 40-byte reply at offset 32, n = 8, so the other 8 version bytes stay zero. At
		// offset 48, n = -8 and nothing is copied, so that field reads as an empty string.
		int n = Math.min(dst.length, src.length - offset);
		if (n > 0) {
			System.arraycopy(src, offset, dst, 0, n);
		}
	}

	private String bytesToString(byte[] bs) {
		StringBuilder sb = new StringBuilder();

		// Stops at the first zero byte or at the end of the array. Each byte becomes one char, so
		// bytes above 0x7F become chars from U+FF80 upward instead of being decoded text.
		for (int i = 0; i < bs.length && bs[i] != 0; ++i) {
			sb.append((char) bs[i]);
		}
		return sb.toString();
	}
	
	/**
	 * After the dots are removed, digits 0-4 are the year, 4-6 the month, 6-8 the day and 8-10 the
	 * hour, parsed in the default time zone. Fewer than 10 digits throws
	 * StringIndexOutOfBoundsException, and a parse failure returns 0.
	 */
	public static long parseDateToMillis(String SplitDate) {
		System.out.println("Date in milli SplitDate :: " + SplitDate);
		String tmpDateStr = SplitDate.replace(".", "");
		System.out.println("Date in milli tmpDateStr:" + tmpDateStr);
		String newDateStr = tmpDateStr.substring(0,4) + "-" + tmpDateStr.substring(4,6) + "-" + tmpDateStr.substring(6,8) + " " + tmpDateStr.substring(8,10)+":00:00";
		System.out.println("Date in milli newDateStr:" + newDateStr);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date mDate = null;
		long timeInMilliseconds = 0;
		try
		{
			mDate = sdf.parse(newDateStr);
			timeInMilliseconds = mDate.getTime();
			System.out.println("Date in milli :: " + timeInMilliseconds);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeInMilliseconds;
	}
	
	/**
	 * After the dots are removed, both strings are compared part by part: the first four digits,
	 * then two, then two, then the rest as one number. The result is true only if the server value
	 * is larger at the first part that differs, and all-equal returns false. For example, equal
	 * first eight digits with trailing "12" against "09" gives 12 > 9, so true.
	 */
	public boolean isNewerVersion(String httpVer, String relVer) {
		System.out.println("Date in milli httpVer :: " + httpVer + ",relVer: " + relVer);
		String tmpDateStr = httpVer.replace(".", "");
		String newDateStr = relVer.replace(".", "");
		//server
		int year = Integer.parseInt(tmpDateStr.substring(0, 4));
		//repLy
		int year2 = Integer.parseInt(newDateStr.substring(0, 4));
		boolean upgradeable=false;
		if(year>year2){
			upgradeable=true;
		}else if(year<year2){
			upgradeable=false;
		}else if(year==year2){
			int month=Integer.parseInt(tmpDateStr.substring(4, 6));
			int month2=Integer.parseInt(newDateStr.substring(4, 6));
			if(month>month2){
				upgradeable=true;
			}else if(month<month2){
				upgradeable=false;
			}else if(month==month2){
				int day=Integer.parseInt(tmpDateStr.substring(6, 8));
				int day2=Integer.parseInt(newDateStr.substring(6, 8));
				if(day>day2){
					upgradeable=true;
				}else if(day<day2){
					upgradeable=false;
				}else if(day==day2){
					// The last part is everything after the eighth digit, so tails of different
					// lengths compare as whole numbers; for example, "9" against "10" gives 9 <
					// 10.
					int hour=Integer.parseInt(tmpDateStr.substring(8, tmpDateStr.length()));
					int hour2=Integer.parseInt(newDateStr.substring(8, newDateStr.length()));
					if(hour>hour2){
						upgradeable=true;
					}else if(hour<hour2){
						upgradeable=false;
					}else if(hour==hour2){
						upgradeable=false;
					}
				}
			}
		}
			
		return upgradeable;
	}
}
