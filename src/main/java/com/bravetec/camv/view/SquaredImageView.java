package com.bravetec.camv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

class SquaredImageView extends ImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/*
		 * Make this view square by using the measured width as both
		 * the width and the height.
		 */
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This has to run after super.onMeasure, because only then is the measured width filled
        // in; the height spec is discarded.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
