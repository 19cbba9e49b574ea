/*
 * Builds its header and day grid in code. initData sets the shown month and the bold day, then
 * setRenwu rebuilds the grid from the day marks. monthChange only moves the month, clears the bold
 * day and reports onDateChange. The grid changes only when the caller passes the new month's marks
 * to setRenwu. A day tap reports the day number, its "yyyy-MM-dd" text and its DayItem.
 */
package com.bravetec.camv.ui.news.popwin;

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
 * The month grid of the alarm-news date picker (CalendarPopup): a "yyyy-MM" title between
 * previous/next arrows and a cell per day. Days with events (DayItem.selected 1) are highlighted.
 * The arrows only report the shown month; monthChange moves it once the month's marks are known.
 */
public class CustomCalendar extends LinearLayout {
	/**
	 * After initData this holds day 1 of the shown month at midnight; adding months keeps day 1.
	 */
	private final Calendar month = Calendar.getInstance();
	private List<CalendarPopup.DayItem> days = new ArrayList<CalendarPopup.DayItem>();
	/**
	 * 0 marks no day as bold, because day numbers start at 1.
	 */
	private int currentDay;
	private OnCalendarClickListener listener;
	private final TextView title;
	private final LinearLayout grid;

	public interface OnCalendarClickListener {
		void onPreviousMonthClick(String date);

		void onNextMonthClick(String date);

		void onDateChange(String date, Date currentDate);

		void onLabelClick(int index, String text);

		void onDayClick(int day, String date, CalendarPopup.DayItem dayItem);
	}

	public CustomCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout head = new LinearLayout(context);
		TextView previous = cell("<");
		title = cell("");
		TextView next = cell(">");
		head.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		head.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
		head.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(head);
		grid = new LinearLayout(context);
		grid.setOrientation(VERTICAL);
		addView(grid);
		previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The arrows report only the month still shown, for example so the listener
					// can load the marks and then call monthChange(-1).
					listener.onPreviousMonthClick(monthText());
				}
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNextMonthClick(monthText());
				}
			}
		});
	}

	public void setOnClickListener(OnCalendarClickListener listener) {
		this.listener = listener;
	}

	/** yearMonth is "year-month"; day is the day shown as the current one. */
	public void initData(String yearMonth, List<CalendarPopup.DayItem> days, int day) {
		String[] ym = yearMonth.split("-");
		// clear() wipes the current time of day, so getTime and DAY_OF_WEEK come from the set date
		// alone.
		month.clear();
		// The text month is 1-based and Calendar months are 0-based: "7" becomes month 6.
		month.set(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
		currentDay = day;
		setRenwu(days);
	}

	public void monthChange(int delta) {
		month.add(Calendar.MONTH, delta);
		currentDay = 0;
		if (listener != null) {
			// monthText already gives the new month here, because add has run.
			listener.onDateChange(monthText(), month.getTime());
		}
	}

	/** The marks of the shown month's days (one DayItem per day, from day 1). */
	public void setRenwu(List<CalendarPopup.DayItem> days) {
		this.days = days;
		title.setText(monthText());
		grid.removeAllViews();
		int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK counts from SUNDAY as 1, so a month starting on a Wednesday (4) gets 3 empty
		// cells and weeks start on Sunday.
		int blank = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		LinearLayout row = null;
		for (int i = 0; i < blank + count; i++) {
			// A new row starts every 7 cells; i starts at 0, so row is set before its first use.
			if (i % 7 == 0) {
				row = new LinearLayout(getContext());
				grid.addView(row);
			}
			// With 3 blanks, cell i=3 becomes day 1 and the first three cells get day 0 or less.
			final int day = i - blank + 1;
			TextView v = cell(day > 0 ? String.valueOf(day) : "");
			row.addView(v, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			if (day <= 0) {
				continue;
			}
			// If the marks list is shorter than the month, later days get no highlight and
			// onDayClick receives a null item.
			final CalendarPopup.DayItem item = day <= days.size() ? days.get(day - 1) : null;
			if (item != null && item.selected != 0) {
				v.setTextColor(Color.WHITE);
				v.setBackgroundColor(0xFFE0453A);
			}
			if (day == currentDay) {
				v.setTypeface(null, android.graphics.Typeface.BOLD);
			}
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						// The date is the month text plus a two-digit day, as in "-05".
						listener.onDayClick(day, monthText() + String.format(Locale.US, "-%02d", day), item);
					}
				}
			});
		}
	}

	private String monthText() {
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
