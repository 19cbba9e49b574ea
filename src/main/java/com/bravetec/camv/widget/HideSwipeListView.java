package com.bravetec.camv.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The device screens' second list, with the same swipe-to-reveal rows as SwipeListView.
 */
public class HideSwipeListView extends SwipeListView {

    public HideSwipeListView(Context context) {
        super(context);
    }

    public HideSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
