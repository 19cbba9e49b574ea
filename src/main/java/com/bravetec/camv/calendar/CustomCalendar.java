/*
 * Builds a month view in code: a header row with previous and next arrows around a title, and a
 * grid of seven-cell rows filled by setRenwu. initData parses the "year-month" text, sets the
 * month and chosen day, then renders. changeMonth only moves the month and clears the chosen day,
 * so a caller must call setRenwu afterwards to redraw. The arrows do not change the month
 * themselves: they pass the current "yyyy-MM" text to the listener, and day cells report
 * onDayClick with a "yyyy-MM-dd" string.
 */
package com.bravetec.camv.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The month grid of the playback date picker (CalendarPopup): a title with previous/next arrows and
 * one cell per day; days with recordings (DayItem.marked) are highlighted, the chosen day framed.
 */
public class CustomCalendar extends LinearLayout {
    /**
     * initData sets this to the first day of the shown month, and changeMonth keeps it on day 1;
     * the grid's leading-blank count relies on that.
     */
    private final Calendar month = Calendar.getInstance();
    private List<CalendarPopup.DayItem> days = new ArrayList<CalendarPopup.DayItem>();
    /**
     * Day of month drawn bold; 0 after changeMonth, which matches no cell.
     */
    private int selectedDay;
    private OnDayClickListener listener;
    private final TextView title;
    private final LinearLayout grid;

    /**
     * Of these callbacks, this class invokes only onPreviousMonth, onNextMonth and onDayClick.
     */
    public interface OnDayClickListener {
        void onNextMonth(String rili);

        void onPreviousMonth(String rili);

        void onDayClick(int day, String disp, CalendarPopup.DayItem info);

        void onDaySelected(int day, String disp);

        void onDateChanged(String rili, Date dateType);
    }

    public CustomCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout head = new LinearLayout(context);
        TextView prev = cell("<");
        title = cell("");
        TextView next = cell(">");
        // Weights 1:5:1 give the title five sevenths of the header width.
        head.addView(prev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        head.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        head.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(head);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPreviousMonth(monthText());
                }
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextMonth(monthText());
                }
            }
        });
    }

    /**
     * Overloads rather than overrides View.setOnClickListener, since the parameter type differs;
     * handlers read the field at click time, so setting it after rendering still works.
     */
    public void setOnClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    /** date is "year-month"; startDay is the day shown as chosen. */
    public void initData(String date, List<CalendarPopup.DayItem> days, int startDay) {
        // Expects "year-month" with a numeric year and month; a missing '-' or non-numeric part
        // throws.
        String[] ym = date.split("-");
        // clear() drops the time fields so only the year, month and day set next remain.
        month.clear();
        month.set(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
        selectedDay = startDay;
        setRenwu(days);
    }

    public void changeMonth(int delta) {
        month.add(Calendar.MONTH, delta);
        selectedDay = 0;
    }

    /** The days of the shown month and whether each has recordings. */
    public void setRenwu(List<CalendarPopup.DayItem> days) {
        this.days = days;
        title.setText(monthText());
        grid.removeAllViews();
        // blank is the number of empty cells before day 1 in a Sunday-first row: a month starting
        // on Wednesday gives DAY_OF_WEEK 4 minus SUNDAY 1 = 3.
        int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int blank = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        LinearLayout row = null;
        // A 31-day month with 3 blanks loops 34 times, making 5 rows; the last row is left short,
        // not padded to seven cells.
        for (int i = 0; i < blank + count; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            // day is 0 or less for blank cells: with 3 blanks, i = 0 gives -2.
            final int day = i - blank + 1;
            TextView v = cell(day > 0 ? String.valueOf(day) : "");
            row.addView(v, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (day <= 0) {
                continue;
            }
            // days is indexed by day - 1; a list shorter than the month leaves later days unmarked
            // instead of failing.
            final CalendarPopup.DayItem item = day <= days.size() ? days.get(day - 1) : null;
            if (item != null && item.marked != 0) {
                v.setTextColor(Color.WHITE);
                v.setBackgroundColor(0xFF1DA6B2);
            }
            if (day == selectedDay) {
                v.setTypeface(null, android.graphics.Typeface.BOLD);
            }
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The grid is not redrawn here, so the bold cell only moves on the next
                    // setRenwu.
                    selectedDay = day;
                    if (listener != null) {
                        listener.onDayClick(day, monthText() + String.format(Locale.US, "-%02d", day), item);
                    }
                }
            });
        }
    }

    private String monthText() {
        // Locale.US keeps the digits ASCII whatever the device language.
        return String.format(Locale.US, "%04d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
    }

    private TextView cell(String text) {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setPadding(0, 16, 0, 16);
        v.setTextColor(Color.BLACK);
        return v;
    }
}
