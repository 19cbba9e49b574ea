/*
 * Supplies the header and drag behaviour that HYRefreshBaseView asks for. getRefreshHeaderView
 * builds a FrameLayout holding a square spinner image. setHeaderOffset moves and stretches that
 * header as the pull distance changes and switches between ready and idle. On release,
 * resetHeaderParams either starts refreshing and calls onRefresh or animates back, and
 * setRefreshState runs the spinner only while refreshing.
 */
package com.bravetec.camv.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravetec.camv.layout.internal.LoadingSpinnerDrawable;

/**
 * 下拉刷新控件: the header is a spinner; pulled past its own height and released, it refreshes.
 */
public class HYRefreshView extends HYRefreshBaseView {

    /**
     * Has no initialiser, so the value set from the base constructor survives; an initialiser,
     * even = null, would overwrite it after super() returns.
     */
    private LoadingSpinnerDrawable spinner;

    public HYRefreshView(Context context) {
        super(context);
    }

    public HYRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getRefreshHeaderView() {
        // Runs inside the base constructor, before this class's field initialisers.
        setOrientation(VERTICAL);
        FrameLayout header = new FrameLayout(getContext());
        ImageView image = new ImageView(getContext());
        spinner = new LoadingSpinnerDrawable();
        image.setImageDrawable(spinner);
        // The spinner image is square, -hiddenOffset wide and high, centred in the header.
        header.addView(image, new FrameLayout.LayoutParams(-hiddenOffset, -hiddenOffset, Gravity.CENTER));
        return header;
    }

    @Override
    protected void setHeaderOffset(LinearLayout.LayoutParams layoutParams, int distance) {
        // Above 0 the header is fully shown and stretches; at 0 or more a release refreshes.
        layoutParams.topMargin = Math.min(distance, 0);
        // With hiddenOffset -120, a distance of -50 gives topMargin -50 and height 120, while a
        // distance of 30 gives topMargin 0 and height 150.
        layoutParams.height = -hiddenOffset + Math.max(distance, 0);
        if (distance >= 0) {
            setStateReady();
        } else {
            setStateIdle();
        }
    }

    @Override
    protected void resetHeaderParams(LinearLayout.LayoutParams layoutParams) {
        // Only a release in the ready state refreshes; any other state animates the header back.
        if (refreshState == STATE_READY) {
            setStateRefreshing();
            animateTo(300, MODE_EXPAND);
            if (refreshListener != null) {
                // Called right after the expand animation starts, not when it ends.
                refreshListener.onRefresh();
            }
        } else {
            animateTo(300, MODE_RESET);
        }
    }

    @Override
    protected void setRefreshState(int newState) {
        super.setRefreshState(newState);
        // Guards calls made before getRefreshHeaderView has created the spinner.
        if (spinner == null) {
            return;
        }
        if (newState == STATE_REFRESHING) {
            spinner.start();
        } else {
            spinner.stop();
        }
    }
}
