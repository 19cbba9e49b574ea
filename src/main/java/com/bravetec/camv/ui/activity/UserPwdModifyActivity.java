/*
 * Lets the user change their account password by entering the old password, a new one and a
 * confirmation. onCreate loads the layout and the saved "RememberEnable" preference, then wires
 * every view listener. The submit listener checks the three inputs locally before showing a
 * loading overlay and calling AccountHelper.resetPassword with mHandler. mHandler hides the
 * overlay on any of its listed message codes, and for code 24 stores the new password when
 * remembering is enabled. The three eye buttons each toggle whether one input shows plain text or
 * masked text.
 */
package com.bravetec.camv.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.PreferenceStore;
import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.dialog.ConfigCallbacks;
import com.bravetec.camv.utils.AppHelper;

/**
 * 密码重置界面
 * 
 */
public class UserPwdModifyActivity extends BaseActivity implements
		ConfigCallbacks.ConfigCallback, OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "SPasswordActivity";

	/**
	 * the submit button
	 */
	private TextView okButton;

	/**
	 * backgroud of the loading prompt
	 */
	private RelativeLayout loadingLayout;

	/**
	 * toggles the visibility of the old password
	 */
	private ImageButton eyeButton1;

	/**
	 * toggles the visibility of the new password
	 */
	private ImageButton eyeButton2;

	/**
	 * toggles the visibility of the confirmed password
	 */
	private ImageButton eyeButton3;

	/**
	 * the old password input
	 */
	private EditText oldPwdEdit;

	/**
	 * the new password input
	 */
	private EditText newPwdEdit;
	/**
	 * the confirm password input
	 */
	private EditText confirmPwdEdit;

	/**
	 * is the data loading
	 */
	private boolean isLoading = false;

	/**
	 * the old password
	 */
	private String oldPwd = "";
	/**
	 * the new password
	 */
	private String newPwd = "";
	/**
	 * the confirmed new password
	 */
	private String confirmPwd = "";
	/**
	 * is the old password shown
	 */
	public boolean oldPwdVisible = false;
	/**
	 * is the new password shown
	 */
	public boolean newPwdVisible = false;

	/**
	 * is the confirmed password shown
	 */
	public boolean confirmPwdVisible = false;


	private AppHelper utils = null;
	/**
	 * handles the result of the password change request
	 */

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		// Hides the loading overlay only for codes 24, 25, 26, -10000 and 99, so any other code
		// leaves the overlay showing. Only code 24 writes to the preference store.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 24:
				loadingLayout.setVisibility(View.GONE);
				// rememberEnable is read once in onCreate with a default of "", so the password is
				// saved only when the stored value is exactly "1". newPwd holds the value from the
				// most recent submit tap.
				if (rememberEnable.equals("1")) {
					PreferenceStore.getInstance().putString("Password", newPwd);
				}
				break;
			case 25:
			case 26:
			case -10000:
			case 99:
				loadingLayout.setVisibility(View.GONE);
				break;

			}
		}
	};
	private RelativeLayout rootLayout;
	/**
	 * Loaded in onCreate from the "RememberEnable" preference and compared against "1" when code
	 * 24 arrives.
	 */
	private String rememberEnable;
	private String curAccount;


	/**
	 * find the views and set up their listeners
	 */
	private void makeStatusBarTranslucent() {

		// Every findViewById here needs the layout from setContentView in onCreate; called before
		// it, the lookups give no views and the setOnClickListener calls fail.
		eyeButton1 = (ImageButton) findViewById(R.id.ibSeePW1);
		eyeButton1.setOnClickListener(this);

		eyeButton2 = (ImageButton) findViewById(R.id.ibSeePW2);
		eyeButton2.setOnClickListener(this);

		eyeButton3 = (ImageButton) findViewById(R.id.ibSeePW3);
		eyeButton3.setOnClickListener(this);
		oldPwdEdit = (EditText) findViewById(R.id.edtOldPwd);
		newPwdEdit = (EditText) findViewById(R.id.edtNewPwd);
		confirmPwdEdit = (EditText) findViewById(R.id.edtConfirmPwd);
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		// Both the rlBtnLeft view and the title bar's left image button close the screen without
		// submitting.
		findViewById(R.id.rlBtnLeft).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();


			}
		});
		// title bar  back and submit button
		findViewById(R.id.bar_left_imgBtn).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// back to the previous page
						finish();
					}
				});



		// check submit button
		okButton = (TextView) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The inputs are copied into fields at tap time, so the handler later sees the
				// newPwd of the latest submit.
				oldPwd = oldPwdEdit.getText().toString();
				newPwd = newPwdEdit.getText().toString();
				confirmPwd = confirmPwdEdit.getText().toString();
				// The old password needs only a minimum of 6 characters and has no upper limit. An
				// empty string has length 0, so it is caught by the same test.
				if (oldPwd.equals("") || oldPwd.length() < 6) {
					Toast.makeText(UserPwdModifyActivity.this,
							getText(R.string.Old_password_format_is_wrong), 0).show();
					return;
				}
				// The new and confirm values must each be 6 to 16 characters inclusive. For
				// example, 16 characters passes and 17 is rejected. Lengths are checked before the
				// two values are compared.
				if (newPwd.length() < 6 || newPwd.length() > 16
						|| confirmPwd.length() < 6 || confirmPwd.length() > 16) {
					Toast.makeText(
							UserPwdModifyActivity.this,
							getText(R.string.Password_consists_of_6_16_digits_English_letters_or_symbols_two),
							0).show();
					return;
				}
				if (oldPwd == null || newPwd == null || confirmPwd == null) {
					return;
				}
				// The comparison is exact and case-sensitive, so "Abc123" and "abc123" do not
				// match.
				if (!newPwd.equals(confirmPwd)) {

					Toast.makeText(UserPwdModifyActivity.this,
							getText(R.string.tips_new_passwords_do_not_match),
							0).show();
					return;
				}

				// The overlay is shown before the request starts and is hidden only by mHandler.
				loadingLayout.setVisibility(View.VISIBLE);
				AccountHelper.resetPassword(UserPwdModifyActivity.this,
						oldPwd, newPwd, mHandler);

			}
		});
		// touch to hide the keyboard
		rootLayout = (RelativeLayout) findViewById(R.id.rl_onClick);
		rootLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInputFromWindow(rootLayout);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles only the three eye buttons; the other views get their own anonymous listeners.
		switch (v.getId()) {
		case R.id.ibSeePW1: {

			// The caret position is saved because changing the transformation method moves the
			// cursor. It is restored after the change so the caret stays where it was. The
			// drawable bt_seelogin_n marks the visible state and bt_seelogin_h marks the masked
			// state.
			int index = oldPwdEdit.getSelectionStart();
			oldPwdVisible = !oldPwdVisible;
			if (oldPwdVisible) {
				oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				eyeButton1
						.setBackgroundResource(R.drawable.bt_seelogin_n);
			} else {
				oldPwdEdit.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				eyeButton1
						.setBackgroundResource(R.drawable.bt_seelogin_h);
			}
			oldPwdEdit.setSelection(index);
			break;
		}
		case R.id.ibSeePW2: {

			int index = newPwdEdit.getSelectionStart();
			newPwdVisible = !newPwdVisible;
			if (newPwdVisible) {
				newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				eyeButton2
						.setBackgroundResource(R.drawable.bt_seelogin_n);
			} else {
				newPwdEdit.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				eyeButton2
						.setBackgroundResource(R.drawable.bt_seelogin_h);
			}
			newPwdEdit.setSelection(index);
			break;
		}

		case R.id.ibSeePW3: {

			int index = confirmPwdEdit.getSelectionStart();
			confirmPwdVisible = !confirmPwdVisible;
			if (confirmPwdVisible) {
				confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				eyeButton3
						.setBackgroundResource(R.drawable.bt_seelogin_n);
			} else {
				confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				eyeButton3
						.setBackgroundResource(R.drawable.bt_seelogin_h);
			}
			confirmPwdEdit.setSelection(index);
			break;
		}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_user_pwd_lpcam);
		utils = AppHelper.getInstance(this);
		// Read before the views are wired, so the value is set before any submit can produce a
		// result.
		rememberEnable = PreferenceStore.getInstance().getString("RememberEnable", "");
		setBarTitle(R.string.ModfiyPwd_str);
		curAccount = getIntent().getStringExtra("curAccount");
		// Must follow setContentView, because the method looks up views from that layout.
		makeStatusBarTranslucent();
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onConfigResult(int type) {
		finish();
	}
}
