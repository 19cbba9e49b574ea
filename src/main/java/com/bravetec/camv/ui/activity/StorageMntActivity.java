/*
 * Storage management for one camera. It asks for the card status with command 0xf003, shows
 * capacity and free space from the 0xf004 reply, and formats the card with 0xf001 while following
 * 0xf002 progress replies. Replies arrive through camInterface, which onResume registers with
 * IpCamManager and onPause removes. A TimeoutThread started during layout setup reaches
 * timeoutHandler unless a status reply cancels it first; it hides the spinner and sets timedOut so
 * a late status no longer overwrites the views. sdStatus from the latest status reply decides
 * whether the format button asks for confirmation or shows an error.
 */
package com.bravetec.camv.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.bravetec.camv.protocol.ByteUtils;
import com.bravetec.camv.thread.TimeoutThread;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class StorageMntActivity extends BaseActivity_E implements View.OnClickListener
{

	private Button formatButton;
	private TextView sdCapacityView;
	private TextView sdRemainingView;
	private RelativeLayout leftButtonLayout;
	private RelativeLayout loadingLayout;
	private ImageButton rightButton;
	private TextView progressView;
	private String devUid;
	private String devPwd;
	private String devName;
	/**
	 * Set when the user confirms a format and cleared on a 0xf002 reply with status 0 or 2.
	 */
	private boolean	formatting	= false;
	/**
	 * -5 matches none of the statuses handled below, so until the first status reply the format
	 * button only shows the unknown-status toast.
	 */
	private int	sdStatus = -5;

	// Reads the device data and queries the storage card status.
	private void makeStatusBarTranslucent()
	{
		final Bundle extras = getIntent().getExtras();
		devUid = extras.getString("dev_uid");
		devPwd = extras.getString("dev_pwd");
		devName = extras.getString("dev_name");
		// 0:sdcard normal,-3:unformatted,-4: full;

		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// The payload is four zero bytes, since allocate zero-fills and nothing is put; the answer
		// comes back as 0xf004 in onCmdIn.
		CMD_Head head = new CMD_Head(devUid,new Normal_CMD(0xf003, buffer));
		IpCamManager.getInstance().sendIOCmd(head);


	}

	// Sets up the layout, title and views, and starts the response timeout.
	private void setStatusBarBackground()
	{
		setContentView(R.layout.storage_mnt_activity_lpcam);
		setBarText(R.string.gyh_Storage_management);

		leftButtonLayout = (RelativeLayout) findViewById(R.id.rlBtnLeft);
		rightButton = (ImageButton) findViewById(R.id.bar_right_imgBtn);
		formatButton = (Button) findViewById(R.id.rl_format);

		leftButtonLayout.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		formatButton.setOnClickListener(this);

		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		// Spinner and timeout start before onCreate sends the status query; the 0xf004 reply hides
		// and cancels both through stopFormatTask.
		loadingLayout.setVisibility(View.VISIBLE);
        startFormatTask(10);

		sdCapacityView = (TextView) findViewById(R.id.tv_sdCapacity);
		sdRemainingView = (TextView) findViewById(R.id.tv_sdCapacityremaining);
		progressView = (TextView) findViewById(R.id.tvPb);
	}

	/**
	 * Set when the timeout fires; status replies then leave the views alone. onPause resets it.
	 */
	private boolean timedOut = false;
	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch(msg.what)
			{
				// 0xf001 here is the message code the TimeoutThread was given, not the format
				// command.
				case 0xf001:
				{
					loadingLayout.setVisibility(View.GONE);
					timedOut = true;
					Toast.makeText(StorageMntActivity.this,
							StorageMntActivity.this
									.getText(R.string.Server_response_timed_out)
									.toString(), Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
			}
		}
	};

        private TimeoutThread formatTask = null;

        private void startFormatTask(int timeout)
        {
                // Only one timeout thread exists at a time: a live one is kept and no second one
                // is started.
                if (formatTask == null || !formatTask.isAlive())
                {
                        formatTask = new TimeoutThread(this, 0xf001, timeout);
                        formatTask.setMessageListener(new TimeoutThread.MessageListener()
                        {
                                public void onMessage(final Message message)
                                {
                                        // timeoutHandler was built on the main thread with the
                                        // activity, so sending the message through it runs the
                                        // view changes on that thread.
                                        if (message.what == 0xf001)
                                        {
						System.out.println();
						Message msg = new Message();
                                                timeoutHandler.sendMessage(message);
                                        }
                                }
                        });
                        formatTask.start();
                }
        }

	/**
	 * Hides the spinner and cancels the timeout; it may be called when no task exists.
	 */
	private void stopFormatTask()
	{

		loadingLayout.setVisibility(View.GONE);
		if (formatTask != null)
		{
			formatTask.cancel();
			formatTask = null;
		}
	}

	Handler progressHandler = new Handler();
	/**
	 * Same command as the format request, but with 0 instead of 1 in its little-endian payload.
	 * Each in-progress 0xf002 reply posts it one second later, so polling lasts until status 0 or
	 * 2 arrives.
	 */
	Runnable progressQueryRunnable = new Runnable() {

		public void run() {
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.putInt(0);

			CMD_Head head = new CMD_Head(devUid,new Normal_CMD(0xf001, buffer));
			IpCamManager.getInstance().sendIOCmd(head);

		}
	};
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bar_right_imgBtn:
			case R.id.rlBtnLeft:
			{
				finish();
				break;
			}
			case R.id.rl_format:
			{
				String msg;
				// Formatting is offered only for statuses 0, -3 and -4; any other status shows a
				// toast instead.
				if (sdStatus == 0 || sdStatus == -3 || sdStatus == -4) {

					showConfirmDialog(R.string.tex_formart_warning,
							R.string.btnNo, R.string.btnYes,
							new TwoButtonCallback() {
								@Override
								public void onPositive() {}
								@Override
								public void onNegative() {
									formatting = true;
									loadingLayout.setVisibility(View.VISIBLE);
									progressView.setText("0"+" %");
									ByteBuffer buffer = ByteBuffer.allocate(4);
									buffer.order(ByteOrder.LITTLE_ENDIAN);
									buffer.putInt(1);
									CMD_Head head = new CMD_Head(devUid,new Normal_CMD(0xf001, buffer));
									IpCamManager.getInstance().sendIOCmd(head);


								}
							});
				} else {
					// The default label comes first but still matches only values other than -2
					// and -1, including the initial -5.
					switch (sdStatus) {
						default:
							msg = getText(R.string.unkonw).toString();
							break;
						case -2:
							msg = getText(R.string.txt_sd_nofind_1).toString();
							break;
						case -1:
							msg = getText(R.string.txt_sd_error).toString();
							break;
					}
					Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
		}
	};

        @Override
        protected void onCreate(@Nullable final Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);

			// The views and the timeout are set up before the status query goes out.
			setStatusBarBackground();
			makeStatusBarTranslucent();

			ActivityStack.getInstance().addActivity(this);
        }

        @Override
        protected void onPause()
        {
                super.onPause();

			// Unregistering the listener stops replies reaching this screen while paused; timedOut
			// is cleared so a later status reply can show values again.
			IpCamManager.getInstance().setIpCamInterFace(null);
			stopFormatTask();
			timedOut = false;
        }

        @Override
        protected void onResume()
        {
                super.onResume();

			IpCamManager.getInstance().setIpCamInterFace(camInterface);
        }

        private IpCamInterFace camInterface = new IpCamInterFace()
        {
                // Copies size bytes from offset and stops at the first NUL, so bytes 'a','b',0,'c'
                // with size 4 give "ab". A null buffer, non-positive size or negative offset gives
                // null, and a range past the buffer's limit throws.
                private String readString(final ByteBuffer buffer, final int offset, final int size)
                {
                        if (buffer == null || size <= 0 || offset < 0)
                        {
                                return null;
                        }

                        final byte[] dst = new byte[size];
                        buffer.position(offset);
                        buffer.get(dst);

                        int length = 0;
                        while (length < size && dst[length] != '\0')
                        {
                                ++length;
                        }
                        return new String(dst, 0, length);
                }

                public void onActionFinish(String strUid, String strPwd,final Object data)
                {
                }

                public void onCheckOnLine(P2p_Action_Response data)
                {
		}

                public void onCmdIn(P2p_Action_Response data)
                {
			try
			{
				// Status reply: byte 0 is the signed status, and the ints at offsets 4 and 8 are
				// toSd and fSD; the spinner and timeout are stopped first.
				if (data.ret_CmdIn.ioCtrlType[0] == 0xf004)
				{
					stopFormatTask();
					ByteBuffer buffer = ByteBuffer.wrap(data.ret_CmdIn.data);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					byte status = buffer.get(0);
					sdStatus = (int)status;
					int toSd = ByteUtils.bytesToIntAt(buffer.array(), 4 );
					int fSD = ByteUtils.bytesToIntAt(buffer.array(), 8 );
					// toSd is divided by 1024*1024, rounded half-up to two places and shown with a
					// GB suffix: 31116288 gives 29.67.
					double dbSd = new BigDecimal(toSd / (1024.0 * 1024.0))
							.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					double dbF;
					// gb divides by 1024 in integer arithmetic first, so remainders below 1024 are
					// dropped before the second division.
					double gb = new BigDecimal(fSD / 1024 / 1024.0).setScale(2,
							BigDecimal.ROUND_HALF_UP).doubleValue();
					double mb = new BigDecimal(fSD / 1024.0).setScale(2,
							BigDecimal.ROUND_HALF_UP).doubleValue();
					double kb = new BigDecimal(fSD).setScale(2,
							BigDecimal.ROUND_HALF_UP).doubleValue();

					// Unit choice: 2621440 gives in_gb 2 and "2.5GB"; 512000 gives in_gb 0, in_mb
					// 500 and "500.0MB"; 800 falls through to "800.0KB".
					int in_gb = fSD / 1024 / 1024;
					int in_mb = fSD / 1024;
					String result;
					String size="";
					if (in_gb >= 1)
					{
						size = "GB";
						dbF = gb;
					}
					else if (in_mb >= 1)
					{
						size = "MB";
						dbF = mb;
					}
					else
					{
						size = "KB";
						dbF = kb;
					}
					// status is a signed byte, so the negative cases match bytes 0xFF..0xFC as
					// sent; status 0 leaves result null because the numbers are shown instead.
					switch(status)
					{
						default:
							result = getText(R.string.unkonw).toString();
							break;
						case -1:
							result = getText(R.string.txt_sd_error).toString();
							break;
						case -2:
							result = getText(R.string.txt_sd_nofind).toString();
							break;
						case -3:
							result = getText(R.string.txt_sd_unformat).toString();
							break;
						case -4:
							result = getText(R.string.txt_sd_full).toString();
							break;
						case 0:
							result = null;
							break;
					}
					// Views change only while the timeout has not fired.
					if (status == 0)
					{
						if (!timedOut)
						{
							sdCapacityView.setText(dbSd + "GB");
							sdRemainingView.setText(dbF + size);
						}
					} else if (!timedOut)
					{

                        sdCapacityView.setText(result);
						sdRemainingView.setText(result);
					}
				}
				else if (data.ret_CmdIn.ioCtrlType[0] == 0xf002)
				{
					System.out.println("tftf ComandSettings.HY_CONTROL_FOMAT_RESP:61442");
					ByteBuffer buffer = ByteBuffer.wrap(data.ret_CmdIn.data);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					byte status = buffer.get(0);
					byte progress = buffer.get(1);
					System.out.println("tftf tatus:"+status
					+" ,progress:"+progress);
					// Status 0 ends the format as done and re-sends 0xf003 so the capacity views
					// refresh. Status 1 shows progress and polls again in one second. Status 2
					// ends as failed and also refreshes. Any other status is ignored.
					if (status == 0)
					{
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								StorageMntActivity.this.getText(R.string.txtFormat_ok)
										.toString(), Toast.LENGTH_SHORT).show();
						if (formatting)
						{
							formatting = false;
						}
						ByteBuffer buff = ByteBuffer.allocate(4);
						buff.order(ByteOrder.LITTLE_ENDIAN);

						CMD_Head head = new CMD_Head(devUid,new Normal_CMD(0xf003, buff));
						IpCamManager.getInstance().sendIOCmd(head);
					}
					else if (status == 1)
					{
						progressView.setText(progress
								+ " %");
						progressHandler.postDelayed(progressQueryRunnable, 1000);
					}
					else if (status == 2)
					{
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								StorageMntActivity.this.getText(R.string.txtFormat_failed)
										.toString(), Toast.LENGTH_SHORT).show();
						if (formatting)
						{
							formatting = false;
						}
						ByteBuffer buff = ByteBuffer.allocate(4);
						buff.order(ByteOrder.LITTLE_ENDIAN);

						CMD_Head head = new CMD_Head(devUid,new Normal_CMD(0xf003, buff));
						IpCamManager.getInstance().sendIOCmd(head);
					}
				}
			} catch (Exception e){}

                }

                public void onCmdOut(P2p_Action_Response data)
                {
                }

                public void onConnect(P2p_Action_Response p2p_Action_Response)
                {
                }

                public void onLanSearch(ArrayList<LanSearchData> arrayList)
                {
                }

                public void onVideo(P2p_Action_Response p2p_Action_Response)
                {
                }
        };
}
