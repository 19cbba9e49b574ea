/*
 * A ViewPager that adds no behaviour of its own; its two constructors let it be created in code or
 * inflated from a layout.
 */
package com.bravetec.camv.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The pager of the picture viewer (layout activity_imge_viewpager). */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
