/*
 * Builds the account screen hosted by NewMultiViewActivity. It wires each settings row to an
 * activity or dialog, shows the signed-in user's name, avatar and third-party id according to the
 * stored login type, and reports the size of the local cache folders. onCreateView inflates the
 * layout, calls initViews to look up views and attach listeners, then calls refreshUserInfo, which
 * runs again on every onResume. The avatar is fetched on a background thread and handed to
 * thumbnailHandler, which sets it on the thread that created that handler. The cacheSize field is
 * shared by clearCache, traverseCache and clearDirectory, so each caller zeroes it before a pass
 * and formats it afterwards.
 */
package com.bravetec.camv.album;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.bravetec.camv.R;
import com.bravetec.camv.download.ConfirmPopup;
import com.bravetec.camv.ui.activity.AboutActivity;
import com.bravetec.camv.ui.activity.BindingCloudActivity;
import com.bravetec.camv.ui.activity.HelpCenterActivity;
import com.bravetec.camv.ui.activity.LoginActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;
import com.bravetec.camv.ui.activity.UserInfoActivity;
import com.bravetec.camv.ui.push.PushSetActivity;
import com.bravetec.camv.accountmnt.AccountHelper;
import com.bravetec.camv.utils.AppConstants;
import com.bravetec.camv.utils.AppHelper;
import com.bravetec.camv.thread.TimeoutThread;
import app.prefs.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * showConfirmDialog and ConfirmCallback, used for the exit row, are not declared here and come
 * from the ConfirmDialogFragment superclass.
 */
public class MineFragment extends ConfirmDialogFragment {
    private View rootView;
    private String loginType;
    private ImageButton leftButton; // 左按钮，标题
    private AppHelper appHelper = null;
    /**
     * Stays null until the first refreshUserInfo call that finds a stored user name, and is then
     * set to the stored path, which may be empty. Because later calls see a non-null value, the
     * avatar is downloaded at most once per fragment instance.
     */
    private String iconPath = null;

    private TextView usernameText = null; // 用户名称
    private final int defaultMode = 1;

    private ImageView avatarButton = null; // 用户头像

    private LinearLayout headLayout = null;  // 头部栏
    private LinearLayout placeholderLayout = null;

    private RelativeLayout pushLayout = null;  // 消息栏
    private RelativeLayout auxLayout = null;
    private TimeoutThread loadingDialog = null;
    private boolean loading = false;

    private TextView cacheSizeText = null;
    /**
     * Byte total filled by the cache traversal methods. Callers show it divided by 1024 twice, so
     * 3145728 bytes is shown as 3.00M.
     */
    private float cacheSize = 0;

    private RelativeLayout userIdLayout = null;
    private TextView userIdText = null;


    /**
     * Looks up the views that later methods reuse and attaches one click listener per settings
     * row. It must run before refreshUserInfo, which dereferences headLayout, pushLayout,
     * usernameText, userIdText, userIdLayout and cacheSizeText.
     */
    private void initViews() {
        // 初始化 ActionBar
        {
            ((TextView) rootView.findViewById(R.id.bar_text)).setText(R.string.mine_center);
            leftButton = (ImageButton) rootView.findViewById(R.id.bar_left_imgBtn);
            leftButton.setVisibility(View.GONE);
        }
        // 当前显示用户信息
        {
            usernameText = (TextView) rootView.findViewById(R.id.curUsername);
            avatarButton = (ImageView) rootView.findViewById(R.id.headImage);
            headLayout = (LinearLayout) rootView.findViewById(R.id.llheadLayout);

            cacheSizeText = (TextView) rootView.findViewById(R.id.iconCacheText);

            userIdLayout = (RelativeLayout) rootView.findViewById(R.id.rlThrUserid);
            userIdText = (TextView) rootView.findViewById(R.id.tvUserid);
            rootView.findViewById(R.id.ivCopy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the text refreshUserInfo put into userIdText from
                    // NewMultiViewActivity.thirdPartyUserId, or the layout's initial text if that
                    // id was null.
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(userIdText.getText());
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.copy_succ), Toast.LENGTH_SHORT).show();
                }
            });
        }

        //消息推送设置
        {
            pushLayout = (RelativeLayout) rootView.findViewById(R.id.rlPush);
            rootView.findViewById(R.id.rlPush).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), PushSetActivity.class));
                }
            });
        }

        // 帮助中心
        {
            rootView.findViewById(R.id.rlHelp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), HelpCenterActivity.class));
                }
            });
        }

        // 关于
        {
            rootView.findViewById(R.id.rlAbout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入 [关于] 页面
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                }
            });
        }


        //清理缓存
        {
            rootView.findViewById(R.id.rlClearCache).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showClearCacheDialog();
                }
            });
        }

        // 修改用户信息
        {
            rootView.findViewById(R.id.headImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 7 is the one onActivityResult checks. Together with result code
                    // 10, it sends the user back to LoginActivity.
                    startActivityForResult(new Intent(getActivity(), UserInfoActivity.class), 7);
                }
            });

            rootView.findViewById(R.id.llUserSet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same request code as the avatar tap, so both entry points share the
                    // handling in onActivityResult.
                    startActivityForResult(new Intent(getActivity(), UserInfoActivity.class), 7);
                }
            });
        }

        // 退出应用
        {
            rootView.findViewById(R.id.rlExitapp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only onConfirm acts. It first sends the logout request with logoutHandler as
                    // its callback handler, then resets local state, but only while the fragment
                    // is still attached.
                    showConfirmDialog(R.string.Exitapp_Str, R.string.dia_cancel, R.string.dia_ok, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            //1.关闭服务器连接
                            AccountHelper.logoutServer(getActivity(), logoutHandler);

                            //2.状态设置
                            if (((NewMultiViewActivity) getActivity()) != null) {
                                // Resets the stored login status and third-party keys.
                                // "LastLoginType" is left untouched here, unlike the user-info
                                // path in onActivityResult.
                                PreferenceStore.getInstance().putString("LoginStatus", "1");
                                PreferenceStore.getInstance().putString("thrEnable", "1");
                                PreferenceStore.getInstance().putString("ThrOpenuser", "");
                                PreferenceStore.getInstance().putString("CurThrNickName", "");
                                // The manager's interface is cleared before unInitAll releases
                                // every camera.
                                IpCamManager.getInstance().setIpCamInterFace(null);
                                IpCamManager.getInstance().unInitAll();
                                ((NewMultiViewActivity) getActivity()).showLoading(false);
                                // Empties the static list that ShareFragment also reads, so a
                                // device list built after this point is empty until the list is
                                // filled again.
                                NewMultiViewActivity.cameraList.clear();

                                ((NewMultiViewActivity) getActivity()).finish();

                                //3.login activity
                                Intent intent = new Intent();
                                // getActivity() is still usable after finish() above, because
                                // finish only schedules the close and the fragment stays attached
                                // for now.
                                intent.setClass(getActivity(), LoginActivity.class);
                                Bundle bundle = new Bundle();
                                // Passes the same extras as onActivityResult: an empty device uid
                                // and no alarm bar.
                                bundle.putString("dev_uid", "");
                                bundle.putBoolean("alarmBar", false);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
        }


        //绑定云视频服务
        {
            rootView.findViewById(R.id.rlClound).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), BindingCloudActivity.class));
                }
            });
        }

    }

    private void showClearCacheDialog() {
        // On confirm, zeroes cacheSize, runs clearCache in delete mode and rewrites the label from
        // whatever that pass added.
        ConfirmPopup.ConfirmPopupBuilder builder = new ConfirmPopup.ConfirmPopupBuilder(getContext(), new ConfirmPopup.OnConfirmListener() {
            @Override
            public void onConfirm() {
                cacheSize = 0;
                clearCache(1);
                DecimalFormat df = new DecimalFormat("0.00");
                String s = df.format(cacheSize / 1024 / 1024);
                cacheSizeText.setText(s + "M");
            }

        });
        builder.setBgColor(Color.parseColor("#1da6b2"));
        builder.setTextColor(Color.parseColor("#1da6b2"));
        // Stored in a field so the popup instance outlives this method. A new popup is built on
        // every tap of the clear-cache row.
        clearCacheDialog = builder.build();
        clearCacheDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        clearCacheDialog.show(getActivity());
    }

    /**
     * Hides the host's loading indicator and cancels the timeout thread if one is held. The cast
     * assumes the host is NewMultiViewActivity and that the fragment is attached.
     */
    private void dismissLoading() {
        ((NewMultiViewActivity) getActivity()).showLoading(false);

        if (null != loadingDialog) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("tf requestCode: " + requestCode + ", resultCode: " + resultCode);

        // Acts only when the user-info screen started in initViews (request code 7) returns result
        // code 10. Clearing "LastLoginType" means a later refreshUserInfo takes the branch that
        // hides the header and push rows.
        if (requestCode == 7 && resultCode == 10) {

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", "");
            bundle.putBoolean("alarmBar", false);
            intent.putExtras(bundle);
            // If LoginActivity is already in the task, the activities above it are removed instead
            // of a new copy being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            PreferenceStore.getInstance().putString("LastLoginType", "");
            ((NewMultiViewActivity) getActivity()).disconnectAllCameras();
            NewMultiViewActivity.cameraList.clear();
            ((NewMultiViewActivity) getActivity()).finish();
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.set_fragment_multi_lpcam, container, false);
        initViews();
        // This runs here and again in onResume, so it runs twice on first display. The iconPath
        // null check keeps the avatar from being downloaded twice.
        refreshUserInfo();
        return rootView;
    }

    /**
     * Chooses rows from the stored "LastLoginType". "0" and "2" show the header and push rows, and
     * "2" also shows the user id row. "1" hides header, push and cloud rows. Any other value,
     * including the empty default, hides header and push. The cache is then counted with
     * clearCache(0) and the size label is written.
     */
    private void refreshUserInfo() {
        appHelper = AppHelper.getInstance(getActivity().getApplicationContext());

        loginType = PreferenceStore.getInstance().getString("LastLoginType", "");
        if (loginType.equals("0") || loginType.equals("2")) {
            headLayout.setVisibility(View.VISIBLE);
            pushLayout.setVisibility(View.VISIBLE);

            String curUsername = PreferenceStore.getInstance().getString("CurrentUsername", "");
            // The avatar is only considered when a user name is stored. With an empty name, both
            // the name label and the avatar keep their previous content.
            if (null != curUsername && curUsername.length() > 0) {
                usernameText.setText(curUsername);
                if (iconPath == null) {
                    iconPath = PreferenceStore.getInstance().getString("CurrentIconPath", "");
                    if (null != iconPath && iconPath.length() > 0) {
                        // Network I/O is not allowed on the Android main thread, so the download
                        // runs on a plain thread. The bitmap, which is null if the download fails,
                        // is posted to thumbnailHandler with what 1.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = downloadBitmap(iconPath);
                                Message msg = new Message();
                                msg.obj = bitmap;
                                msg.what = 1;
                                thumbnailHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                }
            }
            String openid = NewMultiViewActivity.thirdPartyUserId;
            // A null id leaves the label's earlier text in place.
            if (openid != null) {
                userIdText.setText(openid);
            }
            if (loginType.equals("2")) {
                userIdLayout.setVisibility(View.VISIBLE);
            } else {
                userIdLayout.setVisibility(View.GONE);
            }

        } else {
            headLayout.setVisibility(View.GONE);
            pushLayout.setVisibility(View.GONE);
        }
        // Resets the shared total before the counting pass. Without this, each onResume would add
        // to the previous figure.
        cacheSize = 0;
        clearCache(0);
        DecimalFormat df = new DecimalFormat( "0.00");
        // Float division turns bytes into megabytes, for example 1572864 / 1024 / 1024 = 1.5,
        // which is shown as 1.50M.
        String s = df.format(cacheSize / 1024 / 1024);
        cacheSizeText.setText(s + "M");
        if (loginType.equals("1")) {
            rootView.findViewById(R.id.viewClound).setVisibility(View.GONE);
            rootView.findViewById(R.id.rlClound).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
       refreshUserInfo();
    }

    /**
     * Passed to AccountHelper.logoutServer on exit. Only what codes 28 and 99 hide the loading
     * indicator, and only while getActivity() is non-null, meaning the fragment is attached.
     */
    @SuppressLint("HandlerLeak")
    public Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 28 || msg.what == 99) {
                if (((NewMultiViewActivity) getActivity()) != null)
                    ((NewMultiViewActivity) getActivity()).showLoading(false);
            }
        }
    };

    /**
     * Mode 0 sums the size of the thumbnail, alarm and cloud caches, and mode 1 deletes them. Any
     * exception ends the whole pass, so later folders are neither counted nor cleared. A missing
     * Alarm or Cloud folder is skipped.
     */
    private void clearCache(int mode) {
        String thumb_path, alarm_path = null, cloud_path;

        try {

            // 缩略图路径
            thumb_path = AppConstants.DCIM_PATH + "/Sample/Thumbnail" + "/" + "Thumbnail";
            File thumb_file = new File(thumb_path);
            // In delete mode, log writing is stopped before the thumbnail folder is traversed. It
            // is restarted afterwards at the path from getThumbnailDir, which names the same
            // folder as thumb_path in absolute form and recreates its parent.
            if (mode == 1)
                AccountHelper.stopLogWriting(getActivity());
            traverseCache(thumb_file, thumb_path, mode);
            if (mode == 1) {
                String localPath = getThumbnailDir();
                AccountHelper.startLogWriting(getActivity(), localPath);
            }
            // 设备报警文件
            String alarm_sum_path = AppConstants.DCIM_PATH + "/Sample/Alarm";
            File file = new File(alarm_sum_path);
            File[] tempList = file.listFiles();
            // Each direct child of Alarm goes to traverseCache. Only children that are directories
            // are walked; plain files at this level are neither counted nor deleted.
            for (int i = 0; tempList != null && i <= tempList.length - 1; i++) {
                alarm_path = AppConstants.DCIM_PATH + "/Sample/Alarm" + "/" + tempList[i].getName();
                File alarm_file = new File(alarm_path);
                String str = "dcimAlarmPhoto_sub: " + alarm_path;

                traverseCache(alarm_file, alarm_path, mode);
            }

            // 云录像缓存文件
            String cloud_sum_path = AppConstants.DCIM_PATH + "/Sample/Cloud";
            file = new File(cloud_sum_path);
            tempList = file.listFiles();
            // Applies the same per-child walk used for Alarm to the Cloud folder.
            for (int i = 0; tempList != null && i <= tempList.length - 1; i++) {
                cloud_path = AppConstants.DCIM_PATH + "/Sample/Cloud" + "/" + tempList[i].getName();
                File cloud_file = new File(cloud_path);
                String str = "dcimAlarmPhoto_sub: " + alarm_path;

                traverseCache(cloud_file, cloud_path, mode);
            }
        } catch (Exception e) {
            System.out.println("obj_tmp error: userdata NULL");
            e.printStackTrace();
        }
    }

    /**
     * Walks one level of the folder that both file and path must name, since child paths are built
     * from path. Subdirectories go to clearDirectory and are then deleted, which only succeeds
     * once they are empty. Files are deleted in mode 1, and their length is added to cacheSize. An
     * empty folder is itself removed in mode 1.
     */
    private void traverseCache(File file, String path, int mode) {
        String name;

        if (file.isDirectory()) {
            File[] tempList = file.listFiles();
            if (tempList.length > 0) // directory not empty
            {
                for (int i = 0; i <= tempList.length - 1; i++) {
                    if (tempList[i].isDirectory()) {
                        name = path + "/" + tempList[i].getName();
                        String str = "name: " + name;
                        file = new File(name);
                        clearDirectory(file, mode);
                        file.delete();
                    } else if (tempList[i].isFile()) {
                        if (mode == 1)
                            tempList[i].delete();
                        cacheSize += tempList[i].length();
                    }
                }
            } else // directory empty
            {
                if (mode == 1)
                    file.delete();
            }
        }
    }

    /**
     * In mode 1, deletes files and recurses depth-first into subfolders, so each folder is emptied
     * before its own delete at the end. In mode 0, adds the length of each direct child to
     * cacheSize.
     */
    private void clearDirectory(File obj_tmp, int mode) {
        String str = "uid: " + obj_tmp;

        // A null, missing or non-directory argument does nothing, so listFiles below is only
        // called on an existing directory.
        if (obj_tmp != null && obj_tmp.exists() && obj_tmp.isDirectory()) {
            for (File item : obj_tmp.listFiles()) {
                if (mode == 1) {
                    if (item.isFile()) {
                        item.delete();
                        cacheSize += 0;
                    } else if (item.isDirectory()) {
                        clearDirectory(item, mode);
                    }
                } else {
                    cacheSize += item.length();
                }

            }
            obj_tmp.delete(); // 删除目录本身
        }
    }

    /**
     * Blocks while it connects and reads, so it runs off the main thread. path must be an http or
     * https URL, because the connection is cast to HttpURLConnection. Returns null on any
     * IOException, including a malformed URL, and decodeStream also gives null when the body is
     * not an image. The finally block closes the stream and disconnects in every outcome.
     */
    public Bitmap downloadBitmap(String path) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(path);
            String str = "url=" + path;
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Creates DCIM_PATH/Sample/Thumbnail if needed and returns the absolute path of its Thumbnail
     * child, which is not created here. A SecurityException from mkdirs is ignored, and the path
     * is returned anyway.
     */
    private String getThumbnailDir() {
        String path = AppConstants.DCIM_PATH + "/Sample/Thumbnail";
        File thumbnail_path = new File(path);
        File targetFile = new File(thumbnail_path.getAbsolutePath());
        if (!thumbnail_path.exists()) {
            try {
                thumbnail_path.mkdirs();
            } catch (SecurityException e) {
            }
        }
        if (!targetFile.exists()) {
            try {
                targetFile.mkdirs();
            } catch (SecurityException e) {
            }
        }
        return targetFile.getAbsoluteFile() + "/Thumbnail";
    }

    // 处理链接超时
    Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Hides the loading indicator and shows a server timeout toast, but only while the
                // fragment is attached. Other what codes are ignored.
                case 61442:
                    if ((NewMultiViewActivity) getActivity() != null) {
                        ((NewMultiViewActivity) getActivity()).showLoading(false);
                        Toast.makeText(getActivity(), getText(R.string.Server_response_timed_out).toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

  /**
   * Assigned by showClearCacheDialog each time the clear-cache row is tapped.
   */
  private   ConfirmPopup clearCacheDialog;

    /**
     * Receives the avatar posted by the download thread. The bitmap can be null after a failed
     * download. Returning false also lets the Handler's own handleMessage run.
     */
    private Handler thumbnailHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                Bitmap bitmap = (Bitmap) msg.obj;
                Drawable drawable = new BitmapDrawable(bitmap);
                if (avatarButton != null) avatarButton.setBackground(drawable);
            }
            return false;
        }
    });
}
