/*
 * Shows a hidden diagnostics panel for one camera, opened or closed by holding a watched view for
 * five seconds. While the panel is open, a self-rescheduling handler message refreshes the
 * camera's connection state, frame size, frame rates, byte and decode counters every three
 * seconds, reading them from the shared IpCamManager and the attached OpenGLCameraView. Opening
 * and closing also switch the manager's debug mode. Call setCamera before opening the panel, or
 * the fields read an empty id.
 */
package com.ixrelor.view.DebugView;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.bravetec.camv.R;

public class DebugView extends LinearLayout {
	private TextView tvDid = null;
	private TextView tvConnect = null;
	private TextView tvConnectType = null;
	private TextView tvViewWidth = null;
	private TextView tvViewHeight = null;
	private TextView tvRead = null;
	private TextView tvFps = null;
	private TextView tvReadByte = null;
	private TextView tvDec = null;
	private Button buttonSendEmail = null;

	private IpCamManager camManager = null;
	private String camId = "";
	private OpenGLCameraView camView = null;

	/**
	 * Delay in milliseconds between two status refreshes while the panel is open.
	 */
	private static final int REFRESH_INTERVAL = 3000;
	private static final int MSG_REFRESH = 100;
	private static final int MSG_TOGGLE_PANEL = 200;
	/**
	 * Set on detach when a refresh loop was running, so that onAttachedToWindow can restart it.
	 */
	private boolean refreshPaused = false;

	// 0.内部变量句柄
	private Handler handler = new Handler() {
		// Both cases drop pending copies of their own message first, so repeated posts never
		// create two refresh loops or a double toggle.
		@Override
		public void handleMessage(Message msg) {
			// 刷新字
			int msg_type = msg.what;

			switch (msg_type) {
			// Dropping queued refreshes before rescheduling keeps exactly one pending refresh,
			// even when startMonitoring posts one while another is still queued.
			case MSG_REFRESH:
				// 1.移除所有的过去消息
				handler.removeMessages(MSG_REFRESH);

				// 2.显示刷新
				refreshStatus();

				// 3.继续消息
				handler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_INTERVAL);
				break;

			// Shows the panel and starts monitoring if it is gone; otherwise hides it and stops
			// monitoring.
			case MSG_TOGGLE_PANEL:
				handler.removeMessages(MSG_TOGGLE_PANEL);
				if (DebugView.this.getVisibility() == View.GONE) {
					DebugView.this.setVisibility(View.VISIBLE);
					startMonitoring();
				} else {
					DebugView.this.setVisibility(View.GONE);
					stopMonitoring();
				}

				break;
			}

			// 传递
			super.handleMessage(msg);
		}
	};

	/**
	 * A press schedules the toggle for 5000 ms later and a release cancels it, so only a hold of
	 * at least five seconds opens or closes the panel.
	 */
	public void setTouchViewForDebug(View view) {
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.removeMessages(MSG_TOGGLE_PANEL);
					handler.sendEmptyMessageDelayed(MSG_TOGGLE_PANEL, 5000);
					break;

				case MotionEvent.ACTION_UP:
					handler.removeMessages(MSG_TOGGLE_PANEL);
					break;

				default:
					// Other actions, such as moves, are not consumed and do not cancel a pending
					// toggle.
					return false;
				}

				return true;
			}
		});
	}

	// 构造函数
	public DebugView(Context context) {
		super(context);
		initViews(context);
	}

	// 初始化视图
	private void initViews(Context context) {
		// 1.获取句柄
		camManager = IpCamManager.getInstance();

		// 2.底层句柄
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates the layout into this LinearLayout, so the findViewById calls below search its
		// children.
		inflater.inflate(R.layout.view_debug, this);

		// 0.初始化内部控件
		tvDid = (TextView) findViewById(R.id.textView_did);
		tvConnect = (TextView) findViewById(R.id.textView_connect);
		tvConnectType = (TextView) findViewById(R.id.textView_connecttype);
		tvViewWidth = (TextView) findViewById(R.id.textView_viewwidth);
		tvViewHeight = (TextView) findViewById(R.id.textView_viewheight);
		tvRead = (TextView) findViewById(R.id.textView_read);
		tvFps = (TextView) findViewById(R.id.textView_fps);
		tvReadByte = (TextView) findViewById(R.id.textView_readbyte);
		tvDec = (TextView) findViewById(R.id.textView_dec);
		buttonSendEmail = (Button) findViewById(R.id.button_sendemail);

		// The log-mail button starts hidden and nothing in this class shows it again.
		buttonSendEmail.setVisibility(View.GONE);
		buttonSendEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "debug@logs.example" });
				intent.putExtra(Intent.EXTRA_SUBJECT, "Ipcam Error Log");
				// The message/rfc822 type limits the chooser to apps that handle mail.
				intent.setType("message/rfc822");
				getContext().startActivity(Intent.createChooser(intent, "select email client"));
			}
		});

	}

	// 构造函数
	public DebugView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	// 设置当前相机
	public void setCamera(String camId, OpenGLCameraView camView) {
		// 1.变量赋值
		this.camId = camId;
		this.camView = camView;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the refresh loop only if it was running at the last detach.
		if (refreshPaused) {
			refreshPaused = false;
			handler.sendEmptyMessage(MSG_REFRESH);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Records a running loop before removing its message, then drops any pending toggle so a
		// half-finished hold does nothing.
		refreshPaused = refreshPaused || handler.hasMessages(MSG_REFRESH);
		handler.removeMessages(MSG_REFRESH);
		handler.removeMessages(MSG_TOGGLE_PANEL);
		super.onDetachedFromWindow();
	}

	// 开始检测(独立消息)
	private void startMonitoring() {
		// Posts an immediate refresh, which then keeps rescheduling itself.
		handler.sendEmptyMessage(MSG_REFRESH);

		// 3.更新错误参数
		camManager.setDebug(true); // debug状态
		camManager.setShowLog(true); // 显示Log
	}

	// 停止检测
	private void stopMonitoring() {
		// Clearing refreshPaused stops a later reattach from restarting the loop. Only the debug
		// flag is turned off here; the log flag stays as set.
		handler.removeMessages(MSG_REFRESH);
		refreshPaused = false;
		camManager.setDebug(false);
	}

	// 相机重置
	public void reset() {
		// Clears the camera binding and hides the panel, leaving no refresh running.
		stopMonitoring();
		camId = "";
		camView = null;
		setVisibility(View.GONE);
	}

	// 独立的更新消息
	private void refreshStatus() {
		// 更新界面
		try {
			// 0.did
			tvDid.setText(camId);

			// 1.连接状况
			int status = camManager.getConnectStatus(camId);
			// Status codes 0 to 3 map to labels, and any other value blanks the field.
			switch (status) {
			case 0:
				tvConnect.setText("Disconnect");
				break;
			case 1:
				tvConnect.setText("Connecting");
				break;
			case 2:
				tvConnect.setText("Connected");
				break;
			case 3:
				tvConnect.setText("Invalid PWD");
				break;
			default:
				tvConnect.setText("");
				break;
			}

			// 2.连接类型
			tvConnectType.setText("ConType:");

			// 3.view宽高
			if (camView != null) {
				// Index 0 holds the width and index 1 the height.
				int[] vSize = camView.getFrameSize();
				tvViewWidth.setText("W:" + vSize[0]);
				tvViewHeight.setText("H:" + vSize[1]);
			}

			// 4.fps状态
			tvRead.setText("ReadFPS:" + camManager.getP2pApi(camId).getFPS());
			// Any exception thrown in this block skips the remaining fields for this cycle only,
			// since the handler reschedules after refreshStatus returns.
			if (camView != null)
				tvFps.setText("FPS:" + camView.getFPS());

			// 5.
			tvReadByte.setText("ReadByte:" + camManager.getP2pApi(camId).getReadVideoByte());

			// 6.
			tvDec.setText("Dec:" + camManager.getP2pApi(camId).getDecCount());

		} catch (Exception e) {
		}
	}
}
