/*
 * A RelativeLayout whose own width follows the parent's measure spec, while its children get an
 * exact height computed from the full screen height rather than from this view's size; a static
 * helper converts dp to pixels.
 */
package com.bravetec.camv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GridSquareLayout extends RelativeLayout {

	public GridSquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridSquareLayout(Context context) {
		super(context);
	}

	public GridSquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; e.g. density 2.75 and 10 dp
	 * give 27.5 + 0.5, so 28.
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.setMeasuredDimension(
				getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));

		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();
		int height = getContext().getResources().getDisplayMetrics().heightPixels;

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
				MeasureSpec.EXACTLY);

		// Integer division runs before the multiply, so a 1920 px tall screen gives 96 * 4 - 35 =
		// 349 px.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height/20*4-35, MeasureSpec.EXACTLY);
		System.out.println("hahaha childWidthSize:" + childWidthSize + ",childHeightSize:" + childHeightSize + ",height:" + height + ",heightMeasureSpec:" + heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
