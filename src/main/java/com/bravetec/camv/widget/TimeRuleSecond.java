/*
 * Draws a horizontal ruler for one day, counted in seconds from midnight, with the current time at
 * a red center line, tick marks and labels above and below, and one colored bar per second showing
 * which recorded events cover it. Touch goes through a GestureDetector: scrolls step currentTime
 * directly, and flings post a FlingRunnable that moves it every 30 ms at a decaying speed. Each
 * change is clamped to 0..86400 and calls scheduleDrawResume. That call blocks outside time
 * updates and, 2 s after the last change, reports currentTime to the TimeChangeListener. Outside
 * updates come through setCurrenTime or setAddCurrenTime, and while showHighlight is set a band
 * between baseTime and the center is shaded.
 */
package com.bravetec.camv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.bravetec.camv.model.RecordFile;

import java.util.Calendar;
import java.util.List;

/**
 * pixelsPerSecond and the tick heights stay 0 until onSizeChanged gets a non-zero size, so a draw
 * before that puts every line at x = 0 with zero tick height.
 */
public class TimeRuleSecond extends View implements View.OnTouchListener {
    private int screenWidth;
    private int screenHeight;
    private int viewWidth;
    private int viewHeight;
    private float unitPixels;///每秒对应的像素
    private int longTickHeight;
    private int midTickHeight;
    private int shortTickHeight;
    private Paint linePaint;
    private Paint hourTickPaint;
    private Paint tenMinuteTickPaint;
    private Paint minuteTickPaint;

    private Paint indicatorPaint;
    private Paint tickTextPaint;
    private Paint timeTextPaint;
    private Paint eventPaint;
    private Paint highlightPaint;
    private List<RecordFile> events;

    /**
     * Tick heights are these fractions of the view height, applied in onSizeChanged; a 200 px view
     * gives 50, 40 and 20 px. Changing them takes effect only at the next size change.
     */
    public float longTickRatio = 0.25f;
    public float midTickRatio = 0.2f;
    public float shortTickRatio = 0.1f;

    ///间隔
    private int tickMargin = 5;

    ///true: 一屏显示一小时, false: 一屏显示两分钟
    private boolean hourScale = true;

    /**
     * With hourScale true all three widths come out as 4 px; field initializers run in order, so
     * hourScale already holds its value here.
     */
    private int hourStrokeWidth = 1 != 0 ? 4 : 2;
    private int tenMinuteStrokeWidth = hourScale ? 4 : 2;
    private int minuteStrokeWidth = !hourScale ? 2 : 4;

    /**
     * Set when a fling starts; onDown checks it to remove the posted FlingRunnable.
     */
    private boolean isFlinging = false;///是否在fling滑动

    private FlingRunnable flingRunnable;
    /**
     * Width of one second on screen: the view width over 3600 in hour scale, over 120 otherwise. A
     * 1080 px view gives 0.3 or 9 px.
     */
    private float pixelsPerSecond;
    private int currentTime;///当前时间 单位秒 <0~86400>

    private boolean drawEnabled = true;///可以绘制
    private boolean showHighlight = true;///展示高亮区域
    private Rect highlightRect;
    /**
     * setAddCurrenTime offsets from it, drawHighlight measures from it, and the delayed handler
     * resets it to the chosen time.
     */
    private int baseTime;///每次触摸后基准时间
    /**
     * Cleared by scheduleDrawResume, so the next setCurrenTime after a gesture records a new base.
     */
    private boolean baseTimeSet = false;///基准时间设定
    private int topMargin = 30;//画布上边距
    private int bottomMargin = 30;//画布下边距
    /**
     * May be null; it is told the chosen time 2 s after the last gesture step.
     */
    private TimeChangeListener scrollListener;

    /**
     * Ticks and event bars are drawn first, so the baselines, indicator and highlight land on top
     * of them.
     */
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        c.drawColor(Color.WHITE);
        drawTicks(c);
        drawBaselines(c);
        drawIndicator(c);
        if (showHighlight)
            drawHighlight(c);
    }

    public void setOnScrollChangeListener(TimeChangeListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Within this class, this is the only place that sets drawEnabled back to true after a
     * gesture. It also brings back the highlight that scrolling and flinging hide.
     */
    public void setbCanDraw(boolean canDraw) {
        drawEnabled = canDraw;
        showHighlight = true;
    }

    public TimeRuleSecond(Context context) {
        this(context, null);
    }

    public TimeRuleSecond(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRuleSecond(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Screen metrics give the fallback measured width and, in drawBaselines and drawIndicator,
        // the span of the baselines and the center of the time text.
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        ///基准线
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#040404"));
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(tickMargin);

        ///大刻度 小时
        hourTickPaint = new Paint();
        hourTickPaint.setColor(Color.parseColor("#6c8081"));
        hourTickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        hourTickPaint.setStrokeWidth(hourStrokeWidth);
        ///中刻度
        tenMinuteTickPaint = new Paint();
        tenMinuteTickPaint.setColor(Color.parseColor("#040404"));
        tenMinuteTickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tenMinuteTickPaint.setStrokeWidth(tenMinuteStrokeWidth);

        ///小刻度 分钟
        minuteTickPaint = new Paint();
        minuteTickPaint.setColor(Color.parseColor("#70bbaf"));
        minuteTickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        minuteTickPaint.setStrokeWidth(minuteStrokeWidth);
        ///当前刻度线画笔
        indicatorPaint = new Paint();
        indicatorPaint.setColor(Color.parseColor("#ff0309"));
        indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        indicatorPaint.setStrokeWidth(tenMinuteStrokeWidth);

        ///刻度值
        tickTextPaint = new Paint();
        tickTextPaint.setColor(Color.parseColor("#738282"));
        tickTextPaint.setStyle(Paint.Style.FILL);
        tickTextPaint.setTextSize(30);

        ///指示器时间
        timeTextPaint = new Paint();
        timeTextPaint.setColor(Color.parseColor("#040404"));
        timeTextPaint.setStyle(Paint.Style.FILL);
        timeTextPaint.setTextSize(30);
        ///事件画笔,不同的事件不同的颜色
        eventPaint = new Paint();
        // Starting color only; colorForTime replaces it for each second once events are set.
        eventPaint.setColor(0x58EA5B3E);
        eventPaint.setStyle(Paint.Style.FILL);
        ///上一次记录高亮区域占据的区域(就是你按下滚动滚动的像素)
        highlightPaint = new Paint();
        highlightPaint.setColor(0x58FF0000);
        highlightPaint.setStyle(Paint.Style.FILL);
        ///取当前时间
        Calendar calendar = Calendar.getInstance();
        // Starts at the device's local time of day in seconds; 13:05:20 gives 47120.
        currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        gestureDetector = new GestureDetector(new GestureListener());
        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * The given size is used only for an EXACTLY spec. Other specs get the full screen width, and
     * an AT_MOST limit is not applied.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = screenWidth;
        }
        return result;
    }

    /**
     * Same rule as measureWidth, with a fixed 200 px when the height is not exact.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);

        int specMode = MeasureSpec.getMode(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {

            result = 200;
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Returning early keeps the previous scale instead of setting pixelsPerSecond to 0.
        if (w == 0 || h == 0) {
            return;
        }
        viewWidth = w;
        viewHeight = h;
        if (hourScale)
            pixelsPerSecond = (viewWidth) / (float) (60 * 60);
        else
            pixelsPerSecond = (viewWidth) / (float) (2 * 60);

        // Each event bar is one stroke per second, so its width equals one second's pixels and
        // neighbouring bars touch.
        if (hourScale)
            eventPaint.setStrokeWidth(pixelsPerSecond);
        else
            eventPaint.setStrokeWidth(pixelsPerSecond);
        longTickHeight = (int) (viewHeight * longTickRatio);
        midTickHeight = (int) (viewHeight * midTickRatio);
        shortTickHeight = (int) (viewHeight * shortTickRatio);

        // unitPixels mirrors pixelsPerSecond for the thresholds in onScroll.
        unitPixels = pixelsPerSecond;
    }

    /**
     * 绘制画布上下边线
     */
    private void drawBaselines(Canvas c) {
        // The top line sits 2 px below the top margin. Both lines span the screen width, not the
        // view width, and use a 5 px stroke.
        c.drawLine(0, topMargin + 2, screenWidth, topMargin + 2, linePaint);
        int by = viewHeight - bottomMargin;
        c.drawLine(0, by, screenWidth, by, linePaint);
    }

    /**
     * Draws one column per second of the visible window, left to right, so the window's middle
     * second falls under the center line.
     */
    private void drawTicks(Canvas c) {
        if (hourScale) {
            float xPos = 0;
            // Half an hour on each side: 3600 seconds, one pixelsPerSecond step each, which fills
            // the view width.
            int end = currentTime + 30 * 60;
            int start = currentTime - 30 * 60;
            for (int i = start; i < end; i++) {
                // xPos advances before the range check, so seconds before midnight or past the day
                // still take their slot and the rest stay aligned. The first second lands at pps,
                // and currentTime, the 1801st, lands at viewWidth / 2 + pps, where the indicator
                // is drawn.
                xPos += pixelsPerSecond;
                // 86400 itself is drawn, so the day's end shows a 24:00 hour tick.
                if (i < 0 || i > 24 * 60 * 60) {
                    continue;
                }
                // The color has to be picked before the bar is drawn; the bar fills the band
                // between the baselines.
                colorForTime(i);
                c.drawLine(xPos, topMargin, xPos, viewHeight - bottomMargin, eventPaint);
                // Seconds into the hour; 0 marks an hour, so 7200 gives a 2:00 label centered
                // under the tick.
                int yukuai = i % (60 * 60);
                if (yukuai == 0) {
                    c.drawLine(xPos, topMargin + tickMargin, xPos, topMargin + tickMargin + longTickHeight, hourTickPaint);
                    c.drawLine(xPos, viewHeight - bottomMargin, xPos, viewHeight - bottomMargin - longTickHeight, hourTickPaint);
                    String tickText = (i / (60 * 60)) + ":00";
                    float textWidth = tickTextPaint.measureText(tickText);
                    c.drawText(tickText, xPos - textWidth / 2f, viewHeight, tickTextPaint);
                } else {
                    // Only whole minutes get ticks. For 10-minute marks, 4200 is 600 s past 1:00
                    // and prints 10 under a mid tick; other minutes get a short tick.
                    int cfMinute = i % (60);
                    if (cfMinute == 0) {
                        int minute = yukuai / (60);
                        int minute2 = yukuai % (10 * 60);
                        if (minute2 == 0) {
                            c.drawLine(xPos, topMargin + tickMargin, xPos, topMargin + tickMargin + midTickHeight, tenMinuteTickPaint);
                            c.drawLine(xPos, viewHeight - bottomMargin, xPos, viewHeight - bottomMargin - midTickHeight, tenMinuteTickPaint);
                            String tickText2 = "" + minute;
                            float textWidth = tickTextPaint.measureText(tickText2);
                            c.drawText(tickText2, xPos - textWidth / 2f, viewHeight, tickTextPaint);
                        } else {
                            c.drawLine(xPos, topMargin + tickMargin, xPos, topMargin + tickMargin + shortTickHeight, minuteTickPaint);
                            c.drawLine(xPos, viewHeight - bottomMargin, xPos, viewHeight - bottomMargin - shortTickHeight, minuteTickPaint);
                        }

                    }
                }
            }
        } else {
            // In two-minute scale the window is one minute on each side. Ticks start at y 0 with a
            // fixed 30 px bottom offset, every minute is labeled, and labels start at the tick
            // instead of centering. xPos is an int, so each += cuts the sum back to a whole pixel.
            int xPos = 0;
            int end = currentTime + 60;

            for (int i = currentTime - 60; i < end; i++) {
                xPos += pixelsPerSecond;
                if (i < 0 || i > 24 * 60 * 60) {
                    continue;
                }
                int yukuai = i % (60 * 60);
                if (yukuai == 0) {

                    c.drawLine(xPos, 0, xPos, longTickHeight, hourTickPaint);
                    c.drawLine(xPos, viewHeight - 30, xPos, viewHeight - 30 - longTickHeight, hourTickPaint);
                    String tickText = (i / (60 * 60)) + ":00";
                    c.drawText(tickText, xPos, viewHeight, tickTextPaint);
                } else {
                    int cfMinute = i % (60);
                    if (cfMinute == 0) {
                        int minute = yukuai / (60);
                        c.drawLine(xPos, 0, xPos, midTickHeight, tenMinuteTickPaint);
                        c.drawLine(xPos, viewHeight - 30, xPos, viewHeight - 30 - midTickHeight, tenMinuteTickPaint);
                        String tickText2 = "" + minute;
                        c.drawText(tickText2, xPos, viewHeight, tickTextPaint);
                    } else {
                        int minute3 = yukuai % (60);
                        c.drawLine(xPos, 0, xPos, shortTickHeight, minuteTickPaint);
                        c.drawLine(xPos, viewHeight - 30, xPos, viewHeight - 30 - shortTickHeight, minuteTickPaint);
                    }
                }
                // Here the bar is drawn after the ticks, so its translucent color tints them.
                colorForTime(i);
                c.drawLine(xPos, 0, xPos, viewHeight - 30, eventPaint);

            }
        }

    }

    /**
     * 根据时间描点
     */
    private void colorForTime(int time) {
        // With no event list the paint keeps whatever color it last had.
        if (events == null)
            return;
        // The first matching event wins. The range is inclusive at both ends, so a 10 s event
        // starting at 100 covers 100 through 110.
        for (int i = 0; i < events.size(); i++) {
            RecordFile event = events.get(i);
            if (event.getStartTime() <= time && time <= (event.getStartTime() + event.getDuration())) {
                if (event.getType() == 0) {
                    eventPaint.setColor(0x4800FF00);
                } else {
                    eventPaint.setColor(0x48FF0000);
                }
                return;
            }
        }
        eventPaint.setColor(0x48D9D9D9);
    }

    /**
     * Shades from the center leftward by the gap between currentTime and baseTime, whichever way
     * time moved. At 0.3 px/s a 600 s gap gives 180 px, and from 1800 s on the whole left half is
     * covered.
     */
    private void drawHighlight(Canvas c) {
        if (Math.abs(currentTime - baseTime) >= (30 * 60)) {
            highlightRect = new Rect(0, topMargin, viewWidth / 2, viewHeight - bottomMargin);
            c.drawRect(highlightRect, highlightPaint);
        } else {
            highlightRect = new Rect((int) ((viewWidth / 2) - Math.abs(currentTime - baseTime) * pixelsPerSecond)
                    , topMargin, viewWidth / 2, viewHeight - bottomMargin);
            c.drawRect(highlightRect, highlightPaint);
        }
    }

    /**
     * Stores the given list itself without calling invalidate; the next draw reads whatever it
     * then holds.
     */
    public void setAllEvents(List<RecordFile> events) {
        this.events = events;
    }

    /**
     * 绘制中心指示器
     */
    private void drawIndicator(Canvas c) {
        // The line sits at r + pixelsPerSecond because drawTicks puts currentTime's column there.
        int r = viewWidth / 2;

        ///指示线  就是屏幕中间的那条线
        c.drawLine(r + pixelsPerSecond, topMargin + 3, r + pixelsPerSecond, viewHeight, indicatorPaint);

        ///时间值

        int yukesc = currentTime % (60 * 60);
        // Minutes and seconds are zero-padded and hours are not, so 3725 s reads 1:02:05.
        int minute = yukesc / (60);
        String minuteStr = "";
        if (minute < 10)
            minuteStr = "0" + minute;
        else
            minuteStr = minute + "";

        int miao2 = currentTime % (60 * 60);
        int miao = miao2 % (60);
        String miaoStr = "";
        if (miao < 10)
            miaoStr = "0" + miao;
        else
            miaoStr = miao + "";

        int shiStr = 0;
        int shi = currentTime / (60 * 60);

        if (shi < 10)
            shiStr = shi;
        else
            shiStr = shi;

        String tick2 = shiStr + ":" + minuteStr + ":" + miaoStr;
        float textWidth2 = tickTextPaint.measureText(tick2);
        // The text is centered on the screen's middle, with its baseline 3 px above the top
        // margin.
        c.drawText(tick2, screenWidth / 2 - textWidth2 / 2, topMargin - 3, timeTextPaint);
    }

    /**
     * 当前时间值是否正常
     */
    private boolean clampTime() {
        // Pins currentTime to 0..86400 and redraws. It returns false at or past either end,
        // including exactly 0 or 86400, and callers use that to stop a fling and skip
        // scheduleDrawResume.
        if (currentTime <= 0) {
            currentTime = 0;
            invalidate();
            return false;
        } else if (currentTime >= 24 * 60 * 60) {
            currentTime = 24 * 60 * 60;
            invalidate();
            return false;
        }
        return true;
    }

    /**
     * Outside updates are dropped while drawEnabled is false, that is from the first gesture step
     * until setbCanDraw(true).
     */
    public void setCurrenTime(int time) {
        if (!drawEnabled)///现在正在绘制不要干扰
            return;
        // While the highlight shows, the first update since construction or since the last gesture
        // becomes the base time.
        if (!baseTimeSet && showHighlight) {
            this.baseTime = time;
            baseTimeSet = true;
        }

        this.currentTime = time;
        invalidate();
    }

    /**
     * Sets the time as an offset from baseTime, with no clamping; base 3600 and 90 gives 3690.
     */
    public void setAddCurrenTime(int time) {
        if (!drawEnabled)///现在正在绘制不要干扰
            return;
        this.currentTime = baseTime + time;
        invalidate();
    }

    /**
     * 延迟绘制回复
     */
    private void scheduleDrawResume() {
        // Runs on each gesture step. It blocks outside updates, lets the next setCurrenTime take a
        // new base, and restarts the 2 s timer, so the listener fires once, 2 s after the last
        // step.
        this.drawEnabled = false;
        baseTimeSet = false;
        callbackHandler.removeMessages(0);
        callbackHandler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * A Handler built without a Looper argument binds to the thread that constructs the view, so
     * handleMessage runs there.
     */
    private Handler callbackHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Without a listener nothing happens and baseTime keeps its old value.
            if (scrollListener != null) {
                int shiStr = 0;
                int fenStr = 0;
                int miaoStr = 0;

                int shi = currentTime / (60 * 60);
                shiStr = shi;
                int minute = currentTime % (60 * 60) / (60);
                fenStr = minute;
                int miao = currentTime % (60 * 60) % (60);
                miaoStr = miao;
                String currentTimeText = "当前选择的时机是:" + shiStr + ":" + fenStr + ":" + miaoStr;
                // The chosen time becomes the new base before the listener hears of it, so later
                // setAddCurrenTime offsets start from it.
                baseTime = currentTime;
                scrollListener.onTimeChanged(currentTime);
            }
        }
    };

    private GestureDetector gestureDetector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling by removing its posted runnable. Returning true lets
            // the detector receive the rest of the gesture.
            if (isFlinging) {
                removeCallbacks(flingRunnable);
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        /**
         * distanceX is the previous x minus the new x, so dragging left gives a positive value and
         * moves time forward.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Hides the highlight until setbCanDraw brings it back.
            showHighlight = false;
            if (hourScale) {
                // A move of more than one minute's worth of pixels (18 px at 0.3 px/s) adds
                // distanceX / unitPixels seconds, cut to an int: 36 px gives 120 s. A smaller
                // move over 2 px steps 10 s.
                if (Math.abs(distanceX) > 60 * unitPixels) {
                    currentTime += distanceX / unitPixels;
                } else {
                    if (Math.abs(distanceX) > 2) {
                        if (distanceX > 0)
                            currentTime += 10;
                        else
                            currentTime -= 10;
                    }
                }
                ///检测是否正常在范围了 并重绘
                if (clampTime()) {
                    // Redraw and the delayed report happen only while time stays inside the day;
                    // at an end clampTime has already redrawn.
                    invalidate();
                    scheduleDrawResume();
                }
            } else {
                // A move over one second's pixels adds distanceX / unitPixels seconds, cut to an
                // int, so 27 px at 9 px/s gives 3 s. A smaller move over 2 px steps 1 s.
                if (Math.abs(distanceX) > unitPixels) {
                    currentTime += distanceX / (unitPixels);
                } else {
                    if (Math.abs(distanceX) > 2) {
                        if (distanceX > 0)
                            currentTime++;
                        else
                            currentTime--;
                    }
                }
                ///检测是否正常在范围了 并重绘
                if (clampTime()) {
                    invalidate();
                    scheduleDrawResume();
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            showHighlight = false;
            // Only flings faster than 1000 px/s start motion; slower ones leave the time where
            // scrolling put it.
            if (Math.abs(velocityX) > 1000) {
                isFlinging = true;
                flingRunnable = new FlingRunnable(velocityX);
                // Runs on the view's message queue and reposts itself every 30 ms.
                post(flingRunnable);
            }
            return false;
        }
    }

    /**
     * Moves time opposite to the finger's velocity, the same way onScroll does, so a rightward
     * fling goes back in time.
     */
    private class FlingRunnable implements Runnable {

        private float velocity;

        public FlingRunnable(float velocityX) {
            velocity = velocityX;
        }

        @Override
        public void run() {
            if (hourScale) {
                // A speed below 1000 ends the fling.
                if (Math.abs(velocity) < 1000) {
                    removeCallbacks(flingRunnable);
                    return;
                } else {
                    // A rightward fling (positive velocity) moves time back by velocity / 50 seconds per
                    // 30 ms frame. For 3000 px/s the first frame moves 60 s.
                    if (velocity > 0)
                        currentTime -= velocity / 50;
                    else
                        currentTime -= velocity / 50;
                }

                // Speed decays by 1.0666 per frame, so a 3000 px/s fling keeps moving for 18
                // frames, about 0.54 s, before it drops under 1000.
                velocity /= 1.0666f;
                ///检测是否正常在范围了 并重绘
                if (clampTime()) {
                    // Reposts only while clampTime reports the time inside the day, so reaching 0
                    // or 86400 ends the fling.
                    postDelayed(FlingRunnable.this, 30);
                    invalidate();
                    ///延迟绘制高亮
                    scheduleDrawResume();
                }
            } else {
                if (Math.abs(velocity) < 1000) {
                    removeCallbacks(flingRunnable);
                    return;
                } else {
                    // Two-minute scale moves ten times slower: 3000 px/s moves 6 s in the first
                    // frame.
                    if (velocity > 0)
                        currentTime -= velocity / 500;
                    else
                        currentTime -= velocity / 500;
                }

                velocity /= 1.0666f;
                ///检测是否正常在范围了 并重绘
                if (clampTime()) {
                    postDelayed(FlingRunnable.this, 30);
                    invalidate();
                    ///延迟绘制高亮
                    scheduleDrawResume();
                }

            }
        }
    }

    /**
     * Receives the chosen time in seconds since midnight, from 0 to 86400.
     */
    public interface TimeChangeListener {


        void onTimeChanged(int time);
    }
}
