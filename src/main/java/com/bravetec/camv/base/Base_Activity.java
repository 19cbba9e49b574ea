/*
 * Gives subclass activities the same window setup, font-scale pinning and dialog helpers as the
 * other base activities, and makes each of them a NetCallback. onText and onFailure treat the
 * string they receive as a file path and delete that file, ignoring any exception. onResponse,
 * onUpload and onImageReady do nothing here. Each dialog field holds at most one dialog, which the
 * next call to its helper replaces and which is shown only while the activity is not finishing.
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

import app.data.NetCallback;
import app.data.UploadRequest;
import app.http.HttpResult;

import com.ixrelor.application.MyApplication;
import com.bravetec.camv.R;
import com.bravetec.camv.dialog.OneButtonDialog;
import com.bravetec.camv.dialog.TwoButtonDialog;
import com.bravetec.camv.utils.FileUtils;

import java.io.File;

public class Base_Activity extends AppCompatActivity implements NetCallback {
    public TextView barText;

    private void makeStatusBarTranslucent() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        View mContentView = contentView.getChildAt(0);
        if (contentView.getChildAt(0) != null) {
            ViewCompat.setFitsSystemWindows(contentView.getChildAt(0), false);
        }
    }

    private void setStatusBarBackground() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        View mContentView = contentView.getChildAt(0);
        if (mContentView != null)
            ViewCompat.setFitsSystemWindows(mContentView, false);
    }

    private TwoButtonDialog dialog;
    private OneButtonDialog singleDialog;

    /**
     * Treats result as a file path and removes that file through FileUtils; any exception is
     * caught and dropped, so this callback never throws to its caller.
     */
    @Override
    public void onText(String result) {
        try {
            FileUtils.deleteFile(new File(result));
        } catch (Exception e) {
        }
    }

    /**
     * Empty: responses are ignored unless a subclass overrides this.
     */
    @Override
    public void onResponse(int output, HttpResult result) {

    }

    @Override
    public void onUpload(UploadRequest uploadRequest) {

    }

    @Override
    public void onImageReady(String path) {

    }

    /**
     * Same as onText: message is used as a file path to delete, not shown to the user, and
     * deletion errors are ignored.
     */
    @Override
    public void onFailure(String message) {
        try {
            FileUtils.deleteFile(new File(message));
        } catch (Exception e) {
        }
    }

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
     * Resets a non-default fontScale to 1.0, so with a system scale of 1.3 a 14sp label still
     * renders at 14dp.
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

        // setStatusBarColor needs Lollipop or later, hence the guard.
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
     * Unlike the other base classes, this variant takes no negative-label resource and uses the
     * constructor with three strings; onNegative is still wired to dismiss and forward to the
     * callback.
     */
    protected void showTwoButtonDialog(int title, int content, int posContent, final Base_Activity.TwoButtonCallback callback) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (dialog == null) {
            dialog = new TwoButtonDialog(this, getText(title).toString(), getText(content).toString(),
                    getText(posContent).toString(), false);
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
     * Kept in its own field, so it can be shown without dismissing an open two-button dialog.
     */
    protected void showSingleButtonDialog(int title, int content,  final Base_Activity.SingleButtonCallback callback) {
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

    public interface TwoButtonCallback {
        void onPositive();

        void onNegative();
    }

    public interface SingleButtonCallback {
        void onConfirm();
    }

}
