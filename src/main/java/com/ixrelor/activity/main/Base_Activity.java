/*
 * Base activity that supplies a shared frame with a title bar, a content area and a bottom view.
 * onCreate inflates that frame and looks up its views, so subclasses must call super.onCreate
 * before setContentLayout or any title or bottom setter. Every instance joins a static
 * activityStack in onCreate and leaves it in onDestroy, and finishAllActivities and exitApp walk
 * that stack to close the app. A started flag, kept by onStart and onStop, gates the progress
 * dialogs, and media picked in onActivityResult goes to FileManager through the NetCallback hooks.
 */
package com.ixrelor.activity.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.http.HttpResult;
import app.database.DatabaseHelper;
import app.dialog.DialogCallback;
import app.dialog.MessageDialog;
import app.dialog.SelectMessageDialog;
import app.data.NetCallback;
import app.data.UploadRequest;
import app.prefs.FileManager;

import com.ixrelor.application.MyApplication;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.bravetec.camv.R;
import com.bravetec.camv.dialog.PrivacyPolicyDialog;

import java.io.File;
import java.util.ArrayList;

public class Base_Activity extends FragmentActivity implements NetCallback {
	/**
	 * Page size for lists; halfPageSize is computed from it once when the class loads, so 50 gives
	 * 25.
	 */
	static public int				defaultPageSize	= 50;
	static public int				halfPageSize	= defaultPageSize / 2;
	/**
	 * Shared by every instance, so its size counts the live activities of this family;
	 * Notify_Activity relies on that count.
	 */
	static protected ArrayList<Base_Activity> activityStack = new ArrayList<Base_Activity>();

	public Context					context			= null;
	protected RelativeLayout		titleLayout		= null;
	protected View					bottomView		= null;
	protected LinearLayout			mainLayout		= null;
	protected TextView				titleView		= null;
	protected Button				backButton		= null;
	protected TextView				nextTextView	= null;
	protected View					contentView		= null;
	protected ProgressDialog		progressDialog	= null;

	/**
	 * When true, the back key asks whether to exit the whole app instead of finishing only this
	 * screen; see onKeyDown.
	 */
	private boolean backHidden = false;
	/**
	 * Stays true from onCreate or onStart until onStop; the loading dialogs show nothing while it
	 * is false.
	 */
	public boolean started = false;
	private PrivacyPolicyDialog confirmDialog;

	protected void setTitleVisible(boolean visible) {
		if (visible) {
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
		}
	}

	protected void setBackHidden(boolean hidden) {
		backHidden = hidden;
		if (hidden) {
			backButton.setVisibility(View.GONE);
		} else {
			backButton.setVisibility(View.VISIBLE);
		}
	}

	protected void setBottomVisible(boolean visible) {
		if (visible) {
			bottomView.setVisibility(View.VISIBLE);
		} else {
			bottomView.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflating with a null parent drops the layout root's params, so MATCH_PARENT params are set
	 * by hand. Each call appends another view, and contentView points to the newest one.
	 */
	protected void setContentLayout(int id) {
		contentView = LayoutInflater.from(this).inflate(id, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(layoutParams);
		mainLayout.addView(contentView);
	}

	@Override
	public void onResponse(int action, HttpResult result) {
	}

	@Override
	public void onFailure(String path) {
		// onActivityResult passes the path here for request code 100 and to onText for code 200;
		// FileManager errors are logged and swallowed, so the caller never sees them.
		try {
			FileManager.processFile(new File(path));
		}
		catch (Exception e) {
			Log.e("Base_Activity", "processFile failed: " + path, e);
		}
	}

	@Override
	public void onText(String path) {
		try {
			FileManager.processFile(new File(path));
		}
		catch (Exception e) {
			Log.e("Base_Activity", "processFile failed: " + path, e);
		}
	}

	@Override
	public void onImageReady(String path) {
	}

	@Override
	public void onUpload(UploadRequest request) {
	}

	protected void setTitleText(String text) {
		titleView.setText(text);
	}

	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void dismissProgress() {
		// Only a dialog that is showing is dismissed and cleared; a hidden one stays in the field
		// until showLoading replaces it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Looks up the picked item's file path in the first row of the media store DATA
			// column. A null intent or an empty cursor throws, and the catch below logs it.
			if (requestCode == 100 && resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor.getString(actual_image_column_index);
				onFailure(img_path);
			} else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
				File file;
				// Uses the result URI if there is one, otherwise a Uri from the "data" extra, then
				// from "act"; its path is treated as a file path.
				if (data.getData() != null) {
					Uri selectedImageUri = data.getData();
					file = new File(selectedImageUri.getPath());
				} else {
					Uri uri = (Uri) data.getExtras().get("data");
					if (uri == null) {
						uri = (Uri) data.getExtras().get("act");
					}
					file = new File(uri.getPath());
				}
				onText(file.getPath());
			}
		}
		catch (Exception e) {
			Log.e("Base_Activity", "onActivityResult failed", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set first, because getMyApplication, showToast and the dialog helpers all use
		// it.
		context = this;
		started = true;
		// Registered before the views exist, so a subclass already sees its own entry right after
		// super.onCreate.
		activityStack.add(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Subclasses add their screen with setContentLayout; calling setContentView again would
		// replace this frame.
		setContentView(R.layout.activity_base);
		titleLayout = (RelativeLayout) findViewById(R.id.relativeLayout_title);
		bottomView = findViewById(R.id.view_bottom);
		mainLayout = (LinearLayout) findViewById(R.id.linearLayout_main);
		titleView = (TextView) findViewById(R.id.textView_title);
		backButton = (Button) findViewById(R.id.button_title_back);
		backButton.setOnClickListener(clickListener);

		nextTextView = (TextView) findViewById(R.id.textView_title_next);
		nextTextView.setOnClickListener(clickListener);
		// Hidden by default; clickListener ignores clicks on it.
		nextTextView.setVisibility(View.GONE);
		overridePendingTransition(R.anim.activity_zoomin, R.anim.activity_zoomout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress dialog closes first. Then only the first entry that is this same instance
		// is removed from the stack.
		if (progressDialog != null) {
			dismissProgress();
		}
		for (int i = 0;i < activityStack.size();i++) {
			Base_Activity activity = activityStack.get(i);
			if (activity == this) {
				activityStack.remove(i);
				break;
			}
		}
	}

	/**
	 * Built at construction, before onCreate attaches it; backButton is read only at click time,
	 * when it has been set.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == backButton.getId()) {
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed. For back with backHidden set, action 0 in the dialog exits
		// the app; otherwise the default back handling runs. Back is reported as handled either
		// way, and any other key returns false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backHidden) {
				SelectMessageDialog dialog = new SelectMessageDialog(context, getString(R.string.dia_notice), String.format(getString(R.string.dia_msg_exit), getString(R.string.app_name)), getString(R.string.dia_cancel), getString(R.string.dia_ok), new DialogCallback() {
					@Override
					public void onResult(int action, Object param) {
						if (action == 0) {
							exitApp();
						}
					}
				}, null);
				dialog.show();
			} else {
				super.onKeyDown(keyCode, event);
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
	}

	@Override
	protected void onStop() {
		// Cleared before super.onStop, so no new progress dialog appears while the activity stops.
		started = false;
		super.onStop();
	}

	public MyApplication getMyApplication() {
		// Throws ClassCastException unless the application object is a MyApplication; needs
		// context from onCreate.
		return (MyApplication) this.context.getApplicationContext();
	}

	public DatabaseHelper getAppComponent() {
		return getMyApplication().getDbHelper();
	}

	protected void hideTitleAndBottom() {
		titleLayout.setVisibility(View.GONE);
		bottomView.setVisibility(View.GONE);
	}

	public void exitApp() {
		// Camera sessions and P2P shut down, every registered activity is finished and app
		// resources are released. System.exit(0) then ends the process, so nothing after it runs.
		IpCamManager.getInstance().unInitAll();
		IpCamManager.deInitP2P();
		finishAllActivities();
		getMyApplication().releaseResources();
		System.exit(0);
	}

	public void finishAllActivities() {
		// Goes from newest to oldest; walking backward keeps the indices valid if entries are
		// removed.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Base_Activity activity = activityStack.get(i);
			if (activity != null) {
				activity.finish();
			}
		}
	}

	public void showLoading(String title, String text) {
		if (started) {
			// Keeps at most one dialog: nothing happens while one is showing. A null title or text
			// falls back to "Loading"/"please wait". The last argument, false, means back cannot
			// cancel it; showLoadingCancellable differs only by passing true.
			if (progressDialog == null || !progressDialog.isShowing()) {
				if (title != null && text != null) {
					progressDialog = ProgressDialog.show(context, title, text, false, false);
				} else {
					progressDialog = ProgressDialog.show(context, "Loading", "please wait", false, false);
				}
			}
		}
	}

	public void showAlert(String message, String title, String ok_text, DialogCallback callback, Object param) {
		MessageDialog dialog = new MessageDialog(context, message, title, ok_text, callback, param);
		dialog.show();
	}

	public void showConfirm(String message, String title, String ok_text, String cancel_text, DialogCallback callback, Object param) {
		SelectMessageDialog dialog = new SelectMessageDialog(context, message, title, ok_text, cancel_text, callback, param);
		dialog.show();
	}

	public void showLoadingCancellable(String title, String text) {
		if (started) {
			if (progressDialog == null || !progressDialog.isShowing()) {
				if (title != null && text != null) {
					progressDialog = ProgressDialog.show(context, title, text, false, true);
				} else {
					progressDialog = ProgressDialog.show(context, "Loading", "please wait", false, true);
				}
			}
		}
	}

	protected void showOptionDialog(int msgId, int policyId, int agreeId, final OptionCallback callback) {
		// Any open dialog is dismissed, so a fresh one is always built from the three string
		// resources.
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}

		if (confirmDialog == null) {
			String message = getText(msgId).toString();
			String policy = getText(policyId).toString();
			String agree = getText(agreeId).toString();
			confirmDialog = new PrivacyPolicyDialog(this, message, policy, agree, false);
		}

		// Positive dismisses and calls onConfirm; negative, policy and terms call onFirstChoice,
		// onSecondChoice and onThirdChoice and leave the dialog open.
		confirmDialog.setListener(new PrivacyPolicyDialog.PolicyListener() {
			@Override
			public void onPositiveClick() {
				confirmDialog.dismiss();
				callback.onConfirm();
			}

			@Override
			public void onNegativeClick() {
				callback.onFirstChoice();
			}

			@Override
			public void onPolicyClick() {
				callback.onSecondChoice();
			}

			@Override
			public void onTermsClick() {
				callback.onThirdChoice();
			}
		});

		// Not shown on a finishing activity; the next call dismisses it.
		if(!isFinishing()) {
			confirmDialog.show();
		}
	}

	public interface OptionCallback {

		void onFirstChoice();

		void onSecondChoice();

		void onThirdChoice();

		void onConfirm();
	}
}
