/*
 * Shows the accounts one camera is shared with, and lets the user share the camera with another
 * account or remove a share. onCreate builds the views, then reads the camera's uid from the
 * intent and copies its password, account id and node id from the matching entry in
 * NewMultiViewActivity.cameraList. List, add and delete requests go through AccountHelper and
 * report back through shareHandler, whose message codes drive toasts, list rebuilds and
 * delete-mode changes. mDelShareUserId is the mode flag read by the click handler, the adapter's
 * item listener and setDeleteMode.
 */
package com.bravetec.camv.ui.share;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.Player.web.response.DevShareInfo;
import com.Player.web.response.ResponseDevShareInfo;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.thread.TimeoutThread;
import com.bravetec.camv.refreshview.HYRefreshBaseView;
import com.bravetec.camv.refreshview.HYRefreshView;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.share.device.SharedUserAdapter;
import com.bravetec.camv.ui.share.user.SharedUser;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.widget.PullToRefreshView;

import app.prefs.FileUtil;
import app.prefs.PreferenceStore;
import app.camera.CameraInfo;

import java.util.ArrayList;
import java.util.List;

public class SharedActivity extends BaseActivity implements View.OnClickListener{

	HYRefreshView refreshView;
	private TimeoutThread progressHelper = null;
	private boolean pendingFlag = false;
	/**
	 * 分享列表 rect
	 */
	private LinearLayout shareRectLayout;
	/**
	 * 分享按钮 rect
	 */
	private RelativeLayout rlShareBtn;
	/**
	 * 分享按钮
	 */
	private TextView tvShareBtn;
	/**
	 * 输入帐号的 edit
	 */
	private EditText etShareAccount;
	/**
	 * 分享给空列表提示框
	 */
	private RelativeLayout rlPrompt;
	/**
	 * 下拉刷新 控件
	 */
	private PullToRefreshView mPullToRefreshView;
	/**
	 * 左侧返回按钮的 rect
	 */
	private RelativeLayout rlBtnLeft;
	/**
	 * 右侧删除按钮的 rect
	 */
	private RelativeLayout rlBtnRight;
	/**
	 * 左侧返回按钮
	 */
	private ImageButton bar_left_imgBtn;
	/**
	 * 右侧删除按钮
	 */
	private ImageButton bar_right_imgBtn;

	private View footerView;
	/**
	 * 被分享者的 listview
	 */
	private ListView sharedListView;
	/**
	 * 删除按钮
	 */
	private Button btn_delete;
	/**
	 * 分享列表的适配器
	 */
	private SharedUserAdapter sharedAdapter;
	/**
	 * True while the list is in delete mode; the title-bar right button toggles it, and it is
	 * reset to false when a delete succeeds.
	 */
	private boolean mDelShareUserId = false;
	/**
	 * Position of the last clicked item; after a successful delete (case 49) this index is removed
	 * from sharedItemList.
	 */
	private int itemPosition;
	/**
	 * User id of the last clicked item, sent as the target account of the delete request.
	 */
	private String currUserId;
	/** 传递过来的摄像机uid,初始密码，产品型号*/
	private String dev_uid,  dev_nickname, dev_pwd,productType;
	private AppHelper appHelper = null;
	/**
	 * Copied from the matching CameraInfo and passed to getDeviceShareInfo; it stays null if no
	 * camera in cameraList matches dev_uid.
	 */
	private String th_account_id;
	/**
	 * Node id of the camera, sent as the single entry of the node list in every add or delete
	 * request.
	 */
	private String nodeId;

	private RelativeLayout loadingLayout;

	/**
	 * Holds the clicked position as text; onUserClick clears it before adding, so it never has
	 * more than one entry.
	 */
	private ArrayList<String> selectPositions_share = new ArrayList<String>();
	/**
	 * Static, so one list is shared by all instances of this activity; updateShareList clears and
	 * refills it on every list response.
	 */
	public static ArrayList<SharedUser> sharedItemList= new ArrayList<SharedUser>();
	/**
	 * Login type read from preferences; the value "2" makes the self-share check compare against
	 * thirdPartyUserId instead of currentUsername.
	 */
	private String last_type;

	final int refreshStartCode = 1;
	final int refreshStopCode = 0;

	/**
	 * Ends the pull-to-refresh animation on the main thread; message code 1 passes true and code 0
	 * passes false to finishRefresh.
	 */
	Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case refreshStartCode:
					refreshView.finishRefresh(true);
					break;
				case refreshStopCode:
					refreshView.finishRefresh(false);
					break;
			}
		}
	};

	private ResponseDevShareInfo sharedevResponse;



	/**
	 * The intent must carry dev_uid, because it is dereferenced for the case-insensitive match.
	 * The first camera whose uid matches overrides dev_pwd from the extras and supplies
	 * th_account_id and nodeId.
	 */
	private void enableStatusBarDrawing(){
		appHelper = AppHelper.getInstance(this);
		last_type =  PreferenceStore.getInstance().getString("LastLoginType", "");
		Bundle b = getIntent().getExtras();
		dev_uid = b.getString("dev_uid");
		dev_pwd = b.getString("dev_pwd");
		dev_nickname = b.getString("dev_nickname");
		productType = b.getString("productType");
		for(CameraInfo cameraInfo:NewMultiViewActivity.cameraList){
			if(dev_uid.equalsIgnoreCase(cameraInfo.uid)){
				dev_pwd=cameraInfo.password;
				th_account_id=cameraInfo.mainAccountId;
				nodeId=cameraInfo.nodeId;
				break;
			}
		}

	}


	/**
	 * Inflates the layout and routes the click listeners of the title-bar buttons, the delete
	 * button and the share button to onClick; it runs before enableStatusBarDrawing, so only the
	 * refresh listener, which fires later, uses the intent-derived fields.
	 */
	private void initView() {
		/**初始化页面*/
		setContentView(com.bravetec.camv.R.layout.setting_shared_activity_lpcam);
		((TextView) findViewById(com.bravetec.camv.R.id.bar_text)).setText(com.bravetec.camv.R.string.Shared_account);
		rlBtnLeft = (RelativeLayout) findViewById(com.bravetec.camv.R.id.rlBtnLeft);
		rlBtnLeft.setOnClickListener(this);
		rlBtnRight = (RelativeLayout) findViewById(com.bravetec.camv.R.id.rlBtnRight);
		rlBtnRight.setOnClickListener(this);
		bar_left_imgBtn = (ImageButton) findViewById(com.bravetec.camv.R.id.bar_left_imgBtn);
		bar_left_imgBtn.setOnClickListener(this);
		bar_right_imgBtn = (ImageButton) findViewById(com.bravetec.camv.R.id.bar_right_imgBtn);
		bar_right_imgBtn.setOnClickListener(this);
		loadingLayout = (RelativeLayout) findViewById(com.bravetec.camv.R.id.layout_loading);
		footerView = findViewById(com.bravetec.camv.R.id.footer);
		btn_delete = (Button) findViewById(com.bravetec.camv.R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		sharedListView = (ListView) findViewById(com.bravetec.camv.R.id.sharedList);
		rlPrompt = (RelativeLayout) findViewById(com.bravetec.camv.R.id.rlPrompt);
		etShareAccount = (EditText) findViewById(com.bravetec.camv.R.id.etShareAccount);
		rlShareBtn = (RelativeLayout) findViewById(com.bravetec.camv.R.id.rlShareBtn);
		rlShareBtn.setOnClickListener(this);
		tvShareBtn = (TextView) findViewById(com.bravetec.camv.R.id.tvShareBtn);
		tvShareBtn.setOnClickListener(this);
		// 分享列表 Rect
		shareRectLayout = (LinearLayout) findViewById(com.bravetec.camv.R.id.llShareRect);
		refreshView = (HYRefreshView)findViewById(com.bravetec.camv.R.id.refreshableViewSharedList);
		refreshView.setRefreshEnabled(true);
		// A pull starts a new share-list request and, two seconds later, posts code 1 so that
		// finishRefresh(true) stops the animation, whether or not the response has arrived.
		refreshView.setRefreshListener(new HYRefreshBaseView.RefreshListener() {
			@Override
			public void onRefresh() {
				makeStatusBarTranslucent();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshHandler.sendEmptyMessage(refreshStartCode);
					}
				}, 2000L);

			}
		});
	}

	/**
	 * Requests the share list for th_account_id; the result arrives in shareHandler as message 45.
	 */
	private void makeStatusBarTranslucent(){
		AccountHelper.getDeviceShareInfo(this,th_account_id,shareHandler);
	}

	/**
	 * Rebuilds sharedItemList from the latest response, skipping null entries, and shows the empty
	 * prompt only when the server list has no items. The adapter is recreated only outside delete
	 * mode, so a refresh during deletion keeps the current adapter and its selection; a new
	 * adapter is attached only when the list is non-empty.
	 */
	private void updateShareList(){
		List<DevShareInfo> item = sharedevResponse.b.share_list;
		System.out.println("sharedevItemInfo item.size():"+item.size());
		sharedItemList.clear();
		if (item.size() > 0) {
			rlPrompt.setVisibility(View.GONE);
			for (int i = 0; i < item.size(); i++) {
				DevShareInfo devItemInfo = item.get(i);
				if (devItemInfo != null) {
					System.out.println("sharedevItemInfo item.size():"+item.size()+",devItemInfo.node_id:"+devItemInfo.node_id+",devItemInfo.to_userid:"+devItemInfo.to_userid);
					SharedUser sharedUser = new SharedUser(
							devItemInfo.node_id,
							devItemInfo.to_userid,
							devItemInfo.share_time
					);
					//添加到list
					sharedItemList.add(sharedUser);
				}
			}
		}else{
			rlPrompt.setVisibility(View.VISIBLE);
		}
		System.out.println("mDelShareUserId:"+mDelShareUserId);
		if (!mDelShareUserId) {
			// 创建适配器
			sharedAdapter = new SharedUserAdapter(this, sharedItemList,0);
			// Outside delete mode, a tap copies the user id into the account field; in delete
			// mode, with a non-null view, it makes this position the single selection.
			sharedAdapter.setOnUserClickListener(new SharedUserAdapter.OnUserClickListener() {
				@Override
				public void onUserClick(View v, int position, String userType) {
					itemPosition = position;
					currUserId	= sharedItemList.get(position).userId;
					System.out.println("mDelShareUserId:"+mDelShareUserId+" ,position:"+position+"currUserId: "+currUserId);
					if(!mDelShareUserId){
						String userId = sharedItemList.get(position).userId;
						etShareAccount.setText(userId);
					}else if (v != null) {
						selectPositions_share.clear();
						selectPositions_share.add(position + "");
						sharedAdapter.setSelectedUser(position + "");
					}
				}
			});
			if (sharedItemList.size() > 0) {
				sharedListView.setAdapter(sharedAdapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case com.bravetec.camv.R.id.rlBtnLeft:
			case com.bravetec.camv.R.id.bar_left_imgBtn:
				finish();
				break;
			case com.bravetec.camv.R.id.bar_right_imgBtn:
			case com.bravetec.camv.R.id.rlBtnRight:
				// The adapter exists only after the first list response, so delete mode cannot be
				// entered before the list has loaded.
				if (sharedAdapter == null) {
					break;
				}
				mDelShareUserId = !mDelShareUserId;
				setDeleteMode(mDelShareUserId);
				break;
			case com.bravetec.camv.R.id.btn_delete:
				//提示对话框
				if(selectPositions_share.size() == 0){
					Toast.makeText(this,com.bravetec.camv.R.string.Please_select_a_shared_account_to_delete,Toast.LENGTH_SHORT).show();
				}else {
					// The delete request is sent from onNegative; onPositive does nothing.
					showTwoButtonDialog(com.bravetec.camv.R.string.txt_warning_delete,
							com.bravetec.camv.R.string.dia_cancel, com.bravetec.camv.R.string.dia_ok, new DialogResultListener() {
						@Override
						public void onPositive() {
						}

						@Override
						public void onNegative() {
							// selectPositions_share holds at most one entry, so this loop sends
							// one request: action 2 for nodeId with permission 0, targeting
							// currUserId, the last clicked user.
							for(int i = selectPositions_share.size() -1 ;i >= 0;i--){
								List<String> tempList = new ArrayList<>();
								tempList.add(nodeId);
								List<Integer> tempListPermission =new ArrayList<>();
								int permission = 0;
								tempListPermission.add(permission);
								AccountHelper.addShareDevice(getApplicationContext(),2,1, tempList,currUserId,tempListPermission,shareHandler);
							}

						}
					});
				}
				break;
			case com.bravetec.camv.R.id.rlShareBtn:
			case com.bravetec.camv.R.id.tvShareBtn:
				// The checks run in order, and each failing one shows a toast and returns: first
				// empty input, then an attempt to share with the logged-in account itself.
				if (etShareAccount.getText().toString().isEmpty()) {
					Toast.makeText(this, com.bravetec.camv.R.string.Please_enter_an_account_to_share, Toast.LENGTH_SHORT).show();
					return;
				}
				if(null != last_type && last_type.equals("2")){
					if (etShareAccount.getText().toString().equals(NewMultiViewActivity.thirdPartyUserId)) {
						Toast.makeText(this, getText(com.bravetec.camv.R.string.Cannot_share_to_yourself), Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					if (etShareAccount.getText().toString().equals(NewMultiViewActivity.currentUsername)) {
						Toast.makeText(this, getText(com.bravetec.camv.R.string.Cannot_share_to_yourself), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				String shareAccount;
				// A phone number gets NewMultiViewActivity.countryCode prepended to the trimmed
				// input, so " 5551234 " becomes countryCode followed by "5551234"; email and any
				// other input are sent as typed, without trimming.
				if(TimeUtils.isPhoneNumber(etShareAccount.getText().toString()) ){
					shareAccount = NewMultiViewActivity.countryCode+etShareAccount.getText().toString().trim();
				}else if(FileUtil.isEmail(etShareAccount.getText().toString())){
					shareAccount = etShareAccount.getText().toString();
				} else {
					shareAccount = etShareAccount.getText().toString();
				}

				List<String> tempList = new ArrayList<>();
				tempList.add(nodeId);
				List<Integer> tempListPermission =new ArrayList<>();
				int permission = 0;
				tempListPermission.add(permission);
				// Action 1 adds a share of nodeId with permission 0; on success (47) the field is
				// cleared and the list reloads.
				AccountHelper.addShareDevice(this,1,1, tempList,shareAccount,tempListPermission,shareHandler);
				break;
		}
	}
	/**
	 * Created on the main thread, so it handles results from every AccountHelper request there;
	 * codes it does not list are ignored.
	 */
	@SuppressLint("HandlerLeak")
	public Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 分享列表返回
				case 45:
					sharedevResponse = (ResponseDevShareInfo) msg.obj;
					updateShareList();
					break;
				// 添加分享成功
				case 47:
					etShareAccount.setText("");
					Toast.makeText(SharedActivity.this, SharedActivity.this.getText(com.bravetec.camv.R.string.Successfully_added_sharing).toString(),Toast.LENGTH_SHORT).show();

					makeStatusBarTranslucent();
					break;
				// 添加分享失败
				case 48:
					Toast.makeText(SharedActivity.this, SharedActivity.this.getText(com.bravetec.camv.R.string.Failed_to_add_share).toString(), Toast.LENGTH_SHORT).show();

					break;
				// 删除分享成功
				case 49:
					// Delete mode is left first, which clears the selection; then only the row at
					// itemPosition is removed locally, without a list reload, and the adapter is
					// reattached and notified so the row disappears.
					mDelShareUserId = false;
					setDeleteMode(mDelShareUserId);
					Toast.makeText(SharedActivity.this, SharedActivity.this.getText(com.bravetec.camv.R.string.Successfully_deleted_sharing).toString(), Toast.LENGTH_SHORT).show();
					selectPositions_share.clear();
					sharedItemList.remove(itemPosition);
					sharedListView.setAdapter(sharedAdapter);
					sharedAdapter.setSelectedUser(null);
					sharedAdapter.notifyDataSetChanged();

					break;
				// 删除分享失败
				case 50:
					Toast.makeText(SharedActivity.this, SharedActivity.this.getText(com.bravetec.camv.R.string.Failed_to_delete_sharing).toString(), Toast.LENGTH_SHORT).show();
					break;
				// 该账号已被分享
				case 51:
					Toast.makeText(SharedActivity.this, SharedActivity.this.getText(com.bravetec.camv.R.string.This_account_has_been_shared).toString(), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Views are built before the intent is read; the first list request waits for onResume, which
	 * runs after onCreate, so th_account_id is set by then.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		enableStatusBarDrawing();
		ActivityStack.getInstance().addActivity(this);

	}

	/**
	 * Reloads the share list each time the activity returns to the foreground, and hides the
	 * keyboard.
	 */
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("RefreshLayout onResume 1111: ");
		makeStatusBarTranslucent();
		TimeUtils.hideKeyboard(etShareAccount);
	}


	/**
	 * Entering delete mode shows the footer with the delete button, swaps the right icon to a
	 * cancel icon and disables the share input so adding and deleting cannot mix; leaving it
	 * clears the selection in both this activity and the adapter.
	 */
	private void setDeleteMode(boolean isDeleteMode) {
		System.out.println("setShowOrHidden janedoe"+isDeleteMode);
		if (isDeleteMode) {
			//显示
			sharedAdapter.setSelectionMode(isDeleteMode);
			bar_right_imgBtn.setBackgroundResource(com.bravetec.camv.R.drawable.btn_dialog_cancel);
			footerView.setVisibility(View.VISIBLE);
			etShareAccount.setEnabled(false);
			rlShareBtn.setEnabled(false);
			tvShareBtn.setEnabled(false);
			shareRectLayout.setEnabled(false);

		} else {
			//隐藏
			selectPositions_share.clear();
			sharedAdapter.setSelectionMode(isDeleteMode);
			bar_right_imgBtn.setBackgroundResource(com.bravetec.camv.R.drawable.btn_del);
			footerView.setVisibility(View.GONE);
			sharedAdapter.setSelectedUser(null);

			etShareAccount.setEnabled(true);
			rlShareBtn.setEnabled(true);
			tvShareBtn.setEnabled(true);
			shareRectLayout.setEnabled(true);
		}
	}

}
