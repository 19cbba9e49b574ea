/*
 * Shows the signed-in user's nickname and offers a password change and an account logout. Logout
 * is confirmed through a two-button dialog, which shows the loading overlay and passes handler to
 * AccountHelper.logoutAccount. handler hides the overlay for each code it handles; on code 32 it
 * also clears every stored preference, sets result 10 and finishes. The account extra is passed on
 * to the password screen, and the password option is hidden when the saved login type is "2".
 */
package com.bravetec.camv.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.prefs.PreferenceStore;

import com.bravetec.camv.R;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.dialog.ConfigCallbacks;
import com.bravetec.camv.utils.AppHelper;

public class UserInfoActivity extends BaseActivity implements
		View.OnClickListener,ConfigCallbacks.ConfigCallback{

	private RelativeLayout modifyPwdLayout = null;
	private RelativeLayout logoutLayout = null;

	private RelativeLayout loadingLayout;
	private RelativeLayout overlayLayout = null;
	private AppHelper appHelper = null;
	private String loginType;
	private Button logoutButton;
	private  String account;
	private  String accountPwd;
	private  TextView nicknameText;
	private String pendingValue;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity_lpcam);
		initViews();
		
		ActivityStack.getInstance().addActivity(this);
	}

	private void initViews() {
		TextView headView = (TextView) this.findViewById(R.id.bar_text);
		headView.setText(this.getText(R.string.personal_information)
				.toString());
		loadingLayout = (RelativeLayout) this
				.findViewById(R.id.layout_loading);
		Intent intent = this.getIntent();
		account = intent.getStringExtra("curAccount");
		accountPwd = intent.getStringExtra("curAccountPwd");
		
		appHelper = AppHelper.getInstance(this);
		// The empty default means a missing login type keeps the password option visible.
		loginType  = PreferenceStore.getInstance().getString("LastLoginType", "");
		findViewById(R.id.bar_left_imgBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.rlBtnLeft).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		modifyPwdLayout = (RelativeLayout) findViewById(R.id.rlModfiyPwd);
		modifyPwdLayout.setOnClickListener(this);
		logoutButton = (Button) findViewById(R.id.tvLoginOut);
		logoutButton.setOnClickListener(this);
		logoutLayout = (RelativeLayout) findViewById(R.id.rlLogOutAccount);
		logoutLayout.setOnClickListener(this);
		nicknameText = (TextView)findViewById(R.id.nicknameTV);
		// The nickname comes from the static NewMultiViewActivity.currentUsername, not from this
		// activity's intent.
		nicknameText.setText(NewMultiViewActivity.currentUsername);
		// password changes are not offered for login type "2"
		if (loginType.equals("2")) {
			modifyPwdLayout.setVisibility(View.GONE);
		}else {
			modifyPwdLayout.setVisibility(View.VISIBLE);
		}
		
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Wipes every stored preference and returns result code 10 to the caller, with an
			// intent naming LoginActivity.
			case 32:
				loadingLayout.setVisibility(View.GONE);
				PreferenceStore.getInstance().clearAll();
				setResult(10, new Intent(UserInfoActivity.this.getBaseContext(),LoginActivity.class));
				finish();
				break;

			// These codes only hide the overlay and keep the screen open; any other code leaves
			// the overlay showing.
			case -10000:
			case 33:
			case 99:
				loadingLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDialogClick(int which) {
		loadingLayout.setVisibility(View.GONE);
		NewMultiViewActivity.cameraList.clear();
		finish();
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", "");
		bundle.putBoolean("alarmBar", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.rlModfiyPwd:
			Intent intent2 = new Intent(this,UserPwdModifyActivity.class);
			Bundle bundle = new Bundle();
			// Only the account name is handed to the password screen.
			bundle.putString("curAccount", account);
			intent2.putExtras(bundle);
			startActivity(intent2);
			break;

		// The button and the row start the same confirmation dialog.
		case R.id.tvLoginOut:
		case R.id.rlLogOutAccount:
			showTwoButtonDialogWithMessage(
					R.string.Important_reminders,
					R.string.After_the_account_is_cancelled,
					R.string.dia_cancel,
					R.string.dia_ok,
					new DialogResultListener() {

						@Override
						public void onPositive() {
						}

						// Logout starts only from onNegative; onPositive leaves the screen as it
						// is.
						@Override
						public void onNegative() {
							// The overlay stays visible until handler receives one of the codes it
							// handles.
							loadingLayout.setVisibility(View.VISIBLE);
							AccountHelper.logoutAccount(UserInfoActivity.this,
									handler);
						
						}
					});

		
			
			break;

		}
	}

}
