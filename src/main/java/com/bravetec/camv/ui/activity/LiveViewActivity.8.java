package com.bravetec.camv.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import camera.sdk.device.info.model.CameraDevice;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.HYConstants;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.download.DownloadWindow;
import com.bravetec.camv.event.ConfigCallbacks;
import com.bravetec.camv.media.bean.PresetItem;
import com.bravetec.camv.model.DownloadItem;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.view.TimerShaft;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiveViewActivity extends BaseActivity_E implements TimerShaft.TimerShaftListener,ConfigCallbacks.DeviceEventListener,View.OnTouchListener{
	private CameraDevice cameraInfo;
	private IpCamManager ipCamManager = null;
	private OpenGLCameraView cameraView = null;
	private String devUid,productType,deviceModel;

	private String devPassword = "";
	private String devAddress = "";
	
	private boolean videoOpened = false;
	private boolean audioEnabled = true;
	
	private boolean snapshotRequested = false;
	private Handler handler = new Handler(); 	
	/**
	 * Static, so the value is shared by every instance of this activity; -1 until a level is
	 * known.
	 */
	private static int powerLevel = -1;
	private static int sdStatus = 0;
	
	private RelativeLayout liveLayout,playbackLayout,bottomLayout,simpleControlLayout;
	private Button button0,button1,button2;
	private LinearLayout controlBar;
	
	private Button soundButton,playbackSoundButton;
	private TextView bufferProgressText,qualityText;
	
	private int playMode = 0;
	private String snapshotFileName = null;
	private int sdRetValue = 0;
	private int reconnectCount = 0;
	private int stateCode;
	private String currentTimeText = "00:00:00";
	private long lastUpdateTime;
	private TextView timeText = null;
	private int qualityLevel = 1;
	private boolean isHighQuality = false;
	private long lastReadBytes = 0L;
	private boolean keepRunning = true;
	private boolean isSeeking = false;
	private long lastSeekTime = 0L;
	int playbackYear = -1;
	int playbackMonth = -1;
	private boolean playbackSoundOpen = false;
	private boolean videoDataState = false;
	private boolean alarmPlay = false;
	
    protected boolean isDownloading = false;
	private long downloadTimestamp = 0L;
	public static List<DownloadItem> alarmRecordList = Collections.synchronizedList(new ArrayList<DownloadItem>());
	public static List<DownloadItem> channelListB = Collections.synchronizedList(new ArrayList<DownloadItem>()); 
	private Calendar calendarInstance = Calendar.getInstance();
    protected boolean showDownloadProgress = false;
    private boolean isThumbnailPending;
	List<PresetItem> fileItems = new ArrayList<PresetItem>();
	
	
	enum FrameMode {
		PORTRAIT,				//竖屏
		LANDSCAPE_ROW_MAJOR,	//横屏（内为行排列）
		LANDSCAPE_COL_MAJOR		//横屏（内为列排列）
	}
	private FrameMode frameMode;
	
	DownloadWindow downloadWindow;
	
	@SuppressLint("HandlerLeak")
	private Handler uiHandler;
	
	private void radioButtonResponse(int position){
		System.out.println("RadioButtonResponse mVideoDataState: " + videoDataState + ",mMode : " + playMode + ",position: " + position);
		// With video data any position is applied. Without it, only modes 1 and 2 respond, and
		// position 2 also needs at least one alarm record.
		if(videoDataState){
			applyRadioSelection(position);
		}else {
			if(playMode == 1 || playMode == 2){
				if(position == 1){
					applyRadioSelection(position);
				}else if(position == 2){
					if(alarmRecordList.size() == 0){
						Toast.makeText(getApplication(), getString(R.string.txtNoResultFound), Toast.LENGTH_SHORT).show();
					}else{
						applyRadioSelection(position);
					}
				}else if(position == 3){
					applyRadioSelection(position);
				}
			}
		}
	}
	
	
	private void switchMode(int mode){
		System.out.println("SwitchModeFunc(int mode) : " + mode + ",mOpenAlarmPlay:" + alarmPlay);
		bufferProgressText.setText("0%");
		if(mode == 0){
			// Product types other than these four leave the bottom and simple control bars as they
			// were.
			if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.MiniCam)) ||
					productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.BatteryCam)) ||
					productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.DoorBell))) {
				bottomLayout.setVisibility(View.GONE);
				simpleControlLayout.setVisibility(View.VISIBLE);
			}else if (productType.equals(TimeUtils.getProductTypeName(HYConstants.ProductType.PtzCam))) {
				bottomLayout.setVisibility(View.VISIBLE);
				simpleControlLayout.setVisibility(View.GONE);
			}
			liveLayout.setVisibility(View.VISIBLE);
			playbackLayout.setVisibility(View.GONE);
			button0.setBackgroundResource(R.drawable.ic_btn_h);
			button0.setTextColor(getResources().getColor(R.color.white));
			button1.setBackgroundResource(R.drawable.ic_btn_n);
			button1.setTextColor(getResources().getColor(R.color.red_word_lv));
			button2.setBackgroundResource(R.drawable.ic_btn_n);
			button2.setTextColor(getResources().getColor(R.color.red_word_lv));
			updateModeButtons(0);
		}else{
			// Alarm playback hides all three mode buttons and tells the time table whether alarm
			// records exist.
			if (alarmPlay) {
				liveLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				simpleControlLayout.setVisibility(View.GONE);
				playbackLayout.setVisibility(View.VISIBLE);
				button0.setVisibility(View.GONE);
				button1.setVisibility(View.GONE);
				button2.setVisibility(View.GONE);
				updateModeButtons(1);
				if(alarmRecordList.size() == 0){
					refreshTimeTable(false);
				}else{
					refreshTimeTable(true);
				}
			}else {
				liveLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				simpleControlLayout.setVisibility(View.GONE);
				playbackLayout.setVisibility(View.VISIBLE);
				// In non-alarm playback, a playMode other than 1 or 2 leaves the buttons
				// unchanged.
				if(playMode == 1){
					button0.setBackgroundResource(R.drawable.ic_btn_n);
					button0.setTextColor(getResources().getColor(R.color.red_word_lv));
					button1.setBackgroundResource(R.drawable.ic_btn_h);
					button1.setTextColor(getResources().getColor(R.color.white));
					button2.setBackgroundResource(R.drawable.ic_btn_n);
					button2.setTextColor(getResources().getColor(R.color.red_word_lv));
					updateModeButtons(1);	
				}else if(playMode == 2){
					button0.setBackgroundResource(R.drawable.ic_btn_n);
					button0.setTextColor(getResources().getColor(R.color.red_word_lv));
					button1.setBackgroundResource(R.drawable.ic_btn_n);
					button1.setTextColor(getResources().getColor(R.color.red_word_lv));
					button2.setBackgroundResource(R.drawable.ic_btn_h);
					button2.setTextColor(getResources().getColor(R.color.white));
					updateModeButtons(2);
				}
			}
		}
	} 
	
  
	private void togglePlaybackSound(int i){
		// The flag flips first, so the bytes below and the listen call describe the new state.
		playbackSoundOpen = !playbackSoundOpen;
		// 16-byte little-endian payload for command 4114: byte 0 is 0, byte 4 is 11 when sound
		// turns off or 10 when it turns on, byte 8 is 0, and the rest stays zero.
		ByteBuffer localByteBuffer = ByteBuffer.allocate(16);
		localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		localByteBuffer.put((byte) 0);
		localByteBuffer.position(4);
		System.out.println("mPlaybackSoundOpen:" + playbackSoundOpen);
		if (!playbackSoundOpen) {
			localByteBuffer.put((byte) 11);
			// 0 updates the live sound button; any other value updates the playback one.
			if(i == 0){
				soundButton.setBackgroundResource(R.drawable.btn_tb_sound_n);
			}else{
				playbackSoundButton.setBackgroundResource(R.drawable.btn_tb_sound_n);
			}
			ipCamManager.listen(devUid, false);
		} else {
			localByteBuffer.put((byte) 10);
			if(i == 0){
				soundButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
			}else{
				playbackSoundButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
			}
			ipCamManager.listen(devUid, true);
		}
		localByteBuffer.position(8);
		localByteBuffer.put((byte) 0);
		// Back at 0, the remaining bytes span the whole 16-byte payload.
		localByteBuffer.position(0);
		CMD_Head localCMD_Head = new CMD_Head(devUid, new Normal_CMD(4114,localByteBuffer));
		ipCamManager.sendIOCmd(localCMD_Head);		
	}
	
	
	  // 0 为竖屏，1 为横屏
	  private void changeOrientation(int orientation) {     
		  if (orientation == 0) {
			  frameMode = FrameMode.PORTRAIT;				
			  System.out.println("tf ret 直立");  
			  setupViewInPortraitLayout();
			  // Video reconnects 150 ms after the layout change. Orientation values other than 0
			  // and 1 change no layout and start no reconnect, but still switch mode below.
			  handler.postDelayed(new Runnable() {				
					@Override
					public void run() {
						connectP2pVideo(devUid, devPassword);
					}
				}, 150);
				
		  }else if(orientation == 1) {
			  System.out.println("tf ret 横屏");
			  frameMode = FrameMode.LANDSCAPE_COL_MAJOR;
			  setupLandscapeLayout();
			  handler.postDelayed(new Runnable() {				
					@Override
					public void run() {
						connectP2pVideo(devUid, devPassword);
					}
				}, 150);
		  }
		  // Alarm playback always forces mode 1.
		  if(alarmPlay){
			  playMode = 1;
			  switchMode(1);
		  }else{
			  switchMode(playMode);
		  }
		
	  }
	  
	  
		// 在截图右上角叠加一个按电量选择的水印图片
		private void addWaterMark() {
			File source = new File(snapshotFileName);
			System.out.println("WaterMark frameData mVideoDataState soure: " + snapshotFileName + ",m_power: " + powerLevel);
			try {
				Bitmap sourceBitmap = BitmapFactory.decodeStream(new FileInputStream(source));
				Bitmap waterMark = BitmapFactory.decodeResource(getResources(),R.drawable.list_wifi_mark_15);
				// Levels below 15, including the -1 start value, and above 100 keep the 15 mark.
				if (powerLevel >= 15 && powerLevel < 50) {
					waterMark = BitmapFactory.decodeResource(getResources(),R.drawable.list_wifi_mark_50);
				} else if (powerLevel >= 50 && powerLevel < 75) {
					waterMark = BitmapFactory.decodeResource(getResources(),R.drawable.list_wifi_mark_75);
				} else if (powerLevel >= 75 && powerLevel <= 100) {
					waterMark = BitmapFactory.decodeResource(getResources(),R.drawable.list_wifi_mark_100);
				}
				File f = new File(snapshotFileName);
				if (!f.exists()) {
					f.createNewFile();
				}
				// The mark sits 10 px in from the right and 10 px down; a 1280-wide shot with a
				// 64-wide mark puts it at x = 1206.
				Bitmap bitMap = overlayBitmap(sourceBitmap, waterMark,sourceBitmap.getWidth() - waterMark.getWidth() - 10, 10);
				// The snapshot file is overwritten in place; failures are only printed.
				saveBitmap(bitMap, f, Bitmap.CompressFormat.JPEG, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		private void takeThumbnail(){
			// Runs only in live mode with video data, and the fixed file name means each call
			// replaces the device's previous thumbnail.
			if( videoDataState && playMode == 0){
				isThumbnailPending = true;
				snapshotRequested = true;
				
				String filePath = AppConstants.DCIM_PATH + "/Sample/Thumbnail";
				File fileStart = new File(filePath);
				File fileEnd;
				System.out.println("myCamera.did: " + cameraInfo.did + ",mDevUID: " + devUid);
				// With the repeater enabled, the folder is keyed by the camera's did instead of
				// devUid.
				if(NewMultiViewActivity.isRepeaterEnabled){
					fileEnd = new File(fileStart.getAbsolutePath() + "/" + cameraInfo.did);
				}else{
					fileEnd = new File(fileStart.getAbsolutePath() + "/" + devUid);
				}
				if (!fileStart.exists()) {
					try {
						fileStart.mkdirs();
					} catch (SecurityException Ex) {

					}
				}
				if (!fileEnd.exists()) {
					try {
						fileEnd.mkdirs();
					} catch (SecurityException Ex) {
					}
				}
				
				snapshotFileName = fileEnd.getAbsoluteFile() + "/" + "Thumbnail";
				snapshotFileName = snapshotFileName + ".jpg";
				System.out.println("gh://sanp CancelSnap mStopLiveView: " + snapshotFileName);
				cameraView.takeSnapshot(IpCamManager.getInstance().getP2pApi(devUid), snapshotFileName);
				
				try {
					// Holds the calling thread for 500 ms after the snapshot request.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		private void startStatusThread(){
			
			new Thread(new Runnable() {	
				@Override
				public void run() {
					// The whole loop is inside one try, so any exception ends this thread for
					// good. keepRunning is only checked about once per second.
					try {
						DecimalFormat s = new DecimalFormat("0.00");
						float speed = 0.0f;
						while (keepRunning) {					
							if(playMode == 0){		// 直播：统计码流速度并读取 SD 卡状态
								long readByte = ipCamManager.getP2pApi(devUid).getReadVideoByte();								
								Message msgSpeed = uiHandler.obtainMessage();
								// lastReadBytes is replaced every tick, but speed is posted only
								// when the counter grew. A counter reset, as after
								// cleanVideoCount, therefore skips one tick instead of reporting a
								// negative speed.
								if(readByte > lastReadBytes){
									// Bytes per tick over 1024 with a one-second tick, so 262,144
									// new bytes shows as "256.00".
									speed = (readByte - lastReadBytes) / 1024.0f;
									msgSpeed.obj = (s.format(speed));
									msgSpeed.what = 102;
									uiHandler.sendMessage(msgSpeed);
								}
								
								lastReadBytes = readByte;
								
								ByteBuffer time = ByteBuffer.allocate(24);		
								time = ByteBuffer.wrap(cameraView.GetLiveStatus());
								time.order(ByteOrder.LITTLE_ENDIAN);
								time.position(20);
								// Only the single signed byte at offset 20 of the live status is
								// kept.
								sdStatus = time.get();
								System.out.println("mSdRetVale1: " + sdRetValue + "m_SdStatus: " + sdStatus);
								
							}else{					// 回放：读取回放时钟
								if(!isDownloading){
									ByteBuffer time = ByteBuffer.allocate(24);
									time = ByteBuffer.wrap(cameraView.GetPlayBackTimeClock());
									time.order(ByteOrder.LITTLE_ENDIAN);
									time.position(0);
									// Each field is one byte at the low end of its own 4-byte
									// little-endian slot (offsets 0, 4, 8, 12, 16, 20). The year
									// is stored as an offset from 2000.
									int year = 2000 + (int) time.get();		// YY
									time.position(4);						
									// Reduced by one because Calendar.MONTH counts from zero.
									int mouth = ((int) time.get()) - 1; // MM
									time.position(8);
									int day = (int) time.get();	// DD
									time.position(12);
									int hour = (int) time.get();	// HH
									time.position(16);
									int minute = (int) time.get();		// mm
									time.position(20);
									int second = (int) time.get();	// ss
									// The product is computed in int before widening to long; the
									// largest clock value, 23:59:59, gives 86,399,000, which fits.
									// For 01:02:03 it is (3600 + 120 + 3) * 1000 = 3,723,000.
									long secondTime = (hour*3600 + minute*60 + second) * 1000;
									// && binds tighter than ||, so this passes when the year
									// matches a positive playbackYear or the month matches a
									// positive playbackMonth; with both left at -1 no clock update
									// is sent.
									if (playbackYear == year && playbackYear > 0 || playbackMonth == mouth && playbackMonth > 0) {
										Message msg = uiHandler.obtainMessage();
										Calendar calendar = Calendar.getInstance();
										calendar.set(Calendar.YEAR, year);
										calendar.set(Calendar.MONTH, mouth);
										calendar.set(Calendar.DAY_OF_MONTH, day);
										calendar.set(Calendar.HOUR_OF_DAY, hour);
										calendar.set(Calendar.MINUTE, minute);
										calendar.set(Calendar.SECOND, second);
										System.out.println("gh playback xxSeekScale: " + isSeeking + "year:  " + year + "mouth: " + mouth + "day: " + day + "hour: "
												+ hour + "minute" + minute + "secnod" + second + "curtime: " + secondTime);
										// 拖动后时钟与上次相差超过 10 秒时跳过本次更新
										if(isSeeking && calendar.getTimeInMillis() >= lastSeekTime + 10000 || isSeeking && lastSeekTime >= calendar.getTimeInMillis() + 10000){
											isSeeking = false;
										}else {
											msg.obj = calendar.getTimeInMillis();
											msg.what = 101;
											calendarInstance = calendar;
											uiHandler.sendMessage(msg);
										}
										// Updated on every matching tick, sent or dropped, so the
										// next comparison is always against the latest clock.
										lastSeekTime = calendar.getTimeInMillis();										
									}
								}else {	// 下载中：读取下载时间戳
									downloadTimestamp = ipCamManager.GetDownLoadTimestamp(devUid);
									System.out.println("gh mDownloadTimestamp:  " + downloadTimestamp);
								}
							}
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
		public void refreshDownloadWindow(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Runs on the UI thread and only while the progress view is shown; errors
						// are printed and dropped.
						if(showDownloadProgress){
							downloadWindow.updateDownloadList(channelListB, true, downloadTimestamp,devUid,playMode);
						}
					} catch (Exception e) {
						System.out.println("tf currentLine error:");
						e.printStackTrace();
					}
				}
			});
			
		}
		
		
		public void changeQuality(){
			System.out.println("quality_send_level  changeQuality swStatus:"+isHighQuality);
			// High quality sends level 0 and the other setting sends level 1.
			if (isHighQuality) {
				qualityLevel = 0;
				qualityText.setText(getText(R.string.txt_hq));
			} else {
				qualityLevel = 1;
				qualityText.setText(getText(R.string.txt_hd));
			}
			System.out.println("NewMultiViewActivity.quality_send_level  333:" + qualityLevel);
			// The byte counter is cleared before the new stream is requested, so the speed thread
			// starts counting from the switch.
			ipCamManager.getP2pApi(devUid).cleanVideoCount();
			ipCamManager.readVideo(devUid, true, qualityLevel);
			boolean isListening = isAudioEnabled();
			// When audio is on, setListenEnabled is passed false.
			if (isListening) {
				setListenEnabled(!isListening);
			}
		}
		
		public boolean isVideoOpened(){
			return videoOpened;
		}
		public boolean isAudioEnabled(){
			return audioEnabled;
		}

		public void loadPresetImages(){
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// The list is cleared on this background thread, but setPresetData runs only
					// when jpg files were found. With none, the cleared list is never pushed to
					// the UI.
					fileItems.clear();
					List<File> presetFItems = new ArrayList<File>();
					presetFItems = TimeUtils.listFilesByType(presetFItems, AppConstants.DCIM_PATH + "/Sample/Preset/" + devUid + "/" + NewMultiViewActivity.currentUsername, "jpg");					
					if (presetFItems != null && presetFItems.size()>0) {
						Collections.sort(presetFItems, new Comparator<File>() {
							// Never returns 0; equal names, which cannot occur within one folder,
							// would sort after.
							public int compare(File arg0, File arg1) {
								if (arg0.getName().compareTo(arg1.getName()) < 0) {
									return -1;
								}
								return 1;
							}
						});
						
			       	    for (int i = 0; i < presetFItems.size(); i++) {
			       	    	File filePath = (File) presetFItems.get(i);
			       	    	PresetItem fileItem = null;
					        if (!TextUtils.isEmpty(filePath.getName())) {
					        	if (filePath.getName().indexOf("jpg")>=0) {
						        	fileItem = new PresetItem(filePath.getAbsolutePath(), filePath.getName(), 0L, 0, 0L, 1);
					        	}
					        	fileItems.add(fileItem);
					        }
						}					
						runOnUiThread(new Runnable() {				
							@Override
							public void run() {
								setPresetData();
							}
						});
					} 
				}
			}).start();
		}
		
}
