/*
 * Builds a horizontally scrolling 24-hour ruler with a fixed centered cursor: a TimeScrollView
 * holds a wide TimelineView that draws ticks, hour labels and a colored bar for each
 * RecordSegment, and a CursorView sits over the middle. Times map to pixels through timeToX and
 * back through xToTime2, both driven by the shared halfWidth and unitWidth fields that
 * TimelineView sets while measuring and drawing. setRecordList supplies segments and schedules one
 * scroll to the last segment on the next draw. Scrolling updates the time label and notifies an
 * OnTimeChangeListener while dragging, on each applied scroll and once scrolling settles.
 */
package com.bravetec.camv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.utils.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TimerShaft extends RelativeLayout {
	private final int HOURS_PER_DAY = 24;
	private Context context;
	private DisplayMetrics displayMetrics; // Context display metrics
	private TimeScrollView scrollView; // scroll view
	private TimelineView timelineView; // timeline view
	private TextView timeLabel; // label showing the time at the cursor
	private int contentWidth; // the scroll content width
	private int contentHeight; // the scroll content height
	private final int cellCount = 18;
	private final int cellSpan = 36;
	private int halfWidth; // half of the screen width
	private int unitWidth;// The width of one small unit
	private OnTimeChangeListener listener; // call back listener
	private int normalRecordColor = 0xFF00FF00; // recorded video timeline
												// segment's color,default is
												// green
	private int labelColor = Color.GRAY; // label paint color, default is gray
	private int tickColor = Color.GRAY;
	private int alarmRecordColor = 0xFFFF0000;
	private int backgroundColor = Color.WHITE;

	/**
	 * Read on every TimelineView draw; the list is kept by reference, so later changes to it show
	 * on the next redraw.
	 */
	public List<RecordSegment> records; // recorded segments drawn on the timeline

	/**
	 * Cleared in drawRecords only after a segment has been drawn, so it stays set while the list
	 * is null or empty.
	 */
	private boolean scrollPending = false; // scroll to the last recording on the next draw

	/**
	 * Levels up to 70 draw hourly ticks labeled every four hours, level 100 draws half-hour
	 * labels, and the level also widens unitWidth in drawRuler and the overscroll limit.
	 */
	private int mCurrLevel = 1; // zoom level of the ruler

	public void setOnTimeChange(OnTimeChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Every constructor builds timelineView through init, so this works on any constructed
	 * instance; postInvalidate allows calls off the UI thread, and the scroll itself happens
	 * during the next draw.
	 */
	public void setRecordList(List<RecordSegment> records,int currlLevel) {
		this.records = records;
		scrollPending = true;
		System.out.println("tangf7788 setRecordList"+" level: " +currlLevel);
		mCurrLevel = currlLevel;
		timelineView.postInvalidate();
	}

	/**
	 * Metrics come from the default display, so all widths below are the full screen width, not
	 * this view's width.
	 */
	private void init(Context context) {
		this.context = context;
		DensityUtils.setAppContext(context);
		displayMetrics = new DisplayMetrics();
		((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displayMetrics);
		initViews();
	}

	private void initViews() {
		// Keeps the view tree from being built twice if init runs again.
		if (null != scrollView)
			return;

		LinearLayout root = new LinearLayout(this.context);
		LayoutParams rootPars = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(rootPars);
		root.setGravity(Gravity.CENTER);
		this.addView(root);
		// initialize label
		this.timeLabel = new TextView(this.context);
		LayoutParams labPars = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		labPars.addRule(RelativeLayout.CENTER_HORIZONTAL);
		labPars.bottomMargin = DensityUtils.dpToPx(1);
		labPars.topMargin = DensityUtils.dpToPx(1);
		timeLabel.setLayoutParams(labPars);
		timeLabel.setBackgroundColor(Color.BLACK);
		timeLabel.setTextSize(DensityUtils.dpToPx(4));
		timeLabel.setTextColor(Color.WHITE);
		timeLabel.setText("00:00:00");
		timeLabel.setPadding(DensityUtils.dpToPx(2), DensityUtils.dpToPx(1),
				DensityUtils.dpToPx(2), DensityUtils.dpToPx(1));
		// The label stays hidden, though scroll handling keeps updating its text.
		timeLabel.setVisibility(GONE);
		root.addView(timeLabel);

		// add a relative layout to stack controls(cursor)
		RelativeLayout innerRoot = new RelativeLayout(this.context);
		innerRoot.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		root.addView(innerRoot);
		root.setBackgroundColor(backgroundColor);

		// initialize scroll view
		this.scrollView = new TimeScrollView(this.context);
		LayoutParams scrPars = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.scrollView.setLayoutParams(scrPars);
		this.scrollView.setHorizontalScrollBarEnabled(false); // disable scroll
																// bars
		innerRoot.addView(this.scrollView);
		LinearLayout scrollLayout = new LinearLayout(this.context);
		scrollLayout.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.scrollView.addView(scrollLayout);

		this.timelineView = new TimelineView(this.context); // just create the
															// instance
		LayoutParams tlPars = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tlPars.addRule(RelativeLayout.CENTER_VERTICAL);
		this.timelineView.setLayoutParams(tlPars);
		scrollLayout.addView(this.timelineView);

		// create a cursor instance, and setup it to middle of screen
		View cursorView = new CursorView(this.context);
		// Centering the cursor lines it up with the halfWidth offset built into timeToX, so the
		// time under the cursor is xToTime2 of the scroll position.
		LayoutParams cursorPars = new LayoutParams(DensityUtils.dpToPx(14),
				DensityUtils.dpToPx(84));
		cursorPars.addRule(RelativeLayout.CENTER_IN_PARENT);
		cursorView.setLayoutParams(cursorPars);
		innerRoot.addView(cursorView);
	}

	// the custom cursor control which is the progress indicator of the timeline
	private class CursorView extends View {
		private Paint borderPaint, cursorPaint;

		public CursorView(Context context) {
			super(context);
		}

		protected void initPaints() {
			borderPaint = new Paint();
			borderPaint.setAntiAlias(true); // make display effect much smooth
			borderPaint.setStyle(Paint.Style.FILL); // fill it to rectangle
			borderPaint.setStrokeWidth(DensityUtils.dpToPx(1));
			borderPaint.setColor(Color.BLACK);

			cursorPaint = new Paint();
			cursorPaint.setAntiAlias(true); // make display effect much smooth
			cursorPaint.setStyle(Paint.Style.FILL); // fill it to rectangle
			cursorPaint.setStrokeWidth(DensityUtils.dpToPx(1));
			cursorPaint.setColor(0xFFE24301);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			initPaints(); // initialize paints

			// A vertical line through the middle of the 14 dp wide cursor, as tall as the measured
			// timeline height.
			canvas.drawLine(DensityUtils.dpToPx(7), 0,
					DensityUtils.dpToPx(7), contentHeight + 0, cursorPaint);
		}
	}

	/**
	 * Draws the ruler and record bars; halfWidth of blank space before 00:00 lets the start of the
	 * day scroll under the centered cursor.
	 */
	private class TimelineView extends View {

		private Paint tickPaint, recordPaint, alarmPaint, labelPaint;


		public TimelineView(Context context) {
			super(context);
			// Paints copy the color fields here, so colors must be set before init creates this
			// view.
			initPaints();
		}

		/*
		 * 画录像，时间刻度
		 */
		private void drawRecords(Canvas canvas) {
			if (null != records) {
				for (int i = 0; i < records.size(); i++) {
					// draw unit is pixel
					RecordSegment sgt = records.get(i);
					// Both ends go through calendarToX, so only the time of day counts; a segment
					// crossing midnight gets an end x smaller than its start x.
					int t = calendarToX(sgt.getStart());
					int ind = calendarToX(sgt.getEnd());
					ind += 1; // add a pixel make sure it's not empty
					if (sgt.getType() == 0) {

						// Bars run from 25 px below the vertical middle to the bottom edge, just
						// under the baseline drawn at middle + 22.
						canvas.drawRect(t, contentHeight / 2 + 25, ind,
								(contentHeight - 0), recordPaint);
					} else {

						canvas.drawRect(t, contentHeight / 2 + 25, ind,
								(contentHeight - 0), alarmPaint);
					}
					// The flag is cleared before scrolling so later draws do not scroll again.
					if (i == records.size() - 1 && scrollPending) {
						scrollPending = false;
						// scroll to the start of the last recording
						scrollToTime(sgt.getStart());
					}
				}
			}
			drawRuler(canvas); // always draw the ruler as a scale

		}

		private void drawRuler(Canvas canvas) {
			// Replaces the unitWidth set in onMeasure, and timeToX and xToTime2 then use this
			// value; e.g. a 1080 px screen at level 1 gives 1080 / 24 / 6 + 1 = 8.
			unitWidth = displayMetrics.widthPixels / HOURS_PER_DAY / 6 + mCurrLevel;

			// One screen width plus 144 ten-minute units; at 8 px per unit this is 1080 + 1152 =
			// 2232.
			int contentWidth = displayMetrics.widthPixels + unitWidth * HOURS_PER_DAY * 6;
			canvas.drawLine(0,
					(contentHeight / 2)+22,
					contentWidth,
					(contentHeight / 2)+22, tickPaint);
			Calendar sumCar = baseTime;
			System.out.println("tangf7788 height :"+contentHeight+",width: "+TimerShaft.this.contentWidth+",halfWidth: "
					+halfWidth+" , width_min:"+unitWidth+" ,mCurrLevel: "+ mCurrLevel);
			int px = timeToX(hour,minute,second);
			System.out.println("tangf7788 hour :"+hour+"min: "+minute+"m_sec: "+second+"px: "+px
					+"xToTime(getScrollX()): "+xToTime2(getScrollX()));
			if (mCurrLevel <= 70) {
				// Starts at halfWidth and steps one unit, so m runs 0, unitWidth, 2 * unitWidth up
				// to the 24-hour mark.
				for (int i = halfWidth; i <= contentWidth - halfWidth; i += unitWidth) {
					int m = i - halfWidth;// offset of the tick from the start of the ruler
					int mat = m % (1 * (1));
					if (mat == 0) { // 等于0的添加小时刻度
						// Every sixth unit is an hour; with 8 px units hour ticks fall every 48 px
						// and labels every 192 px, so m = 384 gives h = 2 * 4 = 8 and the text
						// 08:00.
						if (m % (unitWidth * 1 * 6) == 0) {// unitWidth*1*6是1个小时
							// 线

							canvas.drawLine(i, (contentHeight * 2) / 5 - 2, i,
									(contentHeight * 4) / 5 - 13, tickPaint);
							// 字
							if (m % (unitWidth * 4 * 6) == 0) { //
								// 间隔4小时
								int h = ((m / ((unitWidth * 4 * 6))) * 4);

								canvas.drawText((h > 9 ? h : "0" + h) + ":00",
										i - DensityUtils.dpToPx(14),
										DensityUtils.dpToPx(12),
										tickPaint);

							}

						} else if (m % (1 * unitWidth) == 0) {

							canvas.drawLine(i, (contentHeight * 2) / 5
									+ (contentHeight / 5) / 2 - 2, i,
									(contentHeight * 3) / 5 + (contentHeight / 5)
											/ 2- 2, tickPaint);// 画短线

						}
					}
				}
			}else if (mCurrLevel == 100)
			{
				System.out.println("tangf7788 height :"+contentHeight+",width: "+TimerShaft.this.contentWidth+",halfWidth: "
						+halfWidth+" , width_min:"+unitWidth+" ,mCurrLevel: "+ mCurrLevel);
				int halfHourCount = 0; // number of ":30" labels drawn so far
				// Runs to the contentWidth field set in onMeasure, not the local width, and only
				// offsets divisible by 5 px draw anything.
				for (int i = halfWidth; i <= TimerShaft.this.contentWidth - halfWidth; i += unitWidth) {
					int m = i - halfWidth;// offset of the tick from the start of the ruler
					int mat = m % (1 * 5);

					if (mat == 0) {
						// Every 30 units is a labeled tick; h counts these from 0, with even
						// counts shown as whole hours h / 2 and odd counts as half hours.
						if (m % (unitWidth * 5 * 6) == 0) {
							// 线

							canvas.drawLine(i, (contentHeight * 2) / 5 - 10, i,
									(contentHeight * 4) / 5 - 25, tickPaint);
							// 字
							int h = ((m / ((unitWidth * 5 * 6))));
							System.out.println("tangf7788   mCurrLevel == 2 h : "+h);
							if(h%2 == 0) {
								int hour = h / 2;
								canvas.drawText((hour > 9 ? hour : "0" + hour) + ":00",
										i - DensityUtils.dpToPx(14),
										DensityUtils.dpToPx(12),
										tickPaint);
							}
							else
							{
								// Counting odd ticks seen so far makes h - halfHourCount equal (h
								// - 1) / 2, relying on ascending order: h = 1 gives 00:30, h = 3
								// gives 01:30, h = 5 gives 02:30.
								halfHourCount++;
								int hour = h - halfHourCount;
								canvas.drawText((hour > 9 ? hour : "0" + hour) + ":30",
										i - DensityUtils.dpToPx(14),
										DensityUtils.dpToPx(12),
										tickPaint);
							}

						} else if (m % (unitWidth * 5) == 0) {

							canvas.drawLine(i, ((contentHeight * 2) / 5)+ (contentHeight / 5) / 2-10,
									 i, (contentHeight * 3) / 5+(contentHeight / 5)
											/ 2-10, tickPaint);// 画短线

						}
					}
				}
			}else if (mCurrLevel != 100)
			{
				int level = mCurrLevel;
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			drawRecords(canvas);

		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if(mCurrLevel == 1){
				int screenWidth = displayMetrics.widthPixels;
				int previousUnitWidth = unitWidth;
			}else if (mCurrLevel == 2){
				int screenWidth = displayMetrics.widthPixels;
				int previousUnitWidth = unitWidth;
			}else if (mCurrLevel == 3){
				int screenWidth = displayMetrics.widthPixels;
				int previousUnitWidth = unitWidth;
			}else if (mCurrLevel == 4){
				int screenWidth = displayMetrics.widthPixels;
				int previousUnitWidth = unitWidth;
			}
			int defiteHeight = DensityUtils.dpToPx(60); // the default height
			// Scroll x 0 therefore puts 00:00 under the centered cursor.
			halfWidth = displayMetrics.widthPixels / 2; // half of screem width
			//1/12 of the length of screen, split into 6 units
			unitWidth  = ( displayMetrics.widthPixels/ (HOURS_PER_DAY/2))/6;

			// One screen plus 144 units each widened by 60 px; 1080 px gives 1080 + 75 * 144 =
			// 11880.
			contentWidth =   displayMetrics.widthPixels+ (unitWidth + 60)* HOURS_PER_DAY*6;
			setMeasuredDimension(contentWidth, defiteHeight);
			// drawRecords, drawRuler and CursorView read this, so they see 0 until the first
			// measure.
			contentHeight = defiteHeight;             // the content height
			System.out.println("gh://height :"+contentHeight+",width: "+contentWidth+"mCurrLevel: "+mCurrLevel);
			invalidate();
		}

		private void initPaints() {
			tickPaint = new Paint();
			tickPaint.setAntiAlias(true); // make display effect much smooth
			tickPaint.setStyle(Paint.Style.FILL);// 填充类型
			tickPaint.setStrokeWidth(DensityUtils.dpToPx(1)); // stroke width
			tickPaint.setColor(tickColor); // scale color
			tickPaint.setTextSize(DensityUtils.dpToPx(9)); // scale text size

			labelPaint = new Paint();
			labelPaint.setAntiAlias(true); // make display effect much smooth
			labelPaint.setStyle(Paint.Style.FILL);
			labelPaint.setStrokeWidth(DensityUtils.dpToPx(8));
			labelPaint.setColor(labelColor);
			labelPaint.setTextSize(DensityUtils.dpToPx(8));

			recordPaint = new Paint();
			recordPaint.setAntiAlias(true); // make display effect much smooth
			recordPaint.setStyle(Paint.Style.FILL);
			recordPaint.setColor(normalRecordColor); // timeSegment color

			alarmPaint = new Paint();
			alarmPaint.setAntiAlias(true); // make display effect much smooth
			alarmPaint.setStyle(Paint.Style.FILL);
			alarmPaint.setColor(alarmRecordColor);// alarm segment color
		}

		private int calendarToX(Calendar time) {
			// SimpleDateFormat formats the hour (0 to 23) in the default time zone, while minute
			// and second come from the Calendar's own fields.
			SimpleDateFormat sdf = new SimpleDateFormat("HH");
			int m = time.get(Calendar.MINUTE);
			int h = Integer.valueOf(sdf.format(time.getTime()));
			int sec = time.get(Calendar.SECOND);
			return timeToX(h, m, sec);
		}
	}
private Calendar baseTime = null;
	/**
	 * Puts the given time of day under the cursor and shows it in the label; needs halfWidth and
	 * unitWidth already set by measuring and drawing.
	 */
	public void scrollToTime(Calendar time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		int m = time.get(Calendar.MINUTE);
		int h = Integer.valueOf(sdf.format(time.getTime()));
		int sec =time.get(Calendar.SECOND);
		int x = timeToX(h,m,sec);
		scrollView.scrollTo(x - halfWidth, 0); // offset the half of parent
												// width
		
		String hmsformat = xToTime2(scrollView.getScrollX());
		timeLabel.setText(hmsformat);
	}
	/**
	 * timer to pixel value
	 * @param h hour
	 * @param m minute
	 * @param sec second
	 * @return pixel
	 */
   private  int timeToX(int h, int m,int sec) {
       // One unitWidth per ten minutes, e.g. unitWidth 8 and 01:30:30 gives 48 + 24 + 0.4 = halfWidth +
       // 72.
       int pix = (int) (halfWidth + (h * 6 * unitWidth +
    		    m * unitWidth / 10.0f + unitWidth / 600.0f * sec));
       // Truncation drops pixel fractions; the 01:30:30 example becomes 72, which xToTime2 reads
       // back as 01:30:00.
       return pix;
   }

	/**
	 * Side outputs of xToTime2; each call overwrites them with the last converted time.
	 */
	private int hour = 0;
	private int minute = 0;
	private int second = 0;
	/**
	 * Treats one unitWidth as ten minutes: x * 10 / unitWidth gives whole minutes and the
	 * remainder scaled by 60 gives seconds. E.g. unitWidth 8, x 73: 730 % 8 = 2, so 91 minutes and
	 * 2 * 60 / 8 = 15 seconds, giving 01:31:15. unitWidth must be nonzero.
	 */
	private String xToTime2(int x) {
		  x *=10;
		  int mod = x%unitWidth;
		  int from = x-mod;
		  // A negative remainder, only possible for negative x, counts as 0 seconds.
		  int scale = ((mod <0 ? 0 : mod)*60)/unitWidth;
		  int sec1  = (from)/unitWidth;
		  int min = sec1%60;
		   hour = (sec1-min)/60;
		   minute = min;
		   second = scale;
		return (hour > 9 ?hour : "0" + hour)+ ":"+(minute > 9 ?minute : "0" + minute) + ":"
		+ (scale < 10 ? "0" + scale : scale);
	}

	// detect the scrolled view to adjust a certain offset
	private class TimeScrollView extends HorizontalScrollView {
		/**
		 * Created without a Looper argument, so it posts to the thread that built this view.
		 */
		private Handler hand;
		private int lastX = 0;
		/**
		 * Poll interval; a position unchanged across one interval counts as stopped.
		 */
		private int span_millis = 1000;

		// polls the scroll position until scrolling has stopped
		private Runnable scrollerTask = new Runnable() {
			public void run() {
				int newX = getScrollX(); // get the current scroll view horizontal
											// position
				if (newX == lastX) { // scrolling has stopped
					hand.removeCallbacks(this);
					if (null != listener) {
						listener.onTimeSelected(xToTime2(getScrollX()));
					}
					return;
				}
				lastX = getScrollX();
				// Reposts until two polls one interval apart see the same position.
				hand.postDelayed(scrollerTask, span_millis);
			}
		};

		public TimeScrollView(Context context) {
			super(context);
			setHorizontalScrollBarEnabled(false); // disable scroll bars
			lastX = getScrollX();
			hand = new Handler();
		}

		@Override
		protected void onOverScrolled(int scrollX, int scrollY,
				boolean clampedX, boolean clampedY) {
			// Scroll width of 24 hours using drawRuler's unit formula; 1080 px at level 1 gives (7
			// + 1) * 144 = 1152.
			int m = (displayMetrics.widthPixels / HOURS_PER_DAY / 6 + mCurrLevel)*HOURS_PER_DAY*6;
			System.out.println("gh://onOverScrolled : " + scrollX +"scrollY: "+ scrollY+"clampedX"+clampedX+"clampedY"+clampedY);
			System.out.println("gh://onOverScrolled : " + scrollX +"x: "+ m+"mCurrLevel" + mCurrLevel);
			// Only positions before the 24-hour mark reach HorizontalScrollView, so a scroll past
			// it is not applied and neither label nor listener updates.
			if (scrollX < m) {

				super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
				if (timeLabel != null) {
					String hmsformat = xToTime2(scrollX);
					timeLabel.setText(hmsformat);
				}

				if (listener != null) {
					listener.onScrolled();
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				// Polling starts on release so a fling is followed until it stops before
				// onTimeSelected fires.
				hand.post(scrollerTask);
				break;
			case MotionEvent.ACTION_MOVE:
				if (listener != null) {
					listener.onTimeChanging(xToTime2(getScrollX()));
				}
				// Dragging cancels any pending poll, so onTimeSelected does not fire mid-gesture.
				hand.removeCallbacks(scrollerTask);
				break;
			}
			return super.onTouchEvent(ev);
		}

	}

	public TimerShaft(Context context) {
		super(context);

		init(context);
	}

	public TimerShaft(Context context, int normalRecordColor, int labelColor) {
		super(context);
		// Colors are assigned before init because TimelineView copies them into its paints when
		// created.
		this.normalRecordColor = normalRecordColor;
		this.labelColor = labelColor;
		init(context);
	}

	public TimerShaft(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TimerShaft);
		// Colors are read by styleable index: 1 for normal records, 2 for labels, 0 for alarms,
		// each falling back to its default when absent.
		normalRecordColor = a.getColor(1,
				0xFF00FF00);
		labelColor = a.getColor(2, Color.BLACK);
		alarmRecordColor = a.getColor(0,
				0xFFFF0000);
		a.recycle();
		init(context);

	}

	/**
	 * onScrolled fires for each applied scroll position, onTimeChanging with the time on each drag
	 * move, and onTimeSelected once polling finds scrolling stopped.
	 */
	public interface OnTimeChangeListener {
		public void onScrolled();

		public void onTimeSelected(String timeString);

		public void onTimeChanging(String timeString);
	}
}
