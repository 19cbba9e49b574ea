/*
 * Implements a pull-to-refresh container. A header view is added as the first child, sized to a
 * hidden height and pushed above the top by a negative top margin, and the content child after it
 * is checked for being scrolled to its top. Downward drags are intercepted only then, and each
 * move shifts the header through the subclass's setHeaderOffset at half the finger distance;
 * lifting or cancelling hands the layout params to the subclass's resetHeaderParams. The refresh
 * state and one shared animator gate these steps, and finishRefresh later collapses the header,
 * which returns the state to idle.
 */
package com.bravetec.camv.refreshview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

/**
 * 下拉刷新控件
 */

public abstract class HYRefreshBaseView extends LinearLayout {

    /**
     * The states gate touch handling: drags and releases reach the header only in idle or ready,
     * and succeeded or failed are cleared by hideHeader when the collapse animation ends.
     */
    public final static int STATE_IDLE = 0;          // 初始状态
    public final static int STATE_READY = 1;         // 下拉释放状态
    public final static int STATE_REFRESHING = 2;    // 刷新中状态
    public final static int STATE_SUCCEEDED = 3;     // 刷新成功状态
    public final static int STATE_FAILED = 4;        // 刷新失败状态

    /**
     * Modes pick the target of each frame in initAnimator's listener; only MODE_EXPAND ends with
     * the header shown (top margin 0), the others end hidden.
     */
    public static final int MODE_EXPAND = -1;        // 下拉扩展模式
    public static final int MODE_COLLAPSE = -2;      // 回拉收缩模式
    public static final int MODE_RESET = -3;         // 重置模式

    protected View headerView;                          // 控件头
    protected int refreshState = STATE_IDLE;            // 刷新状态变量
    protected ObjectAnimator animator;                  // 屬性動畫
    protected int animMode = MODE_COLLAPSE;             // 播放的动画模式
    /**
     * Negative, so it serves directly as the hidden top margin while its negation is the header
     * height; this initializer runs after the LinearLayout constructor, so getContext() is already
     * set. E.g. 30 dp at density 3 gives -90.
     */
    protected int hiddenOffset = -dpToPx(30);           // 头隐藏时的偏移量
    /**
     * Accumulated drag position, starting at hiddenOffset and reset there by hideHeader.
     */
    protected int headerOffset;                         // 头偏移量
    protected Context context;

    /**
     * 下拉刷新监听器
     */
    public interface RefreshListener {
        /**
         * 下拉刷新
         */
        void onRefresh();
    }

    protected RefreshListener refreshListener;

    /**
     * Raw screen y of the previous event, shared by onInterceptTouchEvent and onTouchEvent so a
     * drag continues across the hand-over.
     */
    private int lastTouchY;
    private boolean refreshEnabled = true;              // 下拉刷新有效标志（是否允许刷新）

    /**
     * 刷新头部視圖
     */
    protected abstract View getRefreshHeaderView();

    /**
     * 拉动头部视图
     */
    protected abstract void setHeaderOffset(LinearLayout.LayoutParams layoutParams, int distance);

    /**
     * 重置头部视图
     */
    protected abstract void resetHeaderParams(LinearLayout.LayoutParams layoutParams);


    public HYRefreshBaseView(Context context) {
        this(context, null);
    }

    /**
     * 手指拖动下拉刷新拖动UI更新
     */
    private void movePullHeader(float distance) {
        // Drags are ignored while a refresh runs, before its result is collapsed, or while the
        // animator moves the header, so finger and animator never write the layout params at once.
        if (refreshState == STATE_REFRESHING ||
                refreshState == STATE_SUCCEEDED ||
                refreshState == STATE_FAILED ||
                animator.isRunning()) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)headerView.getLayoutParams();
        // Half the finger distance, truncated toward zero: from -90 a 40 px drag gives -70, a 1 px
        // drag gives -89, and a -1 px drag stays at -90.
        headerOffset = (int) (headerOffset + distance * 0.5);
        // The offset is stored before this check, so dragging up past the hidden position keeps
        // lowering headerOffset and that distance must be pulled back down before the header moves
        // again.
        if (headerOffset < hiddenOffset) {
            return;
        }
        setHeaderOffset(params, headerOffset);
        headerView.setLayoutParams(params);
        headerView.invalidate();
        invalidate();
    }

    /**
     * 播放动画效果
     */
    @SuppressLint("ObjectAnimatorBinding")
    private void initAnimator() {
        // The property only drives the 0 to 1 timing; the update listener below moves the header.
        animator = ObjectAnimator.ofFloat(headerView, "headerAnim",  0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                switch (animMode) {
                    case MODE_RESET:
                        // Each frame adds fraction t of the remaining gap, not of the starting
                        // gap, so the header eases in and lands on target at t = 1; e.g. topMargin
                        // 0, hiddenOffset -90, t 0.5 gives -45.
                        params.topMargin += (int) (t * (hiddenOffset - params.topMargin));
                        params.height += (int) (t * (-hiddenOffset - params.height));
                        break;
                    case MODE_COLLAPSE:
                        params.topMargin += (int) (t * (hiddenOffset - params.topMargin));
                        // Collapse only slides the margin up and pins the height to the hidden
                        // height.
                        params.height = -hiddenOffset;
                        break;
                    case MODE_EXPAND:
                        params.height += (int) (t * (-hiddenOffset - params.height));
                        // Expand aims at top margin 0, so the header stays visible and hideHeader
                        // is not reached.
                        params.topMargin += (int) (t * (0 - params.topMargin));
                        break;
                }
                headerView.setLayoutParams(params);
                headerView.invalidate();
                invalidate();
                // Reaching the hidden position ends a collapse or reset by returning everything to
                // idle.
                if (params.height == -hiddenOffset && params.topMargin == hiddenOffset) {
                    hideHeader();
                }
            }
        });
    }

    /**
     * 增加头部视图
     */
    private void addHeaderView() {
        headerView = getRefreshHeaderView();
        // The header is index 0 with height -hiddenOffset and an equal negative top margin, so it
        // sits just above the visible area; isContentAtTop relies on the content being index 1.
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -hiddenOffset);
        params.topMargin = hiddenOffset;
        addView(headerView, params);
        headerOffset = hiddenOffset;
    }

    /**
     * 松开下拉刷新视图
     */
    private void releasePull() {
        if (refreshState == STATE_REFRESHING ||
                refreshState == STATE_SUCCEEDED ||
                refreshState == STATE_FAILED ||
                animator.isRunning()) {
            return;
        }
        // How the header settles after release is left to the subclass, given the current params.
        resetHeaderParams((LayoutParams) headerView.getLayoutParams());
    }

    /**
     * 设置当前刷新状态为初始
     */
    protected void setStateIdle() {
        setRefreshState(STATE_IDLE);
    }

    /**
     * 设置当前刷新状态为准备状态
     */
    protected void setStateReady() {
        setRefreshState(STATE_READY);
    }

    /**
     * 设置当前刷新状态为失败状态
     */
    protected void setStateFailed() {
        setRefreshState(STATE_FAILED);
    }

    /**
     * 触屏事件分发处理，刷新中时直接消费事件
     * @param e - MotionEvent
     */
    @Override
    public boolean dispatchTouchEvent (MotionEvent e){
        // While refreshing, every event is reported consumed without calling super, so neither
        // children nor this view's own handlers see it.
        return refreshState == STATE_REFRESHING
                || super.dispatchTouchEvent(e);
    }

    /**
     * 设置当前刷新状态为成功状态
     */
    protected void setStateSucceeded() {
        setRefreshState(STATE_SUCCEEDED);
    }

    /**
     * 设置当前刷新状态为刷新中状态
     */
    protected void setStateRefreshing() {
        setRefreshState(STATE_REFRESHING);
    }

    /**
     * 头视图恢复初始位置，停止刷新状态
     */
    protected void hideHeader() {
        // Restores drag offset, animation mode, height and state; the top margin is left as is,
        // already hidden when called from the animator.
        headerOffset = hiddenOffset;
        animMode = MODE_COLLAPSE;
        LinearLayout.LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.height = -hiddenOffset;
        headerView.setLayoutParams(params);
        headerView.invalidate();
        setStateIdle();
    }

    /**
     * 获取当前状态
     */
    public int getRefreshState() {
        return this.refreshState;
    }

    /**
     * 获取屏幕宽度
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dd = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dd);
        return dd.widthPixels;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!refreshEnabled) {
            return false;
        }
        final int action = e.getAction();
        // The same raw screen y is used in onTouchEvent, so distances stay comparable across the
        // hand-over.
        int y = (int) e.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                final int diffY = y - lastTouchY;
                // Only a downward move with the content at its top is taken; lastTouchY is not
                // updated here, so the first move in onTouchEvent also counts this step.
                if (diffY > 0 && isContentAtTop()) {
                    return true;
                }
                lastTouchY = y;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        int diffY = 0;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
                releasePull();
                break;
            case MotionEvent.ACTION_MOVE:
                diffY = y - lastTouchY;
                movePullHeader(diffY);
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture settles the header the same way as a lift.
                releasePull();
                break;
        }
        // Returning true for every action, including the first down, keeps the rest of the gesture
        // coming here.
        return true;
    }

    /**
     * 控制下拉刷新是否有效
     * @param enabled - 刷新允许标志
     */
    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    /**
     * 设置下拉刷新监听器
     */
    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * 设置当前刷新状态
     * @param newState - 刷新后各种状态
     */
    protected void setRefreshState(int newState) {
        // All the setState helpers funnel here, so this is the single place a state change passes
        // through.
        refreshState = newState;
    }

    public HYRefreshBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The header must exist before initAnimator, whose animator and listener read headerView.
        addHeaderView();
        initAnimator();
    }

    /**
     * 完成刷新
     * @param success - 刷新成功或失败状态
     */
    public void finishRefresh(boolean success) {
        if (success) {
            setStateSucceeded();
        } else {
            setStateFailed();
        }
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, normally the UI thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                // After a 300 ms pause the header collapses over 500 ms; reaching the hidden
                // position calls hideHeader, which sets the state back to idle.
                animateTo(500, MODE_COLLAPSE);
            }
        };
        handler.postDelayed(runnable, 300);
    }

    /**
     * Checks whether the content child (the one after the header) is at its top
     * @return true if the content cannot scroll further up, false otherwise
     */
    public boolean isContentAtTop() {
        if (getChildCount() > 1) {
            // Direction -1 asks whether the content can still scroll up; only when it cannot may a
            // downward drag pull the header.
            return !ViewCompat.canScrollVertically(getChildAt(1), -1);
        }
        return true;
    }

    /**
     * 设置动画模式和播放时长，并启动动画
     * @param duration - 持续時間
     * @param mode - 动画模式
     */
    protected void animateTo(int duration, int mode) {
        animMode = mode;
        // A running animation keeps going with the new mode and its old duration, so a later call
        // only redirects it.
        if (!animator.isRunning()) {
            animator.start();
            animator.setDuration(duration);
        }
    }

    /**
     * dp 转 px
     */
    public int dpToPx(int dp) {
        // The result is truncated to an int, e.g. 30 dp at density 1.5 is 45 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }
}
