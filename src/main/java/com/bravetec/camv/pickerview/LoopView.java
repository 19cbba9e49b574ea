package com.bravetec.camv.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker whose list wraps around. The middle row is the selected item, index
 * initPosition + draggedRows of the list; dragging moves draggedRows by whole rows, and on release
 * the selected index goes to the ItemSelectListener.
 */
public class LoopView extends View {
    private static final int VISIBLE_ROWS = 5;

    /**
     * Rows the wheel has been dragged from its initial position, positive toward later items.
     */
    public int draggedRows;

    private List<String> dataList = new ArrayList<>();
    private int initPosition;
    private ItemSelectListener listener;
    private float dragOffset;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDataList(List<String> list) {
        dataList = list;
        invalidate();
    }

    public void setInitPosition(int position) {
        initPosition = position;
        invalidate();
    }

    public void setLoopListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /** The list index shown at row, 0 being the middle (selected) row. */
    private int indexAt(int row) {
        int size = dataList.size();
        return size == 0 ? 0 : ((initPosition + draggedRows + row) % size + size) % size;
    }

    private float rowHeight() {
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : paint.getTextSize() * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // A whole row dragged up brings the next item to the middle.
                int rows = (int) (dragOffset / rowHeight());
                draggedRows -= rows;
                dragOffset -= rows * rowHeight();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedRows -= Math.round(dragOffset / rowHeight());
                dragOffset = 0;
                invalidate();
                if (listener != null && !dataList.isEmpty()) {
                    listener.onItemSelected(indexAt(0));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dataList.isEmpty()) {
            return;
        }
        float h = rowHeight();
        float centre = getHeight() / 2f + dragOffset;
        for (int row = -VISIBLE_ROWS / 2 - 1; row <= VISIBLE_ROWS / 2 + 1; row++) {
            paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
            float y = centre + row * h - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(dataList.get(indexAt(row)), getWidth() / 2f, y, paint);
        }
    }
}
