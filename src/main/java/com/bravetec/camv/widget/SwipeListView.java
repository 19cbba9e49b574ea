/*
 * Handles one drag at a time. onInterceptTouchEvent records the down point and the row under it,
 * and decides whether the gesture is a horizontal swipe. After that, onTouchEvent scrolls that
 * row's content sideways and snaps it on release. openRow holds the single row left open, so
 * touching any other row closes it first.
 */
package com.bravetec.camv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * List whose rows slide left under a horizontal drag to show their right-hand action pane, which
 * is getRightViewWidth() wide. A row let go past half the pane stays open; a tap elsewhere or a
 * drag back closes it.
 */
public class SwipeListView extends ListView {
    private int rightViewWidth;
    private float downX, downY;
    private boolean swiping;
    private View touchedRow;
    private View openRow;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pane width is 80 dp converted to pixels, which is 240 at density 3.
        rightViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                context.getResources().getDisplayMetrics());
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // An empty spot gives INVALID_POSITION, so getChildAt gets a negative index and
            // touchedRow is null, which blocks swiping for this gesture.
            touchedRow = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            if (openRow != null && openRow != touchedRow) {
                openRow.scrollTo(0, 0);
                openRow = null;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && touchedRow != null
                && Math.abs(ev.getX() - downX) > 2 * Math.abs(ev.getY() - downY) && Math.abs(ev.getX() - downX) > 20) {
            // The move must be over 20 px sideways and more than twice its vertical part;
            // returning true then takes the rest of the gesture away from the row's children.
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        int start = touchedRow == openRow ? rightViewWidth : 0;
        // With a 240 px pane, a closed row dragged 150 px left scrolls to 150, and an open row
        // dragged 100 px right scrolls to 140.
        int x = Math.max(0, Math.min(rightViewWidth, start + (int) (downX - ev.getX())));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touchedRow.scrollTo(x, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // In the closed-row example, 150 passes 120, half the pane, so the row snaps open.
                boolean open = x > rightViewWidth / 2;
                touchedRow.scrollTo(open ? rightViewWidth : 0, 0);
                openRow = open ? touchedRow : null;
                swiping = false;
                break;
        }
        return true;
    }
}
