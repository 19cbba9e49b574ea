/*
 * Base screen for the app's activities. On create it keeps the screen awake, lets content draw
 * behind a transparent status bar in light status bar mode, registers a receiver for home-key and
 * screen on/off broadcasts, and installs a ClientCore listener that sends the user to login on
 * some token error codes. That listener is attached in onCreate and onResume and detached in
 * onPause, so only a resumed activity reacts; the receiver is unregistered in onDestroy.
 * getResources is overridden to pin the font scale to 1. The dialog helpers share one pattern:
 * dismiss and drop any dialog of that kind, build a new one from string resources, wire its
 * buttons to the caller's listener and show it unless the activity is finishing.
 */
package com.bravetec.camv.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.IoTTokenInvalidListener;
import app.prefs.PreferenceStore;
import com.ixrelor.application.MyApplication;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.bravetec.camv.R;
import com.bravetec.camv.dialog.ConfirmDialog;
import com.bravetec.camv.dialog.OneButtonDialog;
import com.bravetec.camv.dialog.PrivacyPolicyDialog;
import com.bravetec.camv.dialog.TwoButtonDialog;
import com.bravetec.camv.ui.activity.LoginActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;

public class BaseActivity extends AppCompatActivity
{
	/**
	 * Shared singleton from ClientCore.getInstance, set up in onCreate.
	 */
	private ClientCore clientCore;
	/**
	 * Kept in a field so onResume can attach the same instance again after onPause cleared it.
	 */
	private IoTTokenInvalidListener iotTokenInvalidListener;
	/**
	 * Non-null only while registered; register and unregister check it so the receiver is never
	 * registered or unregistered twice.
	 */
	public HomeWatcherReceiver homeWatcher = null;

	/**
	 * Set false by the receiver on any close-system-dialogs broadcast.
	 */
	public boolean isForeground = true;
	private TwoButtonDialog twoButtonDialog;
	private OneButtonDialog oneButtonDialog;
	private PrivacyPolicyDialog threeButtonDialog;
	/**
	 * Set false by the receiver when the screen turns off.
	 */
	public boolean isScreenOn = true;

	private ConfirmDialog confirmDialog;

	//半透明状态栏
	private void makeStatusBarTranslucent()
	{
		//布局向上移 至statusBar 下方
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		ViewGroup contentFrameLayout = (ViewGroup) findViewById(android.R.id.content);
		View parentView = contentFrameLayout.getChildAt(0);
		if (contentFrameLayout.getChildAt(0) != null)
				{
					ViewCompat.setFitsSystemWindows(contentFrameLayout.getChildAt(0), false);
				}
	}

	//由窗口绘制状态栏背景
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void enableStatusBarDrawing()
	{
		Window window = getWindow();
		// The translucent flag is cleared so the window draws the status bar itself, using its
		// status bar color.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// 获取窗口的内容视图
		ViewGroup contentFrameLayout = (ViewGroup) findViewById(android.R.id.content);
		View parentView = contentFrameLayout.getChildAt(0);
		if (contentFrameLayout.getChildAt(0) != null)
				{

					if(contentFrameLayout.getChildAt(0) != null)
					{
						// The content root is told not to fit system windows, so the layout
						// extends under the status bar; before setContentView the content frame
						// has no child and this step is skipped.
						ViewCompat.setFitsSystemWindows(contentFrameLayout.getChildAt(0), false);
					}
				}
	}

	//~~~~~~~~~~UI 视图组件
	public TextView barText;
	/**
	 * Looks up R.id.bar_text once and keeps it; the current layout must contain that id, or
	 * findViewById returns null and setText throws.
	 */
	protected void setBarTitle(int resTitle)
	{
		if(barText == null)
		{
			barText = findViewById(R.id.bar_text);
			barText.setText(resTitle);
		} else
		{
			barText.setText(resTitle);
		}
	}
	protected void setBarTitleText(String text)
	{
	}

	//固定字体缩放为 1
	@Override
	public Resources getResources() {
		// Runs on every resources lookup; when fontScale is not 1 it rewrites the shared
		// configuration, e.g. a system scale of 1.3 is reset to 1, so text ignores the system
		// font-size setting.
		Resources resources = super.getResources();
		if (resources != null && resources.getConfiguration().fontScale != 1) {
			Configuration configuration = resources.getConfiguration();
			configuration.fontScale = (float) 1;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
		return resources;
	}

	//设置 软键盘的隐藏
	public void hideSoftInputFromWindow(View v)
	{
		// A view that is not attached to a window has no token, and then nothing is hidden.
		if (v.getWindowToken() != null)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
				}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 保持屏幕唤醒
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// From API 21 the content is laid out behind the status bar and the bar color is made
		// transparent.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor( Color.TRANSPARENT);
		}

		if (Build.VERSION.SDK_INT >= 21) enableStatusBarDrawing();

		// Requests a light status bar so its icons are drawn dark.
		this.getWindow()
				.getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		// Registered here and unregistered in onDestroy, so broadcasts arrive for the whole life
		// of the activity.
		registerHomeWatcher(this);

		clientCore = ClientCore.getInstance();
		// Init receives this activity as context.
		clientCore.init(this);
		iotTokenInvalidListener = new IoTTokenInvalidListener()
		{
			@Override
			public void onIoTTokenInvalid(int code)
			{
				System.out.println("onIoTTokenInvalid："+code);
				// Only codes 451, 401 and 405 start the logout path; other codes are only printed.
				if(code == 451||code == 401||code == 405)
				{
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dev_uid", "");
					bundle.putBoolean("alarmBar", false);
					intent.putExtras(bundle);
					// CLEAR_TOP on LoginActivity, followed by ActivityStack.finishAll, closes the
					// other screens.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					//释放登陆状态
					PreferenceStore.getInstance().putString("LoginStatus","1");
					PreferenceStore.getInstance().putString("thrEnable","1");
					ActivityStack.getInstance().finishAll();
				}
			}
		};
		clientCore.setIotTokenInvalidListener(iotTokenInvalidListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Attached again because onPause of this or another activity sets ClientCore's listener to
		// null.
		clientCore.setIotTokenInvalidListener(iotTokenInvalidListener);
	}

	@Override
	protected void onPause()
	{
		// Detached before super.onPause so a paused screen does not start the login flow.
		clientCore.setIotTokenInvalidListener(null);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Done before super.onDestroy while the activity can still unregister its receiver.
		unregisterHomeWatcher(this);
		super.onDestroy();
	}

	/**
	 * The home key (close-system-dialogs with the homekey reason) and screen off both detach and release every
	 * camera in IpCamManager. Screen on only clears skipReconnect.
	 */
	public class HomeWatcherReceiver extends BroadcastReceiver
	{
		private static final String HOME_KEY_VALUE = "homekey";
		private static final String REASON_KEY = "reason";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
			{//关闭系统对话框（如按下home键）

				String reason = intent.getStringExtra(REASON_KEY);//获取key的value值
				// isForeground turns false for any close-system-dialogs reason, not only the home
				// key.
				isForeground = false;
				if (HOME_KEY_VALUE.equals(reason))
				{
					IpCamManager.getInstance().setIpCamInterFace(null);
					IpCamManager.getInstance().unInitAll();
				}
				System.out.println("HomeReceiver BaseActivity DevSetActivity homekey");
			}
			else if (action.equals(Intent.ACTION_SCREEN_OFF))
			{
				isScreenOn = false;
				IpCamManager.getInstance().setIpCamInterFace(null);
				IpCamManager.getInstance().unInitAll();

				System.out.println("HomeReceiver BaseActivity DevSetActivity screen off");
			}
			else if (action.equals(Intent.ACTION_SCREEN_ON))
			{
				// Clears the static flag on NewMultiViewActivity; nothing else is done on screen
				// on.
				NewMultiViewActivity.skipReconnect = false;
				System.out.println("HomeReceiver BaseActivity DevSetActivity screen on");
			}
		}
	}

	public MyApplication getMyApplication()
	{
		// The application class must be MyApplication, or this cast throws ClassCastException.
		return (MyApplication) getApplicationContext();
	}

	public interface DialogResultListener
	{

		void onPositive();

		void onNegative();
	}

	protected void showConfirmDialog(int titleResId,
									 int bodyResId,
									 int okResId,
									 String notifyText,
									 final DialogResultListener listener)
	{
		// Any earlier confirm dialog is dismissed and dropped, so the check below always holds and
		// a fresh dialog is built with the new texts.
		if (confirmDialog != null)
		{
			confirmDialog.dismiss();
			confirmDialog = null;
		}

		if (confirmDialog == null)
		{
			confirmDialog = new ConfirmDialog(this,
											  getText(titleResId).toString(),
											  getText(bodyResId).toString(),
											  getText(okResId).toString(),
											  false);
		}
		// Each button dismisses the dialog first and then calls the caller's listener.
		confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener()
		{

			@Override
			public void onCancel()
			{
				confirmDialog.dismiss();
				listener.onNegative();
			}


			@Override
			public void onConfirm()
			{
				confirmDialog.dismiss();
				listener.onPositive();
			}
		});
		// Not shown while the activity is finishing, since its window is going away.
		if (!isFinishing()) confirmDialog.show();
	}


	protected void showTwoButtonDialogWithMessage(int titleResId,
												  int positiveResId,
												  int negativeResId,
												  int notifyResid,
												  final DialogResultListener listener)
	{
		// Same replace-then-show flow as showConfirmDialog, with notifyResid as a fourth text.
		if (twoButtonDialog != null)
		{
			twoButtonDialog.dismiss();
			twoButtonDialog = null;
		}

		if (twoButtonDialog == null)
		{
			twoButtonDialog = new TwoButtonDialog(this,
												  getText(titleResId).toString(),
												  getText(positiveResId).toString(),
												  getText(negativeResId).toString(),
												  getText(notifyResid).toString(),
												  false);
		}
		twoButtonDialog.setListener(new TwoButtonDialog.TwoButtonDialogListener()
		{

			@Override
			public void onNegative()
			{
				twoButtonDialog.dismiss();
				listener.onNegative();
			}


			@Override
			public void onPositive()
			{
				twoButtonDialog.dismiss();
				listener.onPositive();
			}
		});
		if (!isFinishing()) twoButtonDialog.show();
	}

	protected void showTwoButtonDialog(int titleResId,
									   int positiveResId,
									   int negativeResId,
									   final DialogResultListener listener)
	{
		if (twoButtonDialog != null)
		{
			twoButtonDialog.dismiss();
			twoButtonDialog = null;
		}

		if (twoButtonDialog == null)
		{
			// Four-argument constructor: no notice text, unlike showTwoButtonDialogWithMessage.
			twoButtonDialog = new TwoButtonDialog(this,
												  getText(titleResId).toString(),
												  getText(positiveResId).toString(),
												  getText(negativeResId).toString(),
												  false);
		}
		twoButtonDialog.setListener(new TwoButtonDialog.TwoButtonDialogListener()
		{

			@Override
			public void onNegative()
			{
				twoButtonDialog.dismiss();
				listener.onNegative();
			}


			@Override
			public void onPositive()
			{
				twoButtonDialog.dismiss();
				listener.onPositive();
			}
		});
		if (!isFinishing()) twoButtonDialog.show();
	}

	public interface SingleActionListener
	{

		void onAction();
	}

	protected void showOneButtonDialog(int titleResId,
									   int bodyResId,
									   final SingleActionListener listener)
	{
		// Same replace-then-show flow as the other helpers; the body text comes from bodyResId.
		if (oneButtonDialog != null)
		{
			oneButtonDialog.dismiss();
			oneButtonDialog = null;
		}
		if (oneButtonDialog == null)
		{
			oneButtonDialog = new OneButtonDialog(this,
												  getText(titleResId).toString(),
												  getText(bodyResId).toString(),
												  false);
		}
		oneButtonDialog.setListener(new OneButtonDialog.OneButtonDialogListener()
		{

			@Override
			public void onConfirm()
			{
				oneButtonDialog.dismiss();
				listener.onAction();
			}
		});
		if (!isFinishing()) oneButtonDialog.show();
	}

	protected void showOneButtonDialogWithText(int titleResId,
											   String message,
											   final SingleActionListener listener)
	{
		if (oneButtonDialog != null)
		{
			oneButtonDialog.dismiss();
			oneButtonDialog = null;
		}
		if (oneButtonDialog == null)
		{
			// The title is passed before the message, as in showOneButtonDialog.
			oneButtonDialog = new OneButtonDialog(this,
												  getText(titleResId).toString(),
												  message,
												  false);
		}
		oneButtonDialog.setListener(new OneButtonDialog.OneButtonDialogListener()
		{

			@Override
			public void onConfirm()
			{
				oneButtonDialog.dismiss();
				listener.onAction();
			}
		});
		if (!isFinishing()) oneButtonDialog.show();
	}




	/**
	 * Four callbacks for the privacy-policy dialog's four actions.
	 */
	public interface DialogActionListener
	{
		void onFirstAction();
		void onSecondAction();
		void onThirdAction();
		void onFourthAction();
	}
	protected void showThreeButtonDialog(int threeColorTitleResid, int threeButtonResid0, int threeButtonResid1 , final DialogActionListener listener) {

		if (threeButtonDialog != null) {
			threeButtonDialog.dismiss();
			threeButtonDialog = null;
		}

		if (threeButtonDialog == null) {
			threeButtonDialog = new PrivacyPolicyDialog(this,
					getText(threeColorTitleResid).toString(),
					getText(threeButtonResid0).toString(),
					getText(threeButtonResid1).toString(),
					false);
		}
		// Terms maps to onFirstAction, policy to onSecondAction, negative to onThirdAction and
		// positive to onFourthAction; only the positive button dismisses here, so the other three
		// leave the dialog open unless the listener closes it.
		threeButtonDialog.setListener(new PrivacyPolicyDialog.PolicyListener() {

			@Override
			public void onPositiveClick() {
				threeButtonDialog.dismiss();
				listener.onFourthAction();
			}

			@Override
			public void onTermsClick() {
				listener.onFirstAction();
			}

			@Override
			public void onPolicyClick() {
				listener.onSecondAction();
			}

			@Override
			public void onNegativeClick() {
				listener.onThirdAction();
			}
		});
		if (!isFinishing()) threeButtonDialog.show();
	}

	public void unregisterHomeWatcher(Context context)
	{
		if (homeWatcher != null)
		{
			// Nulled after unregistering so a second call does nothing instead of throwing for an
			// unknown receiver.
			unregisterReceiver(homeWatcher);
			homeWatcher = null;
		}
	}

	public void registerHomeWatcher(Context context)
	{
		//监听关闭系统对话框、屏幕关闭、屏幕打开的广播
		if (homeWatcher == null)
		{
			homeWatcher = new HomeWatcherReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			// Registered in code on the activity; screen on and screen off broadcasts are only
			// delivered to receivers registered this way.
			registerReceiver(homeWatcher, filter);

		}
	}


}
