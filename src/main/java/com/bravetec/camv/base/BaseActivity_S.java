/*
 * Gives subclass activities the common window setup and dialog helpers, without session or
 * home-key handling. onCreate keeps the screen on, draws behind a transparent status bar and
 * requests dark status icons, and getResources pins the font scale to 1. Each dialog field holds
 * at most one dialog: every helper dismisses the one in its field, builds a replacement from
 * string resources, and wires its buttons to dismiss and then forward to the callback. The
 * replacement is shown only while the activity is not finishing.
 */
package com.bravetec.camv.base;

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

import com.ixrelor.application.MyApplication;
import com.bravetec.camv.R;
import com.bravetec.camv.dialog.OneButtonDialog;
import com.bravetec.camv.dialog.TwoButtonDialog;

public class BaseActivity_S extends AppCompatActivity {
    public TextView barText;

    private void makeStatusBarTranslucent() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        View mContentView = contentView.getChildAt(0);
        if (contentView.getChildAt(0) != null) {
            ViewCompat.setFitsSystemWindows(contentView.getChildAt(0), false);
        }
    }

    /**
     * Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the status
     * bar color set in onCreate apply; if no layout is set yet, the first content child is null
     * and is left alone.
     */
    private void setStatusBarBackground() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        View mContentView = contentView.getChildAt(0);
        if (mContentView != null){
            ViewCompat.setFitsSystemWindows(mContentView, false);
        }
    }

    /**
     * The two-button helpers share this field and the one-button helper uses its own, so opening
     * one kind never dismisses the other.
     */
    private TwoButtonDialog dialog;
    private OneButtonDialog singleDialog;

    /**
     * Caches the R.id.bar_text view on the first call; without that view in the layout,
     * findViewById returns null and setText throws.
     */
    protected void setBarText(int res) {
        if (barText == null) {
            barText = (TextView) this.findViewById(R.id.bar_text);
            barText.setText(res);
        } else barText.setText(res);
    }

    /**
     * With a system scale of 1.3, fontScale is reset to 1.0, so a 14sp label renders at 14dp; no
     * update runs when the scale is already 1.
     */
    @Override
    public android.content.res.Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null &&  resources.getConfiguration().fontScale != 1) {
            Configuration newConfig = resources.getConfiguration();
            newConfig.fontScale = 1.0f;
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // setStatusBarColor is only available from Lollipop, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarBackground();
        }
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Throws ClassCastException if the application context is not a MyApplication.
     */
    public MyApplication getMyApplication() {
        return (MyApplication) getApplicationContext();
    }

    /**
     * The dialog is built from the message and button-label resources; callback must not be null,
     * because each button forwards to it after dismissing.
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
     * This variant also dismisses an existing dialog and skips showing while finishing.
     */
    protected void showConfirmDialogWithTitle(String message, int positiveButton, int negativeButton, final TwoButtonCallback callback) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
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
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Same dismiss, replace and show flow for the single-button dialog and its onConfirm callback.
     */
    protected void showSingleButtonDialog(int title, int content,  final BaseActivity_S.SingleButtonCallback callback) {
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
     * Empty body: calls have no effect unless a subclass overrides it.
     */
    protected void setBarTitle(String title) {
    }
    /**
     * Every two-button helper calls exactly one of these per tap, after dismissing the dialog.
     */
    public interface TwoButtonCallback {
        void onPositive();

        void onNegative();
    }

    public interface SingleButtonCallback {
        void onConfirm();
    }
}
