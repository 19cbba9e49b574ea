/*
 * Lets the user read and change a camera's time-zone offset, and push the phone's clock to the
 * camera, through IpCamManager commands. On create the views are bound, a loading overlay and a
 * TimeoutThread are started, and a request is sent. The reply with type 4109 arrives in
 * camInterface.onCmdIn, which maps the returned offset to an index shared by gmtOffsets and the
 * zone-name arrays. If the timeout fires first it sets timedOut, and that reply is then ignored.
 * gmtDiff, zoneIndex and baseTimeMillis are shared by the picker, the OK and sync buttons and the
 * reply handler, and camInterface is registered only between onResume and onPause.
 */
package com.bravetec.camv.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.Normal_CMD;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity_E;
import com.bravetec.camv.dialog.ConfigCallbacks;
import com.bravetec.camv.popup.TimeZonePopup;
import com.bravetec.camv.protocol.ByteUtils;
import com.bravetec.camv.protocol.ProtocolConstants;
import com.bravetec.camv.thread.TimeoutThread;
import com.bravetec.camv.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeZoneSettingsActivity extends BaseActivity_E implements ConfigCallbacks.ConfigCallback {
   
    private String devUid;
    private String devPwd;
    private String devName;
    private RelativeLayout loadingLayout;
    private TextView currTimeText;
    private String timeString;
    /**
     * Offset in seconds that the OK button sends; it is set from the device reply or from the
     * picker.
     */
    private int gmtDiff;
    private String[] zoneNames;
    private String[] zoneAbbrs;
    /**
     * Default index 13 maps to 28800 seconds (eight hours ahead of GMT) in gmtOffsets until a
     * device reply replaces it.
     */
    private int zoneIndex = 13;
    TimeZonePopup zonePicker;
    private byte unusedByte1;
    private byte unusedByte2;
    private byte unusedByte3;
    private byte unusedByte4;
    private byte unusedByte5;
    private byte unusedByte6;
    private TextView zoneText;


    /**
     * Phone time captured by refreshCurrentTime; the OK button adds gmtDiff to it for its log
     * line.
     */
    private long baseTimeMillis;
    
    // GMT offsets in seconds, indexed like the time_zone string arrays
    private int[] gmtOffsets = new int[] { 0, 3600, 7200, 10800, 12600, 14400, 16200, 18000, 19800, 20700, 21600, 23400, 25200, 28800, 32400,
            34200, 36000, 39600, 43200, 46800, -3600, -7200, -10800, -12600, -14400, -18000, -21600, -25200, -28800, -32400, -36000, -39600,
            -43200 };
    

	/**
	 * Only one timeout thread runs at a time; dismissLoading cancels it and sets it to null so
	 * startLoading can create a fresh one.
	 */
	private TimeoutThread loadingThread = null;

	
	/**
	 * Set when the timeout fires before the offset reply, which stops a late reply from changing
	 * the screen; onPause clears it.
	 */
	private boolean timedOut = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.timezone_settings_activity_lpcam);
	        setBarText(R.string.txtTimeSetting);
	        // initViews must run before loadDeviceInfo, because loadDeviceInfo writes into
	        // zoneText and currTimeText, which initViews binds.
	        initViews();      
		loadDeviceInfo();
		ActivityStack.getInstance().addActivity(this);   
	}

	private void loadDeviceInfo() {
		refreshCurrentTime();
		devUid = this.getIntent().getStringExtra("dev_uid");
		devPwd = this.getIntent().getStringExtra("dev_pwd");
		devName = this.getIntent().getStringExtra("dev_name");
		zoneNames = this.getResources().getStringArray(R.array.time_zone);
		zoneAbbrs = this.getResources().getStringArray(R.array.time_zone_n);
		// Shows the default zone until the device answers.
		gmtDiff = gmtOffsets[zoneIndex];
		zoneText.setText(zoneNames[zoneIndex] + " " + zoneAbbrs[zoneIndex]);
		// The request carries a 4-byte, zero-filled, little-endian payload.
		ByteBuffer by = ByteBuffer.allocate(4);
		by.order(ByteOrder.LITTLE_ENDIAN);
		// ask the device for its current GMT offset
		CMD_Head alarmCmd = new CMD_Head(devUid, new Normal_CMD(4108, by));
		IpCamManager.getInstance().sendIOCmd(alarmCmd);
	}

	private void initViews() {
		zoneText = (TextView) findViewById(R.id.tvZone);
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		this.loadingLayout.setVisibility(View.VISIBLE);
		// Starts the timeout with a delay of 10 in TimeoutThread's units; the offset reply cancels
		// it through dismissLoading.
		startLoading(10);
		currTimeText = (TextView) findViewById(R.id.tv_currTime);

		findViewById(R.id.bar_left_imgBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TimeZoneSettingsActivity.this.finish();
			}
		});
		findViewById(R.id.rlBtnLeft).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TimeZoneSettingsActivity.this.finish();
			}
		});
		findViewById(R.id.rlNetWorkSettings).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zonePicker = new TimeZonePopup.Builder(TimeZoneSettingsActivity.this,
						new TimeZonePopup.OnTimeZoneSelectedListener() {

							@Override
							public void onTimeZoneSelected(int selected) {
								// Maps the picker index straight into gmtOffsets; zoneIndex is not
								// updated, so the next picker opens at the index the device last
								// reported.
								int num = -1;
								for (int i = 0; i < gmtOffsets.length; i++) {
									if (i == selected) {
										num = gmtOffsets[i];
										gmtDiff = num;
									}
								}
								System.out.println("jdoe Set nGMTDiff:" + num + " ,choiceIndex: " + selected + ",length: "
										+ gmtOffsets.length);
								zoneText.setText(zoneNames[selected] + " " + zoneAbbrs[selected]);

							}
						}).setConfirmColor(Color.parseColor("#1da6b2")).setCancelColor(Color.parseColor("#1da6b2")).build();
				zonePicker.setSelectedIndex(zoneIndex);
				zonePicker.showFromActivity(TimeZoneSettingsActivity.this);
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: with gmtDiff 28800 this adds 28,800,000 ms (eight hours); the result
				// only feeds the log line below, and the command carries just the offset.
				long newTime = baseTimeMillis + gmtDiff * 1000;
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(newTime);
				System.out.println(",mynGMTDiff : " + gmtDiff + ",calendar.YEAR:"
						+ calendar.get(Calendar.YEAR) + ",calendar.mouth:"
						+ (calendar.get(Calendar.MONTH) + 1) + ",calendar.day:"
						+ calendar.get(Calendar.DAY_OF_MONTH) + ",calendar.h:"
						+ calendar.get(Calendar.HOUR_OF_DAY) + ",calendar.M:"
						+ calendar.get(Calendar.MINUTE) + ",calendar.S:"
						+ calendar.get(Calendar.SECOND) + ",WEEK: "
						+ calendar.get(Calendar.DAY_OF_WEEK));

				// The payload is 8 bytes with the first four left zero and the offset as a
				// little-endian int at bytes 4 to 7, the same place the reply's offset is read
				// from.
				ByteBuffer by = ByteBuffer.allocate(8);
				by.order(ByteOrder.LITTLE_ENDIAN);
				by.position(4);
				by.putInt(gmtDiff);
				by.position(0);
				// send the chosen GMT offset to the device
				CMD_Head alarmCmd = new CMD_Head(devUid, new Normal_CMD(4110, by));
				IpCamManager.getInstance().sendIOCmd(alarmCmd);
			}
		});
		findViewById(R.id.btn_synchronised).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refreshes baseTimeMillis and timeString so the clock sent is the current one,
				// and updates the on-screen time.
				refreshCurrentTime();
				Calendar calendar = Calendar.getInstance();
				// Round-trips the formatted string through TimeUtils.parseDateTime; seconds are
				// sent as 0 below, so the device clock is set to the start of the current minute.
				calendar.setTimeInMillis(TimeUtils.parseDateTime(timeString));
				byte[] setTimeBuffer = ProtocolConstants.DateTime.build(
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.DAY_OF_WEEK),
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),
						0);

				// The bytes returned by DateTime.build must fit in these 8 bytes.
				ByteBuffer by = ByteBuffer.allocate(8);
				by.order(ByteOrder.LITTLE_ENDIAN);
				by.put(setTimeBuffer);

				by.position(0);
				// set the device clock to the phone's current time
				CMD_Head alarmCmd = new CMD_Head(devUid, new Normal_CMD(57377, by));
				IpCamManager.getInstance().sendIOCmd(alarmCmd);
			}
		});

	}

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the callback so replies stop reaching this activity while it is paused;
        // onResume registers it again.
        IpCamManager.getInstance().setIpCamInterFace(null);
		dismissLoading();
        // Reset so a 4109 reply that arrives after resuming is no longer ignored.
        timedOut = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IpCamManager.getInstance().setIpCamInterFace(camInterface);
    }
    
	
	private void refreshCurrentTime() {
		baseTimeMillis = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeString = simpleDateFormat.format(new Date(baseTimeMillis));
        System.out.println("Systemmsg currTime:" +timeString);
        // Keeps the first 16 characters of the pattern, "yyyy-MM-dd HH:mm", so seconds are not
        // shown.
        String _time = timeString.substring(0, 16);
        this.currTimeText.setText(_time);
    }
	
    private IpCamInterFace camInterface = new IpCamInterFace() {
        @Override
        public void onVideo(P2p_Action_Response p2p_Action_Response) {
        }
        
        @Override
        public void onActionFinish(String actionName, String data, Object obj) {
        }

        @Override
        public void onCmdIn(P2p_Action_Response p2p_Action_Response) {
            int[] arr;
            int cmdType;
            // Any exception ends handling, only logged, for example an empty ioCtrlType array
            // or a payload shorter than 8 bytes.
            try {
                arr = p2p_Action_Response.ret_CmdIn.ioCtrlType;
                cmdType = arr[0];
                // reply carrying the device's GMT offset
                if (cmdType == 4109) {
                	if(!timedOut){
                		 ByteBuffer byteBuffer = ByteBuffer.wrap(p2p_Action_Response.ret_CmdIn.data);
                             byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                             // Reads the offset as an int at bytes 4 to 7 of the payload; the
                             // buffer wrapped above is only used for its backing array.
                             int _nGMTDiff = ByteUtils.bytesToIntAt(byteBuffer.array(), 4);
                             gmtDiff = _nGMTDiff;
                             loadingLayout.setVisibility(View.GONE);
                             // Searches for the returned offset; if none matches, zoneIndex keeps
                             // its earlier value while gmtDiff still takes the raw device value.
                             for (int i = 0; i < gmtOffsets.length; i++) {
         						if (_nGMTDiff == gmtOffsets[i]) {
         							zoneIndex = i;
         						}
                             }
                             System.out.println("jdoe get nGMTDiff: " + _nGMTDiff + " ,zoneIndex: " + zoneIndex);
                             // Guards against the name arrays not being loaded yet.
                             if(zoneNames!=null&&zoneAbbrs!=null){
                            	 zoneText.setText(zoneNames[zoneIndex] + " " + zoneAbbrs[zoneIndex]);
                             }
                             // Cancels the timeout so it cannot later set timedOut or show the
                             // timed-out toast.
                             dismissLoading();
                	}
                } else if(cmdType == 4111){
                	Toast.makeText(TimeZoneSettingsActivity.this, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                }else if (cmdType == 57378) {
                    Toast.makeText(TimeZoneSettingsActivity.this, R.string.txt_sync_succ, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onLanSearch(ArrayList<LanSearchData> lanSearchDataList) {
        }
        
        @Override
        public void onConnect(P2p_Action_Response p2p_Action_Response) {
        }
        
        @Override
        public void onCheckOnLine(P2p_Action_Response p2p_Action_Response) {
        }
        
        @Override
        public void onCmdOut(P2p_Action_Response p2p_Action_Response) {
        }
    };

    	private void startLoading(int delay) {
		// Does nothing while a timeout is already running, so repeated calls do not stack threads.
		if (this.loadingThread == null || !this.loadingThread.isAlive()) {
			this.loadingThread = new TimeoutThread(this, 61441, delay);
			this.loadingThread.setMessageListener(new TimeoutThread.MessageListener() {

                @Override
				public void onMessage(Message msg) {
					// Forwards the timeout message to timeoutHandler, which makes the screen
					// changes.
					if (msg.what == 61441) {
						System.out.println();
						Message message = new Message();
                        timeoutHandler.sendMessage(msg);
					}
				}
			});
			this.loadingThread.start();
		}
	}
	
	Handler timeoutHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hides the overlay, marks the request as timed out so a late reply is ignored, and
			// tells the user.
			if (msg.what == 61441) {
				loadingLayout.setVisibility(View.GONE);
                timedOut = true;
                Toast.makeText(TimeZoneSettingsActivity.this,
                    TimeZoneSettingsActivity.this.getText(R.string.Server_response_timed_out).toString(),
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	private void dismissLoading() {
		this.loadingLayout.setVisibility(View.GONE);
		if (this.loadingThread != null) {
			loadingThread.cancel();
			loadingThread = null;
		}
	}

	@Override
	public void onDialogClick(int which) {
		// Any dialog button closes the screen.
		finish();	
	}
}
