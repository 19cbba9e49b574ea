/*
 * Shows a month calendar in a popup that slides up from the bottom and lets the user pick a date.
 * The Builder collects the context, the listener, a "year-month-day" start text, a bit mask of
 * marked days and width options, and the constructor copies them and calls initViews. initViews
 * parses the date, turns the mask into 31 DayItem entries and passes them to CustomCalendar.
 * Moving to the previous or next month records pickAction and reports the new month through
 * onDateChanged. updateCalendarDays then reads pickAction to shift the calendar and load that
 * month's marks. Tapping a day or OK reports through onDateConfirmed, and the picker slides out
 * before the window is dismissed.
 */
package com.bravetec.camv.ui.news.popwin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetec.camv.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 底部日期选择弹出窗口
 */
public class CalendarPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private TextView okButton, cancelButton;
    private int startYear;
    private View rootView;
    private int span;
    private int step;
    private String dateText;
    private CustomCalendar calendar;
    private DateSelectListener listener;
    /**
     * Day mask: bit j-1 set means day j is marked; a negative value gives no marks at all.
     */
    private int monthDate = 0;
    /**
     * Zero makes the popup fill the window; any other value makes it half of screenWidth plus 15
     * pixels wide.
     */
    private int fullScreen = 0;
    private int screenWidth = 0;
    private int extra = 0;
    private int day,month,year;

    /**
     * Text sent by the OK button; it is assigned only once, from dateText in initViews.
     */
    private String selectedDate;
    private View pickerContainer;
    private RelativeLayout loadingLayout;

    /**
     * Direction of the last month navigation; updateCalendarDays reads it to decide which way to
     * move the calendar.
     */
    private int pickAction = PickAction.NULL;

    /**
     * 滑动动作定义
     * 下滑
     * 上滑
     * 无动作
     */
    public static class PickAction {
        public static final int DOWN = 1;
        public static final int UP = 2;
        public static final int NULL =0;
    }

    /**
     * 日期选择事件接口
     */
    public interface DateSelectListener {
        /**
         * Called with isScrolling true when the user pages to another month, so the caller can
         * supply that month's marks.
         */
        void onDateChanged(String date,boolean isScrolling,int pickAction);
        void onDateConfirmed(String date);
    }

    /**
     * initViews runs at once, so dateText must already hold three dash-separated integers, or
     * parseDate throws inside the constructor.
     */
    public CalendarPopup(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.startYear = builder.startYear;
        this.span = builder.span;
        this.step = builder.step;
        this.dateText = builder.dateText;
        this.monthDate = builder.monthDate;
        this.fullScreen = builder.fullScreen;
        this.screenWidth = builder.screenWidth;
        this.extra = builder.extra;

        initViews();
    }

    /**
     * Unset fields keep Java defaults (0 or null); fullScreen 0 and monthDate 0 give a full-window
     * popup with no marked days.
     */
    public static class Builder {
        private Context context;
        private DateSelectListener listener;
        private int startYear;
        private int span;
        private int step;
        private String dateText;
        private int monthDate;
        private int fullScreen;
        private int screenWidth;
        private int extra;

        public Builder(Context context, DateSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }


        public Builder setDateText(String dateText) {
            this.dateText = dateText;
            return this;
        }

        public Builder setStep(int step) {
            this.step = step;
            return this;
        }

        public Builder setExtra(int extra) {
            this.extra = extra;
            return this;
        }

        public Builder setSpan(int span) {
            this.span = span;
            return this;
        }

        public Builder setFullScreen(int FullScreen) {
            this.fullScreen = FullScreen;
            return this;
        }

        public Builder setScreenWidth(int s_width) {
            this.screenWidth = s_width;
            return this;
        }

        public Builder setStartYear(int year) {
            this.startYear = year;
            return this;
        }

        public Builder setMonthDate(int monthdate) {
            this.monthDate = monthdate;
            return this;
        }


        public CalendarPopup build() {
            return new CalendarPopup(this);
        }
    }



    /**
     * 初始化布局和逻辑
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);

        System.out.println("mTextDateStr:"+dateText);
        // Must run before yearMonth is built, because it fills year, month and day.
        parseDate(dateText);
        selectedDate = dateText;

        // No zero padding is added, so month 3 appears as "-3" in the text handed to the calendar.
        String yearMonth =   year +"-"+month;

        rootView = inflater.inflate(R.layout.news_calendar_layout_lpcam, null);

        // A tap on the root view outside the picker reaches onClick and closes the popup without
        // reporting a date.
        rootView.setOnClickListener(this);

        loadingLayout = rootView.findViewById(R.id.layout_loading);
        pickerContainer = rootView.findViewById(R.id.container_picker);
        calendar = rootView.findViewById(R.id.cal);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        okButton =  rootView.findViewById(R.id.btnOK);



        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Touchable and focusable so the window receives taps and key events rather than passing
        // them to the activity below.
        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(rootView);

        // -1 is MATCH_PARENT; in the other branch, screenWidth 1080 gives a width of 1080/2+15 =
        // 555 pixels.
        if(fullScreen  == 0){
            setWidth(-1);
            setHeight(-1);
        }
        else{
            setWidth(screenWidth/2+15);
            setHeight(-1);
        }


        List<DayItem> days = new ArrayList<>();

        // monthDate 的第 (j-1) 位表示该月第 j 天是否有标记
        System.out.println("calendar monthDate:"+ monthDate);
        // Always builds 31 entries, whatever the month's length. For example, monthDate 5 (binary
        // 101) marks days 1 and 3, and the last DayItem argument is 1 for those days.
        for(int j=1;j<=31;j++){
            if(monthDate >= 0){
                if(((monthDate >> (j-1)) & 0x01)!=0){
                    System.out.println("calendar day : "+ j);
                    days.add(new DayItem(j,0,0,1));
                }
                else{
                    days.add(new DayItem(j,0,0,0));
                }
            }
            else{
                days.add(new DayItem(j,0,0,0));
            }
        }

        // Passes the parsed day so the calendar starts with it highlighted in the given year and
        // month.
        calendar.initData(yearMonth,days,day);

        calendar.setOnClickListener(new CustomCalendar.OnCalendarClickListener() {
            @Override
            public void onPreviousMonthClick(String date) {
                // DOWN means the previous month; updateCalendarDays later turns it into
                // monthChange(-1).
                pickAction = PickAction.DOWN;
                listener.onDateChanged(date,true,pickAction);
            }

            @Override
            public void onNextMonthClick(String date) {
                pickAction = PickAction.UP;
                listener.onDateChanged(date,true,pickAction);
            }

            @Override
            public void onDateChange(String date, Date currentDate) {

            }

            @Override
            public void onLabelClick(int index, String text) {

            }

            @Override
            public void onDayClick(int day, String date, DayItem dayItem) {
                // A tap on a day confirms it at once and closes the popup; the OK button is not
                // needed.
                listener.onDateConfirmed(date);
                dismissWithAnimation();
            }

        });
    }

    /**
     * Splits on '-' and reads parts 0 to 2 as year, month and day. Fewer than three parts throw
     * ArrayIndexOutOfBoundsException, and a part that is not a number throws
     * NumberFormatException.
     */
    public void parseDate(String datestr){
        String[] res = datestr.split("-");
        if(res != null && res.length > 0){
            year = Integer.parseInt(res[0]);
            month = Integer.parseInt(res[1]);
            day = Integer.parseInt(res[2]);
        }
    }

    /**
     * Only stores the mask; the calendar keeps the marks built in initViews until
     * updateCalendarDays is called.
     */
    public void setMonthDate(int monthdate){
        System.out.println("setMonthDate monthDate: "+monthdate);
        this.monthDate = monthdate;
    }

    /**
     * Rebuilds the 31 marks from the given mask, following the same rules as initViews, then
     * applies them to the month picked by the last navigation.
     */
    public void updateCalendarDays(int monthdate){
        System.out.println("calendarDateUpdate monthDate: "+monthdate);

        List<DayItem> days = new ArrayList<>();

        System.out.println("calendar monthDate:"+ monthdate);
        for(int j=1;j<=31;j++){
            if(monthdate >= 0){
                if(((monthdate >> (j-1)) & 0x01)!=0){
                    System.out.println("calendar day : "+ j);
                    days.add(new DayItem(j,0,0,1));
                }
                else{
                    days.add(new DayItem(j,0,0,0));
                }
            }
            else{
                days.add(new DayItem(j,0,0,0));
            }
        }


        // The month moves first, so that setRenwu marks the new month rather than the old one;
        // pickAction stays set, so a later call moves again in the same direction.
        if(pickAction == PickAction.DOWN){
            calendar.monthChange(-1);
        }
        else if(pickAction == PickAction.UP){
            calendar.monthChange(1);
        }

        calendar.setRenwu(days);
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // A tap on the backdrop or on cancel closes the popup without calling the listener.
        if (v == rootView || v == cancelButton) {
            dismissWithAnimation();
        } else if (v == okButton) {
            listener.onDateConfirmed(selectedDate);
            dismissWithAnimation();
        }
    }

    /**
     * 显示动画并退出
     */
    public void dismissWithAnimation() {
        // Y moves from 0 to 1 of the picker's own height, which slides it down out of view.
        TranslateAnimation out = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        out.setDuration(400);
        out.setInterpolator(new AccelerateInterpolator());
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // nothing to do
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissing only at the end of the animation keeps the slide visible; calling
                // dismiss right away would remove the window before it plays.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing to do
            }
        });
        pickerContainer.startAnimation(out);
    }

    /**
     * 显示窗口动画
     */
    public void showWithAnimation(Activity activity) {

        // A null activity shows nothing.
        if(activity != null){
            TranslateAnimation in = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            // The window must be shown before the picker can animate; it then slides up from one
            // own-height below to its resting place.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
            in.setDuration(400);
            in.setInterpolator(new AccelerateDecelerateInterpolator());
            pickerContainer.startAnimation(in);
        }
    }

    /**
     * The constructor's argument order (d, t, m, selected) differs from the field order: the
     * second argument goes to tag and the third to marks.
     */
    class DayItem{
        int day;
        int marks;
        int tag;
        int selected;

        public DayItem(int d, int t, int m, int selected){
            this.day = d;
            this.marks = m;
            this.tag = t;
            this.selected = selected;
        }
    }



}
