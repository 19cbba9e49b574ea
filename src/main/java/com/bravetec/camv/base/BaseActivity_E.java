/*
 * Sets up each subclass activity's window, dialogs, home-key and screen-off handling, and its
 * reaction to an invalid IoT token. onCreate keeps the screen on, lays content under a transparent
 * status bar with dark icons, and registers a receiver that finishes the activity on the home key
 * or screen off. It also hooks a token-invalid listener into the shared ClientCore; the listener
 * is attached in onCreate and onResume and removed in onPause, so only a resumed activity reacts.
 * On three specific codes it opens LoginActivity and finishes every activity held by
 * ActivityStack.
 */
package com.bravetec.camv.base;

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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.prefs.PreferenceStore;

import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.IoTTokenInvalidListener;
import com.ixrelor.application.MyApplication;
import com.bravetec.camv.R;
import com.bravetec.camv.dialog.OneButtonDialog;
import com.bravetec.camv.dialog.TwoButtonDialog;
import com.bravetec.camv.ui.activity.LoginActivity;
import com.bravetec.camv.ui.activity.NewMultiViewActivity;

public class BaseActivity_E extends AppCompatActivity {
    public TextView barText;

    /**
     * Created by registerHomeWatcher and cleared by unregisterHomeWatcher; null means no receiver
     * is registered, which both methods test so a receiver is never registered twice or
     * unregistered when absent.
     */
    public HomeWatcherReceiver homeWatcher = null;

    /**
     * Both start true and are set to false by HomeWatcherReceiver just before it finishes the
     * activity (home key and screen off respectively); nothing in this class sets them back to
     * true.
     */
    public boolean homeKeyEnabled = true;
    public boolean screenOffEnabled = true;

    private void makeStatusBarTranslucent() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        View mContentView = contentView.getChildAt(0);
        if (contentView.getChildAt(0) != null) {
            ViewCompat.setFitsSystemWindows(contentView.getChildAt(0), false);
        }
    }

    /**
     * Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the
     * setStatusBarColor call in onCreate take effect; if no layout is set yet, getChildAt(0) is
     * null and the fitsSystemWindows step is skipped.
     */
    private void setStatusBarBackground() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        View mContentView = contentView.getChildAt(0);
        if (mContentView != null)
            ViewCompat.setFitsSystemWindows(mContentView, false);
    }

    /**
     * Shared by all two-button helpers; each dismisses the dialog held here before replacing it,
     * so at most one of them is on screen at a time.
     */
    private TwoButtonDialog dialog;
    private OneButtonDialog singleDialog;
    /**
     * Assigned in onCreate, which onResume and onPause rely on having run before they use it.
     */
    private ClientCore client;
    private IoTTokenInvalidListener tokenInvalidListener;

    /**
     * Looks up R.id.bar_text on the first call and caches it in barText; if the current layout has
     * no such view, findViewById returns null and setText throws, so call this only after
     * setContentView with a layout containing bar_text.
     */
    protected void setBarText(int res) {
        if (barText == null) {
            barText = (TextView) this.findViewById(R.id.bar_text);
            barText.setText(res);
        } else barText.setText(res);
    }

    /**
     * Resets fontScale to 1.0 whenever it differs, so sp text sizes ignore the system font-size
     * setting; with a user scale of 1.3, a 14sp label still renders at 14dp.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null && resources.getConfiguration().fontScale != 1) {
            Configuration newConfig = resources.getConfiguration();
            newConfig.fontScale = 1.0f;
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // setStatusBarColor exists only from Lollipop on, hence the version check around the
        // transparent status bar and full-screen layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            setStatusBarBackground();
        }
        // Requests dark status bar icons so they stay readable over a light background.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Registered here and unregistered in onDestroy, so the receiver stays active while the
        // activity is stopped in the background, not only while visible.
        registerHomeWatcher(this);
        client = ClientCore.getInstance();
        client.init(this);
        // Only codes 451, 401 and 405 lead anywhere; other codes are just printed. On a match,
        // LoginActivity is started before ActivityStack finishes the remaining activities, so the
        // login screen is already on its way when they close.
        tokenInvalidListener = new IoTTokenInvalidListener() {
            @Override
            public void onIoTTokenInvalid(int IoType) {
                System.out.println("onIoTTokenInvalid_E：" + IoType);
                if (IoType == 451 || IoType == 401 || IoType == 405) {

                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dev_uid", "");
                    bundle.putBoolean("alarmBar", false);
                    intent.putExtras(bundle);
                    // With CLEAR_TOP, if a LoginActivity is already in the task, the activities
                    // above it are cleared instead of a second copy being stacked on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    PreferenceStore.getInstance().putString("LoginStatus", "1");
                    PreferenceStore.getInstance().putString("thrEnable", "1");
                    ActivityStack.getInstance().finishAll();
                }
            }
        };
        client.setIotTokenInvalidListener(tokenInvalidListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attached on every resume because onPause clears it; when one activity starts another,
        // Android pauses the old one before resuming the new one, so the old one's null comes
        // before the new one's listener.
        client.setIotTokenInvalidListener(tokenInvalidListener);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so a paused activity cannot start LoginActivity from a
        // token callback.
        client.setIotTokenInvalidListener(null);
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        // Matches the registerReceiver call made in onCreate.
        unregisterHomeWatcher(this);
        super.onDestroy();
    }

    /**
     * Throws ClassCastException if the application context is not a MyApplication.
     */
    public MyApplication getMyApplication() {
        return (MyApplication) getApplicationContext();
    }

    /**
     * Dismisses any dialog in the field, builds a new one from the four string resources, and
     * shows it only if the activity is not finishing. Each button dismisses first and then calls
     * the matching callback method, so callback must not be null.
     */
    protected void showTwoButtonDialog(int title, int content, int posContent, int negContent, final TwoButtonCallback callback) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (dialog == null) {
            dialog = new TwoButtonDialog(this, getText(title).toString(), getText(content).toString(),
                    getText(posContent).toString(), getText(negContent).toString(), false);
        }
        // The listener reads the dialog field at tap time; since every helper dismisses the old
        // dialog before replacing the field, taps can only come from the dialog the field
        // currently holds.
        dialog.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                callback.onPositive();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
                callback.onNegative();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Empty body: calls have no effect unless a subclass overrides it.
     */
    protected void setBarTitle(String title) {
    }

    /**
     * Nulling the field after unregistering lets registerHomeWatcher register again and turns a
     * second call here into a no-op.
     */
    public void unregisterHomeWatcher(Context context){
        if (homeWatcher != null){
            unregisterReceiver(homeWatcher);
            homeWatcher = null;
        }
    }
    /**
     * Same flow as showTwoButtonDialog, except the content is the given string title1 rather than
     * a string resource.
     */
    protected void showTwoButtonDialogWithMessage(int title, String title1, int posContent, int negContent, final TwoButtonCallback callback) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (dialog == null) {
            dialog = new TwoButtonDialog(this, getText(title).toString(), title1,
                    getText(posContent).toString(), getText(negContent).toString(), false);
        }
        dialog.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                callback.onPositive();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
                callback.onNegative();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Same dismiss, replace and show flow, using the constructor that takes only a message and two
     * button labels.
     */
    protected void showConfirmDialog(int message, int positiveButton, int negativeButton, final TwoButtonCallback callback) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (dialog == null) {
            dialog = new TwoButtonDialog(this, getText(message).toString(), getText(positiveButton).toString(),
                    getText(negativeButton).toString(), false);
        }
        dialog.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                callback.onPositive();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
                callback.onNegative();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Dismisses any dialog already in the field like the other helpers, but unlike them shows
     * even while the activity is finishing.
     */
    protected void showConfirmDialogWithTitle(String message, int positiveButton, int negativeButton, final TwoButtonCallback callback) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new TwoButtonDialog(this, message, getText(positiveButton).toString(),
                getText(negativeButton).toString(), false);

        dialog.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                callback.onPositive();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
                callback.onNegative();
            }
        });
        dialog.show();
    }

    /**
     * Kept in its own field, so showing it does not dismiss a two-button dialog that is already
     * open.
     */
    protected void showSingleButtonDialog(int title, int content,  final SingleButtonCallback callback) {
        if (singleDialog != null) {
            singleDialog.dismiss();
            singleDialog = null;
        }
        if (singleDialog == null) {
            singleDialog = new OneButtonDialog(this, getText(title).toString(), getText(content).toString(),
                    false);
        }
        singleDialog.setListener(new OneButtonDialog.OneButtonDialogListener() {
            @Override
            public void onConfirm() {
                singleDialog.dismiss();
                callback.onConfirm();
            }
        });
        if (!isFinishing()) {
            singleDialog.show();
        }
    }

    /**
     * Each two-button helper calls exactly one of these per tap, after dismissing the dialog.
     */
    public interface TwoButtonCallback {
        void onPositive();

        void onNegative();
    }

    public interface SingleButtonCallback {
        void onConfirm();
    }

    /**
     * The null check means repeated calls keep a single receiver per activity.
     */
    public void registerHomeWatcher(Context context){
        if (homeWatcher == null){
            homeWatcher = new HomeWatcherReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(homeWatcher, filter);
        }
    }

    /**
     * Inner, non-static class so onReceive can set the enclosing activity's flags and call its
     * finish().
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {
        /**
         * ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra; "homekey" is the only value acted
         * on.
         */
        private static final String REASON_KEY = "reason";
        private static final String HOMEKEY_VALUE = "homekey";

        public HomeWatcherReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                // Only an ACTION_CLOSE_SYSTEM_DIALOGS with the home-key reason finishes the
                // activity; other reasons are ignored.
                if (!HOMEKEY_VALUE.equals(intent.getStringExtra(REASON_KEY))) return;
                // finish your activity
                homeKeyEnabled = false;
                // The two branches set NewMultiViewActivity.skipReconnect to opposite values:
                // false after the home key, true after screen off.
                NewMultiViewActivity.skipReconnect = false;
                System.out.println("HomeReceiver BaseActivity_E DevSetActivity homekey");
                finish();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)){
                // Screen off finishes the activity without checking any extra.
                screenOffEnabled = false;
                NewMultiViewActivity.skipReconnect = true;
                System.out.println("HomeReceiver BaseActivity_E DevSetActivity screen off");
                finish();
            }
        }
    }
}
